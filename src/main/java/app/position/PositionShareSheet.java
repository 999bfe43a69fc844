/*
 * Builds a three-page share card for one closed contract order: PnL with ROI, PnL alone, and ROI
 * alone. The user swipes between the pages and can post the visible one. Construction runs in two
 * stages: the base constructor calls setupViews, which finds the pager and tabs and inflates three
 * identical pages, and only then does this constructor store the order and fill each page through
 * bindPage. Page changes update currentPage, the tab highlights and displayPnlType.
 * shareClosedTrade sends the order id with that type, and ClosedOrdersCallback closes the sheet
 * when the request finishes.
 */
package app.position;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dravadex.pro.bean.trade.ContractPnlOrderList;
import com.dravadex.pro.manager.social.SocialManager;

import app.resources.ColorIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;

import java.util.Arrays;
import java.util.List;

import app.util.NumberFormatUtils;

import app.util.StringUtils;

import app.config.cache.MarketInfoCache;

import compat.ColorUtil;

public class PositionShareSheet extends PostComposerSheet {
    // region 基本屬性
    public ContractPnlOrderList.ContractPnlOrderItem order;
    /**
     * Starts as "All" to match page 0. The page listener in setupViews switches it to "Value" or
     * "Percent".
     */
    public String displayPnlType = "All";

    // endregion 基本屬性


    public PositionShareSheet(Context context, ContractPnlOrderList.ContractPnlOrderItem order) {
        super(context);
        this.order = order;
        // order must be assigned before these calls because bindPage reads it. The pages already
        // exist because setupViews ran inside the base constructor.
        bindPage(pageAll, firstIndex);
        bindPage(pageValue, secondIndex);
        bindPage(pagePercent, thirdIndex);
    }

    @Override public int getLayoutId() { return LayoutIds.sheet_position_share; }

