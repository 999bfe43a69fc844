/*
 * Wraps one PartTPSLItemView as a single-leg editor. getTPSLInputs returns that item's inputs as
 * the takeProfit leg of a new TakeProfitStopLoss, and setIsLong stores the side here and passes it
 * on to the item.
 */
package com.dravadex.pro.ui.main.contract.module.tpsl.part;

import android.content.Context;
import android.widget.FrameLayout;

import app.order.TakeProfitStopLoss;

public class PartTPSLEditView extends FrameLayout  {
    
    /**
     * Nothing in this class assigns this field, so a caller must set it before calling
     * getTPSLInputs or setIsLong, because both dereference it.
     */
    public PartTPSLItemView itemView;

    public boolean isLong;

    protected PartTPSLEditView(Context context) {
        super(context);
    }

    
    public TakeProfitStopLoss getTPSLInputs() {
        TakeProfitStopLoss takeProfitStopLoss = new TakeProfitStopLoss();
        takeProfitStopLoss.takeProfit = this.itemView.getItemInputs();
        return takeProfitStopLoss;
    }


    public void setIsLong(boolean isLong) {
        this.isLong = isLong;
        this.itemView.setIsLong(isLong);
    }

    public void setShowCallback(ShowCallback callback) {
    }

    public interface ShowCallback {
    
    }
}
