/*
 * Turns order updates that arrive as JSON rows into on-screen notices, each with a title, text,
 * symbol, display duration and icon type. Contract rows are parsed by parseContractOrders and
 * routed through handleOrderUpdate. That method picks a template key from the action and status,
 * fills the text with buildContractContent or buildAmendedContent, and shows it through one of the
 * notify helpers. Spot rows go through handleSpotOrders, which derives content, title, duration
 * and icon from the order status and quantity type. Text comes from a WSMessageTemplateManager
 * template when one exists for the key, otherwise from the resource IDs in contentResIds and
 * titleResIds, and ${...} placeholders are replaced with formatted values. The only mutable state
 * is lastSubmittedClOrdId, and the two batch handlers are synchronized on the class.
 */
package order.notice;

import android.content.Context;
import android.text.TextUtils;

import com.dravadex.pro.bean.template.WSMessageTemplate;
import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.WSMessageTemplateManager;
import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;
import com.dravadex.pro.manager.ws.funds.notice.SnackBarManager;
import com.dravadex.pro.manager.ws.funds.wo.item.WSSpotOrderModel;

import app.resources.ResourceIds2;

import app.ui.dialogs.CheckboxSheetDialog;

import java.util.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.StringUtils;
import app.util.NumberFormatUtils;

import ui2.DravadexSnackbar;

import org.json.JSONArray;
import org.json.JSONObject;

import json.JsonMapper;
import base.AppContextHolder;
import errors.ErrorCodes;
import order.OrderActions;
import order.OrderStatuses;
import app.config.cache.MarketInfoCache;

/**
 * 订单结果通知管理器
 */
public class OrderNotices {
    /**
     * Client order ID of the last plain order that produced an "OrderSubmitted" notice.
     * handleOrderUpdate sets it on a "New" status. When a "Filled" update later arrives with the
     * same clOrdID, it resets the field to "" and shows nothing, so an order that fills after its
     * submit notice gets no second notice. Only one ID is held, and each new submission overwrites
     * the previous one.
     */
    public static String lastSubmittedClOrdId = "";

    /**
     * 处理合约订单数据（合并解析和处理）
     */
    public static synchronized void handleContractOrders(
            JSONObject orderData,
            HashMap<String, TContractOrderModel> oldOrders,
            List<String> dataLabel) {
        // Parsing already drops balance transfers, rejected modifications and failed closed rows,
        // so only those updates can reach handleOrderUpdate. When the list is empty the loop is
        // skipped, but the sound below still plays.
        List<TContractOrderModel> orders = parseContractOrders(orderData, dataLabel);
        if (!orders.isEmpty()) {
            for (TContractOrderModel order : orders) {
                handleOrderUpdate(order, oldOrders);
            }
        }
        // Plays once per batch, after all updates are handled, even when no notice was shown.
        CheckboxSheetDialog.playSound();
    }

    /**
     * 处理现货订单数据
     */
    public static synchronized void handleSpotOrders(JSONObject data, List<String> dataLabel) {
        // A null payload returns before any parsing, and no sound is played.
        if (data == null) return;

        // Closed rows are collected before open rows, so notices for closed spot orders are shown
        // first.
        ArrayList<WSSpotOrderModel> spotOrders = new ArrayList<>();
        JSONArray closedOrders = data.optJSONArray("closed");
        JSONArray openOrders = data.optJSONArray("open");

        if (closedOrders != null) {
            for (int i = 0; i < closedOrders.length(); i += 1) {
                JSONArray itemArray = closedOrders.optJSONArray(i);
                // Each row is a positional array, and dataLabel supplies the field name for each
                // index, so the label list must match the row layout.
                WSSpotOrderModel order = JsonMapper.parse(itemArray, dataLabel, WSSpotOrderModel.class);
                spotOrders.add(order);
            }
        }

        if (openOrders != null) {
            for (int i = 0; i < openOrders.length(); i += 1) {
                JSONArray itemArray = openOrders.optJSONArray(i);
                WSSpotOrderModel order = JsonMapper.parse(itemArray, dataLabel, WSSpotOrderModel.class);
                spotOrders.add(order);
            }
        }

        for (WSSpotOrderModel order : spotOrders) {
            // The first order with a non-zero errorCode shows its error text and ends the whole
            // method. Orders after it in the list get no notice and no sound.
            if (order.errorCode != 0) {
                String errorCode = String.valueOf(order.errorCode);
                DravadexSnackbar.showError(ErrorCodes.getErrorMessageByCode(errorCode));
                return;
            }
            String content;
            // Conditional orders use their own status table (Untriggered, Deactivated, triggered
            // "New"), and plain orders use the submit/fill/cancel table.
            if (order.isConditionalOrder()) {
                content = buildSpotConditionalContent(order);
            } else {
                content = buildSpotContent(order);
            }
            // Title, duration and icon each repeat a status-to-key mapping of their own. For
            // example, a ByQuote order in status Filled resolves to "SpotNotifyFullyFilledByQuote"
            // for content, title, duration and icon.
            String title = getSpotTitle(order);
            long displayDuration = getSpotDisplayDuration(order);
            String iconType = getSpotIconType(order);
            // The notice is shown even when the content builder returned "" (unknown conditional
            // status or missing product).
            SnackBarManager.show(title, content, order.symbol, displayDuration, iconType);
            // Unlike the contract path, the sound here plays once for every spot notice shown.
            CheckboxSheetDialog.playSound();
        }
    }

