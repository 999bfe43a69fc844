/*
 * Stores attributes in a concurrent map keyed by name, alongside an optional parent that may be
 * null; toString prints only the local map, never the parent.
 */
package app.attributes;

import j$.util.concurrent.ConcurrentHashMap;

import java.util.Map;

public class ScopedAttributes implements Attributes {

    public final Map<String, Object> values = new ConcurrentHashMap<>();
    public final Attributes parent;

    public ScopedAttributes() {
        this(null);
    }

    public ScopedAttributes(Attributes parent) {
        this.parent = parent;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
