/*
 * Keeps one fiat exchange rate for the user's display currency and uses it to convert and format
 * amounts. The constructor reads the display and asset currencies from default preferences and
 * subscribes to the ".USDT"+currency tick. startListening routes message types 100 and 360 to
 * onMessage on a dedicated looper thread. Tick JSON goes through handleTick, which stores the rate
 * and posts a UI event when it changes, and every formatter multiplies by that stored rate.
 * setCurrency saves the new choice, lifts the throttle and resubscribes, so the next matching tick
 * replaces the rate.
 */
package com.dravadex.pro.manager.ws.funds;

import event.UiEvent;
import org.greenrobot.eventbus.EventBus;
import android.os.HandlerThread;

import androidx.annotation.Keep;

import appconfig.CurrencyKeys;

import app.config.cache.TradingConfigCache;


import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import json.JsonMapper;

import org.json.JSONArray;
import org.json.JSONObject;

import app.prefs.PrefsRegistry;

import app.rpc.TypedMessage;

import app.util.NumberFormatUtils;
import app.util.StringUtils;

import app.websocket.MessageListener;
import app.websocket.SocketManager;

/**
 * 法币汇率服务：订阅 ".USDT"+currency 行情，取 symbol 以当前币种结尾的 tick 价格作为汇率。
 * formatAmount/formatSigned 按 getFiatReversedRate 是否大于 0 决定货币符号放在前缀还是后缀。
 */
public class ExchangeService implements MessageListener {

    public static ExchangeService instance;

    /**
     * Creates the shared instance lazily under the class lock; the first call also subscribes to
     * the rate tick through the constructor.
     */
    public static synchronized ExchangeService getInstance() {
        if (instance == null) {
            instance = new ExchangeService();
        }
        return instance;
    }

    // 币种 → 最新汇率
    public Map<String, Double> prices = new HashMap<>();
    public String currency;      // 用户选的展示货币
    public String baseCurrency;  // 资产计价货币
    /**
     * Stays 0 until a tick matching the current currency is accepted, so every conversion yields 0
     * before then.
     */
    public double price = 0;
    /**
     * Key names from the latest snapshot message; handleTick maps each positional tick array onto
     * them, and the list starts empty.
     */
    public List<String> snapshotKeys = new ArrayList<>();

    /**
     * Time in ms of the last tick passed to handleTick, used to throttle onMessage; setCurrency
     * zeroes it so the first tick after a switch is not throttled.
     */
    public long lastUpdateTime = 0;

    public ExchangeService() {
        prices.clear();
        currency = PrefsRegistry.getDefaultPrefs().getString(CurrencyKeys.localCurrencyKey, "USD");
        baseCurrency = PrefsRegistry.getDefaultPrefs().getString(CurrencyKeys.assetCurrencyKey, "USD");
        // Field initializers, including isSameCurrency = false declared further down, run before
        // this constructor body, so this assignment is the value that holds.
        isSameCurrency = checkSameCurrency();

        subscribeRate();
    }

    public double getPrice() {
        return price;
    }

    public String getCurrencySymbol() {
        return TradingConfigCache.getInstance().getFiatSymbol(currency);
    }

    public String getCurrencyCode() {
        return currency;
    }

    public String getDisplayCurrency() {
        return currency;
    }

    // 按汇率折算后格式化（两位小数）
    public String formatAmount(double value) {
        // Example: value 1.5 at price 7.2 gives "10.80". The symbol goes after the amount when the
        // reversed rate is positive, and before it otherwise.
        String amount = StringUtils.addThousandsSeparators(NumberFormatUtils.formatFixed(value * price, 2));
        if (TradingConfigCache.getInstance().getFiatReversedRate(currency) > 0) {
            return amount + TradingConfigCache.getInstance().getFiatSymbol(currency);
        } else {
            return TradingConfigCache.getInstance().getFiatSymbol(currency) + amount;
        }
    }

    // 仅数值折算（不带符号）
    public double convertAmount(double value) {
        return value * price;
    }

    // "≈ amount CUR"
    public String formatApprox(double value) {
        // Uses the currency code instead of the symbol, e.g. value 2 at price 7.2 gives "≈ 14.40
        // EUR" when currency is "EUR".
        String amount = StringUtils.addThousandsSeparators(NumberFormatUtils.formatFixed(value * price, 2));
        return String.format("≈ %s %s", amount, currency);
    }