    /**
     * 从 JSON 数据中解析订单
     */
    public static List<TContractOrderModel> parseContractOrders(JSONObject orderData, List<String> dataLabel) {
        // Open rows are kept unless their action is "TransferAccBalance" or their execStatus is a
        // rejected modification. Closed rows are kept only when errorCode is 0, so failed open
        // rows still reach the error branch of handleOrderUpdate while failed closed rows are
        // dropped silently. Rows that JsonMapper does not turn into a model are skipped in both
        // lists.
        List<TContractOrderModel> orders = new ArrayList<>();
        // Open rows come before closed rows here, the reverse of handleSpotOrders, and the updates
        // are handled in that order.
        JSONArray openOrders = orderData.optJSONArray("open");
        JSONArray closedOrders = orderData.optJSONArray("closed");

        if (openOrders != null) {
            for (int i = 0; i < openOrders.length(); i += 1) {
                JSONArray itemArray = openOrders.optJSONArray(i);
                TContractOrderModel order = JsonMapper.parse(itemArray, dataLabel, TContractOrderModel.class);
                if (order != null) {
                    // calculate() runs on every parsed order before the filters, so later steps
                    // always receive calculated models.
                    order.calculate();
                    if (!order.action.equals("TransferAccBalance")) {
                        if (!OrderStatuses.isRejectedModification(order.execStatus)) {
                            orders.add(order);
                        }
                    }
                }
            }
        }

        if (closedOrders != null) {
            for (int i = 0; i < closedOrders.length(); i += 1) {
                JSONArray itemArray = closedOrders.optJSONArray(i);
                TContractOrderModel order = JsonMapper.parse(itemArray, dataLabel, TContractOrderModel.class);
                if (order != null) {
                    order.calculate();
                    if (order.errorCode == 0) {
                        orders.add(order);
                    }
                }
            }
        }

        return orders;
    }

    /**
     * 处理订单更新
     */
    public static boolean handleOrderUpdate(TContractOrderModel currentOrder, HashMap<String, TContractOrderModel> oldOrders) {
        // Checks run in a fixed priority: error code first; then cancel, liquidation and ADL
        // actions; then status Triggered for any action; then the status table for action "New";
        // then position mode, leverage, margin and replace actions. The first match decides the
        // single notice. The return value is true only when something was shown, and false when no
        // branch matched.
        if (currentOrder.errorCode != 0) {
            String errorCode = String.valueOf(currentOrder.errorCode);
            return notifyError(errorCode, currentOrder);
        }

        if (currentOrder.action.equals(OrderActions.cancelAction)) {
            // notifyIfContent is used so that a cancel with empty text shows nothing, instead of
            // an empty notice.
            return notifyIfContent("OrderCancelled", buildContractContent("OrderCancelled", currentOrder), currentOrder.symbol);
        }

        if (currentOrder.action.equals(OrderActions.liqRequestAction)) {
            return notifyContent("PositionLiquidated", buildContractContent("PositionLiquidated", currentOrder), currentOrder.symbol);
        }

        if (currentOrder.action.equals(OrderActions.adlResultAction)) {
            return notifyContent("AutoDeleveraged", buildContractContent("AutoDeleveraged", currentOrder), currentOrder.symbol);
        }

        // This is checked before the "New" branch, so a triggered order never reaches that
        // branch's status checks.
        if (currentOrder.ordStatus.equals("Triggered")) {
            return notifyContent("OrderTriggered", buildContractContent("OrderTriggered", currentOrder), currentOrder.symbol);
        }

        if (currentOrder.action.equals("New")) {
            boolean isConditional = currentOrder.isContractConditionalOrder();

            // Final statuses are tested before any order-type check. For example, a filled
            // take-profit order shows "OrderFullyFilled", not "TpAccepted".
            if (currentOrder.ordStatus.equals("Canceled") || currentOrder.ordStatus.equals("Deactivated")) {
                return notifyIfContent("OrderCancelled", buildContractContent("OrderCancelled", currentOrder), currentOrder.symbol);
            }

            if (currentOrder.ordStatus.equals("PartiallyFilled")) {
                return notifyContent("OrderFilled", buildContractContent("OrderFilled", currentOrder), currentOrder.symbol);
            }

            if (currentOrder.ordStatus.equals("Filled")) {
                // Worked case: a "New" update for clOrdID "A" stores "A" and shows OrderSubmitted.
                // A later "Filled" update for "A" clears the field and returns false. A "Filled"
                // update for "B" shows OrderFullyFilled and leaves "A" stored.
                if (currentOrder.clOrdID.equals(lastSubmittedClOrdId)) {
                    lastSubmittedClOrdId = "";
                    return false;
                }
                return notifyContent("OrderFullyFilled", buildContractContent("OrderFullyFilled", currentOrder), currentOrder.symbol);
            }

            // Trailing stops are checked before take-profit and stop-loss. A pegPriceType of
            // "TrailingTakeProfitPeg" picks the take-profit peg template, and any other value
            // picks "TrailingStopPeg".
            if (currentOrder.isTrailingStopOrder()) {
                String templateKey = currentOrder.pegPriceType.equals("TrailingTakeProfitPeg")
                        ? "TrailingTakeProfitPeg"
                        : "TrailingStopPeg";
                return notifyContent(templateKey, buildContractContent(templateKey, currentOrder), currentOrder.symbol);
            }

            // Take-profit and stop-loss orders, including partial ones, get the accepted notice
            // for any status not handled above.
            if (currentOrder.isTakeProfitOrder() || currentOrder.isPartTakeProfitOrder()) {
                boolean tpRejected = currentOrder.ordStatus.equals("Rejected");
                return notifyContent("TpAccepted", buildContractContent("TpAccepted", currentOrder), currentOrder.symbol);
            }

            if (currentOrder.isStopLossOrder() || currentOrder.isPartStopLossOrder()) {
                boolean slRejected = currentOrder.ordStatus.equals("Rejected");
                return notifyContent("SlAccepted", buildContractContent("SlAccepted", currentOrder), currentOrder.symbol);
            }

            // buildContractContent does not fill ${ordType}, so this branch replaces it with the
            // literal "Conditional".
            if (currentOrder.ordStatus.equals("Untriggered") && isConditional) {
                String content = buildContractContent("ConditionalOrderSubmitted", currentOrder)
                        .replace("${ordType}", "Conditional");
                return notifyContent("ConditionalOrderSubmitted", content, currentOrder.symbol);
            }

            // A conditional order in status "New" gets the triggered text. Only the plain-order
            // case below records lastSubmittedClOrdId.
            if (currentOrder.ordStatus.equals("New") && isConditional) {
                return notifyContent("OrderTriggered", buildContractContent("OrderTriggered", currentOrder), currentOrder.symbol);
            }

            if (currentOrder.ordStatus.equals("New")) {
                lastSubmittedClOrdId = currentOrder.clOrdID;
                return notifyContent("OrderSubmitted", buildContractContent("OrderSubmitted", currentOrder), currentOrder.symbol);
            }
        }

        // The constant sits on the left of equals here, so a null action yields false instead of
        // throwing.
        if (OrderActions.switchPosModeAction.equals(currentOrder.action)) {
            return notifyContent("SwitchPosMode", buildContractContent("SwitchPosMode", currentOrder), currentOrder.symbol);
        }

        if (currentOrder.action.equals(OrderActions.setLeverageAction)) {
            // notifyDefault takes its text from resources only, so no placeholders are filled for
            // this notice.
            return notifyDefault("LeverageModified", currentOrder);
        }

        if (currentOrder.action.equals(OrderActions.assignPosBalanceAction)) {
            // Any positive cumValue counts as margin added. Zero or a negative value shows
            // "marginRemoved", for example cumValue 0.
            String key = currentOrder.cumValue > 0 ? "marginAdded" : "marginRemoved";
            return notifyDefault(key, currentOrder);
        }

        if (currentOrder.action.equals(OrderActions.replaceAction)) {
            // Amendments need the caller's map of earlier order versions, which is the only reason
            // oldOrders is passed through.
            return notifyAmendment(currentOrder, oldOrders);
        }

        return false;
    }

