/*
 * Shows a creator's open perpetual positions in a social section: a picker to choose one, a detail
 * panel with prices, margin and PnL, a live toggle and a trade or move-to-top button. Data comes
 * from two lists. Local positions come from FundService through positionLoader, which runs when
 * EventBus UI events arrive. The creator's live positions come from SocialManager, fetched once in
 * read-only mode and every 10 seconds otherwise. updateDetails draws from the local list in
 * read-only mode, with live positions sorted first, and from the server list otherwise.
 */
package com.dravadex.pro.ui.main.social.user;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.cache.MarketInfoCache;
import app.config.cache.ProductConfigManager;
import event.UiEvent;
import app.futures.RiskMath;
import app.market.MarketListManager;
import app.navigation.UrlRouter;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.ResourceIds;
import app.resources.StringRes;
import app.social.SectionBase;
import app.util.CollectionUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;
import com.dravadex.pro.bean.social.PositionData;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.manager.ws.funds.ExchangeService;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModelWrapper;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.view.base.ItemPickerSheet;
import ui2.DravadexSnackbar;
import ui2.ToastHelper;
import workthread.ThrottledTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on bindViews having run before any refresh callback touches the views, and on dispose to
 * unregister from EventBus and stop the timer.
 */
public class OpenPositionPage extends SectionBase {
    private LinearLayout contentLayout;
    private LinearLayout bottomLayout;
    private LinearLayout detailLayout;
    private View divider;
    private View separator;
    private TextView tradeText;

    private TextView symbolText;
    private ImageView toggleButton;
    private TextView sideLeverageText;
    private TextView sizeText;
    private TextView entryPriceText;

    private TextView markPriceText;
    private TextView liquidationText;

    private TextView marginText;
    private TextView unrealisedPnlText;

    private TextView unrealisedRoeText;
    private TextView realisedPnlText;

    private TextView realisedRoeText;
    private TextView takeProfitText;

    private TextView stopLossText;
    private TextView emptyText;

    private LinearLayout positionListLayout;



    /**
     * Local positions, replaced as a whole by each positionLoader result; in read-only mode
     * updateDetails reorders them in place so that live positions come first.
     */
    private List<TPositionModelWrapper> positions = new ArrayList<>();

    /**
     * Indexes positions in read-only mode and serverPositions otherwise; updateDetails resets it
     * to 0 whenever it is past the end of the list being shown.
     */
    private int selectedIndex = 0;
    private boolean isEditable = false;
    /**
     * The creator's live positions as returned by loadLivePositions; its order sets the order of
     * the local list in read-only mode, and its size is checked against maxLivePositions.
     */
    private List<PositionData> serverPositions = new ArrayList<>();
    /**
     * Picker labels, cleared and rebuilt on every updateDetails in the same order as the list
     * being shown, so a picked index maps straight onto that list.
     */
    private final List<ItemPickerSheet.Item> listItems = new ArrayList<>();

    /**
     * Whether the selected local position is among the live ones; it decides if the toggle removes
     * or adds, and if the editable trade button offers move-to-top.
     */
    private boolean isPositionOpen = false;
    /**
     * One-shot flag: positionLoader syncs the toggle only on the first result where both lists are
     * non-empty; bindViews sets it again.
     */
    private boolean needsRefresh = true;

    private String selectedSymbol = "";

    private LinearLayout selectorLayout;
    private ItemPickerSheet selectorDialog;

    /**
     * Default limit, replaced by the remote config value; if the key is absent, optInt gives 0.
     */
    public int maxLivePositions = 5;

    public ToggleListener callback;


    /**
     * Enables the toggle and shows it when editable, but never hides it here; updateViewState may
     * hide it afterwards.
     */
    public void setEditMode(boolean isEditable){
        this.isEditable  = isEditable;
        toggleButton.setEnabled(isEditable);
        if(this.isEditable) {
            toggleButton.setVisibility(View.VISIBLE);
        }

        updateTradeButton();

        updateViewState();
    }


