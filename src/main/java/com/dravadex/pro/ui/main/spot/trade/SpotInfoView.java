/*
 * Shows a spot coin's profile: icon and name, release date, maximum supply, market cap, website,
 * white paper and description. setSymbol resolves the coin from the symbol, drops the previous
 * profile and requests a new one through BraviBexApi. Replies are posted to the UI thread and
 * applied only if the coin has not changed since the request. updateSupplyInfo turns the stored
 * profile and the live index price into the supply and market cap texts. A TokenRefreshTask,
 * started in init and on attach and stopped on detach, calls it again from its onResult so market
 * cap can follow the price.
 */
package com.dravadex.pro.ui.main.spot.trade;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.DomainConfig;
import app.config.cache.MarketInfoCache;
import app.config.cache.TradingConfigCache;
import app.market.MarketListManager;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.callback.RequestCallback;
import app.trade.BraviBexApi;
import app.ui.ClipboardUtils;
import app.util.NumberFormatUtils;
import workthread.ThrottledTask;

import com.dravadex.pro.bean.trade.SpotInfoModel;
import com.dravadex.pro.manager.ws.funds.ExchangeService;
import com.dravadex.pro.network.exception.DravadexException;

import java.text.MessageFormat;

/**
 * 展示现货标的资料的面板。
 */
public class SpotInfoView extends LinearLayout {

    public ImageView coinIconView;
    public TextView coinNameView;
    public TextView releaseDateView;
    public TextView maxSupplyView;
    public TextView marketCapView;
    public TextView websiteView;
    public TextView whitePaperView;
    public ImageView copyWebsiteView;
    public ImageView copyWhitePaperView;
    public TextView descView;
    public String symbol;
    public String coin;
    /**
     * Profile of the current coin; it is null before a reply arrives and right after setSymbol,
     * and while it is null updateSupplyInfo renders nothing.
     */
    public SpotInfoModel tokenInfo;
    public Context context;
    public TokenRefreshTask refreshTask;

    /**
     * doWork loads nothing and its result is ignored; onResult only re-renders supply and market
     * cap from the cached profile and the current index price. 2500L goes to the ThrottledTask
     * constructor.
     */
    public class TokenRefreshTask extends ThrottledTask {
        public TokenRefreshTask(String name) {
            super(name, 2500L);
        }

        @Override
        public Object doWork() {
            return 0;
        }

        @Override
        public void onResult(Object result) {
            SpotInfoView.this.updateSupplyInfo();
        }
    }