    /**
     * 处理订单修改通知
     */
    public static boolean notifyAmendment(TContractOrderModel currentOrder, HashMap<String, TContractOrderModel> oldOrders) {
        // The previous version is looked up by clOrdID, and a missing entry means no notice. Only
        // the first changed field is reported, in this order: price, quantity, stop price, TP
        // price, SL price, TP trigger, SL trigger, trigger. For example, if both price and
        // quantity change, only OrderAmendedPrice is shown.
        TContractOrderModel oldOrder = oldOrders.get(currentOrder.clOrdID);

        if (oldOrder != null) {
            if (currentOrder.price != oldOrder.price) {
                String content = buildAmendedContent("OrderAmendedPrice", currentOrder, oldOrder);
                return notifyContent("OrderAmendedPrice", content, currentOrder.symbol);
            } else if (currentOrder.orderQty != oldOrder.orderQty) {
                String content = buildAmendedContent("OrderAmendedQty", currentOrder, oldOrder);
                return notifyContent("OrderAmendedQty", content, currentOrder.symbol);
            } else if (currentOrder.stopPrice != oldOrder.stopPrice) {
                // A stop-price change is reported by order type. Trailing orders get fresh
                // TrailingStopPeg text. Full TP/SL orders get old and new values. Every other
                // order, including partial TP/SL orders, gets OrderReplaceTrigger.
                if (currentOrder.isTrailingStopOrder()) {
                    return notifyContent("TrailingStopPeg", buildContractContent("TrailingStopPeg", currentOrder), currentOrder.symbol);
                } else if (currentOrder.isTakeProfitOrder() || currentOrder.isStopLossOrder()) {
                    // The key is chosen once, and the same key selects the template, title,
                    // duration and icon.
                    String key = currentOrder.isTakeProfitOrder() ? "OrderAmendedTP" : "OrderAmendedSL";
                    String content = buildAmendedContent(key, currentOrder, oldOrder);
                    return notifyContent(key, content, currentOrder.symbol);
                } else {
                    // The old trigger price is formatted with the current order's symbol
                    // precision. Trigger sources are shortened, so a value containing "Mark"
                    // becomes "MP".
                    String content = buildContractContent("OrderReplaceTrigger", currentOrder)
                            .replace("${oldTriggerPrice}", formatPrice(oldOrder.stopPrice, currentOrder.symbol))
                            .replace("${oldTrigger}", getTriggerShortName(oldOrder.trigger))
                            .replace("${trigger}", getTriggerShortName(currentOrder.trigger));
                    return notifyContent("OrderReplaceTrigger", content, currentOrder.symbol);
                }
            } else if (currentOrder.takeProfitPrice != oldOrder.takeProfitPrice) {
                // A take-profit price change reuses the TpAccepted key, so the title, icon and
                // duration are those of a new take-profit notice.
                String content = buildContractContent("TpAccepted", currentOrder)
                        .replace("${price}", formatPrice(currentOrder.takeProfitPrice, currentOrder.symbol));
                return notifyContent("TpAccepted", content, currentOrder.symbol);
            } else if (currentOrder.stopLossPrice != oldOrder.stopLossPrice) {
                String content = buildContractContent("SlAccepted", currentOrder)
                        .replace("${price}", formatPrice(currentOrder.stopLossPrice, currentOrder.symbol));
                return notifyContent("SlAccepted", content, currentOrder.symbol);
            } else if (!currentOrder.tpTrigger.equals(oldOrder.tpTrigger)) {
                // Trigger-type changes are named in full (Last, Mark or Index) through
                // getTriggerTypeName.
                String content = buildContractContent("TpTriggerModified", currentOrder)
                        .replace("${triggerType}", getTriggerTypeName(currentOrder.tpTrigger));
                return notifyContent("TpTriggerModified", content, currentOrder.symbol);
            } else if (!currentOrder.slTrigger.equals(oldOrder.slTrigger)) {
                String content = buildContractContent("SlTriggerModified", currentOrder)
                        .replace("${triggerType}", getTriggerTypeName(currentOrder.slTrigger));
                return notifyContent("SlTriggerModified", content, currentOrder.symbol);
            } else if (!currentOrder.trigger.equals(oldOrder.trigger)) {
                // Reached when only the trigger source changed. It reuses the OrderReplaceTrigger
                // text built from the old and new short names.
                String content = buildContractContent("OrderReplaceTrigger", currentOrder)
                        .replace("${oldTriggerPrice}", formatPrice(oldOrder.stopPrice, currentOrder.symbol))
                        .replace("${oldTrigger}", getTriggerShortName(oldOrder.trigger))
                        .replace("${trigger}", getTriggerShortName(currentOrder.trigger));
                return notifyContent("OrderReplaceTrigger", content, currentOrder.symbol);
            }
        }

        return false;
    }

