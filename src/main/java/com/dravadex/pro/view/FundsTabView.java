package com.dravadex.pro.view;

import android.widget.LinearLayout;

/**
 * Plain LinearLayout with no behaviour of its own.
 */
public class FundsTabView extends LinearLayout {

    protected FundsTabView() {
        super(null);
    }
}
