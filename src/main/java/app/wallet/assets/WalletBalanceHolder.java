/*
 * Drives the wallet header: total value in the display currency and in BTC, profit against a cost
 * basis, a masking toggle, a search box and a hide-zero switch. Outside code feeds numbers through
 * setPortfolioValue and setCostBasis, and a FilterListener receives keyword and zero-balance
 * changes. The masked state lives in ConfigManager. toggleBalanceMask only flips it and redraws
 * nothing, so the amounts change when updateVisibilityIcon next runs.
 */
package app.wallet.assets;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dravadex.pro.bean.home.HomeBannerResp;
import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.ws.funds.ExchangeService;
import com.dravadex.pro.manager.ws.message.MessageService;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.wallet.page.convert.ConvertSmallActivity;
import com.dravadex.pro.ui.main.wallet.view.WalletBanner;

import compat.ColorUtil;
import app.config.cache.MarketInfoCache;
import app.market.MarketListManager;
import app.prefs.PrefsRegistry;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsA;
import app.util.KeyboardUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import ui.recycler.CommonViewHolder;

public class WalletBalanceHolder extends CommonViewHolder {

    /**
     * True means zero balances are hidden. The constructor loads it from the "spot_show_zero"
     * preference (default true), and the switch shows its inverse.
     */
    public boolean hideZero = true;
    public FilterListener listener;
    public TextView totalValueText;
    public Context viewContext;
    public TextView totalBtcText;
    public LinearLayout balanceLayout;
    public TextView pnlText;
    public TextView pnlBtcText;
    public TextView pnlPercentText;
    public TextView clearButton;
    public EditText searchInput;
    public SwitchCompat hideZeroSwitch;
    public WalletBanner walletBanner;
    public ImageView visibilityIcon;
    public TextView convertButton;
    public double costBasis = 0.0;
    public double portfolioValue = 0.0;
    /**
     * Stays false until setCostBasis runs and is never reset here; while false, updateProfit
     * leaves the profit views untouched.
     */
    public boolean hasCostBasis = false;

