/*
 * A LinearLayout subclass that adds no behaviour of its own.
 */
package com.dravadex.pro.view;

import android.content.Context;
import android.widget.LinearLayout;

public class FundsTabView extends LinearLayout {

    protected FundsTabView(Context context) {
        super(context);
    }
}
