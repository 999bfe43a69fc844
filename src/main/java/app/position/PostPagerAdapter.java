package app.position;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import y5.a_2;

/**
 * Pager adapter over a fixed list of prebuilt views, where each view is its own page key. titles
 * needs at least as many entries as pages.
 */
public class PostPagerAdapter extends a_2 {
        public  List<? extends View> pages;
        public  List<String> titles;

        public PostPagerAdapter(List<? extends View> pages, List<String> titles) {
            this.pages = pages;
            this.titles = titles;
        }
        @Override
        public void b(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }
        @Override
        public int e() {
            return pages.size();
        }
        @Override
        public CharSequence g(int position) {
            return titles.get(position);
        }
        @Override
        public Object j(ViewGroup container, int position) {
            // Adds the shared view instance, so a page must have no parent when it is added.
            container.addView(pages.get(position));
            return pages.get(position);
        }
        @Override
        public boolean k(View view, Object object) {
            return view == object;
        }
    }