    public WalletBalanceHolder(View view) {
        super(view);
        this.viewContext = view.getContext();
        this.totalValueText = this.findView(ResourceIds.walletTotalValue);
        this.totalBtcText = this.findView(ResourceIds.walletTotalBtc);
        this.pnlBtcText = this.findView(ResourceIds.walletPnlBtc);
        this.balanceLayout = this.findView(ResourceIds.walletBalanceLayout);
        this.pnlText = this.findView(ResourceIds.walletPnl);
        this.pnlPercentText = this.findView(ResourceIds.walletPnlPercent);
        this.hideZeroSwitch = this.findView(ResourceIds.walletHideZeroSwitch);
        this.clearButton = this.findView(ResourceIds.walletSearchClear);
        this.searchInput = this.findView(ResourceIds.walletSearchInput);
        this.convertButton = this.findView(ResourceIds.walletConvert);
        this.walletBanner = this.findView(ResourceIds.walletBanner);
        this.visibilityIcon = this.findView(ResourceIds.walletVisibilityIcon);
        this.visibilityIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBalanceMask();
            }
        });
        // This runs before hideZero is loaded and before any numbers are set, so the first render
        // uses portfolioValue 0 and skips profit.
        this.updateVisibilityIcon();
        this.convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConvertSmallActivity.start(viewContext);
            }
        });
        this.searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Enter only closes the keyboard and is consumed, so it inserts no line break;
                    // the cast requires the holder's context to be an Activity.
                    KeyboardUtils.hideKeyboard((Activity) viewContext);
                    return true;
                }
                return false;
            }
        });
        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Line breaks that get in anyway are stripped and the cursor moved to the end;
                // setText re-enters this watcher once with text that no longer contains a newline.
                if (sequence.toString().contains("\n")) {
                    searchInput.setText(sequence.toString().replace("\n", ""));
                    searchInput.setSelection(searchInput.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only for non-blank text, and every change, including the
                // stripped re-entry, is passed to the listener.
                clearButton.setVisibility(StringUtils.isBlank(s.toString()) ? View.GONE : View.VISIBLE);
                if (listener != null) {
                    listener.onFilterChanged(s.toString());
                }
            }
        });
        this.hideZeroSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onHideZeroChanged(buttonView, isChecked));
        this.hideZero = PrefsRegistry.getDefaultPrefs().getBoolean("spot_show_zero", Boolean.valueOf(true));
        // If the stored value differs from the switch's current state, this fires
        // onHideZeroChanged, which writes the same value back and logs a tracking click.
        this.hideZeroSwitch.setChecked(!this.hideZero);
    }

    private int colorOf(int colorId) {
        return ColorUtil.getColor(this.viewContext, colorId);
    }

    private void onHideZeroChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked means zero balances are shown, so hideZero is the inverse of the switch.
        this.hideZero = !isChecked;
        PrefsRegistry.getDefaultPrefs().putBoolean("spot_show_zero", this.hideZero);
        if (this.listener != null) {
            this.listener.onZeroToggled(this.hideZero);
        }
        PointReporter.getInstance().trackButtonClick("wallet_spot_zero", "wallet");
    }

    private void toggleBalanceMask() {
        boolean masked = ConfigManager.getInstance().isAssetsHidden();
        ConfigManager.getInstance().setAssetsHidden(!masked);
    }

    private void refreshAll() {
        updateProfit();
        updateTotal();
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
        if (listener != null) {
            // A new listener gets the current hideZero at once, so its filter starts in step with
            // the switch without waiting for a toggle.
            listener.onZeroToggled(this.hideZero);
        }
    }

    public void setBannerData(HomeBannerResp response) {
        // The banner view may be absent from the layout, in which case the response is ignored.
        if (this.walletBanner != null) {
            this.walletBanner.setHomeBannerResp(response);
        }
    }

    public final void updateProfit() {
        if (ConfigManager.getInstance().isAssetsHidden()) {
            this.pnlText.setText("∗∗∗∗∗∗∗");
            this.pnlPercentText.setText("∗∗∗∗∗∗∗");
            this.pnlBtcText.setText("∗∗∗∗∗∗∗");
        } else {
            // Until setCostBasis has run, the profit views keep their previous text.
            if (this.hasCostBasis) {
                // Example: value 1,200 and basis 1,000 give a profit of 200, shown as +20.00% in
                // the rise colour.
                double profit = this.portfolioValue - this.costBasis;
                String profitText = ExchangeService.getInstance().formatSigned(profit);
                double btcPrice = MarketListManager.getInstance().getSpotLastPrice("sBTCUSDT");
                // Fallback BTC price when no quote is available
                if (btcPrice <= 0.0) {
                    btcPrice = 100000.0;
                }
                // Example: a profit of 200 at a BTC price of 50,000 gives 0.004 BTC before
                // formatting with BTC display precision.
                double profitInBtc = profit / btcPrice;
                String btcText = StringUtils.addThousandsSeparators(
                        NumberFormatUtils.formatFixedTrimmed(profitInBtc, MarketInfoCache.getInstance().getCurrencyDisplayPrecision("BTC")));
                this.pnlBtcText.setText(String.format("%s %s %s", "≈ ", btcText, "BTC"));

                double profitDouble = ExchangeService.getInstance().convertAmount(profit);
                // A zero basis, or a converted profit below 0.01 in magnitude, is shown as a
                // neutral zero; the sign branches below test the raw profit, not the converted
                // amount.
                if (this.costBasis == 0.0 || Math.abs(profitDouble) < 0.01) {
                    this.pnlText.setTextColor(this.colorOf(ColorRes.pnlNeutral));
                    this.pnlPercentText.setTextColor(this.colorOf(ColorRes.pnlPercentNeutral));
                    this.pnlPercentText.setText("0.00%");
                    this.pnlText.setText(ExchangeService.getInstance().formatAmount(0.0));
                } else if (profit < 0.0) {
                    this.pnlText.setTextColor(this.colorOf(ColorRes.fall));
                    this.pnlPercentText.setTextColor(this.colorOf(ColorRes.fall));
                    this.pnlText.setText(profitText);
                    // A negative cost basis skips the division and shows 0.00%; e.g. a profit of
                    // -50 on a basis of 1,000 gives -5.00%, with the minus sign coming from
                    // String.format.
                    this.pnlPercentText.setText(
                            this.costBasis > 0.0
                                    ? String.format("%.2f%%", profit / this.costBasis * 100.0)
                                    : "0.00%");
                } else {
                    this.pnlText.setTextColor(this.colorOf(ColorRes.rise));
                    this.pnlPercentText.setTextColor(this.colorOf(ColorRes.rise));
                    this.pnlText.setText(profitText);
                    this.pnlPercentText.setText(
                            this.costBasis > 0.0
                                    ? String.format("+%.2f%%", profit / this.costBasis * 100.0)
                                    : "+0.00%");
                }
                this.pnlPercentText.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void updateTotal() {
        if (ConfigManager.getInstance().isAssetsHidden()) {
            this.totalValueText.setText("∗∗∗∗∗∗∗");
            this.totalBtcText.setText("∗∗∗∗∗∗∗");
            // The masked branch also covers pnlBtcText, so that line is masked by either update.
            this.pnlBtcText.setText("∗∗∗∗∗∗∗");
        } else {
            double btcPrice = MarketListManager.getInstance().getSpotLastPrice("sBTCUSDT");
            // Fallback BTC price when no quote is available
            if (btcPrice <= 0.0) {
                btcPrice = 100000.0;
            }
            double messageBalance = MessageService.getInstance().getTotalBalance();
            // Example: a portfolio of 1,000 plus a MessageService balance of 500 at a BTC price of
            // 50,000 shows 1,500 and 0.03 BTC.
            double totalValue = this.portfolioValue + messageBalance;
            String btcText = StringUtils.addThousandsSeparators(
                    NumberFormatUtils.formatFixedTrimmed(
                            totalValue / btcPrice,
                            MarketInfoCache.getInstance().getCurrencyDisplayPrecision("BTC")));
            this.totalValueText.setText(ExchangeService.getInstance().formatAmount(totalValue));
            this.totalBtcText.setText(String.format("%s %s %s", "≈ ", btcText, "BTC"));
        }
    }

    public void setCostBasis(double costBasis) {
        this.costBasis = costBasis;
        // Only stores the basis and sets the flag; the profit line follows on the next
        // setPortfolioValue or updateVisibilityIcon call.
        this.hasCostBasis = true;
    }

    public void updateVisibilityIcon() {
        boolean masked = ConfigManager.getInstance().isAssetsHidden();
        this.visibilityIcon.setImageResource(masked ? ResourceIdsA.assetsMaskedIcon : ResourceIdsA.assetsShownIcon);
        // Besides swapping the icon, this redraws profit and total, so it is the call that applies
        // a mask change to every amount.
        this.refreshAll();
    }

    public void setPortfolioValue(double value) {
        this.portfolioValue = value;
        // Each new value redraws profit and total at once.
        this.refreshAll();
    }
}
