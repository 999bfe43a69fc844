/*
 * Wraps a SlidingScaleTabLayout and an AutoHeightViewPager inflated from one layout, and keeps
 * page views and their tab titles in two lists matched by index. setTitlesAndPages or setTabPages
 * refills both lists, binds a new PageAdapter to the pager and the pager to the tab layout, then
 * registers the page-change listener. On each selection that listener resizes the pager for the
 * new page and passes the index to the registered PageSelectListener. The other methods adjust tab
 * styling, tab margins, swiping and the current page.
 */
package com.dravadex.pro.view.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import resources.LayoutIds;
import app.resources.ResourceIds;

import com.dravadex.pro.ui.main.base.BaseTabPage;
import com.dravadex.pro.view.flycotablayout.SlidingScaleTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.viewpager.widget.PagerAdapter;

/// 带有TabLayout的分页视图
public class TabPageView extends FrameLayout {


    public TabPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public List<View> pages = new ArrayList<>();
    /**
     * The placeholder titles last only until the first set call; a page with no title at its index
     * shows an empty title.
     */
    public List<String> titles = new ArrayList<>(Arrays.asList("XXX","BBB"));//每一页的标题
    public AutoHeightViewPager viewPager;
    public SlidingScaleTabLayout tabLayout;
    public PageAdapter adapter;
    public PageSelectListener pageSelectListener;


    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(LayoutIds.tab_page_view, this);

        tabLayout = findViewById(ResourceIds.tab_layout);
        viewPager = findViewById(ResourceIds.view_pager);

        tabLayout.setContentDescription(null);
    }

    /*
    *        是否支持 左右滑动viewPager
    * */
    public void setScrollable(boolean scrollable) {
        (viewPager).setScrollable(scrollable);
    }

    private ViewPager.OnPageChangeListener pageChangeListener;

    /// 添加 vpager 监听
    public final void addPageChangeListener() {
        // Both set methods call this each time, so the guard attaches the listener only once; it
        // keeps working with later adapters because it reads viewPager and pageSelectListener only
        // when a page is selected.
        if (pageChangeListener != null) {
            return;
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Resizing runs before the callback, so a listener sees the pager already sized for
            // the selected page.
            @Override
            public void onPageSelected(int position) {
                (viewPager).updateHeightForPage(position);
                if (pageSelectListener != null) {
                    pageSelectListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        (viewPager).addOnPageChangeListener(pageChangeListener);
    }

    /// 获取Vpager 的 currentIndex
    public int getCurrentItem() {
        return (viewPager).getCurrentItem();
    }


    /**
     * 设置标题和页面
     *
     * @param titles 标题
     * @param pages  页面
     */
    public void setTitlesAndPages(List<String> titles, List<View> pages) {
        (this.titles).clear();
        (this.pages).clear();
        // A null list leaves that list empty after the clear, so a null pages argument yields an
        // adapter with zero pages.
        if (titles != null) {
            (this.titles).addAll(titles);
        }
        if (pages != null) {
            (this.pages).addAll(pages);
        }
        // 1.适配器
        adapter = new PageAdapter();
        // 2.绑定
        (viewPager).setAdapter(adapter);
        (tabLayout).setViewPager(viewPager);
        // 页面滑动监听
        addPageChangeListener();
    }


    /**
     * 是否固定等宽标题
     * @param isFixedWidth 是否固定
     * @param dividerWidth 分割线宽度，不大于0时取15
     */
    public void setTabStyle(boolean isFixedWidth,float dividerWidth){
        if(tabLayout != null){
            if(!isFixedWidth){
                // The negated test also catches NaN: 0, -3 or NaN all become 15. In fixed-width
                // mode the divider width is left unchanged.
                if (!(dividerWidth > 0.f)) {
                    dividerWidth = 15.f;
                }
                tabLayout.setDividerWidth(dividerWidth);
            }
            tabLayout.setTabSpaceEqual(isFixedWidth);
        }
    }


    /**
     * 设置 tab 的margin
     */
    public void setTabMargins(int left,int top,int right,int bottom){
        // The cast requires the tab layout's parent in the inflated layout to be a LinearLayout;
        // the existing params are changed and set back so the new margins take effect.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
        tabLayout.setLayoutParams(layoutParams);
    }


    /**
     * 更新显示的页面
     *
     * @param pageIndex 页码
     */
    public void setCurrentIndex(int pageIndex) {
        // The bound is checked against titles rather than pages, and a negative index is not
        // rejected here.
        if(pageIndex < titles.size()){
            (viewPager).setCurrentItem(pageIndex);
        }
    }

    /// 注册页面选中回调
    public void setPageSelectCallback(PageSelectListener callback){
        pageSelectListener = callback;
    }

    /**
     * ViewPager控制类
     */
    public class PageAdapter extends PagerAdapter {

        // 页面数量
        @Override
        public int getCount() {
            return pages.size();
        }

        // 移除页面
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // 页面标题
        @Override
        public CharSequence getPageTitle(int position) {
            // With titles ["A"] and two pages, position 1 returns "".
            return position >= titles.size() ? "" : titles.get(position);
        }

        // 添加页面
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The stored view itself is added and returned as the key, and destroyItem removes
            // that same view, so a page must have no other parent when it is instantiated again.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        // 判断页面与对象是否对应
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison matches a key to
            // its view.
            return view == object;
        }
    }



    /**
     * Called with the index ViewPager reports as selected, whether it came from a swipe or from
     * setCurrentItem.
     */
    public interface PageSelectListener {
        void onPageSelected(int pageIndex);
    }



    public void setTabPages(List<BaseTabPage> listPages){
        // A null list returns early and keeps the current pages, unlike setTitlesAndPages. Like
        // that method, the page-change listener is registered only once, however often it is
        // called.
        if(listPages == null){
            return;
        }
        (titles).clear();
        (pages).clear();
        // Each BaseTabPage is itself the page view and supplies its own title, so both lists grow
        // together and stay the same length.
        for (BaseTabPage page:listPages){
            (titles).add(page.getTabName());
            (pages).add(page);
        }

        // 1.适配器
        adapter = new PageAdapter();
        // 2.绑定
        (viewPager).setAdapter(adapter);
        (tabLayout).setViewPager(viewPager);
        // 页面滑动监听
        addPageChangeListener();
    }
}
