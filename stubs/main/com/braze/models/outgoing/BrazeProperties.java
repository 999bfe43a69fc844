// Stand-in for the Braze SDK's event properties: a plain key/value map.
package com.braze.models.outgoing;

import java.util.HashMap;
import java.util.Map;

public class BrazeProperties {
    private final Map<String, Object> properties = new HashMap<>();

    public BrazeProperties addProperty(String key, Object value) {
        properties.put(key, value);
        return this;
    }
}