    /**
     * 检查是否需要通知
     */
    public static boolean notifyIfContent(String key, String content, String symbol) {
        // Only emptiness of the content is checked. The title can still fall back to the key text
        // itself, as getTitle does.
        if (!content.isEmpty()) {
            String title = getTitle(key);
            long displayDuration = getDisplayDuration(key);
            String iconType = getIconType(key);
            SnackBarManager.show(title, content, symbol, displayDuration, iconType);
            return true;
        }
        return false;
    }


    /**
     * Builds a notice from raw request arguments (side, orderQty, symbol, price, ordType) rather
     * than a parsed order. A null or empty map returns false at once. Without an "OrderSubmitting"
     * template the content is "", because there is no resource fallback for this key, so nothing
     * is shown.
     */
    public static boolean notifySubmitting(Map<String, Object> args) {
        if (args == null || args.isEmpty()) return false;
        String title = getTitle("OrderSubmitting");
        long displayDuration = getDisplayDuration("OrderSubmitting");
        String iconType = getIconType("OrderSubmitting");
        String content = buildSubmittingContent("OrderSubmitting", args);
        // The cast requires a String or null under "symbol"; any other type throws
        // ClassCastException.
        String symbol = (String) args.get("symbol");
        // The title cannot be empty through the fallback path, since getTitle returns the key
        // itself. In practice the content check decides the result.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) return false;
        SnackBarManager.show(title, content, symbol, displayDuration, iconType);
        return true;
    }

    /**
     * 通知错误
     */
    public static boolean notifyError(String errorCode, TContractOrderModel order) {
        // Orders whose clOrdID starts with "init-pos" never produce an error notice. notifyDefault
        // applies the same rule.
        if (order.clOrdID.startsWith("init-pos")) {
            return false;
        }
        String errorMessage = ErrorCodes.getErrorMessageByCode(errorCode);
        // Code "2054" gets side-specific text. posSide "Long" says the close price must be higher
        // than the liquidation price, and any other value says lower.
        if ("2054".equals(errorCode)) {
            errorMessage = order.posSide.equals("Long")
                    ? "Invalid order price. The close price must be higher than the liquidation price."
                    : "Invalid order price. The close price must be lower than the liquidation price.";
        }
        // When the lookup gives an empty message, nothing is shown and false is returned.
        if (!errorMessage.isEmpty()) {
            DravadexSnackbar.showError(errorMessage);
            return true;
        }
        return false;
    }

    /**
     * 默认通知
     */
    public static boolean notifyDefault(String key, TContractOrderModel order) {
        if (order.clOrdID.startsWith("init-pos")) {
            return false;
        }
        // The content comes only from contentResIds, never from a template, so a key without a
        // resource entry yields "" and no notice. All three keys passed in here have entries.
        String content = getDefaultContent(key);
        String title = getTitle(key);
        long displayDuration = getDisplayDuration(key);
        String iconType = getIconType(key);
        if (!content.isEmpty()) {
            SnackBarManager.show(title, content, order.symbol, displayDuration, iconType);
            return true;
        }
        return false;
    }

    /**
     * 通知指定内容
     */
    public static boolean notifyContent(String key, String content, String symbol) {
        // This checks the key, not the content, so empty content still shows a notice with its
        // title. Every caller in this class passes a non-empty key, so these calls always show.
        if (!key.isEmpty()) {
            String title = getTitle(key);
            long displayDuration = getDisplayDuration(key);
            String iconType = getIconType(key);
            SnackBarManager.show(title, content, symbol, displayDuration, iconType);
            return true;
        }
        return false;
    }

    /**
     * Title lookup order: server template, then titleResIds, then the key string. "marginAdded"
     * and all spot keys have no title resource, so without a template the title shown is, for
     * example, "SpotNotifyFilledByBase".
     */
    public static String getTitle(String key) {
        WSMessageTemplate template = WSMessageTemplateManager.getInstance().getTemplate(key);
        if (template != null) {
            return template.title;
        }
        Integer resId = titleResIds.get(key);
        if (resId != null) {
            Context context = AppContextHolder.getContext();
            return context.getResources().getString(resId);
        }
        return key;
    }

    /**
     * Any key without a template gets the "success" icon, cancellations included.
     */
    public static String getIconType(String key) {
        WSMessageTemplate template = WSMessageTemplateManager.getInstance().getTemplate(key);
        if (template != null) {
            return template.iconType;
        }
        return "success";
    }

    /**
     * 构建现货内容
     */
    public static String buildSpotContent(WSSpotOrderModel order) {
        // Any qtyType other than "ByBase" is treated as quote-denominated.
        String qtyType = order.qtyType;
        boolean isByBase = qtyType.equals("ByBase");

        String qtyStr;
        if (isByBase) {
            qtyStr = formatBaseQty(order.baseQty, order.symbol);
        } else {
            qtyStr = formatQuoteQty(order.quoteQty, order.symbol);
        }

        String priceStr;
        // Fill notices show the average execution price, and every other status shows the order
        // price.
        if (order.ordStatus.equals("PartiallyFilled") || order.ordStatus.equals("Filled")) {
            priceStr = formatPrice(order.avgPrice, order.symbol);
        } else {
            priceStr = formatPrice(order.price, order.symbol);
        }

        if (order.ordStatus.equals("New")) {
            return fillSpotTemplate(isByBase ? "SpotNotifySubmitByBase" : "SpotNotifySubmitByQuote", order, qtyStr, priceStr);
        } else if (order.ordStatus.equals("PartiallyFilled")) {
            // The filled part is derived as total minus remaining. For example, baseQty 10 with
            // leavesBaseQty 3.5 shows "6.5".
            String cumBaseStr = formatBaseQty(order.baseQty - order.leavesBaseQty, order.symbol);
            String cumQuoteStr = formatQuoteQty(order.quoteQty - order.leavesQuoteQty, order.symbol);
            return fillSpotTemplate(isByBase ? "SpotNotifyFilledByBase" : "SpotNotifyFilledByQuote",
                    order, isByBase ? cumBaseStr : cumQuoteStr, priceStr);
        } else if (order.ordStatus.equals("Filled")) {
            return fillSpotTemplate(isByBase ? "SpotNotifyFullyFilledByBase" : "SpotNotifyFullyFilledByQuote", order, qtyStr, priceStr);
        } else if (order.ordStatus.equals("Canceled")) {
            return fillSpotTemplate(isByBase ? "SpotNotifyCancelledByBase" : "SpotNotifyCancelledByQuote", order, qtyStr, priceStr);
        } else {
            // Any other status falls back to the submit template.
            return fillSpotTemplate(isByBase ? "SpotNotifySubmitByBase" : "SpotNotifySubmitByQuote", order, qtyStr, priceStr);
        }
    }

