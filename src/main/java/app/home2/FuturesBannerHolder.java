/*
 * Drives the header card at the top of the wallet list: total contract equity, a margin-based
 * profit figure with its percentage, a banner carousel, a hide-zero switch, a search box and an
 * eye toggle. The constructor wires every control, restores the hide-zero preference and renders
 * the figures. Search text and hide-zero changes go to a FilterListener when one is set. updateAll
 * must refresh totals before profit, because updateTotalText stores contractEquity and
 * updateProfitText divides by it for the percentage.
 */
package app.home2;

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
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.wallet.view.WalletBanner;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsA;

import app.config.cache.MarketInfoCache;
import app.prefs.PrefsRegistry;
import app.util.KeyboardUtils;
import app.util.StringUtils;
import app.wallet.assets.FilterListener;
import compat.ColorUtil;
import ui.recycler.CommonViewHolder;

/**
 * 合约Banner (钱包页) - 放入列表 index 0
 * 显示总资产、收益、Banner轮播
 */
public class FuturesBannerHolder extends CommonViewHolder {

    // 总资产
    public TextView totalText, totalUsdText;

    // 收益
    public TextView profitText, profitUsdText;
    // 收益率
    public TextView percentText;

    // 容器
    public LinearLayout container;

    /**
     * Cast to Activity when hiding the keyboard on Enter, so the view must be inflated with an
     * Activity context.
     */
    public Context context;

    // Banner 轮播图
    public WalletBanner banner;
    /**
     * Kept so a carousel response can be applied by updateBanner whether it arrives before or
     * after the banner view exists.
     */
    public HomeBannerResp bannerResp;

    // 合约保证金
    public double contractEquity;

    // 控制栏
    public SwitchCompat hideZeroSwitch;   // 隐藏0持仓币种
    public EditText searchInput;     // 搜索框
    public TextView clearText;         // 清除文本
    public ImageView eyeIcon;       // 显示/隐藏

    /**
     * Always the inverse of the hide-zero switch; true keeps zero-balance currencies listed.
     */
    public boolean showZero = true; // 默认显示零持仓

    // 筛选回调
    public FilterListener listener;

