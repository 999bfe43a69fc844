/*
 * The two feed fragments are kept in pages. After a restore they are the ones the fragment manager
 * finds under the tags "social_page_0" and "social_page_1"; otherwise new ones are created.
 * showTab adds a page under that tag the first time it is shown and hides the other page, so the
 * tag format has to match the lookups in onCreate. Tab selection switches pages, reselecting a tab
 * refreshes its feed, and the post button acts on the current page.
 */
package com.dravadex.pro.ui.main.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dravadex.pro.R;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.view.base.CommonTopBar;
import com.google.android.material.tabs.TabLayout;

import alert.UserManagerProvider;
import app.comments.CommentKindOne;
import app.comments.CommentKindThree;
import app.comments.SocialFeedFragment;

/**
 * The social screen: every post (tab 0) and the user's own posts (tab 1), each a feed, with the
 * button that writes a new post.
 */
public class SocialTabActivity extends BaseActivity {

    public SocialFeedFragment[] pages;
    /**
     * A value of -1 means no page is shown yet, so the first showTab(0) never returns early.
     */
    public int currentTab = -1;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SocialTabActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_tab);
        CommonTopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle(R.string.social_title);
        topBar.getLeftImageView().setOnClickListener(v -> finish());

        // These lookups find pages that were added before the activity was recreated, so they are
        // not added a second time.
        SocialFeedFragment restoredFeed = (SocialFeedFragment) getSupportFragmentManager().findFragmentByTag("social_page_0");
        SocialFeedFragment restoredMine = (SocialFeedFragment) getSupportFragmentManager().findFragmentByTag("social_page_1");
        pages = new SocialFeedFragment[]{
                restoredFeed != null ? restoredFeed : new CommentKindOne(),
                restoredMine != null ? restoredMine
                        : new CommentKindThree(UserManagerProvider.getInstance().getUserStateInfo().nickName)
        };
        TabLayout tabs = findViewById(R.id.tab_layout);
        tabs.addTab(tabs.newTab().setText(R.string.social_tab_feed));
        tabs.addTab(tabs.newTab().setText(R.string.social_tab_my_posts));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the tab that is already selected reloads that feed.
                pages[tab.getPosition()].onRefresh();
            }
        });
        findViewById(R.id.tv_post).setOnClickListener(this::onPostClick);

        // The listener is attached after the tabs are added, so the first tab's automatic
        // selection does not call showTab; this call shows page 0.
        showTab(0);
    }

    /** Shows one feed page, adding it the first time. */
    public final void showTab(int index) {
        // Skips a transaction when the page is already shown.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            Fragment page = pages[i];
            if (i == index) {
                if (page.isAdded()) {
                    transaction.show(page);
                } else {
                    // The tag must stay "social_page_" plus the index, or onCreate will not find
                    // the page after a restore.
                    transaction.add(R.id.fragment_container, page, "social_page_" + i);
                }
            } else if (page.isAdded()) {
                transaction.hide(page);
            }
        }
        transaction.commit();
        currentTab = index;
    }

    private void onPostClick(View v) {
        // If no tab has been shown yet (currentTab is -1), the first page opens the post dialog.
        pages[Math.max(currentTab, 0)].openPostDialog();
    }
}
