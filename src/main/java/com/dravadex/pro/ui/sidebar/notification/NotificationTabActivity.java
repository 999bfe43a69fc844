/*
 * Shows notification messages in swipeable tabs, one tab per category read from a remote product
 * config. onCreate sets up the tab strip and a selection listener, then calls loadTabs. loadTabs
 * fetches the "CONTENT_MESSAGE_CONFIG" entry and builds the category list from its comma-separated
 * "notificationCategory" value, putting "All" first. It then attaches a pager adapter and a
 * TabLayoutMediator, which calls configureTab for each position. The categories field is shared by
 * the adapter and configureTab, so tab titles and pages line up by index.
 */
package com.dravadex.pro.ui.sidebar.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.network.exception.DravadexException;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

import app.callback.JsonResponseCallback;
import app.message.CategoryPagerAdapter;
import app.message.MessageListFragment;
import app.config.cache.ProductConfigManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationTabActivity extends BaseActivity {
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public Context context;
    public List<String> categories = new ArrayList<>();

    public static void launch(Context context) {
        Intent intent = new Intent(context, NotificationTabActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdsB.activity_notification_tab);
        context = this;

        tabLayout = findViewById(ResourceIds.notification_tab_layout);
        // The layout's own background shows through.
        tabLayout.setBackgroundColor(Color.TRANSPARENT);

        // Only tabs whose custom view is a TextView are recolored. configureTab installs those
        // views, so this listener only takes effect after the mediator has built the tabs.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() instanceof TextView) {
                    ((TextView) tab.getCustomView()).setTextColor(getResources().getColor(ColorRes.tab_text_selected));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() instanceof TextView) {
                    ((TextView) tab.getCustomView()).setTextColor(getResources().getColor(ColorRes.tab_text_unselected));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        viewPager = findViewById(ResourceIds.notification_view_pager);
        loadTabs();
    }

    public final void loadTabs() {
        // The response arrives through the callback. Until it does, the pager has no adapter and
        // the tab strip is empty.
        ProductConfigManager.getInstance().fetchContentByKeys("CONTENT_MESSAGE_CONFIG", new JsonResponseCallback<String>() {
            @Override
            public void onSuccess(String data, int code) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray configArray = jsonObject.optJSONArray("CONTENT_MESSAGE_CONFIG");
                    // This is null when the array is missing or empty. The method then returns
                    // early and leaves the screen with no tabs.
                    JSONObject firstConfig = configArray == null ? null : configArray.optJSONObject(0);
                    if (firstConfig == null) {
                        return;
                    }
                    String categoryStr = firstConfig.optString("notificationCategory");
                    // For example, "Trade,System" becomes [All, Trade, System]. The string is
                    // split on commas only, so any spaces around the names are kept.
                    categories = new ArrayList<>(Arrays.asList(categoryStr.split(",")));
                    // The check is an exact, case-sensitive match. A category already named "All"
                    // keeps its position, and any other spelling gets a second entry added at the
                    // front.
                    if (!categories.contains("All")) {
                        categories.add(0, "All");
                    }

                    List<MessageListFragment> fragments = new ArrayList<>();
                    for (int i = 0; i < categories.size(); i++) {
                        fragments.add(new MessageListFragment());
                    }

                    // The adapter receives the same list that configureTab indexes by position, so
                    // each tab's title matches its page.
                    CategoryPagerAdapter adapter = new CategoryPagerAdapter(NotificationTabActivity.this,
                            categories);
                    viewPager.setAdapter(adapter);
                    // Keeps up to four pages on each side of the current page alive, so nearby
                    // tabs are not rebuilt when the user swipes.
                    viewPager.setOffscreenPageLimit(4);

                    // attach must come after setAdapter, because the mediator reads the pager's
                    // adapter when it attaches and creates one tab per page.
                    new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> configureTab(tab, position)).attach();
                } catch (JSONException e) {
                    // A response that is not valid JSON is rethrown unchecked from inside the
                    // callback.
                    throw new RuntimeException(e);
                }
            }

            public final void configureTab(TabLayout.Tab tab, int position) {
                // Remove default tab background
                tab.view.setBackgroundResource(android.R.color.transparent);

                // Create a custom TextView for each tab
                TextView tabTextView = new TextView(NotificationTabActivity.this);
                tabTextView.setText(categories.get(position));
                tabTextView.setTextSize(16); // Set text size
                tabTextView.setGravity(Gravity.CENTER);

                // Set initial color for selected and unselected tabs
                if (position == 0) { // First tab (selected)
                    tabTextView.setTextColor(getResources().getColor(ColorRes.tab_text_selected));
                } else { // Other tabs (unselected)
                    tabTextView.setTextColor(getResources().getColor(ColorRes.tab_text_unselected));
                }

                // Set the custom text view to the tab
                tab.setCustomView(tabTextView);
            }

            @Override
            public void onError(DravadexException lxException) {

            }

            @Override
            public String parseData(String json) {
                return json;
            }
        });
    }
}