    /**
     * True makes the trade button open the symbol's trading tab; false makes it call
     * closePosition. Only updateTradeButton changes it.
     */
    public boolean isTradeAvailable =true;

    /**
     * Created only when not read-only, which is why dispose checks it for null.
     */
    private Timer refreshTimer;

    /**
     * @param callback 切换 live position 时的回调。
     */
    public OpenPositionPage(Activity activity, boolean readOnly, String creatorId, ToggleListener callback) {
        // The read-only flag chooses between a 10-second refresh loop and a single fetch with no
        // position to reselect; the live-position limit is loaded from remote config in both
        // cases.
        super(activity, readOnly, creatorId);
        this.callback = callback;



        if(!readOnly) {
            refreshTimer = new Timer();
            startTimer();
        }else{
            fetchServerPositions(false, "");
        }

        ProductConfigManager.getInstance().fetchContentByKeys("SOCIAL_CREATOR_PROFILE",new JsonResponseCallback<String>(){

            @Override
            public String parseData(String response) {
                return response;
            }

            @Override
            public void onSuccess(String response, int code) {
                try {
                    // The limit sits in the first object of the array stored under the same key as
                    // the one requested.
                    JSONObject jb= new JSONObject(response).optJSONArray("SOCIAL_CREATOR_PROFILE").optJSONObject(0);
                      maxLivePositions = jb.optInt("maxLivePositionSize");
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError(DravadexException exception) {}
        });
    }

    /**
     * Registering here is what lets onUIEvent receive events, so dispose must be called to undo
     * it. The toggle stays disabled until setEditMode enables it.
     */
    public void bindViews(View view) {
        EventBus.getDefault().register(this);

        sizeText = view.findViewById(app.resources.ResourceIds.tv_size);
        entryPriceText = view.findViewById(ResourceIds.tv_entry_price);
        markPriceText = view.findViewById(ResourceIds.tv_mark_price);
        liquidationText = view.findViewById(ResourceIds.tv_liquidation_price);
        marginText = view.findViewById(ResourceIds.tv_margin);
        unrealisedPnlText = view.findViewById(app.resources.ResourceIds.tv_unrealised_pnl);
        unrealisedRoeText = view.findViewById(ResourceIds.tv_unrealised_roe);
        realisedPnlText = view.findViewById(ResourceIds.tv_realised_pnl);
        realisedRoeText = view.findViewById(ResourceIds.tv_realised_roe);
        takeProfitText = view.findViewById(app.resources.ResourceIds.tv_take_profit);
        stopLossText = view.findViewById(app.resources.ResourceIds.tv_stop_loss);
        positionListLayout = view.findViewById(app.resources.ResourceIds.layout_position_list);
        selectorLayout = view.findViewById(app.resources.ResourceIds.layout_selector);

        divider = view.findViewById(app.resources.ResourceIds.divider);
        bottomLayout = view.findViewById(ResourceIds.layout_bottom);
        tradeText = view.findViewById(app.resources.ResourceIds.tv_trade);
        separator = view.findViewById(ResourceIds.separator);
        symbolText = view.findViewById(app.resources.ResourceIds.tv_symbol);
        sideLeverageText = view.findViewById(app.resources.ResourceIds.tv_side_leverage);
        toggleButton = view.findViewById(app.resources.ResourceIds.iv_toggle);
        toggleButton.setEnabled(false);
        contentLayout = view.findViewById(ResourceIds.layout_content);
        detailLayout = view.findViewById(ResourceIds.layout_detail);
        emptyText = view.findViewById(ResourceIds.tv_empty);
        // Makes the next positionLoader result sync the toggle again for the newly bound views.
        needsRefresh = true;
        positionListLayout.setOnClickListener(new View.OnClickListener() {

            // Picking a row stores its index, then syncs the live state, redraws the details
            // without an id lookup and refreshes the trade button, in that order, because the
            // button depends on isPositionOpen and selectedSymbol.
            private void onItemSelected(int index, ItemPickerSheet.Item item) {
                selectedIndex = index;
                updateToggleButton();
                updateDetails(false,"");
                updateTradeButton();
            }
            @Override
            public void onClick(View v) {
                // With no labels there is nothing to choose, so no sheet opens.
                if(listItems.isEmpty()){
                    return;
                }
                // The sheet is built and given its pick handler on the first click only; later
                // clicks reuse it and just pass the current selection and labels.
                if (selectorDialog == null) {
                    selectorDialog = new ItemPickerSheet(activity, Gravity.CENTER);
                    selectorDialog.setTitleText(app.resources.StringRes.select_position);

                    selectorDialog.show(listItems, (index, item) ->{
                        onItemSelected(index,item);
                    });
                }

                selectorDialog.setSelection(selectedIndex);
                selectorDialog.setItems(listItems);
                selectorDialog.show();
            }
        });

        toggleButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The toggle acts on the local position at selectedIndex; onBeforeToggle fires
                // before the request and cancel fires on failure or after the next successful
                // live-list load.
                TPositionModelWrapper posModel = positions.get(selectedIndex);
                if(callback != null){
                    callback.onBeforeToggle();
                }
                // A live position is removed from the live list; any other one is added, subject
                // to the limit.
                if(isPositionOpen ){
                    SocialManager.getInstance().deletePositions(posModel.positionID, posModel.symbol,new RequestCallback<Boolean>(){
                        @Override
                        public void onSuccess(Boolean data) {
                            DravadexSnackbar.showInfoResId(StringRes.operation_success);
                            toggleButton.setImageResource(DrawableRes.ic_live_off);
                            isPositionOpen = false;
                            // Refetching with the position id lets updateDetails reselect the same
                            // position after it re-sorts the list with live ones first.
                            fetchServerPositions(true, posModel.positionID);
                        }

                        @Override
                        public void onError(DravadexException exception) {
                            // On failure the icon goes back to the state it had before the tap.
                            toggleButton.setImageResource(DrawableRes.ic_live_on);
                            DravadexSnackbar.showError(exception.errorMsg);
                            if(callback != null){
                                callback.cancel();
                            }
                        }
                    });
                }else{
                    // The limit is checked against the number of live positions already on the
                    // server; at the limit the request is never sent.
                    if(serverPositions.size() >= maxLivePositions){
                        ToastHelper.showError(String.format(StringUtils.formatResource(StringRes.max_live_positions_format), maxLivePositions));
                        return;
                    }
                    SocialManager.getInstance().updateLivePositions(posModel.positionID, posModel.symbol,new RequestCallback<Boolean>(){
                        @Override
                        public void onSuccess(Boolean data) {
                            toggleButton.setImageResource(DrawableRes.ic_live_on);
                            isPositionOpen = true;
                            fetchServerPositions(true, posModel.positionID);
                            DravadexSnackbar.showInfoResId(StringRes.operation_success);
                        }

                        @Override
                        public void onError(DravadexException exception) {
                            toggleButton.setImageResource(DrawableRes.ic_live_off);
                            DravadexSnackbar.showError(exception.errorMsg);
                            if(callback != null){
                                callback.cancel();
                            }
                        }
                    });
                }
            }
        });

