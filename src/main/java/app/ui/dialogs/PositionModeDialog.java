/*
 * Lets the user pick a position mode for one symbol and, on confirm, asks the trade API to switch
 * to it. The constructor snapshots the symbol's current mode from FundService into both
 * originalMode and selectedMode; option taps only move selectedMode and redraw the three check
 * icons. Which options appear depends on the position-mode config, read from TradingConfigCache or
 * fetched when the cache is empty, plus a per-user flag for the multi-trade mode. A successful
 * switch notifies the optional listener, closes the sheet and shows a snackbar; a failed one
 * leaves the sheet open.
 */
package app.ui.dialogs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import alert.UserManagerProvider;

import app.callback.RequestCallback;
import app.config.cache.TradingConfigCache;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;
import app.trade.ContractTradeApi;

import styles.StyleRes;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dravadex.pro.manager.config.item.TPosModeConfigModel;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;

import compat.ColorUtil;

import java.util.List;

import ui2.DravadexSnackbar;
import ui2.LoadingDialog;

/**
 * Bottom sheet for choosing the position mode ("OneWay", "Hedged" or "Multi") of one symbol. A
 * request is sent only when the choice differs from the mode read when the dialog opened.
 */
public class PositionModeDialog extends BottomSheetDialog implements View.OnClickListener {
    public String symbol;
    /**
     * Snapshot taken at construction; confirm compares the selection against it, and it is not
     * updated afterwards.
     */
    public String originalMode;
    public String selectedMode;

    public View oneWayOption;
    public View hedgeOption;
    public View multiOption;
    public ImageView oneWayCheck;
    public ImageView hedgeCheck;
    public ImageView multiCheck;
    public View helpView;
    public TextView descriptionView;
    public PositionModeListener listener;

