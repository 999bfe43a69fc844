/*
 * Prompt screen whose bind text opens a RemindBindDialog; the activity keeps no state of its own
 * and only wires that single tap.
 */
package com.dravadex.pro.ui.setting.google;

import android.os.Bundle;
import android.view.View;

import com.dravadex.pro.base.BaseActivity;

import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

import ui.click.DebouncedClickListener;

import remind.RemindBindDialog;

public class GoogleRemindBindActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdsB.activity_google_remind_bind);
        View tBind = findViewById(ResourceIds.tv_bind);
        tBind.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // A new dialog is built on each tap, so every tap shows a fresh instance tied to
                // this activity.
                RemindBindDialog remindBindDialog = new RemindBindDialog(GoogleRemindBindActivity.this);
                remindBindDialog.show();
            }
        });
    }
}
