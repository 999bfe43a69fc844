package app.home;

import com.dravadex.pro.ui.main.home.topview.TopMenuServices;

import j$.util.function.BiConsumer$_CC;

import java.util.function.BiConsumer;

/**
 * Lets saveLabel be passed as a BiConsumer. Both arguments are cast to String, so other types
 * throw ClassCastException.
 */
public final class TopMenuServicesConsumer implements BiConsumer {
    public final TopMenuServices services;

    public TopMenuServicesConsumer(TopMenuServices topMenuServices) {
        this.services = topMenuServices;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        TopMenuServices.saveLabel(this.services, (String) obj, (String) obj2);
    }

    public BiConsumer andThen(BiConsumer biConsumer) {
        return BiConsumer$_CC.$default$andThen(this, biConsumer);
    }
}