    public PositionModeDialog(Context context, String symbol) {
        super(context, StyleRes.bottom_sheet_dialog);
        this.symbol = symbol;
        this.originalMode = FundService.getInstance().getPositionMode(symbol);
        // Starting equal means confirming without any tap sends nothing and just closes the sheet.
        this.selectedMode = this.originalMode;
        View content = LayoutInflater.from(context).inflate(ResourceIdsB.dialog_position_mode, null);
        setContentView(content);
        bindViews(content);
        getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(getContext(), ColorRes.dialog_background)));
    }

    private void bindViews(View content) {
        ((TextView) content.findViewById(ResourceIds.title_text)).setText(ResourceIds2.position_mode);
        oneWayOption = content.findViewById(ResourceIds.first_option_layout);
        hedgeOption = content.findViewById(ResourceIds.second_option_layout);
        multiOption = content.findViewById(ResourceIds.third_option_layout);
        oneWayOption.setOnClickListener(this);
        hedgeOption.setOnClickListener(this);
        multiOption.setOnClickListener(this);
        oneWayCheck = oneWayOption.findViewById(ResourceIds.option_check_icon);
        hedgeCheck = hedgeOption.findViewById(ResourceIds.option_check_icon);
        multiCheck = multiOption.findViewById(ResourceIds.option_check_icon);
        ((TextView) oneWayOption.findViewById(ResourceIds.title_text)).setText(String.format("%s Mode", toDisplayName("OneWay")));
        ((TextView) oneWayOption.findViewById(ResourceIds.option_tag_text)).setVisibility(View.GONE);
        ((TextView) oneWayOption.findViewById(ResourceIds.option_desc_text)).setText(ResourceIds2.one_way_mode_desc);
        ((TextView) hedgeOption.findViewById(ResourceIds.title_text)).setText(String.format("%s Mode", toDisplayName("Hedged")));
        ((TextView) hedgeOption.findViewById(ResourceIds.option_tag_text)).setVisibility(View.GONE);
        ((TextView) hedgeOption.findViewById(ResourceIds.option_desc_text)).setText(ResourceIds2.hedge_mode_desc);
        ((TextView) multiOption.findViewById(ResourceIds.title_text)).setText(String.format("%s Mode", toDisplayName("Multi")));
        ((TextView) multiOption.findViewById(ResourceIds.option_tag_text)).setVisibility(View.GONE);
        ((TextView) multiOption.findViewById(ResourceIds.option_desc_text)).setText(ResourceIds2.multi_trade_mode_desc);
        // Must run after the three check icons are assigned above, since it writes to all of them.
        refreshModeImages();
        helpView = content.findViewById(ResourceIds.tips_layout);
        descriptionView = content.findViewById(ResourceIds.tips_text);
        helpView.setOnClickListener(this);
        content.findViewById(ResourceIds.close_button).setOnClickListener(this);
        content.findViewById(ResourceIds.confirm_button).setOnClickListener(this);
        descriptionView.setText(ResourceIds2.position_mode_tips);
        // An empty or missing cache triggers an async fetch whose result filters the options
        // later; a fetch error is ignored, so no option is hidden by this code in that case.
        List<TPosModeConfigModel.PosModeConfigItem> posModeItems = TradingConfigCache.getInstance().getPosModeItems();
        if (posModeItems == null || posModeItems.isEmpty()) {
            TradingConfigCache.getInstance().fetchPosModeConfig(new RequestCallback<TPosModeConfigModel>() {
                @Override
                public void onSuccess(TPosModeConfigModel result) {
                    showAvailableModes(result.rows);
                }

                @Override
                public void onError(DravadexException error) {}
            });
        } else {
            showAvailableModes(posModeItems);
        }
    }

    /**
     * Each icon compares the literal mode string, so a null or unknown selectedMode leaves all
     * three unchecked.
     */
    private void refreshModeImages() {
        oneWayCheck.setImageResource("OneWay".equals(selectedMode) ? ResourceIdsA.ic_mode_checked : ResourceIdsA.ic_option_unchecked);
        hedgeCheck.setImageResource("Hedged".equals(selectedMode) ? ResourceIdsA.ic_mode_checked : ResourceIdsA.ic_option_unchecked);
        multiCheck.setImageResource("Multi".equals(selectedMode) ? ResourceIdsA.ic_mode_checked : ResourceIdsA.ic_option_unchecked);
    }

    /**
     * Any mode other than "OneWay" or "Hedged" maps to "Multi-Trade"; a null mode throws because
     * equals is called on it. Example: "Hedged" gives the title "Hedge Mode".
     */
    public static String toDisplayName(String mode) {
        return mode.equals("OneWay") ? "One-Way" : (mode.equals("Hedged") ? "Hedge" : "Multi-Trade");
    }

    /**
     * Differs from toDisplayName only for "Hedged", which stays "Hedged", as in "Position mode
     * changed to Hedged".
     */
    public static String toMessageName(String mode) {
        return mode.equals("OneWay") ? "One-Way" : (mode.equals("Hedged") ? "Hedged" : "Multi-Trade");
    }

    public void confirm() {
        if (this.selectedMode == null || this.selectedMode.equals(this.originalMode)) {
            dismiss();
            return;
        }
        // Shown before the request and dismissed in both callbacks.
        final LoadingDialog loading = new LoadingDialog(getContext());
        loading.show();
        ContractTradeApi.getInstance().switchPositionMode(this.symbol, this.selectedMode, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // The listener hears the new mode before the sheet closes.
                if (PositionModeDialog.this.listener != null) {
                    PositionModeDialog.this.listener.onModeSelected(PositionModeDialog.this.selectedMode);
                }
                loading.dismiss();
                PositionModeDialog.this.dismiss();
                DravadexSnackbar.showInfo("Position mode changed to " + PositionModeDialog.toMessageName(PositionModeDialog.this.selectedMode));
            }

            @Override
            public void onError(DravadexException error) {
                // The sheet stays open with the chosen option still checked, so confirming again
                // retries the same switch.
                DravadexSnackbar.showError(error.errorMsg);
                loading.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.close_button) {
            dismiss();
            return;
        }
        if (v.getId() == ResourceIds.cancel_button) {
            dismiss();
            return;
        }
        // Option taps change only the local selection; no request is sent until confirm.
        if (v.getId() == ResourceIds.first_option_layout) {
            this.selectedMode = "OneWay";
            refreshModeImages();
            return;
        }
        if (v.getId() == ResourceIds.second_option_layout) {
            this.selectedMode = "Hedged";
            refreshModeImages();
            return;
        }
        if (v.getId() == ResourceIds.third_option_layout) {
            this.selectedMode = "Multi";
            refreshModeImages();
            return;
        }
        if (v.getId() == ResourceIds.confirm_button) {
            // The click is reported before confirm runs, so it is tracked even when the mode is
            // unchanged and nothing is sent.
            PointReporter.getInstance().trackButtonClick("posMode_confirm", "futures");
            confirm();
        }
    }

    /**
     * Starts by hiding the one-way and multi options, then shows each only if the config lists it;
     * the hedge option is never touched here. Multi also needs isMultiTradeEnabled. Example: rows
     * [OneWay, Hedged] with multi-trade disabled leave One-Way and Hedge visible and Multi hidden.
     */
    public final void showAvailableModes(List<TPosModeConfigModel.PosModeConfigItem> posModes) {
        oneWayOption.setVisibility(View.GONE);
        multiOption.setVisibility(View.GONE);
        // A null or empty config leaves both one-way and multi hidden.
        if (posModes == null || posModes.isEmpty()) {
            return;
        }
        for (TPosModeConfigModel.PosModeConfigItem item : posModes) {
            if ("OneWay".equals(item.mode)) {
                oneWayOption.setVisibility(View.VISIBLE);
            }
            // The user flag is checked for every item, though it only matters for the "Multi" row.
            if (UserManagerProvider.getInstance().isMultiTradeEnabled() && "Multi".equals(item.mode)) {
                multiOption.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Optional; confirm checks for null before calling it, so it may be set any time before
     * confirming.
     */
    public void setListener(PositionModeListener listener) {
        this.listener = listener;
    }

    public interface PositionModeListener {
        void onModeSelected(String mode);
    }
}
