/*
 * Serves a fixed list of prebuilt page views to a ViewPager and takes titles from a parallel list
 * indexed by the same position. Pages are added to and removed from the container but never
 * recreated, so each view object is reused whenever its page returns.
 */
package ui.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter
{
    public final List<View> views;
    public List<String> titles;

    public ViewPagerAdapter(List<View> views, List<String> titles)
    {
        this.views = views;
        this.titles =titles;
    }

    @Override
    public int getCount()
    {
        // Only views sets the page count, so titles needs an entry for every position, or
        // getPageTitle fails with an index error.
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // instantiateItem returns the page view itself, so the key object and the view are the same instance.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Removes the stored view rather than the passed object; the two are the same instance, as
        // instantiateItem returns it.
        container.removeView(views.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
