/*
 * Builds a tree of XmlNode objects from SVG text with a SAX parser and writes such trees back as
 * gzip-compressed XML. The tags path, g and svg map to classes that are created through reflection
 * and fill themselves from their attributes. current tracks the open element, and each new node
 * becomes a child of it. An unrecognised tag and its whole subtree are skipped by counting nesting
 * depth in skipDepth. The first created node becomes the returned root. parseSvg resets this
 * per-parse state and builds a new reader before each parse, so one shared instance can be used
 * again.
 */
package com.solnoro.path;

import com.solnoro.brush.Brush;
import com.solnoro.brush.Group;
import com.solnoro.page.SvgPage;
import com.solnoro.svg.element.XmlNode;
import com.solnoro.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SvgLoader extends DefaultHandler {
    /**
     * Lazily built lookups between element classes and their tag names; tagClasses is the inverse
     * of tagNames.
     */
    private static Map<Class<?>, String> tagNames = null;
    private static Map<String, Class<?>> tagClasses = null;
    private static SvgLoader instance;
    private XmlNode current;
    private XMLReader reader;
    private SvgPage root;
    /**
     * Depth inside an ignored element; while it is above zero, every start and end tag only moves
     * this counter.
     */
    private int skipDepth;
    private boolean rootSet;
    /**
     * Character data collected since the last end tag, handed to the element that closes next.
     */
    private String text;

    public SvgLoader() {
        super();
        initReader();
    }

    /**
     * Returns null for a tag name with no mapped class or when reflection fails, and startElement
     * then skips that element.
     */
    private XmlNode createElement(String localName, Attributes attributes) {
        final Class<?> tagClass = getTagClasses().get(localName);

        if (tagClass == null)
            return null;

        XmlNode node = null;
        try {
            node = (XmlNode) tagClass.newInstance();
            node.parseAttributes(attributes);
            return node;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        Logger.debug("NXMLDocumentLoader", "Error in newElementForXMLTag method");
        return null;
    }

    public static Map<Class<?>, String> getTagNames() {
        if (tagNames == null) {
            tagNames = new HashMap<>();
            tagNames.put(Brush.class, "path");
            tagNames.put(Group.class, "g");
            tagNames.put(SvgPage.class, "svg");
        }
        return tagNames;
    }

    /**
     * Builds the inverse map from getTagNames, so "path" maps to Brush, "g" to Group and "svg" to
     * SvgPage.
     */
    public static Map<String, Class<?>> getTagClasses() {
        if (tagClasses == null) {
            tagClasses = new HashMap<>();
            tagNames = getTagNames();
            for (Class<?> klass : tagNames.keySet()) {
                tagClasses.put(tagNames.get(klass), klass);
            }
        }
        return tagClasses;
    }

    public static SvgLoader getInstance() {
        if (instance == null)
            instance = new SvgLoader();

        return instance;
    }

    private void initReader() {
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        // With namespaces on, startElement receives the local name without any prefix, which is
        // the key used for the tag lookup.
        factory.setNamespaceAware(true);
        try {
            final SAXParser parser = factory.newSAXParser();
            reader = parser.getXMLReader();
            reader.setContentHandler(this);
            // external entities and DTDs are never fetched
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    public SvgPage parseSvg(String xml) {
        // avoid re-using previous contents
        reset();

        // reset sets reader to null, so a new reader must be built after it and before parsing.
        initReader();

        parseXml(xml);
        return root;
    }

    /**
     * Inflates the whole gzip payload into memory in 32-byte reads, then parses it. It returns
     * null for null input or when the data cannot be read as gzip. The bytes are decoded with the
     * platform default charset.
     */
    public SvgPage parseCompressed(byte[] data) {
        if (data == null)
            return null;

        final ByteArrayInputStream is = new ByteArrayInputStream(data);
        try (GZIPInputStream gis = new GZIPInputStream(is, 32)) {
            ByteArrayOutputStream xml = new ByteArrayOutputStream();
            byte[] buf = new byte[32];
            while (true) {
                int nread = gis.read(buf);
                if (nread == -1)
                    break;
                xml.write(buf, 0, nread);
            }
            gis.close();
            is.close();
            return parseSvg(xml.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Prepends an XML declaration and the SVG 1.1 doctype. The reader settings in initReader skip
     * loading that external DTD when the output is parsed again.
     */
    public String toXml(SvgPage root) {
        return String.format(Locale.US, "<?xml version=\"1.0\" standalone=\"no\"?> <!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\"> %s ", root.toXml());
    }

    /**
     * Parse errors are printed and not rethrown, so parseSvg returns whatever root was built
     * before the error, or null if none was.
     */
    public void parseXml(String xml) {
        final ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes());
        try {
            reader.parse(new InputSource(is));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public byte[] toGzipBytes(SvgPage page) {
        final String xml = toXml(page);
        final ByteArrayOutputStream os = new ByteArrayOutputStream(xml.length());
        GZIPOutputStream gos = null;
        byte[] result = null;
        try {
            gos = new GZIPOutputStream(os);
            gos.write(xml.getBytes());
            // Closing the gzip stream writes the remaining compressed data and trailer, so the
            // byte array is only read after it; on an IOException the method returns null.
            gos.close();
            result = os.toByteArray();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (gos != null)
                    gos.close();

                if (os != null)
                    os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may deliver one run of text in several calls, so the pieces are concatenated.
        text = text == null ? new String(ch, start, length) : text + new String(ch, start, length);
    }

    public void reset() {
        text = null;
        current = null;
        skipDepth = 0;
        rootSet = false;
        reader = null;
        root = null;
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        if (skipDepth > 0)
            skipDepth--;
        else {
            current.setText(text);
            text = null;
            current = current.getParent();
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        final XmlNode node = createElement(localName, attributes);
        // Once skipDepth is above zero, even recognised tags are skipped, so every descendant of
        // an ignored element is dropped with it.
        if (node == null || skipDepth > 0) {
            Logger.debug("NXMLDocumentLoader", "Invalid localName - " + localName);
            skipDepth++;
            return;
        }
        
        // The first element that is kept becomes the root; if the first element in the document is
        // ignored, the whole document is skipped and root stays null.
        if (!rootSet) {
            rootSet = true;
            root = (SvgPage) node;
        }

        // construct parent-child relation between tags
        if (current != null)
            current.addChild(node);

        current = node;
    }

}
