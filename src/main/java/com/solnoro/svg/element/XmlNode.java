/*
 * Base of the SVG node tree. Each node keeps an ordered list of children and a link to its parent,
 * and turns itself into XML text recursively from its tag name, attribute map, inner text and the
 * output of its children.
 */
package com.solnoro.svg.element;

import com.solnoro.path.SvgLoader;
import com.solnoro.util.ObjectPools;
import com.solnoro.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public abstract class XmlNode implements Cloneable {

    private List<XmlNode> children = new ArrayList<>();
    private XmlNode parent; // Parent node

    /**
     * Clear all the children of this element
     */
    public void clearChildren() {
        children.clear();
    }

    public String getTagName() {
        // The tag name is looked up by the runtime class in SvgLoader's map, so a subclass missing
        // from that map has no tag.
        return SvgLoader.getTagNames().get(this.getClass());
    }

    public String toXml() {
        String tag = getTagName();
        String attrs = getAttributesString();
        String innerXml = getInnerXml();
        // A pooled builder collects the children's XML and is returned to the pool only after its
        // text has been taken.
        StringBuilder contentB = ObjectPools.obtainStringBuilder();
        for (XmlNode el : getChildren()) {
            contentB.append(el.toXml());
        }
        String ret = "";
        // With no tag the result is an empty string, so this node and all its children are left
        // out of the output and only a debug line is logged.
        if (tag != null) {
            ret = String.format(Locale.US, "<%s %s>%s%s</%s>", tag, attrs, innerXml, contentB.toString(), tag);
        } else {
            Logger.debug("NElement", String.format(Locale.US, "This element '%s' has no name ?", this.getClass().getSimpleName()));
        }
        ObjectPools.release(contentB);
        return ret;
    }

    public String getAttributesString() {
        StringBuilder sb = ObjectPools.obtainStringBuilder();
        Map<String, String> attributes = getAttributeMap();
        for (String key : attributes.keySet()) {
            // Each pair is prefixed with a space and written as key='value' with the value
            // inserted as it is.
            sb.append(String.format(Locale.US, " %s='%s'", key, attributes.get(key)));
        }
        String ret = sb.toString();
        ObjectPools.release(sb);
        return ret;
    }

    public String getInnerXml() {
        return "";
    }

    public abstract Map<String, String> getAttributeMap();

    public void setParent(XmlNode parent) {
        this.parent = parent;
    }

    public void parseAttributes(Attributes atts) {

    }

    public void addChild(XmlNode child) {
        // Detaching from the previous parent first keeps a node in at most one child list.
        if (child.getParent() != null) {
            child.getParent().removeChild(child);
        }
        children.add(child);
        child.setParent(this);
    }

    public int removeChild(XmlNode child) {
        // Returns the removed position, or -1 if the node is not a child. The child's parent link
        // is left unchanged.
        int index = children.indexOf(child);
        if (index != -1) {
            children.remove(index);
        }
        return index;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the clone shares the same children list and
        // parent.
        return super.clone();
    }

    public void setText(String text) {

    }

    public List<XmlNode> getChildren() {
        return children;
    }

    public XmlNode getParent() {
        return parent;
    }
}
