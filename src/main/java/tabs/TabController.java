/*
 * Keeps one fragment per tab in a FrameLayout and keeps the bottom tab buttons in step with it.
 * onTabClicked, reached through selectTab and switchTab, hides the visible fragment and shows or
 * adds the target, reusing one found by its tag. A second click on the current tab posts reclick
 * and double-click events instead. showTab instead removes every tracked fragment and adds a new
 * one. Both paths update currentTab, currentFragment and attachedFragments, and setTabs must run
 * before findTab can find any tab.
 */
package tabs;

import android.content.Intent;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import event.UiEvent;

import com.dravadex.pro.ui.main.bottom.TabButtonContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import logging.AppLog;
import logging.Logger;

import org.greenrobot.eventbus.EventBus;

public class TabController {
    /**
     * Read once when the class loads.
     */
    public static boolean debugEnabled = AppLog.isEnabled();

    public FragmentManager fragmentManager;
    public FrameLayout container;
    public TabButtonContainer tabButtons;

    public TabFragment currentFragment;
    public TabItem currentTab;

    public List<TabItem> tabs = new ArrayList<>();

    public TabListener tabListener;

    /**
     * Fragments this controller has added or shown. showTab empties it, while changeFragment only
     * adds to it.
     */
    public Set<TabFragment> attachedFragments = new java.util.HashSet<>();

    /**
     * Time of the last click that switched tabs or hit the current tab without an intent; used to
     * detect a second click within 300 ms.
     */
    public long lastClickTime = 0;

    public TabController(FragmentManager fragmentManager,
                         FrameLayout container,
                         TabButtonContainer tabButtons) {
        this.fragmentManager = fragmentManager;
        this.container = container;
        this.tabButtons = tabButtons;
        this.tabButtons.setTabContainer(this);
    }

    public final void changeFragment(TabFragment oldFragment,
                                TabFragment targetFragment,
                                String targetTag) {

        if (debugEnabled) {
            getLogger().debug("changeFragment, oldFragment=%s, targetFragment=%s, targetTag=%s", oldFragment, targetFragment, targetTag);
        }

        FragmentTransaction t = fragmentManager.beginTransaction();

        if (oldFragment != null) {
            // fragment 还在，主要是view被隐藏了.
            t.hide(oldFragment);
        }

        // An already added fragment, such as one found by its tag, is shown rather than added
        // again; the FragmentManager throws if the same fragment is added twice.
        if (targetFragment.isAdded()) {
            if (!attachedFragments.contains(targetFragment)) {
                attachedFragments.add(targetFragment);
            }
            t.show(targetFragment);
        } else {
            attachedFragments.add(targetFragment);
            t.add(container.getId(), targetFragment, targetTag);
        }


        // Plain commit throws after state has been saved, which is why onTabClicked returns early
        // in that case.
        t.commit();
    }

    public Set<TabFragment> getAttachedFragments() {
        return attachedFragments;
    }

    public int getCurrentTabId() {
        // Returns 0 until a tab has been clicked or shown.
        return currentTab != null ? currentTab.tabId : 0;
    }

    public TabFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Linear search that returns the first match, or null; if two tabs share an ID, the later one
     * is never found.
     */
    public final TabItem findTab(int tabId) {
        for (TabItem tab : tabs) {
            if (tab.tabId == tabId) {
                return tab;
            }
        }
        return null;
    }

    public final Logger getLogger() {
        return AppLog.withTag("TabController");
    }

    /**
     * The listener is told before switching, so onTabSelected fires even for a reclick or when the
     * switch is skipped because state is saved.
     */
    public void selectTab(int tabId) {
        if (tabListener != null) {
            tabListener.onTabSelected(tabId);
        }

        switchTab(tabId, true);
    }

