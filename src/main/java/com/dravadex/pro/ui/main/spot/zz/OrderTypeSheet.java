/*
 * Bottom sheet for filtering orders by side and by order type. Each group is single-choice:
 * tapping an option marks it selected, unmarks the previous one and reads the option's integer
 * code from its String tag. Confirm closes the sheet and reports the side and type codes to the
 * listener. Reset returns both groups to their All options without notifying anyone, and the close
 * icon only dismisses. The chosen options stay in the fields, so reopening with show displays the
 * last selection.
 */
package com.dravadex.pro.ui.main.spot.zz;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

import common.StyleRes;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import compat.ColorUtil;

/**
 * 订单方向与订单类型的筛选面板。
 */
public class OrderTypeSheet {

    /**
     * 选项选择回调。
     */
    public interface OnTypeSelectListener {
        void onTypeSelected(int side, int type);
    }

    public Context context;
    public TextView sideAllView;
    public TextView sideBuyView;
    public TextView sideSellView;
    public TextView typeAllView;
    public TextView typeLimitView;
    public TextView typeMarketView;
    public TextView typeConditionalMarketView;
    public TextView typeConditionalLimitView;
    public OnTypeSelectListener listener;
    /**
     * Built once in the constructor and reused by every show, which is why selections persist
     * between openings.
     */
    public final BottomSheetDialog sheetDialog;
    /**
     * Integer codes taken from the chosen views' tags; resetSelection sets both to 0 directly.
     */
    public int selectedSide;
    public int selectedType;
    public View selectedSideView;
    public View selectedTypeView;

    public OrderTypeSheet(Context context) {
        this.context = context;
        this.sheetDialog = new BottomSheetDialog(context, StyleRes.bottom_sheet_dialog);
        // The layout is inflated with no parent and set as the dialog content; the findViewById
        // lookups that follow depend on this having run.
        this.sheetDialog.setContentView(LayoutInflater.from(context).inflate(ResourceIdsB.dialog_order_type_filter, null));
        this.sheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(context, ColorRes.dialog_background)));
        bindViews();
        this.sheetDialog.findViewById(ResourceIds.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmSelection();
            }
        });
        this.sheetDialog.findViewById(ResourceIds.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSelection();
            }
        });
        this.sheetDialog.findViewById(ResourceIds.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sheetDialog.dismiss();
            }
        });
    }

    /**
     * Dismisses first, then hands both codes to the listener; with no listener set, the choice is
     * not reported anywhere.
     */
    public final void confirmSelection() {
        this.sheetDialog.dismiss();
        if (this.listener != null) {
            this.listener.onTypeSelected(this.selectedSide, this.selectedType);
        }
    }

    public final void bindViews() {
        this.sideAllView = this.sheetDialog.findViewById(ResourceIds.tv_side_all);
        this.sideBuyView = this.sheetDialog.findViewById(ResourceIds.tv_side_buy);
        this.sideSellView = this.sheetDialog.findViewById(ResourceIds.tv_side_sell);
        // These initial selectSide and selectType calls make selectedSideView and selectedTypeView
        // non-null, which resetSelection needs because it calls setSelected on both without a null
        // check.
        selectSide(this.sideAllView);
        View.OnClickListener sideClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSide(view);
            }
        };
        this.sideAllView.setOnClickListener(sideClickListener);
        this.sideBuyView.setOnClickListener(sideClickListener);
        this.sideSellView.setOnClickListener(sideClickListener);
        this.typeAllView = this.sheetDialog.findViewById(ResourceIds.tv_type_all);
        this.typeLimitView = this.sheetDialog.findViewById(ResourceIds.tv_type_limit);
        this.typeMarketView = this.sheetDialog.findViewById(ResourceIds.tv_type_market);
        this.typeConditionalMarketView = this.sheetDialog.findViewById(ResourceIds.tv_type_conditional_market);
        this.typeConditionalLimitView = this.sheetDialog.findViewById(ResourceIds.tv_type_conditional_limit);
        // The two conditional labels are set in code, replacing whatever text the layout holds.
        this.typeConditionalMarketView.setText("Conditional-Market");
        this.typeConditionalLimitView.setText("Conditional-Limit");
        selectType(this.typeAllView);
        View.OnClickListener typeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectType(view);
            }
        };
        this.typeAllView.setOnClickListener(typeClickListener);
        this.typeLimitView.setOnClickListener(typeClickListener);
        this.typeMarketView.setOnClickListener(typeClickListener);
        this.typeConditionalMarketView.setOnClickListener(typeClickListener);
        this.typeConditionalLimitView.setOnClickListener(typeClickListener);
        resetSelection();
    }

    public final void selectSide(View view) {
        if (view == this.selectedTypeView) {
            return;
        }
        if (this.selectedSideView != null) {
            this.selectedSideView.setSelected(false);
        }
        view.setSelected(true);
        this.selectedSideView = view;
        // Requires each option view's tag to be a String holding an integer; another tag type
        // throws ClassCastException and non-numeric text throws NumberFormatException.
        this.selectedSide = Integer.parseInt((String) view.getTag());
    }

    public final void selectType(View view) {
        // Tapping the option already chosen changes nothing.
        if (view == this.selectedTypeView) {
            return;
        }
        if (this.selectedTypeView != null) {
            this.selectedTypeView.setSelected(false);
        }
        view.setSelected(true);
        this.selectedTypeView = view;
        this.selectedType = Integer.parseInt((String) view.getTag());
    }

    public final void resetSelection() {
        // Unmarks the chosen views and selects the two All options; the listener is not called, so
        // only a later Confirm reports the reset.
        this.selectedSideView.setSelected(false);
        this.sideAllView.setSelected(true);
        this.selectedSide = 0;
        this.selectedSideView = this.sideAllView;
        this.selectedTypeView.setSelected(false);
        this.typeAllView.setSelected(true);
        this.selectedType = 0;
        this.selectedTypeView = this.typeAllView;
    }

    public void setOnTypeSelectListener(OnTypeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        this.sheetDialog.show();
    }
}