    /**
     * 构建现货条件单内容
     */
    public static String buildSpotConditionalContent(WSSpotOrderModel order) {
        boolean isByBase = order.qtyType.equals("ByBase");
        String priceStr;
        // Stop-market and market-if-touched orders show the localized market-price text instead of
        // a formatted order.price.
        if ("StopMarket".equals(order.ordType) || "MarketIfTouched".equals(order.ordType)) {
            priceStr = StringUtils.formatResource(ResourceIds2.market_price);
        } else {
            priceStr = formatPrice(order.price, order.symbol);
        }
        String qtyStr;
        if (isByBase) {
            qtyStr = formatBaseQty(order.baseQty, order.symbol);
        } else {
            qtyStr = formatQuoteQty(order.quoteQty, order.symbol);
        }
        // Keys follow the same Base/Quote split as buildSpotContent. Deactivated and Canceled
        // share the cancelled template.
        if (order.ordStatus.equals("Untriggered")) {
            return fillSpotTemplate(isByBase ? "SpotNotifySubmitConditionalByBase" : "SpotNotifySubmitConditionalByQuote", order, qtyStr, priceStr);
        } else if (order.ordStatus.equals("Deactivated")) {
            return fillSpotTemplate(isByBase ? "SpotNotifyCancelledByBase" : "SpotNotifyCancelledByQuote", order, qtyStr, priceStr);
        } else if (order.ordStatus.equals("New")) {
            return fillSpotTemplate(isByBase ? "SpotNotifyTriggerByBase" : "SpotNotifyTriggerByQuote", order, qtyStr, priceStr);
        } else if (order.ordStatus.equals("PartiallyFilled")) {
            // The conditional partial fill reads the cumulative fields directly, while
            // buildSpotContent subtracts the leaves quantities.
            String cumBaseStr = formatBaseQty(order.cumBaseQty, order.symbol);
            String cumQuoteStr = formatQuoteQty(order.cumQuoteQty, order.symbol);
            return fillSpotTemplate(isByBase ? "SpotNotifyFilledByBase" : "SpotNotifyFilledByQuote", order, isByBase ? cumBaseStr : cumQuoteStr, priceStr);
        } else if (order.ordStatus.equals("Filled")) {
            return fillSpotTemplate(isByBase ? "SpotNotifyFullyFilledByBase" : "SpotNotifyFullyFilledByQuote", order, qtyStr, priceStr);
        } else if (order.ordStatus.equals("Canceled")) {
            return fillSpotTemplate(isByBase ? "SpotNotifyCancelledByBase" : "SpotNotifyCancelledByQuote", order, qtyStr, priceStr);
        } else {
            // An unmatched status yields "" content, and handleSpotOrders still shows the notice
            // with that empty text.
            return "";
        }
    }

    /**
     * 填充现货模板
     */
    public static String fillSpotTemplate(String templateKey, WSSpotOrderModel order, String qtyStr, String priceStr) {
        // A template takes precedence over resource text. Empty text is returned unchanged, before
        // the product is looked up.
        WSMessageTemplate template = WSMessageTemplateManager.getInstance().getTemplate(templateKey);
        String content = "";
        if (template != null) {
            content = template.content;
        } else {
            content = getDefaultContent(templateKey);
        }
        if (TextUtils.isEmpty(content)) return content;

        // Currency names come from the cached spot product, so a symbol without one makes the
        // whole content "".
        BaseProduct product = MarketInfoCache.getInstance().getSpotPairProduct(order.symbol);
        if (product == null) {
            return "";
        }

        boolean isByBase = order.qtyType.equals("ByBase");

        // Any side other than "Buy" shows the localized sell label.
        String side = order.side.equals("Buy") ?
                StringUtils.formatResource(ResourceIds2.buy) : StringUtils.formatResource(ResourceIds2.sell);

        String baseCurrency = product.baseCurrency;
        String quoteCurrency = product.quoteCurrency;

        String triggerPriceStr = formatPrice(order.stopPrice, order.symbol);

        // 计算剩余数量
        String leavesBaseStr = formatBaseQty(order.leavesBaseQty, order.symbol);
        String leavesQuoteStr = formatQuoteQty(order.leavesQuoteQty, order.symbol);
        String leavesQtyStr = isByBase ? leavesBaseStr : leavesQuoteStr;

        content = content.replace("${side}", side);
        // ${baseQty} and ${quoteQty} both receive the same qtyStr, which is already in the unit
        // that matches qtyType. The two leaves placeholders likewise share one string, so a
        // template using the other unit's placeholder still shows the order's own unit.
        content = content.replace("${baseQty}", qtyStr);
        content = content.replace("${quoteQty}", qtyStr);
        content = content.replace("${quoteCurrency}", quoteCurrency);
        content = content.replace("${baseCurrency}", baseCurrency);
        content = content.replace("${price}", priceStr);
        content = content.replace("${triggerPrice}", triggerPriceStr);
        content = content.replace("${leavesBaseQty}", leavesQtyStr);
        content = content.replace("${leavesQuoteQty}", leavesQtyStr);

        return content;
    }