    public void showTab(int tabId, boolean needLayout) {
        TabItem tab = findTab(tabId);
        if (tab == null) {
            return;
        }

        // 直接全部删掉。保证只有一个fragment。
        FragmentTransaction t = fragmentManager.beginTransaction();
        for (TabFragment f : attachedFragments) {
            t.remove(f);
        }

        attachedFragments.clear();

        // The factory is called every time, so the tab always gets a new fragment, never a
        // previous one.
        TabFragment fragment = tab.fragmentFactory.createFragment();
        attachedFragments.add(fragment);

        // 添加新的fragment
        t.add(container.getId(), fragment, tab.getFragmentTag());
        // commitAllowingStateLoss lets this run after state has been saved, unlike onTabClicked,
        // which returns early then.
        t.commitAllowingStateLoss();

        // Both currentFragment and currentTab follow the shown tab, and so do the buttons.
        if (currentTab != null && currentTab != tab) {
            tabButtons.findButton(currentTab).updateState(false, needLayout);
        }
        tabButtons.findButton(tab).updateState(true, needLayout);
        currentFragment = fragment;
        currentTab = tab;

        if (needLayout) {
            tabButtons.refreshAppearance();
        }
    }

    public void onTabClicked(int tabId, Intent intent, boolean needLayout) {
        if (fragmentManager.isStateSaved()) {
            return;
        }

        TabItem oldTab = currentTab;
        TabItem newTab = findTab(tabId);

        if (newTab == null) {
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(newTab.getFragmentTag());
        // Reuses the fragment the manager already holds under this tab's tag, for example one
        // restored after recreation, and otherwise builds a new one.
        TabFragment newFragment = (fragment != null) ? (TabFragment)fragment : newTab.fragmentFactory.createFragment();

        // Without an intent, a click on the current tab posts RECLICK, and also DOUBLE_CLICK when
        // it comes within 300 ms of the last click (for example clicks at 1000 and 1250 ms). It
        // then returns without switching.
        if (intent  == null) {
            if (newTab == oldTab) {
                long clickTime = System.currentTimeMillis();
                if (clickTime - lastClickTime <= 300) {
                    // 双击事件
                    EventBus.getDefault().post(
                            new UiEvent<Integer>("UI_EVENT_MAIN_TAB_DOUBLE_CLICK", tabId)
                    );
                }
                lastClickTime = System.currentTimeMillis();
                EventBus.getDefault().post(
                        new UiEvent<Integer>("UI_EVENT_MAIN_TAB_RECLICK", tabId)
                );

                return;
            } else {
                // Switching also records the time, so a click on the new tab within 300 ms counts
                // as a double click.
                lastClickTime = System.currentTimeMillis();
            }
        } else {
            // With an intent, the fragment handles it and the switch goes ahead even if the tab is
            // already current.
            newFragment.handleIntent(intent);
        }

        if (oldTab != null) {
            tabButtons.findButton(oldTab).updateState(false, needLayout);
        }

        tabButtons.findButton(newTab).updateState(true, needLayout);

        TabFragment oldFragment = currentFragment;

        // With no recorded fragment, for example after recreation, the last visible TabFragment
        // other than the target is chosen to be hidden.
        if (oldFragment == null) {
            // 从已有的fragment中查找仍显示的旧fragment
            List<Fragment> existFragments = fragmentManager.getFragments();
                for (Fragment f : existFragments) {
                    if (f instanceof TabFragment && !f.isHidden() && f != newFragment) {
                        oldFragment = (TabFragment) f;
                    }
            }

            if (debugEnabled) {
                getLogger().debug("find old fragment: %s", oldFragment);
            }
        }

        changeFragment(oldFragment, newFragment, newTab.getFragmentTag());

        // The callback runs before the fields update, so getCurrentTabId still returns the old tab
        // inside it.
        if (tabListener != null) {
            tabListener.onTabSwitched(tabId);
        }

        currentFragment = newFragment;
        currentTab = newTab;
    }

    public void switchTab(int tabId, boolean needLayout) {
        if (fragmentManager.isStateSaved()) {
            return;
        }

        onTabClicked(tabId, null, needLayout);
    }

    public void setTabListener(TabListener tabListener) {
        this.tabListener = tabListener;
    }

    public void setTabs(List<TabItem> tabs) {
        // A null or empty list is ignored, and the previous tabs and buttons stay in place.
        if (tabs == null || tabs.size() == 0) {
            return;
        }

        this.tabs = tabs;
        this.tabButtons.setup(tabs);
    }

    /**
     * onTabSelected comes only from selectTab. onTabSwitched receives the tab ID after every
     * onTabClicked switch that is not a reclick, and never from showTab.
     */
    public interface TabListener {
        void onTabSelected(int newTabId);
        void onTabSwitched(int tabIndex);
    }

}
