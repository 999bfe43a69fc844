/*
 * Adapts a map's forEach to BrazeProperties. Each key, cast to String, is added with its value to
 * the properties object given at construction, through BrazeEventLogger.putProperty.
 */
package app.analytics;

import com.braze.models.outgoing.BrazeProperties;

import java.util.function.BiConsumer;

public final class PropertyConsumer implements BiConsumer {
    public final BrazeProperties properties;

    @Override
    public final void accept(Object key, Object value) {
        BrazeEventLogger.putProperty(this.properties, (String) key, value);
    }

    @Override
    public BiConsumer andThen(BiConsumer biConsumer) {
        return BiConsumer.super.andThen(biConsumer);
    }

    public PropertyConsumer(BrazeProperties brazeProperties) {
        this.properties = brazeProperties;
    }
}
