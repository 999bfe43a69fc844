/*
 * Lets the user turn on, change or turn off a spike alert and a funding-rate alert for one symbol,
 * each as a percentage threshold. onCreate reads symbol and isSpot, builds the views and fills
 * both option lists with 1% to 5%. loadAlertInfo then asks the server for existing configs; when
 * one exists, an "off" entry goes at index 5 and the current value replaces the add icon. Picking
 * indexes 0 to 4 creates or updates the config with a fraction, and picking index 5 deletes it and
 * cuts the list back to five entries. The spike and funding paths mirror each other.
 */
package com.dravadex.pro.ui.main.home.alert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.RequestCallback;
import app.config.cache.MarketInfoCache;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;
import app.util.NumberFormatUtils;
import alert.PriceAlertService;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.user.model.AlertSpikeInfo;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.view.base.CommonTopBar;
import com.dravadex.pro.view.base.ItemPickerSheet;
import ui2.DravadexSnackbar;

import java.util.ArrayList;
import java.util.List;

/**
 *  闪崩预警和资金费率界面
 */
public class AlertActivity extends BaseActivity {
    public CommonTopBar topBar;
    public LinearLayout container;
    public ImageView spikeIcon;
    public TextView spikeAmountView;
    public ImageView fundingIcon;
    public TextView fundingAmountView;


    /**
     * Created the first time the sheet opens and reused after that, with only its options and
     * selection refreshed.
     */
    public ItemPickerSheet spikeDialog;
    /**
     * Holds the five percent labels, plus the "off" label at index 5 while an alert is known.
     * onSpikeOptionSelected relies on this index order.
     */
    public final List<ItemPickerSheet.Item> spikeOptions = new ArrayList<>();

    public ItemPickerSheet fundingDialog;
    public final List<ItemPickerSheet.Item> fundingOptions = new ArrayList<>();
    // The last pick in the spike sheet and in the funding sheet.
    public String selectedValue = "";
    /**
     * Both fields start empty so the first pick is never skipped as a repeat.
     */
    public String pendingValue = "";

    /**
     * Non-null while a server config is known. It decides between update and create and supplies
     * the ID that delete uses.
     */
    public AlertSpikeInfo spikeInfo;
    public AlertSpikeInfo fundingInfo;
    public String symbol;
    public boolean isSpot;

    /**
     * The extra keys must match the ones onCreate reads.
     */
    public static void start(Context context, String symbol, boolean isSpot) {
        Intent intent = new Intent(context, AlertActivity.class);
        intent.putExtra("symbol", symbol);
        intent.putExtra("isSpot", isSpot);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        symbol = intent.getStringExtra("symbol");
        // Defaults to false when the extra is missing. It is only passed on to the settings
        // screen.
        isSpot = intent.getBooleanExtra("isSpot", false);
        setContentView(ResourceIdsB.activity_alert);

        initViews();
        // initViews must run first because loadAlertInfo, called from initOptions, has callbacks
        // that write to the icon and value views.
        initOptions();
    }

    private void initViews() {
        topBar = findViewById(ResourceIds.top_bar);
        TextView title = topBar.getTitleTextView();
        title.setText(String.format("%s Strategy Alert", MarketInfoCache.getInstance().getSymbolDisplayName(symbol)));

        container = findViewById(ResourceIds.ll_settings);
        container.setOnClickListener(this::openSettings);

        spikeIcon = findViewById(ResourceIds.iv_spike_add);
        spikeAmountView = findViewById(ResourceIds.tv_spike_value);
        fundingIcon = findViewById(ResourceIds.iv_funding_add);
        fundingAmountView = findViewById(ResourceIds.tv_funding_value);

        bindClicks();
    }

    private void openSettings(View view) {
        AlertSettingActivity.launch(this, symbol, isSpot);
    }

    /**
     * The icon and the value text of each pair open the same sheet. After load, add or delete only
     * one of the two is visible.
     */
    public final void bindClicks() {
        spikeIcon.setOnClickListener(this::onSpikeIconClick);
        spikeAmountView.setOnClickListener(this::onSpikeAmountClick);
        fundingIcon.setOnClickListener(this::onFundingIconClick);
        fundingAmountView.setOnClickListener(this::onFundingAmountClick);
    }

    public final void onSpikeIconClick(View view) {
        showSpikeDialog();
    }

    public final void onSpikeAmountClick(View view) {
        showSpikeDialog();
    }

