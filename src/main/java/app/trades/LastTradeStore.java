/*
 * Keeps a fixed-size window of recent trades for the followed symbol, built from socket messages,
 * and caches a copy of it per symbol. After start, onMessage runs on a dedicated handler thread:
 * type 340 goes to applyUpdate and may post a throttled UI event, and type 100 can resubscribe. In
 * switchSymbol, resetState must run before stop so that prevSymbol names the feed being left.
 * applyUpdate, getTrades and resetState are synchronized because they share symbol, trades and
 * tradesBySymbol.
 */
package app.trades;

import event.UiEvent;
import org.greenrobot.eventbus.EventBus;
import android.os.HandlerThread;
import android.text.TextUtils;

import json.JsonMapper;
import app.rpc.TypedMessage;
import app.websocket.MessageListener;
import app.websocket.SocketManager;

import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.ws.lasttrade.LastTradeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the latest trades per symbol and follows the trade feed of one symbol at a time.
 */
public class LastTradeStore implements MessageListener {
    /**
     * Lists cached in tradesBySymbol and the placeholder lists from getTrades hold exactly this
     * many entries, padded with empty LastTradeModel objects.
     */
    public final int maxTrades = 20;
    public static volatile LastTradeStore instance;
    public final Map<String, List<LastTradeModel>> tradesBySymbol = new HashMap<>();
    public String symbol = "";
    public long lastUpdate = 0;
    public List<LastTradeModel> trades;
    public String prevSymbol;
    public LastTradeStore() {}

    public static LastTradeStore getInstance() {
        if (instance == null) {
            synchronized (LastTradeStore.class) {
                if (instance == null) instance = new LastTradeStore();
            }
        }
        return instance;
    }

    public synchronized List<LastTradeModel> getTrades(String symbol) {
        if (TextUtils.isEmpty(symbol)) {
            return new ArrayList<>();
        }
        List<LastTradeModel> trade = tradesBySymbol.get(symbol);
        // An unknown symbol, or an empty cached list, gets a fresh placeholder list of maxTrades
        // empty models, and that list is not cached.
        if(trade == null || trade.size() <= 0){
            trade = new ArrayList<>(maxTrades);
            for(int i = 0; i < maxTrades; i++){
                trade.add(new LastTradeModel());
            }
        }
        return trade;
    }

    public List<String> keys = new ArrayList<>();
    public final synchronized void applyUpdate(JSONObject message) {
        String messageSymbol = message.optString("symbol", "");
        // Messages for any symbol other than the followed one, compared ignoring case, are
        // dropped.
        if (!messageSymbol.equalsIgnoreCase(symbol)) return;
        // The keys list is refreshed from the message before parsing, and that same list is passed
        // to parse for every row.
        JsonMapper.readKeys(message, keys, "keys");
        String action = message.optString("type", "");
        JSONArray arr = message.optJSONArray("trades");
        if (arr == null || arr.length() <= 0) return;
        List<LastTradeModel> list = new ArrayList<>(arr.length());
        int startIndex = 0;
        // Only the last maxTrades rows are read. With 25 rows, startIndex is 5, so rows 5 to 24
        // are parsed.
        if(arr.length() > maxTrades){
            startIndex = arr.length() - maxTrades;
        }
        for (int i = startIndex; i < arr.length(); i++) {
            JSONArray row = arr.optJSONArray(i);
            // An empty or non-array row ends the loop, so any rows after it are skipped.
            if (row == null || row.length() <= 0) break;
            LastTradeModel t = JsonMapper.parse(row, keys, LastTradeModel.class);
            if(t != null) {
                t.calculate(symbol);
                // Inserting at the front reverses the array order, so the row that came last in
                // the message ends up first.
                list.add(0, t);
            }
        }

        // A snapshot replaces the list, while any other type puts the new rows in front of the
        // current ones.
        if ("snapshot".equalsIgnoreCase(action)) {
            trades = list;
        } else {
            trades.addAll(0, list);
        }
        // The list is then forced to maxTrades entries. For example, 15 rows plus 8 new ones give
        // 23, which is cut to the first 20. A list of 12 rows gets 8 empty models appended.
        int currentSize = trades.size();
        if (currentSize > maxTrades) {
            trades = new ArrayList<>(trades.subList(0, maxTrades));
        }else if(currentSize < maxTrades){
            int need = maxTrades - currentSize;
            for(int i = 0; i < need; i++){
                trades.add(new LastTradeModel());
            }
        }

        // A copy is cached, so later changes to trades do not alter the stored list.
        tradesBySymbol.put(messageSymbol, new ArrayList<>(trades));
    }

    public void start() {
        HandlerThread handlerThread = new HandlerThread("ws.LastTradeService");
        handlerThread.start();
        // Registers for message types 340 and 100, which are delivered on the looper of a new
        // dedicated thread.
        SocketManager.getInstance().getDispatcher().registerListenerOn(this, "ws.LastTradeService", new int[]{340, 100}, handlerThread.getLooper());
    }

    public void switchSymbol(String sym) {
        resetState(sym);
        stop();
        SocketManager.getInstance().subscribeTrade(symbol);
    }

    public final synchronized void resetState(String sym) {
        if (sym.equalsIgnoreCase(symbol)) {
            return;
        }
        prevSymbol = symbol;
        symbol = sym;
        trades = new ArrayList<>();
    }

    public void stop() {
        SocketManager.getInstance().unsubscribeTrade(prevSymbol);
    }

    @Override
    public void onMessage(TypedMessage msg) {
        if (msg.type == 340) {
            int counter = ConfigManager.getInstance().counter;
            applyUpdate((JSONObject) msg.value);
            // At most one UI event per 400 ms, except while counter is 2 or 3
            if ((counter > 1 && counter < 4) || System.currentTimeMillis() - lastUpdate >= 400) {
                this.lastUpdate = System.currentTimeMillis();
                EventBus.getDefault().post(new UiEvent<>("_ui_event_last_trade_", symbol));
            }
        } else if (msg.type == 100) {
            // A true type-100 value subscribes the current symbol again. Because resetState
            // returns early for the same symbol, stop unsubscribes whatever prevSymbol already
            // holds.
            if (msg.getBoolean() && !TextUtils.isEmpty(symbol)) {
                switchSymbol(symbol);
            }
        }
    }
}
