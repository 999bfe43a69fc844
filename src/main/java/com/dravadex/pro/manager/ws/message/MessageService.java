/*
 * Singleton that listens on the socket for message types 361 (user events) and 200 (connection
 * state) and handles them on its own handler thread. When the connection state is 0 and the user
 * is logged in, it asks for wallet data. Wallet replies rebuild the shared items list and USDT
 * totals. User events are then sent to the UI over EventBus or, for product updates, trigger a
 * market-data refresh. start must be called for any message to arrive.
 */
package com.dravadex.pro.manager.ws.message;

import event.UiEvent;
import org.greenrobot.eventbus.EventBus;
import android.os.HandlerThread;
import android.util.Log;

import app.config.cache.MarketInfoCache;
import app.util.JsonUtils;
import app.market.MarketListManager;
import alert.UserManagerProvider;
import app.rpc.TypedMessage;
import app.websocket.MessageListener;
import app.websocket.SocketManager;

import com.dravadex.pro.bean.template.WSMessageTemplate;
import com.dravadex.pro.manager.WSMessageTemplateManager;
import com.dravadex.pro.manager.ws.message.BonusWalletModel.BonusWalletItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MessageService implements MessageListener {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile MessageService instance;

    public int tickCount = 0;

    public List<BonusWalletItem> items = new ArrayList<>();
    public double totalBalance = 0;
    public double totalAvailableUSDT = 0;

    public static MessageService getInstance() {
        if (instance == null) {
            synchronized (MessageService.class) {
                if (instance == null) {
                    instance = new MessageService();
                }
            }
        }
        return instance;
    }

    /**
     * The timer's first run is after 3 s, then every 10 s. tickCount rises from 0 to 11 on the
     * first 11 runs (3 s to 103 s), and the run at 113 s sees 11 > 10 and cancels both the task
     * and the timer.
     */
    public MessageService() {
        Timer timer = new Timer();
        //这个构造函数的第一个参数和第二个参数就是几s后执行，每隔几s执行
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // 计数超过 10 次后停止
                    if (tickCount > 10) {
                        cancel();
                        timer.cancel();
                    } else {
                        tickCount++;
                    }
                } catch (Exception ignore) {
                }
            }
        }, 3000, 10000);
    }

    /**
     * Returns the live list, which handleUserEvents clears and refills on the handler thread.
     */
    public List<BonusWalletItem> getItems() {
        return items;
    }

    /**
     * 获取总额
     */
    public double getTotalBalance() {
        // Totals are recomputed only while totalBalance is 0, which also happens when every
        // balance really is 0. Without the reset in handleUserEvents this would add to a stale
        // sum.
        if (items.isEmpty())
            return 0;
        if (totalBalance == 0) {
            for (BonusWalletItem item : items) {
                double usdtIndexPrice = MarketListManager.getInstance().getSpotIndexPrice(item.currency);
                item.available = item.balance - item.lockedBalance;
                // Example: balance 2 at index price 100 gives balanceUSDT 200. Unlike
                // handleUserEvents, availableUSDT and totalAvailableUSDT are not updated here.
                item.balanceUSDT = item.balance * usdtIndexPrice;
                totalBalance += item.balanceUSDT;
            }
        }
        return totalBalance;
    }

    /**
     * The listener is bound to this thread's looper, so onMessage and everything it calls run off
     * the main thread.
     */
    public void start() {
        HandlerThread handlerThread = new HandlerThread("lx.MessageService");
        handlerThread.start();

        // add message handler
        SocketManager.getInstance().getDispatcher().registerListenerOn(this,
                "lx.MessageService",
                new int[]{361, 200},
                handlerThread.getLooper());
    }

    public void queryWallet() {
        SocketManager.getInstance().subscribeService();
    }

    @Override
    public void onMessage(TypedMessage<?> msg) {
        if (361 == msg.type) {
            // 用户推送
            handleUserEvents((JSONObject) msg.value);
        } else if (200 == msg.type) {
            // 连接状态
            if (UserManagerProvider.getInstance().isLoggedIn()) {
                // Connection state 0 triggers a wallet query, and only for a logged-in user.
                if ((int) msg.value == 0) {
                    queryWallet();
                }
            }
        }
    }

    /**
     * The "user.events" value is read once as text for the event model and again as an object for
     * its "data" string. Any exception along the way is logged and stops handling of that message.
     */
    public final void handleUserEvents(JSONObject jsonObject) {
        String userEvent = jsonObject.optString("user.events");
        try {
            if (!userEvent.isEmpty()) {
                MessageEventModel messageEventData = JsonUtils.fromJson(userEvent, MessageEventModel.class);
                if ("ServiceWalletQuery".equals(messageEventData.method) || "ServiceWalletUpdate".equals(messageEventData.method)) {
                    // 钱包刷新
                    JSONObject dataObj = jsonObject.optJSONObject("user.events");
                    String data = dataObj.optString("data");
                    BonusWalletModel bonus = JsonUtils.fromJson(data, BonusWalletModel.class);

                    if (bonus != null) {
                        List<BonusWalletItem> bonusWallet = bonus.getBonusWallet();

                        // Totals and the list are reset before the rebuild so getTotalBalance sees
                        // fresh sums rather than adding to old ones.
                        totalBalance = 0;
                        totalAvailableUSDT = 0;
                        items.clear();

                        for (BonusWalletItem bonusWalletItem : bonusWallet) {
                            // 未完成的
                            if (BonusWalletItem.STATUS_END.equalsIgnoreCase(bonusWalletItem.status)) {
                                continue;
                            }
                            double readUsdtIndex = MarketListManager.getInstance().getSpotIndexPrice(bonusWalletItem.currency);
                            // Example: balance 2, lockedBalance 0.5, index price 100 gives
                            // available 1.5, balanceUSDT 200 and availableUSDT 150.
                            bonusWalletItem.available = bonusWalletItem.balance - bonusWalletItem.lockedBalance;
                            bonusWalletItem.balanceUSDT = bonusWalletItem.balance * readUsdtIndex;
                            bonusWalletItem.availableUSDT = bonusWalletItem.available * readUsdtIndex;

                            totalBalance += bonusWalletItem.balanceUSDT;
                            totalAvailableUSDT += bonusWalletItem.availableUSDT;
                            items.add(bonusWalletItem);
                        }
                    }

                    // Posted whenever the method matches, even when bonus is null and the list was
                    // left untouched.
                    EventBus.getDefault().post(new UiEvent<>("UI_EVENT_BONUS_WALLET", bonus));
                }
                // Wallet methods also reach this branch and, not being ProductsUpdateEvent, are
                // posted as service messages too.
                if ("ProductsUpdateEvent".equals(messageEventData.method)) {
                    MarketInfoCache.getInstance().refreshMarketData();
                } else {
                    EventBus.getDefault().post(new UiEvent<>("UI_EVENT_SERVICE_MSG", messageEventData));
                    handleMessageEvent(messageEventData);
                }
            }
        } catch (Exception exception) {
            Log.w("MessageService", "handleUserEvents failed", exception);
        }
    }

    /**
     * Posts a major message only when a template exists for the data type and has display enabled.
     * Otherwise the event is dropped silently.
     */
    public final void handleMessageEvent(MessageEventModel eventData) {
        if (eventData == null || eventData.data == null)
            return;
        WSMessageTemplate template =
                WSMessageTemplateManager.getInstance().getTemplate(eventData.data.type);
        if (template == null || !template.enableDisplayBool)
            return;
        // 解析 params
        eventData.data.parseParams();

        MessageEventModel messageEvent = WSMessageTemplateManager.getInstance()
                .applyTemplate(eventData);
        EventBus.getDefault().post(new UiEvent<>("UI_EVENT_SERVICE_MAJOR_MSG", messageEvent));
    }
}