    public final void onFundingIconClick(View view) {
        showFundingDialog();
    }

    public final void onFundingAmountClick(View view) {
        showFundingDialog();
    }

    //--------- dialogs ----------
    private void initOptions() {
        // Runs for i from 1 to 5, giving "1%" to "5%", with separate Item objects in each list.
        for (int i = 1; i < 6; i++) {
            String text = i + "%";
            spikeOptions.add(new ItemPickerSheet.Item(0, text));
            fundingOptions.add(new ItemPickerSheet.Item(0, text));
        }
        // Loaded only after the five labels exist, so an "off" entry added by a callback lands at
        // index 5.
        loadAlertInfo();
    }

    public final void showSpikeDialog() {
        if (spikeDialog == null) {
            spikeDialog = new ItemPickerSheet(this, Gravity.CENTER);
            spikeDialog.setTitleText(ResourceIds2.alert_picker_title);
        }
        // The sheet keeps a copy of the options, and setting or deleting an alert changes them
        // (the "off" entry), so it takes the current ones each time it opens.
        spikeDialog.show(spikeOptions, this::onSpikeOptionSelected);

        // Preselect the current threshold
        if (spikeInfo != null && spikeOptions != null) {
            // Scales the stored fraction by 100 and formats it as a label so it can match an
            // option text. If no label matches, no selection is made.
            String selectedValue = String.format("%s%%", NumberFormatUtils.trimTrailingZeros("" + NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(spikeInfo.amplitude) * 100.));
            for (int i = 0; i < spikeOptions.size(); i++) {
                if (spikeOptions.get(i).text.equals(selectedValue)) {
                    spikeDialog.setSelection(i);
                    break;
                }
            }
        }
        PointReporter.getInstance().trackPageView("alert_spike_change_dialog");
        spikeDialog.show();
    }

    public final void showFundingDialog() {
        if (fundingDialog == null) {
            fundingDialog = new ItemPickerSheet(this, Gravity.CENTER);
            fundingDialog.setTitleText(ResourceIds2.alert_picker_title);
        }
        // The sheet keeps a copy of the options, and setting or deleting an alert changes them
        // (the "off" entry), so it takes the current ones each time it opens.
        fundingDialog.show(fundingOptions, this::onFundingOptionSelected);

        // Preselect the current threshold
        if (fundingInfo != null && fundingOptions != null) {
            String selectedValue = String.format("%s%%", NumberFormatUtils.trimTrailingZeros("" + NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(fundingInfo.amplitude) * 100.));
            for (int i = 0; i < fundingOptions.size(); i++) {
                if (fundingOptions.get(i).text.equals(selectedValue)) {
                    fundingDialog.setSelection(i);
                    break;
                }
            }
        }
        fundingDialog.show();
    }

    /**
     * A pick equal to the last recorded one is ignored. The value is recorded as soon as it is
     * picked, whatever the request's outcome. Indexes 0 to 4 set a threshold and index 5, the
     * "off" entry, deletes it.
     */
    public final void onSpikeOptionSelected(int position, ItemPickerSheet.Item item) {
        if (selectedValue.equals(spikeOptions.get(position).text)) {
            return;
        }
        // item.text like "1%"
        selectedValue = spikeOptions.get(position).text;
        if (position < 5) {
            // add
            String percent = String.valueOf(0.01 * (position + 1));
            addSpike(percent);
            PointReporter.getInstance().trackButtonClickWithMark("alert_spike_add", "alert", percent);
        } else {
            // delete
            deleteSpike();
            PointReporter.getInstance().trackButtonClick("alert_spike_delete", "alert");
        }
    }

    public final void onFundingOptionSelected(int position, ItemPickerSheet.Item item) {
        if (pendingValue.equals(fundingOptions.get(position).text)) {
            return;
        }
        pendingValue = fundingOptions.get(position).text;
        // Uses the same index rule as the spike handler, with pendingValue as the record of the
        // last pick.
        if (position < 5) {
            // add
            String percent = String.valueOf(0.01 * (position + 1));
            PointReporter.getInstance().trackButtonClickWithMark("alert_funding_add", "alert", percent);
            addFunding(percent);
        } else {
            deleteFunding();
            PointReporter.getInstance().trackButtonClick("alert_funding_delete", "alert");
        }
    }

