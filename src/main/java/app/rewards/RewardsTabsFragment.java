/*
 * Hosts two reward pages, surprise drops at index 0 and bonuses at index 1, in a pager joined to a
 * tab strip. initViews builds both page views, gives them and their titles to the pager adapter
 * and links the tabs. It sets the starting icons, and on each page selection it swaps the icons
 * and reloads that page. A click callback may arrive through setData before or after initViews;
 * both paths forward it to whichever pages exist. showCounts writes badge counts to the tabs after
 * a short delay on the main thread.
 */
package app.rewards;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dravadex.pro.bean.home.SidebarRes;
import com.dravadex.pro.runtime.widget.pager.DravadexViewPager;
import com.dravadex.pro.ui.sidebar.rewards.RewardsBonussesFragment;
import com.dravadex.pro.ui.sidebar.rewards.RewardsDropsFragment;
import com.dravadex.pro.view.flycotablayout.SlidingScaleTabLayout;

import app.resources.ColorIds;
import app.resources.ResourceIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;

import app.tabs.ClickCallback;

import ui.BaseFragment;

import ui.pager.ViewPagerAdapter;

import compat.ColorUtil;

import java.util.ArrayList;
import java.util.List;

public class RewardsTabsFragment extends BaseFragment implements PageSelectListener, RewardsLoadListener {
    public SlidingScaleTabLayout tabLayout;
    public DravadexViewPager viewPager;
    public List<String> tabTitles;
    /**
     * Cleared before filling in initViews, so repeated view setup never adds the pages twice.
     */
    public List<View> pageViews = new ArrayList<>();
    public ViewPagerAdapter pagerAdapter;
    public RewardsDropsFragment dropsFragment;
    public RewardsBonussesFragment bonussesFragment;
    public ImageView dropsTabIcon;
    public ImageView bonusTabIcon;
    public ClickCallback clickListener;
    public TextView linkText;

    /**
     * Set in initViews; getHostContext and the link styling read it, so it is null before the view
     * is built.
     */
    public Context context;

    @Override
    public void initView(View v) {
        initViews(v);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_rewards;
    }

    private void initViews(View v) {
        context = getContext();

        tabLayout = v.findViewById(ResourceIds.rewards_tab_layout);
        tabLayout.setShowImage(true);
        viewPager = v.findViewById(ResourceIds.rewards_view_pager);
        tabTitles = new ArrayList<>();

        // The order of the adds below fixes the indexes used by the tab icons, counts and page
        // selection.
        dropsFragment = new RewardsDropsFragment(context, this, this);
        bonussesFragment = new RewardsBonussesFragment(context, this);

        pageViews.clear();
        pageViews.add(dropsFragment);
        pageViews.add(bonussesFragment);

        // Covers a callback that arrived through setData before these pages existed.
        if (clickListener != null && dropsFragment != null) {
            dropsFragment.setListener(clickListener);
        }

        if (clickListener != null && bonussesFragment != null) {
            bonussesFragment.setListener(clickListener);
        }

        tabTitles.add("Surprise Drops");
        tabTitles.add("Bonuses");

        pagerAdapter = new ViewPagerAdapter(pageViews, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);


        // The icons are fetched after the pager with both pages is linked to the tabs, and the
        // starting icons mark the drops tab as selected.
        dropsTabIcon=  tabLayout.getTabImage(0);
        dropsTabIcon.setImageResource(DrawableIds.ic_drops_tab_selected);
        bonusTabIcon =  tabLayout.getTabImage(1);
        bonusTabIcon.setImageResource(DrawableIds.ic_bonus_tab_normal);


        // Add page change listener to handle tab selection
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is treated as the bonuses page, and selecting a page
                // reloads its data each time.
                if (dropsTabIcon != null && bonusTabIcon != null) {
                    if (position == 0) {
                        dropsTabIcon.setImageResource(DrawableIds.ic_drops_tab_selected);
                        bonusTabIcon.setImageResource(DrawableIds.ic_bonus_tab_normal);
                        if(dropsFragment != null){
                            dropsFragment.loadData();
                        }
                    } else {
                        dropsTabIcon.setImageResource(DrawableIds.ic_drops_tab_normal);
                        bonusTabIcon.setImageResource(DrawableIds.ic_bonus_tab_selected);
                        if(bonussesFragment != null){
                            bonussesFragment.loadBonuses();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        linkText = findView(ResourceIds.rewards_description);
        SpannableString visitLink = new SpannableString("Check Quests");
        // The span covers only the appended "Check Quests" text, so the preceding sentence is not
        // clickable.
        visitLink.setSpan(new QuestsLinkSpan(this), 0, visitLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        linkText.setText("Here you can find all of your Acme Rewards, want to earn rewards? " + " ");
        linkText.append(visitLink);

        // Without LinkMovementMethod the span would not receive taps; long press is turned off on
        // the text.
        linkText.setMovementMethod(LinkMovementMethod.getInstance());
        linkText.setLongClickable(false);
    }

    /**
     * If this runs before initViews the pages are still null, and initViews forwards the stored
     * callback later.
     */
    public void setData(ClickCallback listener) {
        this.clickListener = listener;
        if(this.clickListener != null && dropsFragment != null){
            dropsFragment.setListener(clickListener);
        }

        if(this.clickListener != null && bonussesFragment != null){
            bonussesFragment.setListener(clickListener);
        }
    }

    public void onEmptyState() {

    }

    @Override
    public void selectPage(int position) {
        // Switches without animation; when the page actually changes, the page listener swaps the
        // icons and reloads.
        viewPager.setCurrentItem(position, false);
    }

    /**
     * A null response or a null section gives a count of 0. Example: Rewards.number 3 and no
     * SurpriseDrop gives drops 0 and bonuses 3.
     */
    public void showCounts(final SidebarRes response) {

        final int dropsCount;
        final int bonusCount;
        if (response != null && response.Rewards != null) {


            bonusCount = response.Rewards.number;

        } else {
            bonusCount = 0;
        }


        if (response != null && response.SurpriseDrop != null) {


            dropsCount = response.SurpriseDrop.number;

        } else {
            dropsCount = 0;
        }


        // The tab layout is read when the task runs 200 ms later, and the null check skips the
        // update if views were not built yet.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getTabLayout(RewardsTabsFragment.this) != null) {
                    getTabLayout(RewardsTabsFragment.this).setTabCount(0, dropsCount);
                    getTabLayout(RewardsTabsFragment.this).setTabCount(1, bonusCount);
                }
            }
        }, 200);
    }


    /**
     * Inner, so the color lookup can use the enclosing fragment's context; subclasses supply
     * onClick and need a fragment instance to construct.
     */
    public abstract class ThemedLinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint textPaint) {
            // Change the text color
            textPaint.setColor(ColorUtil.getColor(getHostContext(RewardsTabsFragment.this), ColorIds.highlight));
            // Remove the underline
            textPaint.setUnderlineText(false);
        }
    }

    /**
     * Static accessor for the stored context, which is null until initViews has run.
     */
    public static Context getHostContext(RewardsTabsFragment instance) {
        return instance.context;
    }

    /**
     * Returns null until initViews has found the tab layout; showCounts relies on this check.
     */
    public static SlidingScaleTabLayout getTabLayout(RewardsTabsFragment instance) {
        return instance.tabLayout;
    }

    @Override
    public void onDestroy() {
        // Only the bonuses page has its adapter released here; the drops page is left as is.
        super.onDestroy();
        if(bonussesFragment != null){
            bonussesFragment.releaseAdapter();
        }
    }
}
