/*
 * Shows an ADL rank as five indicator views from one inflated layout: the constructor collects
 * them in order, and setAdlRanking gives a leading run of them the active background and the rest
 * the inactive one.
 */
package com.dravadex.pro.ui.main.contract.zz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.resources.ResourceIds;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;

import java.util.ArrayList;
import java.util.List;

/**
 * ADL排行View1-5
 */
public class ADLRankView extends LinearLayout {

    /**
     * Holds the five indicators in rank order, index 0 for adl_rank_1, which setAdlRanking relies
     * on when it indexes by rank.
     */
    public List<View> rankViews = new ArrayList<>();

    public ADLRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(ResourceIdsB.view_adl_rank, this);
        rankViews.add(findViewById(ResourceIds.adl_rank_1));
        rankViews.add(findViewById(ResourceIds.adl_rank_2));
        rankViews.add(findViewById(ResourceIds.adl_rank_3));
        rankViews.add(findViewById(ResourceIds.adl_rank_4));
        rankViews.add(findViewById(ResourceIds.adl_rank_5));
    }

    /**
     * Values outside 1 to 5 leave every indicator as it was. For ranking 3, indices 0 to 2 get the
     * active background and 3 to 4 the inactive one, so each valid call repaints all five.
     */
    public void setAdlRanking(int ranking) {
        if (ranking>5||ranking<1){
            return;
        }
        for (int i = 0; i <=ranking-1; i++) {
            rankViews.get(i).setBackgroundResource(ResourceIdsA.adl_rank_active);
        }
        for (int i = ranking; i <5; i++) {
            rankViews.get(i).setBackgroundResource(ResourceIdsA.adl_rank_inactive);
        }
    }

}