    /**
     * 获取现货订单的显示持续时间
     */
    public static long getSpotDisplayDuration(WSSpotOrderModel order) {
        // Uses the same status-to-key mapping as getSpotTitle and getSpotIconType. An unmatched
        // status gets 3500, the same default getDisplayDuration uses.
        boolean isByBase = order.qtyType.equals("ByBase");
        if (order.ordStatus.equals("Untriggered")) {
            String templateKey = isByBase ? "SpotNotifySubmitConditionalByBase" : "SpotNotifySubmitConditionalByQuote";
            return getDisplayDuration(templateKey);
        } else if (order.ordStatus.equals("Deactivated") || order.ordStatus.equals("Canceled")) {
            String templateKey = isByBase ? "SpotNotifyCancelledByBase" : "SpotNotifyCancelledByQuote";
            return getDisplayDuration(templateKey);
        } else if (order.ordStatus.equals("New")) {
            // In status "New", conditional orders map to the triggered keys and plain orders to
            // the submit keys.
            String templateKey = order.isConditionalOrder()
                    ? (isByBase ? "SpotNotifyTriggerByBase" : "SpotNotifyTriggerByQuote")
                    : (isByBase ? "SpotNotifySubmitByBase" : "SpotNotifySubmitByQuote");
            return getDisplayDuration(templateKey);
        } else if (order.ordStatus.equals("PartiallyFilled")) {
            String templateKey = isByBase ? "SpotNotifyFilledByBase" : "SpotNotifyFilledByQuote";
            return getDisplayDuration(templateKey);
        } else if (order.ordStatus.equals("Filled")) {
            String templateKey = isByBase ? "SpotNotifyFullyFilledByBase" : "SpotNotifyFullyFilledByQuote";
            return getDisplayDuration(templateKey);
        }
        return 3500;
    }

    /**
     * 获取现货订单的标题
     */
    public static String getSpotTitle(WSSpotOrderModel order) {
        boolean isByBase = order.qtyType.equals("ByBase");
        if (order.ordStatus.equals("Untriggered")) {
            String templateKey = isByBase ? "SpotNotifySubmitConditionalByBase" : "SpotNotifySubmitConditionalByQuote";
            return getTitle(templateKey);
        } else if (order.ordStatus.equals("Deactivated") || order.ordStatus.equals("Canceled")) {
            String templateKey = isByBase ? "SpotNotifyCancelledByBase" : "SpotNotifyCancelledByQuote";
            return getTitle(templateKey);
        } else if (order.ordStatus.equals("New")) {
            String templateKey = order.isConditionalOrder()
                    ? (isByBase ? "SpotNotifyTriggerByBase" : "SpotNotifyTriggerByQuote")
                    : (isByBase ? "SpotNotifySubmitByBase" : "SpotNotifySubmitByQuote");
            return getTitle(templateKey);
        } else if (order.ordStatus.equals("PartiallyFilled")) {
            String templateKey = isByBase ? "SpotNotifyFilledByBase" : "SpotNotifyFilledByQuote";
            return getTitle(templateKey);
        } else if (order.ordStatus.equals("Filled")) {
            String templateKey = isByBase ? "SpotNotifyFullyFilledByBase" : "SpotNotifyFullyFilledByQuote";
            return getTitle(templateKey);
        }
        // An unmatched status gives an empty title.
        return "";
    }

    /**
     * 获取现货订单的图标类型
     */
    public static String getSpotIconType(WSSpotOrderModel order) {
        boolean isByBase = order.qtyType.equals("ByBase");
        if (order.ordStatus.equals("Untriggered")) {
            String templateKey = isByBase ? "SpotNotifySubmitConditionalByBase" : "SpotNotifySubmitConditionalByQuote";
            return getIconType(templateKey);
        } else if (order.ordStatus.equals("Deactivated") || order.ordStatus.equals("Canceled")) {
            String templateKey = isByBase ? "SpotNotifyCancelledByBase" : "SpotNotifyCancelledByQuote";
            return getIconType(templateKey);
        } else if (order.ordStatus.equals("New")) {
            String templateKey = order.isConditionalOrder()
                    ? (isByBase ? "SpotNotifyTriggerByBase" : "SpotNotifyTriggerByQuote")
                    : (isByBase ? "SpotNotifySubmitByBase" : "SpotNotifySubmitByQuote");
            return getIconType(templateKey);
        } else if (order.ordStatus.equals("PartiallyFilled")) {
            String templateKey = isByBase ? "SpotNotifyFilledByBase" : "SpotNotifyFilledByQuote";
            return getIconType(templateKey);
        } else if (order.ordStatus.equals("Filled")) {
            String templateKey = isByBase ? "SpotNotifyFullyFilledByBase" : "SpotNotifyFullyFilledByQuote";
            return getIconType(templateKey);
        }
        // An unmatched status gives the same "success" default as getIconType.
        return "success";
    }

    /*============================================= 合约相关 ================================ */

    public static String buildSubmittingContent(String key, Map<String, Object> args) {
        // Only a template can supply this text. There is no resource fallback, so a missing
        // template returns "".
        WSMessageTemplate template = WSMessageTemplateManager.getInstance()
                .getTemplate(key);
        if (template == null) return "";
        String content = template.content;
        // Any side other than "Buy", including a missing one, shows "Short".
        String side = "Buy".equals(args.get("side")) ? "Long" : "Short";
        content = content.replace("${side}", side);
        // The cast requires String or null; a null quantity becomes "".
        String orderQty = (String) args.get("orderQty");
        content = content.replace("${orderQty}", orderQty == null ? "" : orderQty);
        String symbol = (String) args.get("symbol");
        content = content.replace("${symbol}", formatSymbol(symbol));
        // 特殊处理市价单
        String priceStr = (String) args.get("price");
        // ordType "Market" replaces any price argument with the literal "Market Price". Otherwise
        // a missing price becomes "".
        if (Objects.equals(args.get("ordType"), "Market")) {
            priceStr = "Market Price";
        } else {
            priceStr = priceStr == null ? "" : priceStr;
        }
        content = content.replace("${price}", priceStr);
        content = content.replace("${settleCurrency}", getSettleCurrency(symbol));
        return content;
    }

