package vipconstants;

/**
 * The status of a VIP fee-back rebate (VipFeedItem.status) once it has been claimed.
 */
public class VipStatus {
    public static final String CLAIMED = "CLAIMED";
}
