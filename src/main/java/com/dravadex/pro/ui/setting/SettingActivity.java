/*
 * Hosts a single SettingTabFragment, passing it a starting tab index and a KEY_TO_500X flag taken
 * from the launching intent. launch sets only the flag, to true; launchAtTab sets only the index.
 */
package com.dravadex.pro.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.dravadex.pro.base.BaseActivity;

import resources.LayoutIds;
import resources.ViewIds;

import app.settings.SettingTabFragment;

public class SettingActivity extends BaseActivity {

    public static void launch(Context context){
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra(SettingTabFragment.KEY_TO_500X, true);
        context.startActivity(intent);
    }

    public static void launchAtTab(Context context, int position){
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra(SettingTabFragment.KEY_INDEX, position);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_setting);
        // Missing extras fall back to tab 0 and false, so each launcher leaves the other value at
        // its default.
        int position = getIntent().getIntExtra(SettingTabFragment.KEY_INDEX, 0);
        boolean to500x = getIntent().getBooleanExtra(SettingTabFragment.KEY_TO_500X, false);
        SettingTabFragment fragment = new SettingTabFragment();
        Bundle args = new Bundle();
        args.putInt(SettingTabFragment.KEY_INDEX, position);
        args.putBoolean(SettingTabFragment.KEY_TO_500X, to500x);
        fragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever fragment already sits in layout_content, so a re-created
        // activity does not stack a second copy.
        fragmentTransaction.replace(ViewIds.layout_content, fragment);
        fragmentTransaction.commit();
    }
}