    public FuturesBannerHolder(View view) {
        super(view);
        context = view.getContext();
        totalText = findView(ResourceIds.tv_total);
        totalUsdText = findView(ResourceIds.tv_total_usd);

        container = findView(ResourceIds.ll_container);

        profitText = findView(ResourceIds.tv_profit);
        profitUsdText = findView(ResourceIds.tv_profit_usd);
        percentText = findView(ResourceIds.tv_percent);

        // 初始化 Banner
        banner = findView(ResourceIds.wallet_banner);
        // 初始化 控制栏 (Hide 0 balance)
        hideZeroSwitch = findView(ResourceIds.switch_hide_zero);
        clearText = findView(ResourceIds.tv_clear);
        // 搜索框
        searchInput = findView(ResourceIds.et_search);
        eyeIcon = findView(ResourceIds.iv_eye);
        // 眼睛按钮
        eyeIcon.setOnClickListener(v -> toggleHideBalance());

        hideZeroSwitch.setOnCheckedChangeListener(this::onHideZeroChanged);

        // 回车：收起键盘
        searchInput.setOnKeyListener((v, keyCode, event) -> {
            // Key code 66 is Enter: on key down it hides the keyboard and consumes the event so no
            // newline is inserted.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == 66) {
                KeyboardUtils.hideKeyboard((Activity) context);
                return true;
            }
            return false;
        });
        // 搜索文本变化：实时过滤
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any newline that still reaches the text is stripped; setText re-enters this
                // watcher once with clean text, and the caret is moved back to the end.
                if(s.toString().contains("\n")) {
                   searchInput.setText(s.toString().replace("\n",""));
                   searchInput.setSelection(searchInput.getText().length());
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // 根据输入内容切换清除文本的显示
                clearText.setVisibility(StringUtils.isBlank(s.toString()) ? View.GONE : View.VISIBLE);

                // Every change is forwarded, including the empty string after clearing.
                if (listener != null) {
                    listener.onFilterChanged(s.toString());
                }
            }
        });
        // 读取持久化的显示零持仓设置
        boolean saved = PrefsRegistry.getDefaultPrefs()
                .getBoolean("futures_show_zero", true);
        // The switch means "hide zero", hence the negation. If setChecked changes its state, the
        // listener wired above runs and saves the same value again; no FilterListener exists yet,
        // so nothing is forwarded.
        showZero = saved;
        hideZeroSwitch.setChecked(!saved);

        // 绑定并显示
        updateBanner();
        // 更新状态显示
        updateEyeIcon();

        updateAll();
    }

    public int getColor(int colorResId){
        return ColorUtil.getColor(context,colorResId);
    }

    /** 隐藏/显示 0 持仓切换 */
    public void onHideZeroChanged(CompoundButton button, boolean checked) {
        // Checked means zero balances are hidden, so showZero takes the inverse before it is saved
        // and reported.
        showZero = !checked;

        // 持久化设置
        PrefsRegistry.getDefaultPrefs()
                .putBoolean("futures_show_zero", showZero);

        if (listener != null) {
            listener.onZeroToggled(showZero);
        }

        PointReporter.getInstance().trackButtonClick("wallet_futures_zero", "wallet");
    }

    /**
     * 隐藏/显示余额
     */
    public void toggleHideBalance() {
        // Only flips the stored hidden flag; the icon and figures change when updateEyeIcon runs,
        // which WalletAdapter.refresh calls.
        boolean assetVisible = ConfigManager.getInstance().isAssetsHidden();
        // 取反
        ConfigManager.getInstance().setAssetsHidden(!assetVisible);
    }

    /**
     * 更新 Banner 显示
     */
    public void updateBanner() {
        // The null checks let this be called at any time; the constructor's call does nothing
        // because bannerResp is still null then.
        if (banner != null && bannerResp != null) {
            banner.setHomeBannerResp(bannerResp);
        }
    }

    /**
     * 设置业务回调
     */
    public void setListener(FilterListener listener) {
        this.listener = listener;

        if(listener != null) {
            // The new listener gets the current showZero at once, so it starts in step with the
            // restored preference.
            listener.onZeroToggled(showZero);
        }
    }

    /**
     * 设置 Banner 数据
     */
    public void setBannerResp(HomeBannerResp resp) {
        this.bannerResp = resp;
        updateBanner();
    }

    /**
     * 更新眼睛图标状态和数据显示
     */
    public void updateEyeIcon() {
        boolean assetVisible = ConfigManager.getInstance().isAssetsHidden();
        // The toggled icon is shown while assets are hidden, the default one while they are
        // visible.
        eyeIcon.setImageResource(assetVisible ? ResourceIdsA.ic_eye_toggled :  ResourceIdsA.ic_eye_default);
        // 刷新数据显示
        updateAll();
    }

    public void updateProfitText() {
        // When isAssetsHidden() returns true, every profit field is masked and the colours are
        // left as they were.
        if (ConfigManager.getInstance().isAssetsHidden()) {
            // 隐藏模式，显示星号
            profitText.setText("∗∗∗∗∗∗∗");
            profitUsdText.setText("∗∗∗∗∗∗∗");
            percentText.setText("∗∗∗∗∗∗∗");
        } else {
            // 显示真实金额
            int precision = MarketInfoCache.getInstance().getCurrencyDisplayPrecision("USDT");
            // The profit figure is FundService.getAvailableMargin(true), formatted at the USDT
            // display precision.
            double val = FundService.getInstance().getAvailableMargin(true);
            String formattedValue = StringUtils.formatRoundedWithSeparators(val, precision);
            // Anything smaller than one unit of the last shown digit counts as zero: with
            // precision 2 the cutoff is 0.01, so 0.004 or -0.009 shows neutral 0.00 and returns
            // early.
            if(Math.abs(val) < 1.0d / Math.pow(10, precision)) { // 数值太小
                profitText.setText("0.00 USDT");
                profitUsdText.setText("≈ " + ExchangeService.getInstance().formatAmount(0.00));
                profitText.setTextColor(getColor(ColorRes.profit_neutral));

                percentText.setTextColor(getColor(ColorRes.percent_neutral));
                percentText.setText("0.00%");
                return;
            }

            if(val > 0) {
                profitText.setText(String.format("+%s",formattedValue));
                profitText.setTextColor(getColor(ColorRes.profit_positive));

                // The percentage is profit over the equity cached by updateTotalText; 12.5 on 250
                // equity gives +5.00%, and zero or negative equity shows +0.00%.
                percentText.setText(contractEquity > 0
                        ? String.format("+%.2f%%", (val / contractEquity) * 100d) : "+0.00%");
                percentText.setTextColor(getColor(ColorRes.profit_positive));
                profitUsdText.setText(String.format("%s %s","≈ ",ExchangeService.getInstance().formatAmount(val)));
            } else if(val < 0) {
                // Negative values already carry a minus sign, so no prefix is added, and the USD
                // line uses formatSigned.
                profitText.setText(formattedValue);
                profitText.setTextColor(getColor(ColorRes.profit_negative));

                percentText.setText(contractEquity > 0
                        ? String.format("%.2f%%", (val / contractEquity) * 100d) : "0.00%");
                percentText.setTextColor(getColor(ColorRes.profit_negative));
                profitUsdText.setText(String.format("%s %s","≈ ",ExchangeService.getInstance().formatSigned(val)));
            }
        }
    }

    /**
     * 更新币种数据显示
     */
    public void updateTotalText() {
        // Only the visible branch refreshes contractEquity; while hidden the field keeps its last
        // value, and updateProfitText reads it only when not hidden.
        if (ConfigManager.getInstance().isAssetsHidden()) {
            // 隐藏模式，显示星号
            totalText.setText("∗∗∗∗∗∗∗");
            totalUsdText.setText("∗∗∗∗∗∗∗");
        } else {
            // 显示真实金额
            contractEquity = FundService.getInstance().getContractEquity();
            int precision = MarketInfoCache.getInstance().getCurrencyDisplayPrecision("USDT");
            totalText.setText(StringUtils.formatRoundedWithSeparators(contractEquity, precision));
            totalUsdText.setText(String.format("%s %s","≈ ",ExchangeService.getInstance().formatAmount(contractEquity)));
        }
    }

    /**
     * Totals run first so the profit percentage divides by freshly loaded equity.
     */
    public void updateAll() {
        updateTotalText();
        updateProfitText();
    }
}