    @Override public void setupViews() {
        pager = dialog.findViewById(ResourceIds.share_content);
        tabAll = dialog.findViewById(ResourceIds.tab_all);
        tabValue = dialog.findViewById(ResourceIds.tab_value);
        tabPercent = dialog.findViewById(ResourceIds.tab_percent);
        tabAll.setSelected(true);
        tabValue.setSelected(false);
        tabPercent.setSelected(false);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // currentPage is what save, share and post capture, so it has to follow the
                // visible page. Before any selection it is still the share_content view set by the
                // base constructor.
                currentPage = position == 0 ? pageAll :
                    (position == 1 ? pageValue : pagePercent);
                tabAll.setSelected(position == 0);
                tabValue.setSelected(position == 1);
                tabPercent.setSelected(position == 2);
                // The PnL display type follows the visible page and is sent by shareClosedTrade.
                if (position == 1) {
                    displayPnlType = "Value";
                } else if (position ==  2) {
                    displayPnlType = "Percent";
                } else {
                    displayPnlType = "All";
                }
            }
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}
            @Override public void onPageScrollStateChanged(int state){}
        });

        // pages
        pageAll = LayoutInflater.from(context).inflate(LayoutIds.item_position_share_page, null);
        // All three pages come from the same layout and differ only in what bindPage writes into
        // them.
        pageValue= LayoutInflater.from(context).inflate(LayoutIds.item_position_share_page, null);
        pagePercent= LayoutInflater.from(context).inflate(LayoutIds.item_position_share_page, null);
        List<View> pages = Arrays.asList(pageAll, pageValue, pagePercent);
        // The titles are empty because the tabs are separate views, but the adapter still needs
        // one title per page.
        List<String> titles = Arrays.asList("", "", "");
        pager.setAdapter(new PostPagerAdapter(pages, titles));
    }




    public final void shareClosedTrade(View v) {

        actionProgress.setVisibility(View.VISIBLE);
        // The spinner stays visible until ClosedOrdersCallback hides it. The type sent is whatever
        // the last selected page set: "All", "Value" or "Percent".
        SocialManager.getInstance().addTradeOrder(order.orderID,displayPnlType, new ClosedOrdersCallback(this));
    }


    /**
     * Fills one page from order, and index picks which PnL figure appears. It is called once per
     * page, so the sheet-wide steps (submit button, action row, click listener) run three times
     * with the same result.
     */
    public final void bindPage( View page, int index) {
        TextView symbolText = page.findViewById(ResourceIds.tv_symbol_name);
        TextView sideText   = page.findViewById(ResourceIds.tv_side);
        TextView pnlVal     = page.findViewById(ResourceIds.tv_pnl);
        TextView pnlTitle   = page.findViewById(ResourceIds.tv_pnl_title);
        TextView entryPrice = page.findViewById(ResourceIds.tv_entry_price);
        TextView closePrice = page.findViewById(ResourceIds.tv_close_price);
        TextView closeLabel = page.findViewById(ResourceIds.tv_close_price_label);

        closeLabel.setText(StringIds.close_price);

        String symbol = order.symbol;
        symbolText.setText(MarketInfoCache.getInstance().getSymbolDisplayName(symbol));
        // Any posSide other than "Long" (case ignored), including null, is treated as Short.
        boolean isLong    = "Long".equalsIgnoreCase(order.posSide);

        sideText.setText(String.format("%s %sx", isLong ? "Long" : "Short", NumberFormatUtils.formatFixed(order.curLeverage,2)));
        // The post button only appears for creators; for everyone else it stays hidden, as the
        // base constructor left it.
        if (SocialManager.getInstance().isCreator()){
            submitButton.setVisibility(View.VISIBLE);
        }

        // The base constructor hid the action row. Binding a page shows it and routes its click to
        // shareClosedTrade.
        actionRow.setVisibility(View.VISIBLE);
        actionRow.setOnClickListener(v -> shareClosedTrade(v));


        String settleCoin =MarketInfoCache.getInstance().getSettleCoin(symbol);
        // index 0 shows PnL with ROI, index 1 shows PnL only, and any other index shows ROI only.
        switch (index) {
            case firstIndex:
                // Only the combined page enlarges the figure. It shows closedPnlStr followed by
                // closedRoiStr in brackets, titled with the settle coin.
                pnlVal.setTextSize(24);
                pnlVal.setText(String.format("%s (%s)",order.closedPnlStr,order.closedRoiStr));
                pnlTitle.setText(String.format("%s (%s)", context.getResources().getText(StringIds.closed_pnl),settleCoin));
                break;
            case secondIndex:
                pnlVal.setText(order.closedPnlStr);
                pnlTitle.setText(String.format("%s (%s)", context.getResources().getText(StringIds.closed_pnl),settleCoin));

            break;
            default:
                // The ROI-only page leaves the settle coin out of its title, since the figure has
                // no currency.
                pnlVal.setText(order.closedRoiStr);
                pnlTitle.setText(context.getResources().getText(StringIds.closed_pnl));

                break;
        }
        // Entry and close prices are rounded to the symbol's precision, not truncated like the
        // chart axis.
        int precision = MarketInfoCache.getInstance().getPricePrecision(symbol);
        entryPrice.setText(StringUtils.formatRoundedWithSeparators(order.avgOpenPrice,precision));
        closePrice.setText(StringUtils.formatRoundedWithSeparators(order.avgClosedPrice,precision));

        View verticalLine = page.findViewById(ResourceIds.v_side_line);
        // The layout's default look is Long; only Short swaps in the short line, the down colour
        // and the short tag background.
        if (!isLong) {
            verticalLine.setBackgroundResource(DrawableIds.bg_short_line);
            sideText.setTextColor(ColorUtil.getColor(context, ColorIds.color_down));
            sideText.setBackgroundResource(DrawableIds.bg_short_tag);
        }

        // Only a negative closedPnl turns the figure to the down colour, even on the ROI-only
        // page. Zero or positive keeps the layout colour.
        if (order.closedPnl < 0) {
            pnlVal.setTextColor(ColorUtil.getColor(context, ColorIds.color_down));
        }
        // Each page gets its own QR code because each page is captured as a separate image.
        loadQrCode(page);
    }

}
