package app.page;

import android.view.View;
import android.view.ViewGroup;

/**
 * This interface will be used by ViewPager
 */
public interface Page {

    CharSequence getTitle();

    /**
     * The returned view is added to the container by the adapter.
     */
    View createView(ViewGroup container);

    View getView();

    void destroy();
}
