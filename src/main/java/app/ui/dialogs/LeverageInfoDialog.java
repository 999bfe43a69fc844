/*
 * Presents a bottom sheet with two selectable rows, position leverage and effective leverage, and
 * reports the chosen one to a registered listener. The constructor inflates and binds the layout
 * itself, sets the initial choice from a boolean and applies the dialog background color. Tapping
 * a row only moves the radio selection, through selectedMode and updateRadios. The choice is
 * delivered when the title2 view is tapped, which calls the listener and then closes the sheet. A
 * footnote names the settle coin of the given symbol.
 */
package app.ui.dialogs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.cache.MarketInfoCache;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import compat.ColorUtil;

import app.resources.ColorRes;
import res.Layouts;
import app.resources.ResourceIdsA;
import res.Strings;
import res.ViewIds;

import theme.StyleRes;

/**
 * Bottom-sheet dialog for choosing between position leverage and effective leverage.
 */
public class LeverageInfoDialog extends BottomSheetDialog implements View.OnClickListener {
    /**
     * Receives the chosen mode label and whether it equals the effective leverage label. The
     * boolean is derived from the label, so both arguments carry the same choice.
     */
    public interface LeverageSelectListener {
        void onLeverageSelected(String type, boolean isSelectAdvance);
    }

    /**
     * These labels serve as the row titles and also as the mode values held in selectedMode and
     * passed to the listener.
     */
    private static final String Position_Leverage = "Position Leverage";
    private static final String Effective_Leverage = "Effective Leverage";

    public TextView descriptionText;
    public ImageView positionRadio;
    public ImageView effectiveRadio;
    public View setAllButton;

    /**
     * Holds one of the two label constants; updateRadios and onClick compare against them.
     */
    public String selectedMode;

    public String symbol;
    public LeverageSelectListener listener;

    /**
     * selectEffective picks the row that starts checked. Binding happens here in the constructor,
     * so the radios exist before the sheet is shown.
     */
    public LeverageInfoDialog(Context context, boolean selectEffective, String symbol) {
        super(context, StyleRes.BottomSheetTheme);
        selectedMode = selectEffective ? Effective_Leverage : Position_Leverage;
        this.symbol = symbol;
        View view = LayoutInflater.from(context).inflate(Layouts.if_dialog_position_info, null);
        setContentView(view);
        bindViews(view);
        // Set background
        getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(getContext(), ColorRes.dialog_background)));
    }

    /**
     * Both rows come from one row layout, so title, tag, subtitle and radio are looked up inside
     * each row view. The advanced leverage row and both critical tags are hidden, which leaves two
     * choices.
     */
    private void bindViews(View root) {
        // Title
        TextView title = root.findViewById(ViewIds.title);
        title.setText(Strings.leverage_display_title);

        // Include views
        View positionRow = root.findViewById(ViewIds.positionRow);
        View effectiveRow = root.findViewById(ViewIds.effectiveRow);
        View advLeverageRow = root.findViewById(ViewIds.advLeverageRow);
        advLeverageRow.setVisibility(View.GONE);

        // Rows click handling
        positionRow.setOnClickListener(this);
        effectiveRow.setOnClickListener(this);

        positionRadio = positionRow.findViewById(ViewIds.radio);
        effectiveRadio = effectiveRow.findViewById(ViewIds.radio);

        // Title & description (ids inside each row)
        TextView positionTitle = positionRow.findViewById(ViewIds.title);
        TextView positionTag = positionRow.findViewById(ViewIds.criticalTag);
        positionTag.setVisibility(View.GONE);
        TextView positionSub = positionRow.findViewById(ViewIds.subtitle);
        positionTitle.setText(Position_Leverage);
        positionSub.setText("Your selected leverage for the position.");

        TextView effectiveTitle = effectiveRow.findViewById(ViewIds.title);
        TextView effectiveTag = effectiveRow.findViewById(ViewIds.criticalTag);
        effectiveTag.setVisibility(View.GONE);
        TextView effectiveSub = effectiveRow.findViewById(ViewIds.subtitle);
        effectiveTitle.setText(Effective_Leverage);
        effectiveSub.setText("Derived from the notional value of the position divided by the maximum available margin.");

        // Needs both radio views assigned above; it checks the row that matches the constructor's
        // choice.
        updateRadios();

        // Bottom note + CTA
        setAllButton = root.findViewById(ViewIds.btnSetAll);
        descriptionText = root.findViewById(ViewIds.tipBody);
        setAllButton.setOnClickListener(this);
        root.findViewById(ViewIds.btn_close).setOnClickListener(this);
        // title2 acts as the confirm control: onClick delivers the selection when it is tapped.
        root.findViewById(ViewIds.title2).setOnClickListener(this);

        String format = "Displayed leverage settings applies to %s contracts" +
                " in the Futures Account, as well as Inverse contracts" +
                " in the Futures / Inverse Futures Account, and only when Cross Margin mode is enabled.";
        // The %s slot receives the settle coin of the symbol, so a settle coin X gives a note
        // reading that the settings apply to X contracts.
        descriptionText.setText(String.format(format, MarketInfoCache.getInstance().getSettleCoin(symbol)));
    }

    // Public API
    public void setListener(LeverageSelectListener listener) {
        this.listener = listener;
    }

    /** Keeps only the selected row's radio checked; clears the other. */
    public final void updateRadios() {
        positionRadio.setImageResource(selectedMode == Position_Leverage ? ResourceIdsA.ic_radio_small_selected : ResourceIdsA.ic_radio_small_unselected);
        effectiveRadio.setImageResource(selectedMode == Effective_Leverage ? ResourceIdsA.ic_radio_small_selected : ResourceIdsA.ic_radio_small_unselected);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.btn_close) {
            dismiss();
        } else if (v.getId() == ViewIds.btn_cancel) {
            dismiss();
        } else if (v.getId() == ViewIds.positionRow) {
            // The selection stays local until confirm, so tapping a row never notifies the
            // listener.
            selectedMode = Position_Leverage;
            updateRadios();
        } else if (v.getId() == ViewIds.effectiveRow) {
            selectedMode = Effective_Leverage;
            updateRadios();
        } else if (v.getId() == ViewIds.title2) {
            if (listener != null) {
                // The second argument is true only when the effective row was the last one
                // selected.
                listener.onLeverageSelected(selectedMode, selectedMode.equals(Effective_Leverage));
            }
            dismiss();
        }
    }
}
