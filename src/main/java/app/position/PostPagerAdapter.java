/*
 * Adapts a fixed list of already-built page views to a ViewPager. Each view serves as its own page
 * key: instantiateItem adds it to the container and returns it, destroyItem removes it, and
 * isViewFromObject compares by identity. titles must hold at least as many entries as pages.
 */
package app.position;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import androidx.viewpager.widget.PagerAdapter;

public class PostPagerAdapter extends PagerAdapter {
        public  List<? extends View> pages;
        public  List<String> titles;

        public PostPagerAdapter(List<? extends View> pages, List<String> titles) {
            this.pages = pages;
            this.titles = titles;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }
        @Override
        public int getCount() {
            return pages.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This holds because instantiateItem returns the page view itself as the key.
            return view == object;
        }
    }
