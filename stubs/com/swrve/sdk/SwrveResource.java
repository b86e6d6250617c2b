/* Stand-in for the Swrve SDK's SwrveResource (com.swrve.sdk), written from this app's callers:
   a remote resource's attributes (a map); getAttributeAs* answer the default when an attribute is absent. */
package com.swrve.sdk;

import java.util.HashMap;
import java.util.Map;

public class SwrveResource {

    private final Map<String, String> attributes;

    public SwrveResource(Map<String, String> attributes) {
        this.attributes = attributes != null ? new HashMap<String, String>(attributes) : new HashMap<String, String>();
    }

    public String getAttributeAsString(String attributeId, String defaultValue) {
        String value = attributes.get(attributeId);
        return value != null ? value : defaultValue;
    }

    public int getAttributeAsInt(String attributeId, int defaultValue) {
        String value = attributes.get(attributeId);
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                // not a number: fall back to the default
            }
        }
        return defaultValue;
    }
}
