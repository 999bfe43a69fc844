/*
 * Provides a per-symbol contract preferences screen with four rows: position mode, indicator
 * settings, leverage display and margin settings. onCreate picks the symbol (falling back to
 * "BTCUSDT"), reads the current position mode from FundService and the effective-leverage flag
 * from TradeConfirmSettings, and then builds the rows. Each row is a shared item layout with a
 * content label and a value text. The indicator, leverage and margin dialogs are created on the
 * first click and reused afterwards, while the position-mode dialog is built fresh on every click.
 * A leverage choice is written back to TradeConfirmSettings, but a position-mode choice only
 * changes the local field and its label.
 */
package com.dravadex.pro.ui.main.contract.page;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.ws.funds.FundService;

import resources.LayoutIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;

import app.config.cache.MarketInfoCache;

import app.ui.dialogs.CheckboxSheetDialog;
import app.ui.dialogs.IndicatorSettingsDialog;
import app.ui.dialogs.LeverageInfoDialog;
import app.ui.dialogs.PositionModeDialog;

import appconfig.ExtraKeys;

import settings.TradeConfirmSettings;

public class ContractPrefersActivity extends BaseActivity {
    public View marginModeView;
    public TextView valueText;
    /**
     * Holds the position-mode value returned by FundService, and its label is produced by
     * PositionModeDialog.toDisplayName.
     */
    public String currency;
    public String symbol;
    public PositionModeDialog symbolDialog;
    public IndicatorSettingsDialog leverageDialog;
    public LeverageInfoDialog effectiveLeverageDialog;
    /**
     * Starts as the stored TradeConfirmSettings flag and is updated whenever the leverage dialog
     * reports a different choice.
     */
    public boolean effectiveLeverage;
    public CheckboxSheetDialog marginDialog;

    private void initViews(){
        TextView textView = findViewById(ResourceIdsB.seletedSymbol);
        // The symbol is shown through the market cache's display name, placed into the
        // selected-symbol format string.
        textView.setText(String.format(getResources().getString(ResourceIds2.selected_symbol_format) ,MarketInfoCache.getInstance().getSymbolDisplayName(symbol)));
        marginModeView = findViewById(ResourceIdsB.marginModeItem);
        TextView infoView = marginModeView.findViewById(ResourceIdsB.content);
        infoView.setText(ResourceIds2.position_mode);

        valueText = marginModeView.findViewById(ResourceIdsB.value);
        // This needs valueText assigned just above and currency loaded in onCreate before
        // initViews runs.
        updateCurrencyText();

        marginModeView.setOnClickListener(v -> showSymbolPicker());

        View leadingView = findViewById(ResourceIdsB.leadingItem);
        TextView contentView = leadingView.findViewById(ResourceIdsB.content);
        contentView.setText(ResourceIds2.indicator_settings);
        TextView valueView = leadingView.findViewById(ResourceIdsB.value);
        // These rows have no current value to show, so their value text is hidden.
        valueView.setVisibility(View.GONE);
        leadingView.setOnClickListener(v -> {
            if (leverageDialog == null) {
                leverageDialog = new IndicatorSettingsDialog(ContractPrefersActivity.this);
            }
            leverageDialog.show();
        });

        View leadingView2 = findViewById(ResourceIdsB.leadingItem2);
        TextView contentView2 = leadingView2.findViewById(ResourceIdsB.content);
        contentView2.setText(ResourceIds2.leverage_display);
        TextView valueView2 = leadingView2.findViewById(ResourceIdsB.value);
        // The initial label is a fixed English string chosen by the flag. Later changes use the
        // mode string that the dialog passes back.
        valueView2.setText(effectiveLeverage ? "Effective Leverage" : "Position Leverage");
        leadingView2.setOnClickListener(v -> {
            if (effectiveLeverageDialog == null) {
                // The dialog takes the flag as it stands at the first click. Later clicks reuse
                // this instance and its listener.
                effectiveLeverageDialog = new LeverageInfoDialog(ContractPrefersActivity.this, effectiveLeverage, symbol);
                effectiveLeverageDialog.setListener(new LeverageInfoDialog.LeverageSelectListener() {
                    @Override
                    public void onLeverageSelected(String mode, boolean selectEffective) {
                        // Repeating the current choice does nothing. A different choice updates
                        // the label, the field and the stored setting, in that order.
                        if (selectEffective != effectiveLeverage) {
                            valueView2.setText(mode);
                            effectiveLeverage = selectEffective;
                            TradeConfirmSettings.getInstance().setDisplayEffectiveLeverage(selectEffective);
                        }
                    }
                });
            }
            effectiveLeverageDialog.show();
        });

        View marginView = findViewById(ResourceIdsB.marginItem);
        TextView marginContent = marginView.findViewById(ResourceIdsB.content);
        marginContent.setText(ResourceIds2.margin_settings);
        TextView marginValue = marginView.findViewById(ResourceIdsB.value);
        marginValue.setVisibility(View.GONE);

        marginView.setOnClickListener(v -> {
            if (marginDialog == null) {
                // Created lazily on the first tap and shown again on later taps.
                marginDialog = new CheckboxSheetDialog(ContractPrefersActivity.this);
            }
            marginDialog.show();
        });
    }

    /**
     * Called from initViews and again after a new position mode is chosen. valueText must already
     * be bound when it runs.
     */
    public final void updateCurrencyText() {
        String displayName = PositionModeDialog.toDisplayName(currency);
        valueText.setText(displayName);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_contract_prefers);

        symbol = getIntent().getStringExtra(ExtraKeys.symbol);
        if (symbol == null) {
            // A missing symbol extra falls back to this default, so the FundService lookup below
            // always receives a non-null symbol.
            symbol = "BTCUSDT";
        }
        // This must run before initViews, because updateCurrencyText reads currency while the rows
        // are built.
        currency = FundService.getInstance().getPositionMode(symbol);
        effectiveLeverage = TradeConfirmSettings.getInstance().isDisplayEffectiveLeverage();
        initViews();
    }

    public final void showSymbolPicker() {
        // A new dialog is built on each call and replaces the previous reference.
        symbolDialog = new PositionModeDialog(this, symbol);
        symbolDialog.setListener(new PositionModeDialog.PositionModeListener() {
            @Override
            public void onModeSelected(String mode) {
                // Picking the mode already shown returns early, so the label is not refreshed.
                if (currency.equals(mode)) {
                    return;
                }
                // Only the local field and its label change here; this method stores nothing.
                currency = mode;
                updateCurrencyText();
            }
        });
        symbolDialog.show();
    }
}
