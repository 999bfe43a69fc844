/*
 * Full-screen host for the wallet tabs. It reads the requested inner page from its intent and
 * hands it to a new WalletTabsFragment as an argument before placing that fragment in the
 * container.
 */
package com.dravadex.pro.ui.main.wallet.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.ui.main.wallet.WalletTabsFragment;

import resources.LayoutIds;
import app.resources.ResourceIds;

public class WalletActivity extends BaseActivity {

    public static void start(Context context, int innerIndex) {
        Intent intent = new Intent(context, WalletActivity.class);
        // Stored under "index" here, but re-keyed to "page_inner_index" below, which is the key
        // WalletTabsFragment reads.
        intent.putExtra("index", innerIndex);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_wallet);
        Intent intent = getIntent();
        int innerIndex = intent.getIntExtra("index", 0);
        Fragment walletTabsFragment = new WalletTabsFragment();
        Bundle args = new Bundle();
        args.putInt("page_inner_index", innerIndex);
        walletTabsFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(ResourceIds.fragment_container, walletTabsFragment);
        transaction.commit();
    }
}