    /**
     * Maps template keys to string resource IDs for when the template manager has nothing. The map
     * is filled once in the static block below.
     */
    public static final HashMap<String, Integer> contentResIds = new HashMap<>();

    /**
     * This map covers only contract keys and lacks "marginAdded" and "marginRemoved", so those
     * keys fall back to their key text as the title.
     */
    public static final HashMap<String, Integer> titleResIds = new HashMap<>();

    static {
        // Contract content keys are added first, then contract titles, then spot content keys.
        // Spot keys get no title entries.
        contentResIds.put("OrderSubmitted", ResourceIds2.order_submitted_content);
        contentResIds.put("ConditionalOrderSubmitted", ResourceIds2.conditional_order_submitted_content);
        contentResIds.put("OrderFilled", ResourceIds2.order_filled_content);
        contentResIds.put("OrderFullyFilled", ResourceIds2.order_fully_filled_content);
        contentResIds.put("OrderTriggered", ResourceIds2.order_triggered_content);
        contentResIds.put("OrderCancelled", ResourceIds2.order_cancelled_content);
        contentResIds.put("OrderAmendedPrice", ResourceIds2.order_amended_price_content);
        contentResIds.put("OrderAmendedQty", ResourceIds2.order_amended_qty_content);
        contentResIds.put("OrderAmendedTP", ResourceIds2.order_amended_tp_content);
        contentResIds.put("OrderAmendedSL", ResourceIds2.order_amended_sl_content);
        contentResIds.put("TpAccepted", ResourceIds2.tp_accepted_content);
        contentResIds.put("SlAccepted", ResourceIds2.sl_accepted_content);
        contentResIds.put("TpTriggerModified", ResourceIds2.tp_trigger_modified_content);
        contentResIds.put("SlTriggerModified", ResourceIds2.sl_trigger_modified_content);
        contentResIds.put("TrailingStopPeg", ResourceIds2.trailing_stop_peg_content);
        contentResIds.put("TrailingTakeProfitPeg", ResourceIds2.trailing_take_profit_peg_content);
        contentResIds.put("LeverageModified", ResourceIds2.leverage_modified_content);
        contentResIds.put("marginAdded", ResourceIds2.margin_added_content);
        contentResIds.put("marginRemoved", ResourceIds2.margin_removed_content);
        contentResIds.put("RiskLimitModified", ResourceIds2.risk_limit_modified_content);
        contentResIds.put("PositionLiquidated", ResourceIds2.position_liquidated_content);
        contentResIds.put("AutoDeleveraged", ResourceIds2.auto_deleveraged_content);
        contentResIds.put("SwitchPosMode", ResourceIds2.switch_pos_mode_content);

        titleResIds.put("OrderSubmitted", ResourceIds2.order_submitted_title);
        titleResIds.put("ConditionalOrderSubmitted", ResourceIds2.conditional_order_submitted_title);
        titleResIds.put("OrderFilled", ResourceIds2.order_filled_title);
        titleResIds.put("OrderFullyFilled", ResourceIds2.order_fully_filled_title);
        titleResIds.put("OrderTriggered", ResourceIds2.order_triggered_title);
        titleResIds.put("OrderCancelled", ResourceIds2.order_cancelled_title);
        titleResIds.put("OrderAmendedPrice", ResourceIds2.order_amended_price_title);
        titleResIds.put("OrderAmendedQty", ResourceIds2.order_amended_qty_title);
        titleResIds.put("OrderAmendedTP", ResourceIds2.order_amended_tp_title);
        titleResIds.put("OrderAmendedSL", ResourceIds2.order_amended_sl_title);
        titleResIds.put("TpAccepted", ResourceIds2.tp_accepted_title);
        titleResIds.put("SlAccepted", ResourceIds2.sl_accepted_title);
        titleResIds.put("TpTriggerModified", ResourceIds2.tp_trigger_modified_title);
        titleResIds.put("SlTriggerModified", ResourceIds2.sl_trigger_modified_title);
        titleResIds.put("TrailingStopPeg", ResourceIds2.trailing_stop_peg_title);
        titleResIds.put("TrailingTakeProfitPeg", ResourceIds2.trailing_take_profit_peg_title);
        titleResIds.put("LeverageModified", ResourceIds2.leverage_modified_title);
        titleResIds.put("RiskLimitModified", ResourceIds2.risk_limit_modified_title);
        titleResIds.put("PositionLiquidated", ResourceIds2.position_liquidated_title);
        titleResIds.put("AutoDeleveraged", ResourceIds2.auto_deleveraged_title);
        titleResIds.put("SwitchPosMode", ResourceIds2.switch_pos_mode_title);

        contentResIds.put("SpotNotifyTriggerByBase", ResourceIds2.spot_notify_trigger_by_base_content);
        contentResIds.put("SpotNotifyTriggerByQuote", ResourceIds2.spot_notify_trigger_by_quote_content);
        contentResIds.put("SpotNotifySubmitByQuote", ResourceIds2.spot_notify_submit_by_quote_content);
        contentResIds.put("SpotNotifySubmitByBase", ResourceIds2.spot_notify_submit_by_base_content);
        contentResIds.put("SpotNotifyFilledByBase", ResourceIds2.spot_notify_filled_by_base_content);
        contentResIds.put("SpotNotifyFilledByQuote", ResourceIds2.spot_notify_filled_by_quote_content);
        contentResIds.put("SpotNotifyFullyFilledByBase", ResourceIds2.spot_notify_fully_filled_by_base_content);
        contentResIds.put("SpotNotifyFullyFilledByQuote", ResourceIds2.spot_notify_fully_filled_by_quote_content);
        contentResIds.put("SpotNotifyCancelledByBase", ResourceIds2.spot_notify_cancelled_by_base_content);
        contentResIds.put("SpotNotifyCancelledByQuote", ResourceIds2.spot_notify_cancelled_by_quote_content);
        contentResIds.put("SpotNotifySubmitConditionalByBase", ResourceIds2.spot_notify_submit_conditional_by_base_content);
        contentResIds.put("SpotNotifySubmitConditionalByQuote", ResourceIds2.spot_notify_submit_conditional_by_quote_content);
    }

