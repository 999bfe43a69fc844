/*
 * Base for ViewPager pages: it builds its view once through onCreateView and returns the same view
 * on later requests. It also tracks a selected flag and reports changes to subclasses.
 */
package app.page;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import logging.AppLog;
import logging.Logger;

/**
 * Base class for pages shown in a ViewPager.
 */
public abstract class AbstractPage implements Page {

    public Context context;
    public View pageView;
    public boolean selected;

    public AbstractPage(Context context) {
        this.context = context;
    }

    @Override
    public void destroy() {
        if (loggable) {
            logger().debug("onPageDestroy");
        }
    }

    public final boolean isSelected() {
        return selected;
    }

    public void onSelectedChanged(boolean selected) {

    }

    public final void setSelected(boolean selected) {
        // onSelectedChanged fires only on a real change, so repeated calls with the same value are
        // harmless.
        if (this.selected != selected) {
            this.selected = selected;
            onSelectedChanged(selected);
        }
    }

    public abstract View onCreateView(ViewGroup viewGroup);
    @Override
    public View createView(ViewGroup container) {
        if (loggable) {
            logger().debug("onPageCreate");
        }
        // A cached view is detached from its old parent first, because an Android View can have
        // only one parent and the adapter adds it to the container again.
        if (pageView != null) {
            ViewGroup parent = (ViewGroup) pageView.getParent();
            if (parent != null) {
                parent.removeView(pageView);
            }
        } else {
            pageView = onCreateView(container);
        }
        return pageView;
    }

    @Override
    public View getView() {
        return pageView;
    }

    public static boolean loggable = AppLog.isEnabled();
    public final Logger logger() {
        return AppLog.withTag(getClass().getSimpleName());
    }
}
