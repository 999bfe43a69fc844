/*
 * Adapts a list of Page objects to a ViewPager, using each Page itself as the item key and its
 * cached view as the page content.
 */
package app.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import logging.AppLog;
import logging.Logger;

/**
 * Simple PageAdapter implementation.
 *
 */
public class PageAdapter<T extends Page> extends PagerAdapter {

    public List<T> pages;
    public static final boolean debug = AppLog.isEnabled();
    public boolean dataChanged = false;

    public PageAdapter(List<T> pages) {
        this.pages = pages;
    }

    /**
     * dataChanged is true only during notifyDataSetChanged, so getItemPosition returns
     * POSITION_NONE and the pager rebuilds every item; at all other times items keep their
     * positions.
     */
    public void setPages(List<T> pages) {
        this.pages = pages;
        dataChanged = true;
        notifyDataSetChanged();
        dataChanged = false;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (debug) logger().debug("destroyItem: %s", Integer.valueOf(position));

        Page page = (Page) object;
        View view = page.getView();
        // Pages with no view are neither removed from the container nor destroyed.
        if (null != view) {
            container.removeView(view);
            page.destroy();
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        if (dataChanged) {
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (debug) logger().debug("getPageTitle: %s", Integer.valueOf(position));
        Page m = pages.get(position);
        return m.getTitle();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (debug) logger().debug("instantiateItem: %s", position);

        Page item = pages.get(position);
        View view = item.createView(container);
        container.addView(view);
        // The Page, not its view, is returned as the item key; isViewFromObject maps it back to
        // the view through getView.
        return item;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Page) object).getView() == view;
    }

    public final Logger logger() {
        return AppLog.withTag("SimplePageAdapter");
    }
}
