/*
 * Keeps one chooser view and forwards UI events and the symbol-choose listener to it. A listener
 * set before any chooser is attached is stored and handed over later by attachChooser.
 */
package app.kline.symbol;

import android.app.Activity;

import app.page.AbstractPage;

import app.market2.SymbolChooseTarget;

import app.callback.ProductItemCallback;

import event.UiEvent;

/**
 * Symbol 选择器-抽象类
 */
public abstract class SymbolChooserBase extends AbstractPage {
    public Activity activity;
    public SymbolChooseTarget chooserView;
    public ProductItemCallback symbolChooseListener;

    public SymbolChooserBase(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void attachChooser(SymbolChooseTarget chooser) {
        this.chooserView = chooser;
        if (this.symbolChooseListener != null) {
            chooserView.setOnSymbolChooseListener(this.symbolChooseListener);
        }
    }

    public void selectSymbol(UiEvent event) {
        if (chooserView != null) {
            chooserView.dispatchMessage(event);
        }
    }

    /**
     * With no chooser attached, the listener is only stored for attachChooser to apply later. Once
     * a chooser exists, the listener goes straight to it and the stored field keeps its earlier
     * value.
     */
    public void setSymbolChooseListener(ProductItemCallback listener) {
        if(chooserView != null){
            chooserView.setOnSymbolChooseListener(listener);
        } else {
            this.symbolChooseListener = listener;
        }
    }
}
