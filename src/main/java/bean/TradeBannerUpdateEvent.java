package bean;

/**
 * Posted on the EventBus when the trade limits behind the trade screens' top banner have been
 * reloaded; the receivers read the new limits from TradingConfigCache.
 */
public class TradeBannerUpdateEvent {
}
