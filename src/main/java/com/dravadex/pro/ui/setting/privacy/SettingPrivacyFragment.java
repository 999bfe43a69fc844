/*
 * A privacy settings tab that inflates its layout into itself and wires up the block-list row.
 * Each debounced click logs a button-click event under the setting category and then opens the
 * block-list screen.
 */
package com.dravadex.pro.ui.setting.privacy;

import android.content.Context;
import android.view.View;

import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.setting.BaseSettingTab;
import com.dravadex.pro.ui.setting.creator.page.BlockListActivity;

import ui.click.DebouncedClickListener;
import resources.LayoutRes;
import app.resources.ResourceIds;

public class SettingPrivacyFragment extends BaseSettingTab {
    public SettingPrivacyFragment(Context context) {
        super(context);
        View.inflate(context, LayoutRes.fragment_setting_privacy, this);
        findViewById(ResourceIds.privacy_block_list).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                PointReporter.getInstance().trackButtonClick("setting_settings_blockList", "setting");
                // Uses this view's own context, since the tab is a view built from a Context.
                BlockListActivity.start(SettingPrivacyFragment.this.getContext());
            }
        });
    }

}
