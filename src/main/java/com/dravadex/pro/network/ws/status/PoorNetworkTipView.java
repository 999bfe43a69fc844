/*
 * A FrameLayout subclass with no behaviour of its own.
 */
package com.dravadex.pro.network.ws.status;

import android.widget.FrameLayout;

public class PoorNetworkTipView extends FrameLayout {
    protected PoorNetworkTipView() {
        super(null);
    }
}
