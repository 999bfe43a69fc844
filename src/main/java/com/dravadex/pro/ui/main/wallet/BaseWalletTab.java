/*
 * A FrameLayout base for wallet tabs: its constructor calls the final, empty init method, and
 * getVisibility simply returns FrameLayout's own value.
 */
package com.dravadex.pro.ui.main.wallet;

import android.content.Context;
import android.widget.FrameLayout;

public class BaseWalletTab extends FrameLayout {

    public BaseWalletTab(Context context) {
        super(context);
        init(context);
    }

    public final void init(Context context) {
    }

    @Override
    public int getVisibility() {
        return super.getVisibility();
    }
}
