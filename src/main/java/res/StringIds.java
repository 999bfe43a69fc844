/*
 * Gives each string resource a named int for labels, dialogs, order states and fee fields; each
 * int becomes text only through a call such as Context.getString or TextView.setText(int).
 */
package res;

/**
 * Resource ids (string), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class StringIds {
    /**
     * Since these fields aren't final they aren't compile-time constants, so javac reads them at
     * run time, they can't be switch case labels, and assigning one changes the id seen by every
     * later reader.
     */
    public static int auto_renew_closed = 2131955818;
    public static int auto_renew_enabled = 2131955819;
    public static int auto_renew_paused = 2131955820;
    public static int auto_renew_resumed = 2131955821;
    public static int cancel_auto_renew_confirm = 2131955870;
    public static int cancel_auto_renew_content = 2131955871;
    public static int cancel_auto_renew_keep = 2131955872;
    public static int cancel_auto_renew_title = 2131955873;
    public static int closedFee = 2131955898;
    public static int closed_orders_limit = 2131955900;
    public static int content_resumed = 2131955930;
    public static int contract = 2131955931;
    public static int copied = 2131955937;
    public static int create_time_label = 2131955945;
    public static int fee = 2131956006;
    public static int feeRate = 2131956008;
    public static int fundingFee = 2131956037;
    /**
     * Holds only the id of a string resource; the client id text itself comes from
     * Resources.getString at run time.
     */
    public static int google_client_id = 2131956052;
    public static int guest_hint = 2131956054;
    public static int guest_nickname = 2131956055;
    public static int last_used_label = 2131956154;
    public static int logout_cancel = 2131956183;
    public static int logout_confirm = 2131956184;
    public static int logout_message = 2131956188;
    public static int message_new_tag = 2131956221;
    public static int openFee = 2131956246;
    /**
     * Ids in this class rise with the ASCII order of the names, which is why orderType sorts
     * before order_action_buy ('T' precedes '_'); LayoutIds shows that not every class keeps that
     * order.
     */
    public static int orderType = 2131956259;
    public static int order_action_buy = 2131956262;
    public static int order_action_sell = 2131956263;
    public static int order_failed = 2131956275;
    public static int order_failed_desc = 2131956276;
    public static int order_processing = 2131956284;
    public static int order_processing_desc = 2131956285;
    public static int order_submitted = 2131956286;
    public static int order_succeeded = 2131956290;
    public static int order_succeeded_desc = 2131956291;
    public static int price = 2131956381;
    public static int profile_title = 2131956393;
    public static int quantity = 2131956396;
    public static int realizedPnl = 2131956402;
    public static int sort_by = 2131956506;
    public static int subscribe_success = 2131956543;
    public static int tradeRecords = 2131956616;
    public static int tradeType = 2131956617;
    public static int unsubscribe_success = 2131956669;
    public static int value = 2131956673;
}
