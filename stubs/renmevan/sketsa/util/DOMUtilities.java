/*
 * Stand-in for the host editor's DOM helper. Without a Batik bridge context the document has no
 * CSS engine, so one property is set by editing the element's style attribute directly.
 */
package renmevan.sketsa.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGStylable;

public class DOMUtilities {

    /**
     * Sets the CSS property name to value in the element's style attribute, keeping the other
     * properties in their order; the second argument is accepted for the module's calls and not
     * used here.
     */
    public static void updateProperty(SVGStylable stylable, String unused, String name, String value) {
        Element element = (Element) stylable;
        Map<String, String> properties = new LinkedHashMap<String, String>();
        for (String declaration : element.getAttributeNS(null, "style").split(";")) {
            int colon = declaration.indexOf(':');
            if (colon > 0) {
                properties.put(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
            }
        }
        properties.put(name, value);
        StringBuilder style = new StringBuilder();
        for (Map.Entry<String, String> property : properties.entrySet()) {
            if (style.length() > 0) {
                style.append(';');
            }
            style.append(property.getKey()).append(':').append(property.getValue());
        }
        element.setAttributeNS(null, "style", style.toString());
    }
}
