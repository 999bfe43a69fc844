package app.home;

import com.dravadex.pro.ui.main.home.topview.TopMenuView;

import java.util.function.BiConsumer;

/**
 * Lets putLabel be passed as a BiConsumer. Both arguments are cast to String, so other types throw
 * ClassCastException.
 */
public final class TopMenuViewConsumer implements BiConsumer {
    public final TopMenuView view;

    public TopMenuViewConsumer(TopMenuView topMenuView) {
        this.view = topMenuView;
    }

    @Override
    public final void accept(Object route, Object label) {
        this.view.putLabel((String) route, (String) label);
    }

    public BiConsumer andThen(BiConsumer biConsumer) {
        return BiConsumer.super.andThen(biConsumer);
    }
}
