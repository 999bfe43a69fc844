/*
 * Lets the user pick how a take-profit or stop-loss trigger is measured: by percentage offset,
 * estimated ROI, or estimated PnL in a given unit. The sheet fills three identical option rows
 * with titles, units and descriptions, marks the current choice with a radio icon, and handles
 * clicks on the rows itself. A click stores the new TriggerByType, refreshes the icons, reports
 * the choice to the listener if one is set, and closes the sheet.
 */
package app.tpsl2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.theme.StyleIds;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dravadex.pro.common.constant.trade.TriggerByType;

import app.order.TriggerListener;
import app.resources.ColorIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;

import compat.ColorUtil;

public class TriggerTypeDialog extends BottomSheetDialog implements View.OnClickListener {

    public TriggerByType triggerType;
    public View hiddenView;
    public ImageView offsetCheck;
    public ImageView roiCheck;
    public ImageView pnlCheck;
    public TriggerListener listener;
    public  String pnlUnit;
    public TriggerTypeDialog(Context context, TriggerByType triggerByType,String pnlUnit) {
        super(context, StyleIds.BottomSheetDialogTheme);
        this.triggerType = triggerByType;
        this.pnlUnit = pnlUnit;
        View contentView = LayoutInflater.from(context).inflate(LayoutIds.dialog_trigger_type, null);
        setContentView(contentView);

        // The views are bound inside the constructor, before setListener can be called.
        bindViews(contentView);

        getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(getContext(), ColorIds.sheet_background)));
    }

    private void bindViews(View root) {
        View offsetView = root.findViewById(ResourceIds.item_offset);
        View roiView = root.findViewById(ResourceIds.item_roi);
        View pnlView = root.findViewById(ResourceIds.item_pnl);

        offsetView.setOnClickListener(this);
        roiView.setOnClickListener(this);
        pnlView.setOnClickListener(this);

        // Each row reuses the same item layout, so the same ids are looked up inside each row
        // view.
        offsetCheck = offsetView.findViewById(ResourceIds.iv_check);
        roiCheck = roiView.findViewById(ResourceIds.iv_check);
        pnlCheck = pnlView.findViewById(ResourceIds.iv_check);

        TextView offsetTitle = offsetView.findViewById(ResourceIds.tv_title);
        offsetTitle.setText(StringIds.trigger_by_offset);
        TextView offsetValue = offsetView.findViewById(ResourceIds.tv_unit);
        offsetValue.setText("%");
        TextView offsetRemark =  offsetView.findViewById(ResourceIds.tv_desc);
        offsetRemark.setText("Set TP/SL price based on the percentage change relative to the main order's price or entry price");

        TextView roiTitle = roiView.findViewById(ResourceIds.tv_title);
        roiTitle.setText(StringIds.trigger_by_roi);
        TextView roiValue = roiView.findViewById(ResourceIds.tv_unit);
        roiValue.setText("%");
        TextView roiRemark = roiView.findViewById(ResourceIds.tv_desc);
        roiRemark.setText("Set TP/SL price based on estimated ROI%");

        TextView pnlTitle = pnlView.findViewById(ResourceIds.tv_title);
        pnlTitle.setText(StringIds.trigger_by_pnl);
        TextView pnlValue = pnlView.findViewById(ResourceIds.tv_unit);
        // The PnL row shows the unit passed by the caller, while the offset and ROI rows always
        // show %.
        pnlValue.setText(pnlUnit);
        TextView pnlRemark = pnlView.findViewById(ResourceIds.tv_desc);
        pnlRemark.setText("Set TP/SL price based on estimated PNL");
        // Here this only paints the initial icons: listener is still null, and the dismiss inside
        // it happens before the sheet is ever shown.
        updateChecks();

        hiddenView = root.findViewById(ResourceIds.ll_extra);
        // The extra section and the divider stay hidden in this dialog.
        hiddenView.setVisibility(View.GONE);

        View dividerView = root.findViewById(ResourceIds.v_divider);
        dividerView.setVisibility(View.GONE);

        View closeView = root.findViewById(ResourceIds.iv_close);

        closeView.setOnClickListener(v -> dismiss());
    }

    /**
     * Shared by construction and by every selection. A row's icon is checked only when triggerType
     * equals its type, so null leaves all three unchecked.
     */
    private void updateChecks(){
        int checked = DrawableIds.ic_radio_checked;
        int unchecked = DrawableIds.ic_radio_unchecked;
        offsetCheck.setImageResource(triggerType == TriggerByType.OFFSET ? checked : unchecked);
        roiCheck.setImageResource(triggerType == TriggerByType.ROI ? checked : unchecked);
        pnlCheck.setImageResource(triggerType == TriggerByType.PNL ? checked : unchecked);
        // The listener receives the type even when it did not change, for example when the already
        // checked row is tapped.
        if (listener != null)
            this.listener.onTrigger(this.triggerType);

        // Every call closes the sheet, so a selection is a single tap.
        dismiss();
    }
    /**
     * Call this after construction and before the user taps a row. A later call replaces the
     * earlier listener.
     */
    public void setListener(TriggerListener listener) {
        this.listener = listener;
    }
    @Override
    public void onClick(View view) {
        // Rows are told apart by view id. Any other id only closes the sheet and leaves the type
        // unchanged.
        if (view.getId() == ResourceIds.item_offset){
            this.triggerType = TriggerByType.OFFSET;
            updateChecks();
        }else if (view.getId() == ResourceIds.item_roi){
            this.triggerType = TriggerByType.ROI;
            updateChecks();
        }else if (view.getId() == ResourceIds.item_pnl){
            this.triggerType = TriggerByType.PNL;
            updateChecks();
        }else {
            dismiss();
        }

    }
}
