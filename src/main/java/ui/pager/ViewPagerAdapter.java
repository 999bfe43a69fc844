package ui.pager;

import android.view.View;
import android.view.ViewGroup;

import y5.a_2;

import java.util.List;

public class ViewPagerAdapter extends a_2
{
    public final List<View> views;
    public List<String> titles;

    public ViewPagerAdapter(List<View> views, List<String> titles)
    {
        this.views = views;
        this.titles =titles;
    }

    @Override
    public int e()
    {
        return views.size();
    }

    @Override
    public boolean k(View view, Object object)
    {
        // j returns the page view itself, so the key object and the view are the same instance.
        return view == object;
    }

    @Override
    public Object j(ViewGroup container, int position)
    {
        // The same View instance is added back each time, so it must have been removed from its
        // previous parent first.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void b(ViewGroup container, int position, Object object)
    {
        // Removes by position and ignores the object argument.
        container.removeView(views.get(position));
    }

    @Override
    public CharSequence g(int position) {
        return titles.get(position);
    }

}
