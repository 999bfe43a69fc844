/*
 * Holds two static, process-wide maps of OrderDelayEntity keyed by string, each cleared on its
 * own; AccountState.clear() empties only the primary one.
 */
package account;

import com.dravadex.pro.manager.ws.funds.aop.item.OrderDelayEntity;

import java.util.concurrent.ConcurrentHashMap;

public class OrderDelayCache {

    public static ConcurrentHashMap<String, OrderDelayEntity> primaryDelays = new ConcurrentHashMap();
    public static ConcurrentHashMap<String, OrderDelayEntity> secondaryDelays = new ConcurrentHashMap();

    public static void clearPrimary() {
        primaryDelays.clear();
    }

    public static void clearSecondary() {
        secondaryDelays.clear();
    }
}
