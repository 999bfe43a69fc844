package app.home;

import com.dravadex.pro.ui.main.home.topview.TopMenuServices;

import java.util.function.BiConsumer;

/**
 * Lets putLabel be passed as a BiConsumer. Both arguments are cast to String, so other types
 * throw ClassCastException.
 */
public final class TopMenuServicesConsumer implements BiConsumer {
    public final TopMenuServices services;

    public TopMenuServicesConsumer(TopMenuServices topMenuServices) {
        this.services = topMenuServices;
    }

    @Override
    public final void accept(Object route, Object label) {
        this.services.putLabel((String) route, (String) label);
    }

    public BiConsumer andThen(BiConsumer biConsumer) {
        return BiConsumer.super.andThen(biConsumer);
    }
}
