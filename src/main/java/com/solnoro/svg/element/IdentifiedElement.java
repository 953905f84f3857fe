/*
 * Gives an XML node an optional id and builds the attribute map used for serialisation. Subclass
 * extras are copied first and then id and style are added, so those two replace any extra entry
 * with the same key.
 */
package com.solnoro.svg.element;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public abstract class IdentifiedElement extends XmlNode {

    private String id;

    @Override
    public Map<String, String> getAttributeMap() {
        String style = getStyle();
        Map<String, String> extra = getExtraAttributes();
        Map<String, String> ret = new HashMap<>();
        if (extra != null) {
            ret.putAll(extra);
        }
        if (getId() != null) {
            ret.put("id", getId());
        }
        // getStyle must not return null. The base version returns an empty string, so by default
        // no style attribute is written.
        if (style.length() > 0) {
            ret.put("style", style);
        }
        return ret;
    }

    public String getId() {
        return id;
    }

    public abstract Map<String, String> getExtraAttributes();

    @Override
    public void parseAttributes(Attributes atts) {
        setId(atts.getValue("", "id"));
    }

    public String getStyle() {
        return "";
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Searches direct children only and returns the first whose id equals the given one, or null
     * if none matches. Every child is cast to IdentifiedElement.
     */
    public XmlNode findChildById(String id) {
        XmlNode ret = null;
        for (XmlNode child : getChildren()) {
            if (((IdentifiedElement) child).getId() != null && ((IdentifiedElement) child).getId().equals(id)) {
                ret = child;
                break;
            }
        }
        return ret;
    }
}