    public SpotInfoView(Context context) {
        super(context);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        inflate(context, ResourceIdsB.view_spot_info, this);
        this.coinIconView = findViewById(ResourceIds.iv_coin_icon);
        this.coinNameView = findViewById(ResourceIds.tv_coin_name);
        this.releaseDateView = findViewById(ResourceIds.tv_release_date);
        this.maxSupplyView = findViewById(ResourceIds.tv_max_supply);
        this.marketCapView = findViewById(ResourceIds.tv_market_cap);
        this.websiteView = findViewById(ResourceIds.tv_website);
        this.whitePaperView = findViewById(ResourceIds.tv_white_paper);
        this.copyWebsiteView = findViewById(ResourceIds.iv_copy_website);
        this.copyWhitePaperView = findViewById(ResourceIds.iv_copy_white_paper);
        this.descView = findViewById(ResourceIds.tv_desc);
        this.copyWebsiteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies whatever the website text currently shows, which is an empty string after
                // a failed load.
                ClipboardUtils.copyText(SpotInfoView.this.context, SpotInfoView.this.websiteView.getText());
            }
        });
        this.copyWhitePaperView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardUtils.copyText(SpotInfoView.this.context, SpotInfoView.this.whitePaperView.getText());
            }
        });
        TokenRefreshTask tokenRefreshTask = new TokenRefreshTask("SpotTokenIntervalLoader");
        this.refreshTask = tokenRefreshTask;
        tokenRefreshTask.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshTask.start();
    }

    /**
     * The refresh stops while the view is off the window (its screen closed) and starts again
     * when it is back.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        refreshTask.stop();
    }

    /**
     * Requests info for the current coin. On error the info fields are cleared.
     */
    public final void loadTokenInfo() {
        // The coin is captured at request time. Both callbacks compare it with the current coin
        // after posting to the UI thread and drop the reply if setSymbol switched coins in the
        // meantime. For example, a BTC reply that arrives after the user moved to ETH is ignored,
        // so it cannot overwrite the ETH panel.
        final String requestedCoin = this.coin;
        BraviBexApi.getInstance().getSpotSymbolInfo(this.coin, new RequestCallback<SpotInfoModel>() {
            @Override
            public void onError(DravadexException levelxException) {
                SpotInfoView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.equals(requestedCoin, SpotInfoView.this.coin)) {
                            return;
                        }
                        SpotInfoView.this.releaseDateView.setText("");
                        // Supply and market cap fall back to the same "--" placeholder that
                        // updateSupplyInfo uses, while the text fields are emptied.
                        SpotInfoView.this.maxSupplyView.setText("--");
                        SpotInfoView.this.marketCapView.setText("--");
                        SpotInfoView.this.websiteView.setText("");
                        SpotInfoView.this.whitePaperView.setText("");
                        SpotInfoView.this.descView.setText("");
                    }
                });
            }

            @Override
            public void onSuccess(final SpotInfoModel spotInfoModel) {
                SpotInfoView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.equals(requestedCoin, SpotInfoView.this.coin)) {
                            return;
                        }
                        SpotInfoView.this.setTokenInfo(spotInfoModel);
                    }
                });
            }
        });
    }

    public final void updateSupplyInfo() {
        // Nothing is rendered until a profile has loaded, so the refresh task leaves the previous
        // texts untouched.
        if (this.tokenInfo == null) {
            return;
        }
        double spotIndexPrice = MarketListManager.getInstance().getSpotIndexPrice(this.coin);
        SpotInfoModel spotInfoModel = this.tokenInfo;
        double maxSupplyValue = spotInfoModel.maxSupplyValue;
        // A zero or negative maximum supply is shown as "--".
        if (maxSupplyValue > 0.0d) {
            this.maxSupplyView.setText(NumberFormatUtils.formatAbbreviatedWithOptions(maxSupplyValue, 2, 2, true));
        } else {
            this.maxSupplyView.setText("--");
        }
        SpotInfoModel currentInfo = this.tokenInfo;
        double circulatingSupplyValue = currentInfo.circulatingSupplyValue;
        // Market cap is circulating supply times the spot index price (for example 1,000,000 × 2.5
        // = 2,500,000), converted into the display currency by ExchangeService. If either factor
        // is not positive, "--" is shown instead.
        if (circulatingSupplyValue > 0.0d && spotIndexPrice > 0.0d) {
            double convertAmount = ExchangeService.getInstance().convertAmount(circulatingSupplyValue * spotIndexPrice);
            String displayCurrency = ExchangeService.getInstance().getDisplayCurrency();
            String fiatSymbol = TradingConfigCache.getInstance().getFiatSymbol(displayCurrency);
            // 货币符号放在数值前面还是后面取决于该法币的配置
            if (TradingConfigCache.getInstance().getFiatReversedRate(displayCurrency) > 0.0d) {
                // A positive reversed rate puts the number first and the symbol after; otherwise
                // the symbol leads.
                this.marketCapView.setText(MessageFormat.format("{0}{1}", NumberFormatUtils.formatAbbreviatedWithOptions(convertAmount, 2, 2, true), fiatSymbol));
                return;
            } else {
                this.marketCapView.setText(MessageFormat.format("{0}{1}", fiatSymbol, NumberFormatUtils.formatAbbreviatedWithOptions(convertAmount, 2, 2, true)));
                return;
            }
        }
        this.marketCapView.setText("--");
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
        // updateCoinInfo must run first so that loadTokenInfo requests the new coin and its
        // stale-reply check compares against it. Clearing tokenInfo stops the refresh task from
        // pricing the old coin's supply with the new coin's index price before the reply arrives.
        updateCoinInfo();
        this.tokenInfo = null;
        loadTokenInfo();
    }

    private void setTokenInfo(SpotInfoModel spotInfoModel) {
        // Stored before updateSupplyInfo runs, because that method reads the field rather than the
        // argument.
        this.tokenInfo = spotInfoModel;
        this.releaseDateView.setText(spotInfoModel.releaseDate);
        updateSupplyInfo();
        this.websiteView.setText(spotInfoModel.webSite);
        this.whitePaperView.setText(spotInfoModel.whitePaper);
        this.descView.setText(spotInfoModel.desc);
    }

    public final void updateCoinInfo() {
        // The coin is the alias MarketInfoCache maps the symbol to; the name line shows that coin
        // followed by its full name in parentheses.
        String coinAlias = MarketInfoCache.getInstance().getCoinAlias(this.symbol);
        this.coin = coinAlias;
        String currencyName = MarketInfoCache.getInstance().getCoinName(coinAlias);
        this.coinNameView.setText(String.format("%s (%s)", this.coin, currencyName));
        DomainConfig.loadCoinIcon(this.context, this.coin, this.coinIconView);
    }
}
