package vipconstants;

/**
 * The time units of VIP fee-back rebates, as the server writes them in VipFeedItem.timeUnit.
 */
public class VipTimeUnit {
    public static final String DAILY = "DAILY";
    /** Rebates of spot trading fees. */
    public static final String SPOT = "SPOT";
    public static final String WEEKLY = "WEEKLY";
    public static final String MONTHLY = "MONTHLY";
    public static final String QUARTERLY = "QUARTERLY";
    public static final String YEARLY = "YEARLY";
}
