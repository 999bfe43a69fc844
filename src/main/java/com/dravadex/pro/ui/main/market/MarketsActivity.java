package com.dravadex.pro.ui.main.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravadex.pro.base.BaseActivity;

import app.market2.MarketFragment;

/**
 * The market lists (favourites, contract, spot) on a screen of their own, opened from the home
 * shortcuts and the side menu. It hosts the same fragment as the market tab.
 */
public class MarketsActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, MarketsActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            MarketFragment fragment = new MarketFragment();
            fragment.handleIntent(getIntent());
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
