/*
 * Keeps one process-wide map from message class to Schema. ManifestSchemaFactory creates a schema
 * the first time a class is looked up, and that schema is reused afterwards.
 */
package com.google.protobuf;

import j$.util.concurrent.ConcurrentHashMap;

import java.util.concurrent.ConcurrentMap;

/**
 * Cache of {@link Schema} instances keyed by message class.
 */
public final class z0_2 {
    public static final z0_2 INSTANCE = new z0_2();
    public final ConcurrentMap<Class<?>, Schema<?>> schemaCache = new ConcurrentHashMap<>();
    public final SchemaFactory schemaFactory = new ManifestSchemaFactory();

    public static z0_2 getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the schema only if the class has none yet, and returns the earlier schema or null; a
     * null argument makes checkNotNull throw NullPointerException.
     */
    public Schema<?> b(Class<?> cls, Schema<?> schema) {
        Internal.checkNotNull(cls, "messageType");
        Internal.checkNotNull(schema, "schema");
        return schemaCache.putIfAbsent(cls, schema);
    }

    @SuppressWarnings("unchecked")
    public <T> Schema<T> schemaFor(Class<T> cls) {
        Internal.checkNotNull(cls, "messageType");
        Schema<T> schema = (Schema<T>) schemaCache.get(cls);
        // Two threads that miss together may each create a schema; putIfAbsent keeps the first
        // one, and the other thread returns that stored schema, so callers share one instance per
        // class.
        if (schema == null) {
            schema = schemaFactory.createSchema(cls);
            Schema<?> previous = b(cls, schema);
            return previous == null ? schema : (Schema<T>) previous;
        }
        return schema;
    }

    @SuppressWarnings("unchecked")
    public <T> Schema<T> schemaFor(T message) {
        // Keyed by the runtime class, so a null message throws NullPointerException.
        return schemaFor((Class<T>) message.getClass());
    }
}
