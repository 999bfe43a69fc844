/*
 * Hosts the VIP level list: start launches the activity, and onCreate sets the container layout
 * and adds a VipListFragment to it.
 */
package com.dravadex.pro.ui.sidebar.vip._v4;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.dravadex.pro.base.BaseActivity;

import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

import app.vip2.VipListFragment;

public class VipListActivity extends BaseActivity {
    /**
     * A plain launch with no extras, started from the caller's context.
     */
    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, VipListActivity.class));
    }

    private void addListFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        VipListFragment listFragment = new VipListFragment();
        transaction.add(ResourceIds.fragmentContainer, listFragment);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdsB.a_vip_list);
        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // the fragment already added, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            addListFragment();
        }
    }

}
