/*
 * Groups the parts of one crypto entry row: title, name, value, unit and hint texts, a title icon
 * and a main icon, an amount input, a price input, and three layout sections. They are exposed as
 * public fields for the caller to fill and wire up. The only constructor takes a Context, so the
 * view is created in code.
 */
package com.dravadex.pro.ui.main.wallet.page.buycrypto;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravadex.pro.view.DravadexNumEditText;

import resources.LayoutIds;
import app.resources.ResourceIds;

public class CryptoTab extends LinearLayout {

    public TextView titleText;
    public TextView nameText;
    public TextView valueText;
    public TextView unitText;
    public LinearLayout topLayout;
    public LinearLayout middleLayout;
    public LinearLayout bottomLayout;
    public DravadexNumEditText amountInput;
    public LinearLayout inputLayout;
    public ImageView iconView;
    public ImageView titleIcon;
    public DravadexNumEditText priceInput;

    public TextView hintText;

    public CryptoTab(Context context) {
        super(context);
        this.initViews(context);
    }

    /**
     * The layout is inflated into this view first, so the lookups that follow find its children.
     * Any field whose id is missing from the layout stays null.
     */
    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(LayoutIds.v6, this);
        this.nameText = this.findViewById(ResourceIds.To);
        this.valueText = this.findViewById(ResourceIds.ur);
        this.topLayout = this.findViewById(ResourceIds.H4);
        this.bottomLayout = this.findViewById(ResourceIds.Uc);
        this.middleLayout = this.findViewById(ResourceIds.Eb);
        this.amountInput = this.findViewById(ResourceIds.f4);
        this.inputLayout = this.findViewById(ResourceIds.cl);
        this.titleIcon = this.findViewById(ResourceIds.F9);
        this.titleText = this.findViewById(ResourceIds.ju);
        this.iconView = this.findViewById(ResourceIds.l8);
        this.priceInput = this.findViewById(ResourceIds.Z3);
        this.hintText = this.findViewById(ResourceIds.wr);
        this.unitText = this.findViewById(ResourceIds.So);
    }
}