    /**
     * Template text is used when available, otherwise resource text. Both go through the same
     * placeholder replacement below.
     */
    public static String buildContractContent(String key, TContractOrderModel order) {
        WSMessageTemplate template = WSMessageTemplateManager.getInstance().getTemplate(key);
        String content = "";
        if(template != null){
            content = template.content;
            // Keys are compared ignoring case.
            if (key.equalsIgnoreCase("TpAccepted")
                    || key.equalsIgnoreCase("SlAccepted")
                    || key.equalsIgnoreCase("TrailingTakeProfitPeg")
                    || key.equalsIgnoreCase("TrailingStopPeg")) {
                // This rewrites the "{price}" inside "${price}" to "${triggerPrice}". A template
                // "TP at ${price}" therefore becomes "TP at ${triggerPrice}" and receives
                // stopPrice below. It applies to template text only, not resource text.
                content = content.replace("{price}", "{triggerPrice}");
            }
        } else {
            content = getDefaultContent(key);
        }
        if (TextUtils.isEmpty(content)) return content;

        // 填充变量
        content = content.replace("${side}", getSideText(order));
        content = content.replace("${orderQty}", order.getQtyStr());
        content = content.replace("${symbol}", formatSymbol(order.symbol));
        content = content.replace("${price}", order.getPriceStr());
        content = content.replace("${settleCurrency}", getSettleCurrency(order.symbol));
        content = content.replace("${triggerPrice}", formatPrice(order.stopPrice, order.symbol));
        content = content.replace("${trailValue}", order.getRetraceStr());
        content = content.replace("${execQty}", order.getQtyStr());
        // cumQty is written in plain form with trailing zeros trimmed and thousands separators
        // added, not rounded to the symbol's precision.
        content = content.replace("${cumQty}", StringUtils.addThousandsSeparators(NumberFormatUtils.formatPlainTrimmed(order.cumQty)));
        content = content.replace("${leavesQty}", order.remainingStr);
        content = content.replace("${size}", order.getQtyStr());
        content = content.replace("${posSide}", order.posSide);
        content = content.replace("${posMode}", order.ordType);

        return content;
    }

    /**
     * The new order's values are filled first, then the old price, quantity and trigger price. The
     * old trigger price uses the new order's symbol precision.
     */
    public static String buildAmendedContent(String key, TContractOrderModel newOrder, TContractOrderModel oldOrder) {
        String content = buildContractContent(key, newOrder);
        content = content.replace("${oldPrice}", oldOrder.getPriceStr());
        content = content.replace("${oldOrderQty}", oldOrder.getQtyStr());
        content = content.replace("${oldTriggerPrice}", formatPrice(oldOrder.stopPrice, newOrder.symbol));
        return content;
    }

    // ================================= 合约+现货共用 =================================

    // ---------- 工具方法 ----------
    public static String getDefaultContent(String key) {
        // A key with no resource entry yields "".
        Integer resId = contentResIds.get(key);
        if (resId != null) {
            Context context = AppContextHolder.getContext();
            return context.getResources().getString(resId);
        }
        return "";
    }

    public static String formatSymbol(String symbol) {
        return MarketInfoCache.getInstance().getSymbolDisplayName(symbol);
    }

    /**
     * Rounds to the symbol's base precision with separators, then drops trailing zeros. The price
     * and quote formatters below differ only in which precision they read.
     */
    public static String formatBaseQty(double qty, String symbol) {
        String qtyStr = StringUtils.formatRoundedWithSeparators(qty, MarketInfoCache.getInstance().getBasePrecision(symbol));
        qtyStr = NumberFormatUtils.trimTrailingZeros(qtyStr);
        return qtyStr;
    }

    public static String formatPrice(double price, String symbol) {
        String priceStr = StringUtils.formatRoundedWithSeparators(price, MarketInfoCache.getInstance().getPricePrecision(symbol));
        priceStr = NumberFormatUtils.trimTrailingZeros(priceStr);
        return priceStr;
    }

    public static String formatQuoteQty(double qty, String symbol) {
        String qtyStr = StringUtils.formatRoundedWithSeparators(qty, MarketInfoCache.getInstance().getQuotePrecision(symbol));
        qtyStr = NumberFormatUtils.trimTrailingZeros(qtyStr);
        return qtyStr;
    }

    /**
     * Returns 3500 for any key without a template.
     */
    public static long getDisplayDuration(String key) {
        WSMessageTemplate template = WSMessageTemplateManager.getInstance().getTemplate(key);
        if (template != null) {
            return template.displayDuration;
        }
        return 3500;
    }

    public static String getSettleCurrency(String symbol) {
        return MarketInfoCache.getInstance().getSettleCoin(symbol);
    }

    /**
     * A null or non-"Buy" side shows "Short", because the constant is on the left of equals.
     */
    public static String getSideText(TContractOrderModel order) {
        return "Buy".equals(order.side) ? "Long" : "Short";
    }

    /**
     * Matches by substring in the order Last, then Mark, then Index. For example, "MarkPrice"
     * gives "Mark", and a string containing neither word, even "", gives "Index". A null trigger
     * throws.
     */
    public static String getTriggerTypeName(String trigger) {
        if (trigger.contains("Last"))
            return "Last";
        if (trigger.contains("Mark"))
            return "Mark";
        return "Index";
    }

    /**
     * Uses the same matching order as getTriggerTypeName but returns the codes LP, MP or IP.
     */
    public static String getTriggerShortName(String trigger) {
        if (trigger.contains("Last"))
            return "LP";
        if (trigger.contains("Mark"))
            return "MP";
        return "IP";
    }
}