    // 纯格式 "amount CUR" 无 ≈
    public String formatPlain(double value) {
        String amount = StringUtils.addThousandsSeparators(NumberFormatUtils.formatFixed(value * price, 2));
        return String.format("%s %s", amount, currency);
    }
    // 带符号
    public String formatSigned(double value) {
        // Math.abs keeps the minus out of the formatted number, so the sign can be placed by the
        // branches below.
        String amount = StringUtils.addThousandsSeparators(NumberFormatUtils.formatFixed(Math.abs(value) * price, 2));
        double rate = TradingConfigCache.getInstance().getFiatReversedRate(currency);
        String symbol = getCurrencySymbol();
        // Zero skips the sign entirely and prints "0.00", so it never reaches the "+" that
        // formatSignedWithSymbol would add.
        if (value == 0) {
            if(rate > 0){
                return "0.00" + symbol;
            } else {
                return symbol + "0.00";
            }
        } else if(rate > 0){
            // The suffix form marks only negatives: value -3 at price 7.2 gives "-21.60" plus the
            // symbol, and a positive value gets no "+".
            return (value < 0 ? "-" : "") + amount + symbol;
        } else {
            return formatSignedWithSymbol(value, amount);
        }
    }

    // 拼接正负号、货币符号与金额
    public final String formatSignedWithSymbol(double value, String amount) {
        if (StringUtils.isBlank(amount)) {
            return "";
        }
        // Zero and positive values both get "+", though formatSigned never passes zero here.
        // Example: value -3 with amount "21.60" gives "-", then the symbol, then "21.60".
        String sign = "+";
        if(value < 0.0){
            sign = "-";
        }
        return MessageFormat.format("{0}{1}{2}", sign, getCurrencySymbol(), amount);
    }

    public boolean isSameCurrency = false;
    public final boolean checkSameCurrency() {
        return currency.equalsIgnoreCase(baseCurrency);
    }

    @Override
    public void onMessage(TypedMessage message) {
        // A type-100 message whose boolean payload is true triggers a fresh subscription for the
        // current currency.
        if (message.type == 100) {
            boolean loaded = message.getBoolean();
            if (loaded) {
                subscribeRate();
            }
        } else if (message.type == 360) {
            // Ticks are handled at most once every 300 ms, except while no rate is known (price <=
            // 0). The timestamp is set before parsing, so a rejected tick still starts the 300 ms
            // window.
            if (price <= 0 || System.currentTimeMillis() - this.lastUpdateTime > 300) {
                this.lastUpdateTime = System.currentTimeMillis();
                handleTick((JSONObject)message.value);
            }
        }
    }

    @Keep
    public static class CurrencyTickItem {
        public String symbol;
        public double price;
        public double bidPrice;
        public double askPrice;

        private CurrencyTickItem() {}
    }

    public final void handleTick(JSONObject json) {
        if (json == null) {
            return;
        }
        String type = json.optString("type");
        if (type.equals("snapshot")) {
            // A snapshot message carries the key list that this and later tick arrays are mapped
            // against.
            JsonMapper.readKeys(json, snapshotKeys, "keys");
        }
        JSONArray arr = json.optJSONArray("ticks");
        if (arr == null || arr.length() <= 0) {
            return;
        }
        JSONArray tickArr = arr.optJSONArray(0);
        CurrencyTickItem item = JsonMapper.parse(tickArr, snapshotKeys, CurrencyTickItem.class);
        // Only the first tick is read, and only if its symbol ends with the current currency, so
        // ticks still arriving for a previous currency are ignored.
        if (item == null || !item.symbol.endsWith(currency)) {
            return;
        }
        // The event is posted only on a change, but price and prices are written on every accepted
        // tick.
        if (item.price != this.price) {
            EventBus.getDefault().post(new UiEvent<>("_ui_event_tick_price", item.price));
        }
        this.price = item.price;
        // prices keeps the last rate for each currency that has received a tick.
        this.prices.put(currency, item.price);
    }

    public void startListening() {
        // A new thread is started on each call; its looper is passed to the dispatcher for types
        // 100 and 360, so onMessage runs on that thread.
        HandlerThread looperThread = new HandlerThread("ExchangeService");
        looperThread.start();

        int[] typeList = {100, 360};
        SocketManager.getInstance().getDispatcher().registerListenerOn(this, "ExchangeService", typeList, looperThread.getLooper());
    }

    public final void subscribeRate(){
        // .USDT <currency>
        SocketManager.getInstance().subscribeTick(String.format(".USDT%s", currency));
    }

    public void setCurrency(String currency) {
        // Null or empty input leaves the current currency, preference and subscription unchanged.
        if (currency == null || currency.isEmpty()) {
            return;
        }
        this.currency = currency;
        PrefsRegistry.getDefaultPrefs().putString(CurrencyKeys.localCurrencyKey, currency);
        this.isSameCurrency = checkSameCurrency();
        this.lastUpdateTime = 0;
        // .USDT <currency>
        subscribeRate();
    }
}