        this.tradeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isTradeAvailable picks the action: open the selected symbol's trading tab, or
                // move the selected position to the top.
                if(isTradeAvailable){
                    UrlRouter.openMainTabSymbol(activity, selectedSymbol, false);
                }else{
                    closePosition();
                }
            }
        });
    }

    public void onVisible() {
    }

    /**
     * Position and 24h events both only schedule positionLoader; names are compared ignoring case,
     * and other events do nothing.
     */
    public void handleEvent(UiEvent event) {
        if(event.name.equalsIgnoreCase("_ui_event_perp_position_")){
            positionLoader.scheduleMessage(true);
        }else if(event.name.equalsIgnoreCase("_ui_event_perp_24h_")) {
            positionLoader.scheduleMessage(true);
        }
    }

    public void dispose() {
        EventBus.getDefault().unregister(this);
        if(this.refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    /**
     * Editable: a live selection shows move-to-top and sets isTradeAvailable to false; otherwise
     * the button is hidden. Not editable: a non-blank symbol shows "Trade" plus its alias; with a
     * blank symbol the button is left as it was.
     */
    private void updateTradeButton(){
        if(isEditable) {
            if (this.isPositionOpen) {
                tradeText.setText(app.resources.StringRes.move_to_top);
                isTradeAvailable = false;
                tradeText.setVisibility(View.VISIBLE);
            }else{
                tradeText.setVisibility(View.GONE);
            }
        }else{
            if(!StringUtils.isBlank(selectedSymbol )) {
                tradeText.setVisibility(View.VISIBLE);
                tradeText.setText(String.format("Trade %s", MarketInfoCache.getInstance().getCoinAlias(selectedSymbol)));
                isTradeAvailable = true;
            }
         }
     }

    /**
     * With no local positions, editable mode keeps the section and shows the empty text, while
     * view mode hides the whole section.
     */
    private void updateDetailVisibility() {
        if(positions.isEmpty()) {
            if(this.isEditable) {
                contentLayout.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                positionListLayout.setVisibility(View.GONE);
            }else{
                contentLayout.setVisibility(View.GONE);
            }
            return;
        }
        contentLayout.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        positionListLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The picker row shows only in read-only mode. Editable mode shows the on/off icon; view mode
     * shows a badge for a live position and hides the button otherwise.
     */
    private void updateViewState() {
        updateDetailVisibility();
        selectorLayout.setVisibility(this.readOnly ? View.VISIBLE : View.GONE);
        if (!this.readOnly || positions.isEmpty() || selectedIndex >= positions.size()) {
            return;
        }
        if(isEditable) {
            toggleButton.setVisibility(View.VISIBLE);
            if (isPositionOpen) {
                toggleButton.setImageResource(DrawableRes.ic_live_on);
            } else {
                toggleButton.setImageResource(DrawableRes.ic_live_off);
            }
        }else if (isPositionOpen) {
            toggleButton.setVisibility(View.VISIBLE);
            toggleButton.setImageResource(DrawableRes.ic_live_badge);
        } else {
            toggleButton.setVisibility(View.GONE);
        }
    }

    /**
     * Read-only mode draws the local list and non-read-only mode draws the server list; both end
     * by refreshing the trade button, because selectedSymbol may have changed. updateById and
     * positionId reselect a given position after reordering.
     */
    private void updateDetails(boolean updateById, String positionId) {
        if (readOnly) {//readonly
            updateDetailVisibility();
            listItems.clear();
            if (!listItems.isEmpty() || positions.isEmpty() ){//当前持仓为空或者没有live position。
                return;
            }
            if (null != serverPositions || !serverPositions.isEmpty()) {
                //position ID拿列表里面排序
                List<TPositionModelWrapper> sortedPositions = new ArrayList<>();
                // Each server position, in server order, pulls its matching local positions into
                // sortedPositions; unmatched ones keep their order after them. Example: local
                // [A,B,C] and server [C,A] give [C,A,B].
                List<TPositionModelWrapper> unsortedPositions = new ArrayList<>(positions);
                for (int i = 0; i < serverPositions.size(); i++) {
                    // Scanning backward means remove(j) shifts only indexes already visited.
                    for (int j = unsortedPositions.size() -1;j >= 0 ; j--) {//反向循环少1
                        if(serverPositions.get(i).getPositionID().equals(unsortedPositions.get(j).positionID)){
                            sortedPositions.add(unsortedPositions.get(j));
                            unsortedPositions.remove(j);
                        }
                    }
                }

                positions.clear();
                positions.addAll(0,sortedPositions);
                positions.addAll(unsortedPositions);
            }

            for (int i = 0; i < positions.size(); i++) {
                TPositionModelWrapper position = positions.get(i);
                // Only "Buy" maps to Long; any other side is labelled Short. A label reads like
                // "BTC Long 10x".
                String side = position.side.equalsIgnoreCase("Buy") ? "Long" : "Short";
                String leverageStr = position.positionModel.leverageStr;
                String fullName = MarketInfoCache.getInstance().getSymbolDisplayName(position.symbol);
                listItems.add(new ItemPickerSheet.Item(0, fullName + " " + side + " " + leverageStr + "x"));

                // The first position whose id matches becomes the selection, and the flag is
                // cleared so no later row overrides it.
                if(updateById && position.positionID.equals(positionId)){
                    selectedIndex = i;
                    updateById = false;
                }
            }
            if (selectedIndex >= positions.size()) {
                selectedIndex = 0;
            }
            TPositionModelWrapper selectedItem = positions.get(selectedIndex);

            Resources res = activity.getResources();

            selectedSymbol = selectedItem.symbol;
            symbolText.setText(MarketInfoCache.getInstance().getSymbolDisplayName(selectedSymbol));

            String side = selectedItem.side.equalsIgnoreCase("Buy") ? "Long" : "Short";
            String leverageStr = selectedItem.positionModel.leverageStr;
            sideLeverageText.setText(String.format("%s %sx", side, leverageStr));
            sizeText.setText(selectedItem.sizeStr);
            entryPriceText.setText(selectedItem.entryPriceStr);
            markPriceText.setText(selectedItem.markPriceStr);
            liquidationText.setText(selectedItem.liquidationStr);
            marginText.setText(String.format("%s %s", selectedItem.marginStr, selectedItem.currency));


            // The wrapper's PnL is worked out from the current mark price before its PnL fields
            // are read below.
            double lastPrice = MarketListManager.getInstance().getContractMarkPrice(selectedSymbol);
            selectedItem.getUPNLByPrice(lastPrice);
            double realisedPnl = selectedItem.realisedPnl;

            // The plus sign is added only for strictly positive values, but zero is still coloured
            // as positive because the colour test uses >= 0.
            if(selectedItem.unrealisedPnl > 0){
                unrealisedRoeText.setText(String.format("+%s %s (%s)"
                        , selectedItem.unrealisedPnlStr, selectedItem.currency,  selectedItem.uoeStr));
            }else {
                unrealisedRoeText.setText(String.format("%s %s (%s)", selectedItem.unrealisedPnlStr, selectedItem.currency, selectedItem.uoeStr));
            }

            if(realisedPnl > 0){
                realisedRoeText.setText(String.format("+%s %s", selectedItem.realisedPnlStr, selectedItem.currency));
            }else {
                realisedRoeText.setText(String.format("%s %s", selectedItem.realisedPnlStr, selectedItem.currency));
            }
            String unrealisedValue = selectedItem.unrealisedValueStr;
            String reisedValue = selectedItem.realisedValueStr;

            if(selectedItem.unrealisedPnl > 0){
                unrealisedValue = "+" + unrealisedValue ;
            }

            if(selectedItem.realisedPnl > 0){
                reisedValue = "+" + reisedValue ;
            }

            unrealisedPnlText.setText(unrealisedValue);
            realisedPnlText.setText(reisedValue);

            takeProfitText.setText(selectedItem.positionModel.takeProfitStr);
            stopLossText.setText(selectedItem.positionModel.stopLossStr);

            unrealisedPnlText.setTextColor(res.getColor(selectedItem.unrealisedPnl >= 0 ? ColorRes.color_positive : ColorRes.color_negative));
            unrealisedRoeText.setTextColor(res.getColor(selectedItem.unrealisedPnl >= 0 ? ColorRes.color_positive : ColorRes.color_negative));
            realisedPnlText.setTextColor(res.getColor(selectedItem.realisedPnl >= 0 ? ColorRes.color_positive : ColorRes.color_negative));
            realisedRoeText.setTextColor(res.getColor(selectedItem.realisedPnl >= 0 ? ColorRes.color_positive : ColorRes.color_negative));
        } else {//server position


            // With no live positions the whole section is hidden.
            if(this.serverPositions.isEmpty()){
                contentLayout.setVisibility(View.GONE);
                return;
            }

                contentLayout.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                positionListLayout.setVisibility(View.VISIBLE);

            listItems.clear();
            if(!this.serverPositions.isEmpty()){
                for (int i = 0; i < serverPositions.size(); i++) {
                    PositionData position = serverPositions.get(i);
                    String fullName = MarketInfoCache.getInstance().getSymbolDisplayName(position.getSymbol());
                    listItems.add(new ItemPickerSheet.Item(0,  fullName+" " + position.getPosSide() + " " + position.getLeverage() + "x"));
                }
            }

            if (selectedIndex >= this.serverPositions.size()) {
                selectedIndex = 0;
            }
            PositionData position = this.serverPositions.get(selectedIndex);
            Resources res = activity.getResources();
            String symbol = position.getSymbol();
            selectedSymbol = position.getSymbol();
            // Inverse contracts show size with 0 decimals and margin in base precision, and their
            // PnL is multiplied by the mark price; other contracts use base precision for size and
            // quote precision for margin.
            boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(symbol);
            symbolText.setText(MarketInfoCache.getInstance().getSymbolDisplayName(symbol));
            sideLeverageText.setText(String.format("%s %sx", position.getPosSide(), position.getLeverage()));
            int basePrecision = MarketInfoCache.getInstance().getBasePrecision(symbol);
            int pricePrecision = MarketInfoCache.getInstance().getPricePrecision(symbol);
            int spotAmountPrecision = MarketInfoCache.getInstance().getPerpetualAmountPrecision(symbol);
            int quotePrecision = MarketInfoCache.getInstance().getQuotePrecision(symbol);
            entryPriceText.setText(StringUtils.formatRoundedWithSeparators(position.getAvgEntryPrice(), pricePrecision));
            liquidationText.setText(StringUtils.formatRoundedWithSeparators(position.getLiquidationPrice(), pricePrecision));
            marginText.setText(String.format("%s %s", StringUtils.formatRoundedWithSeparators(position.getPosBalance(), isInverse?basePrecision:quotePrecision), position.getCurrency()));

            double positionSize = position.getSize();
            sizeText.setText(StringUtils.formatRoundedWithSeparators(positionSize, isInverse ? 0 : basePrecision));

            String currency = MarketInfoCache.getInstance().getCoinDisplayName(symbol);
            double lastPrice = MarketListManager.getInstance().getContractMarkPrice(symbol);
            markPriceText.setText(StringUtils.formatRoundedWithSeparators(lastPrice, pricePrecision));


            // The second argument is -1 for inverse contracts and 1 for the rest.
            double upnl = RiskMath.calcUnrealizedPnl(position.getSide(),isInverse? -1:  1,positionSize, lastPrice,position.getAvgEntryPrice());
            double rpnl = position.getRealizedPnL();

            // 现货按标记价格折算显示金额
            double upnlValue;
            double rpnlValue;
            if(isInverse){
                // Example: an inverse upnl of 0.01 at a mark price of 30000 gives an amount of
                // 300.
                upnlValue = upnl * lastPrice;
                rpnlValue = rpnl * lastPrice;
            }else {
                upnlValue = upnl;
                rpnlValue = rpnl;
            }

            String unrealisedPnlStr;
            String realisedPnlStr;
            // When the coin's display name equals the exchange currency code, the amount is fixed
            // to 2 decimals with separators and that code is added, e.g. 1234.5 becomes "1,234.50"
            // plus the code; otherwise ExchangeService formats it.
            if(currency.equals(ExchangeService.getInstance().getCurrencyCode())){
                unrealisedPnlStr = String.format("%s %s", StringUtils.addThousandsSeparators(NumberFormatUtils.formatFixed(upnlValue, 2)) , currency);
                realisedPnlStr = String.format("%s %s", StringUtils.addThousandsSeparators(NumberFormatUtils.formatFixed(rpnlValue, 2)), currency);
            }else {
                unrealisedPnlStr = ExchangeService.getInstance().formatPlain(upnlValue);
                realisedPnlStr = ExchangeService.getInstance().formatPlain(rpnlValue);
            }

            // The raw upnl goes in amount precision with the position currency, and the percentage
            // comes from the margin.
            String uoeStr = StringUtils.formatRoundedWithSeparators(upnl, spotAmountPrecision);

            // sign is 1, 0 or -1 and drives both the plus prefix and the colour.
            int sign = upnl > 0 ? 1 : upnl == 0 ? 0 : -1;
            if(sign != 0 && position.getPosMargin()!= 0) {
                // Example: upnl 5 on a margin of 50 gives 10, shown as "+5 <currency> (+10.00%)".
                double uoe = upnl / position.getPosMargin() * 100;
                unrealisedRoeText.setText(String.format("%s %s (%s%%)", sign > 0 ? ("+" + uoeStr): uoeStr, position.getCurrency(), sign > 0 ? ( "+" + NumberFormatUtils.formatFixed(uoe, 2) ) : NumberFormatUtils.formatFixed(uoe, 2)));
                unrealisedPnlText.setText(sign > 0 ? ("+" + unrealisedPnlStr) : unrealisedPnlStr);
            }else{
                unrealisedPnlText.setText("0.00%");
                unrealisedRoeText.setText("0.00");
            }

            String roeStr = StringUtils.formatRoundedWithSeparators(rpnl, spotAmountPrecision);
            if(rpnl > 0){
                roeStr = "+" + roeStr;
            }
            // Realised PnL uses the same gate, zero PnL or zero margin, as the unrealised figures
            // above.
            if(rpnl != 0 && position.getPosMargin() != 0) {
                realisedRoeText.setText(String.format("%s %s", roeStr, position.getCurrency()));
                realisedPnlText.setText(rpnl > 0 ? ("+" + realisedPnlStr) : realisedPnlStr);
            }else{
                realisedPnlText.setText("0.00%");
                realisedRoeText.setText("0.00");
            }

            // A take-profit or stop-loss price of zero or below is shown as "--".
            takeProfitText.setText(position.takeProfitPrice <= 0 ? "--": StringUtils.formatRoundedWithSeparators(position.takeProfitPrice, pricePrecision));
            stopLossText.setText(position.stopLossPrice <= 0 ? "--" : StringUtils.formatRoundedWithSeparators(position.stopLossPrice, pricePrecision));

            unrealisedPnlText.setTextColor(res.getColor(sign >= 0 ? ColorRes.color_positive : ColorRes.color_negative));
            unrealisedRoeText.setTextColor(res.getColor(sign >= 0 ? ColorRes.color_positive :  ColorRes.color_negative));
            realisedPnlText.setTextColor(res.getColor(rpnl >= 0 ? ColorRes.color_positive :  ColorRes.color_negative));
            realisedRoeText.setTextColor(res.getColor(rpnl >= 0 ? ColorRes.color_positive : ColorRes.color_negative));
        }
        updateTradeButton();
    }



/**
 * First run starts at once (delay 0), then repeats every 10000 ms on the Timer's own thread until
 * dispose cancels it.
 */
private void startTimer() {
        // Refreshes the live positions every 10 seconds
        TimerTask refreshTask = new TimerTask() {
            @Override
            public void run() {
                fetchServerPositions(false, "");
            }
        };
        refreshTimer.schedule(refreshTask, 0, 10 * 1000);
    }

    /**
     * Asks the server to move the selected position to the top, only when selectedIndex is inside
     * the local list. On success the matching serverPositions entry is moved to the front locally
     * and the selection goes to 0, with no refetch.
     */
    private void closePosition() {
        if(this.positions != null && positions.size()> selectedIndex && positions.get(selectedIndex) != null) {
            TPositionModelWrapper position = positions.get(selectedIndex);
            String securityCode = position.currency;

            SocialManager.getInstance().topPosition(position.positionID, new RequestCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    ToastHelper.showInfoResId(app.resources.StringRes.move_to_top_success);
                    if(serverPositions.size()> selectedIndex){
                        PositionData position =  serverPositions.get(selectedIndex);
                        serverPositions.remove(selectedIndex);
                        serverPositions.add(0,position);
                  }
                    selectedIndex = 0;

                }

                @Override
                public void onError(DravadexException exception) {
                    ToastHelper.showErrorResId(app.resources.StringRes.move_to_top_failed);

                }
            });
        }
    }

    /**
     * EventBus entry point; it only works while bindViews's registration is active.
     */
    @Subscribe
    public void onUIEvent(UiEvent event){
        handleEvent(event);
    }


    /**
     * The 1000 ms argument sets how often the loader may run. doWork wraps every position from
     * FundService, and a null or empty source gives an empty list.
     */
    private final ThrottledTask<List<TPositionModelWrapper>> positionLoader = new ThrottledTask<List<TPositionModelWrapper>>("OpenOrderPage",1 * 1000) {
        @Override
        public List<TPositionModelWrapper> doWork() {
            List<TPositionModel> positions = FundService.getInstance().getAllPositions();
            List<TPositionModelWrapper> data = new ArrayList<>();
            if(!CollectionUtils.isEmpty(positions)) {
                for (TPositionModel model : positions) {
                    data.add(new TPositionModelWrapper(model, false));
                }
            }
            return data;
        }

        @Override
        public void onResult(List<TPositionModelWrapper> data) {
            // A null result leaves the current list and views untouched.
            if(data == null){
               return;
            }
            OpenPositionPage.this.positions  = data;
            updateDetails(false, "");
            // The toggle state is synced only once both lists have data, since it compares one
            // against the other.
            if(needsRefresh && !serverPositions.isEmpty() && !positions.isEmpty()) {
                updateToggleButton();
                needsRefresh = false;
                updateTradeButton();
            }
        }
    };

    /**
     * Re-derives isPositionOpen from whether the selected local position's id is in the live list;
     * only in read-only mode with a valid selection, and with an empty live list the old state
     * stays.
     */
    private void updateToggleButton(){
        updateDetailVisibility();
        selectorLayout.setVisibility(this.readOnly ? View.VISIBLE : View.GONE);
        if (!this.readOnly || positions.isEmpty() || selectedIndex >= positions.size()) {
            return;
        }
        TPositionModelWrapper position = positions.get(selectedIndex);
        if(this.serverPositions.isEmpty()) {
            return;
        }
        // A miss at one index marks the position not live but the scan goes on, so a later match
        // still turns it live. Example: live [X,Y] with Y selected gives off at i=0, then on at
        // i=1.
        for (int i = 0; i < serverPositions.size(); i++) {
            if (position.positionID.equals(serverPositions.get(i).getPositionID())){
                isPositionOpen = true;
                toggleButton.setImageResource(isEditable ?DrawableRes.ic_live_on : DrawableRes.ic_live_badge);
                toggleButton.setVisibility(View.VISIBLE);
                return;
            }
            isPositionOpen = false;
            toggleButton.setImageResource(DrawableRes.ic_live_off);
            toggleButton.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A successful load replaces the live list, calls cancel on the listener, then redraws the
     * view state and the details; errors are ignored and the previous list stays.
     */
    private void fetchServerPositions(boolean updateById, String positionId) {
        SocialManager.getInstance().loadLivePositions(creatorId, new RequestCallback<List<PositionData>>(){
            @Override
            public void onSuccess(List<PositionData> data) {
                serverPositions = data;
                int size = serverPositions.size();
                if(callback != null){
                    callback.cancel();
                }
                updateViewState();
                updateDetails(updateById, positionId);
            }

            @Override
            public void onError(DravadexException exception) {

            }
        });
    }


    /**
     * onBeforeToggle fires before a live add or remove; cancel fires when that request fails and
     * after every successful live-list load.
     */
    public interface ToggleListener{
        void onBeforeToggle();
        void cancel();
    }
}