    /**
     * Shows the loading dialog, then updates by ID when a config is known and creates one
     * otherwise. Both outcomes dismiss the dialog. A success response with a null symbol leaves
     * the option list, spikeInfo and the views unchanged.
     */
    public final void addSpike(String value) {
        showLoadingDialog();
        if (spikeInfo != null) {
            PriceAlertService.getInstance().updateSpikeConfig(spikeInfo.ID, value, symbol, new RequestCallback<AlertSpikeInfo>() {
                @Override
                public void onSuccess(AlertSpikeInfo data) {
                    dismissLoadingDialog();
                    DravadexSnackbar.showInfoResId(ResourceIds2.alert_saved);
                    if (data.symbol != null) {
                        spikeInfo = data;
                        // The size check keeps exactly one "off" entry at index 5 when a threshold
                        // is changed more than once.
                        if (spikeOptions.size() < 6) {
                            spikeOptions.add(new ItemPickerSheet.Item(0, getString(ResourceIds2.alert_option_off)));
                        }
                        spikeIcon.setVisibility(View.GONE);
                        spikeAmountView.setVisibility(View.VISIBLE);
                        spikeAmountView.setText(String.format("%s%%", NumberFormatUtils.trimTrailingZeros("" + NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(data.amplitude) * 100.)));
                    }
                }

                @Override
                public void onError(DravadexException exception) {
                    DravadexSnackbar.showError(exception.errorMsg);
                    dismissLoadingDialog();
                }
            });
        } else {
            PriceAlertService.getInstance().createSpikeConfig(value, symbol, new RequestCallback<AlertSpikeInfo>() {
                @Override
                public void onSuccess(AlertSpikeInfo data) {
                    dismissLoadingDialog();
                    DravadexSnackbar.showInfoResId(ResourceIds2.alert_saved);
                    // Unlike the update path, the "off" entry is added here before the symbol
                    // check, so it appears even when the response carries no symbol.
                    if (spikeOptions != null && spikeOptions.size() <= 5) {
                        spikeOptions.add(new ItemPickerSheet.Item(0, getString(ResourceIds2.alert_option_off)));
                    }
                    if (data.symbol != null) {
                        spikeInfo = data;
                        spikeIcon.setVisibility(View.GONE);
                        spikeAmountView.setVisibility(View.VISIBLE);
                        spikeAmountView.setText(String.format("%s%%", NumberFormatUtils.trimTrailingZeros("" + NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(data.amplitude) * 100.)));
                    }
                }

                @Override
                public void onError(DravadexException exception) {
                    DravadexSnackbar.showError(exception.errorMsg);
                    dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * Same flow as addSpike, applied to the funding config, fundingOptions and the funding views.
     */
    public final void addFunding(String value) {
        showLoadingDialog();
        if (fundingInfo != null) {
            PriceAlertService.getInstance().updateFundingRateConfig(fundingInfo.ID, value, symbol, new RequestCallback<AlertSpikeInfo>() {
                @Override
                public void onSuccess(AlertSpikeInfo data) {
                    dismissLoadingDialog();
                    DravadexSnackbar.showInfoResId(ResourceIds2.alert_saved);
                    if (data.symbol != null) {
                        fundingInfo = data;
                        if (fundingOptions.size() < 6) {
                            fundingOptions.add(new ItemPickerSheet.Item(0, getString(ResourceIds2.alert_option_off)));
                        }
                        fundingIcon.setVisibility(View.GONE);
                        fundingAmountView.setVisibility(View.VISIBLE);
                        fundingAmountView.setText(String.format("%s%%", NumberFormatUtils.trimTrailingZeros("" + NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(data.amplitude) * 100.)));
                    }
                }

                @Override
                public void onError(DravadexException exception) {
                    DravadexSnackbar.showError(exception.errorMsg);
                    dismissLoadingDialog();
                }
            });
        } else {
            PriceAlertService.getInstance().createFundingRateConfig(value, symbol, new RequestCallback<AlertSpikeInfo>() {
                @Override
                public void onSuccess(AlertSpikeInfo data) {
                    dismissLoadingDialog();
                    DravadexSnackbar.showInfoResId(ResourceIds2.alert_saved);
                    // Adds the "off" entry before checking the symbol, as the spike create path
                    // does.
                    if (fundingOptions != null && fundingOptions.size() <= 5) {
                        fundingOptions.add(new ItemPickerSheet.Item(0, getString(ResourceIds2.alert_option_off)));
                    }
                    if (data.symbol != null) {
                        fundingInfo = data;
                        fundingIcon.setVisibility(View.GONE);
                        fundingAmountView.setVisibility(View.VISIBLE);
                        fundingAmountView.setText(String.format("%s%%", NumberFormatUtils.trimTrailingZeros("" + NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(data.amplitude) * 100.)));
                    }
                }

                @Override
                public void onError(DravadexException exception) {
                    DravadexSnackbar.showError(exception.errorMsg);
                    dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * Reads spikeInfo.ID, so spikeInfo must be non-null when this is called. No loading dialog is
     * shown and errors are silent. On success, clearing spikeInfo makes the next pick create a new
     * config.
     */
    public final void deleteSpike() {
        PriceAlertService.getInstance().deleteSpikeConfig(spikeInfo.ID, new RequestCallback<String>() {
            @Override
            public void onSuccess(String data) {
                DravadexSnackbar.showInfoResId(ResourceIds2.alert_deleted);
                // The list is rebuilt from scratch instead of trimmed, so it ends up with exactly
                // the five percent labels.
                spikeOptions.clear();
                for (int i = 1; i < 6; i++) {
                    ItemPickerSheet.Item tmpItem = new ItemPickerSheet.Item(0, i + "%");
                    spikeOptions.add(tmpItem);
                }
                spikeIcon.setVisibility(View.VISIBLE);
                spikeAmountView.setVisibility(View.GONE);
                spikeInfo = null;
            }

            @Override
            public void onError(DravadexException exception) {
            }
        });
    }

    public final void deleteFunding() {
        // Reads fundingInfo.ID, so fundingInfo must be non-null. As with spike, errors leave the
        // state and views unchanged.
        PriceAlertService.getInstance().deleteFundingRateConfig(fundingInfo.ID, new RequestCallback<String>() {
            @Override
            public void onSuccess(String s) {
                DravadexSnackbar.showInfoResId(ResourceIds2.alert_deleted);
                fundingOptions.clear();
                for (int i = 1; i < 6; i++) {
                    ItemPickerSheet.Item tmpItem = new ItemPickerSheet.Item(0, i + "%");
                    fundingOptions.add(tmpItem);
                }
                fundingIcon.setVisibility(View.VISIBLE);
                fundingAmountView.setVisibility(View.GONE);
                fundingInfo = null;
            }

            @Override
            public void onError(DravadexException e) {

            }
        });
    }

    /**
     * Runs two independent queries. A response whose symbol is empty means no config exists. The
     * "off" entry is added without a size check, so this relies on running once, right after
     * initOptions.
     */
    public final void loadAlertInfo() {
        PriceAlertService.getInstance().querySpikeInfoBySymbol(symbol, new RequestCallback<AlertSpikeInfo>() {
            @Override
            public void onSuccess(AlertSpikeInfo alertSpikeInfo) {
                if (!TextUtils.isEmpty(alertSpikeInfo.symbol)) {
                    spikeInfo = alertSpikeInfo;
                    spikeOptions.add(new ItemPickerSheet.Item(0, getString(ResourceIds2.alert_option_off)));
                    spikeIcon.setVisibility(View.GONE);
                    spikeAmountView.setVisibility(View.VISIBLE);
                    spikeAmountView.setText(String.format("%s%%", NumberFormatUtils.trimTrailingZeros("" + NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(alertSpikeInfo.amplitude) * 100.)));
                }
            }

            @Override
            public void onError(DravadexException exception) {
                String errorMsg = exception.errorMsg;
            }
        });
        // Sent without waiting for the spike query, so the two callbacks may arrive in either
        // order. Each one touches only its own fields and views.
        PriceAlertService.getInstance().queryFundingRateInfoBySymbol(symbol, new RequestCallback<AlertSpikeInfo>() {
            @Override
            public void onSuccess(AlertSpikeInfo alertSpikeInfo) {
                if (!TextUtils.isEmpty(alertSpikeInfo.symbol)) {
                    fundingInfo = alertSpikeInfo;
                    fundingOptions.add(new ItemPickerSheet.Item(0, getString(ResourceIds2.alert_option_off)));
                    fundingIcon.setVisibility(View.GONE);
                    fundingAmountView.setVisibility(View.VISIBLE);
                    fundingAmountView.setText(String.format("%s%%", NumberFormatUtils.trimTrailingZeros("" + NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(alertSpikeInfo.amplitude) * 100.)));
                }
            }

            @Override
            public void onError(DravadexException exception) {
                String errorMsg = exception.errorMsg;
            }
        });
    }
}
