/*
 * Builds a share dialog for one trading position, shown as three swipeable pages that each present
 * the same position with a different profit view. setupViews finds the pager and the three tabs,
 * inflates the three pages from one layout, and keeps tab selection and currentPage in step with
 * the pager. The constructor then fills each page through bindPage, which needs those pages
 * already inflated. Tapping the action row either collapses the input panel or starts a
 * live-position request through SocialManager, and CloseOrderCallback handles the outcome.
 */
package app.position;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModelWrapper;

import compat.ColorUtil;
import app.config.cache.MarketInfoCache;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;

import java.util.Arrays;

public class PositionCardView extends PostComposerSheet {

    /**
     * Position shown on every page; bindPage reads its symbol, side, leverage, PnL strings and
     * price strings from here.
     */
    public TPositionModelWrapper position;

    public PositionCardView(Context context, TPositionModelWrapper position) {
        super(context);
        this.position = position;
        // Binding order matches pager order: index 0 is the combined page, 1 the value page and 2
        // the percent page. pageAll, pageValue and pagePercent must already be set by setupViews
        // at this point, or findViewById inside bindPage would run on null.
        this.bindPage(this.pageAll, 0);
        this.bindPage(this.pageValue, 1);
        this.bindPage(this.pagePercent, 2);
    }

    /**
     * Toggles between two states. If the input panel is showing, it is hidden and the hint and tip
     * are restored. Otherwise a request starts with the progress shown, and CloseOrderCallback
     * hides the progress and dismisses the dialog on either outcome.
     */
    private void onActionRowClick(View view) {
        if (this.inputPanel.getVisibility() == View.VISIBLE) {
            this.inputPanel.setVisibility(View.GONE);
            this.hintText.setText(context.getString(ResourceIds2.composerHint));
            this.tipView.setVisibility(View.VISIBLE);
        } else {
            this.actionProgress.setVisibility(View.VISIBLE);
            SocialManager socialManager = SocialManager.getInstance();
            final TPositionModelWrapper posRef = this.position;
            socialManager.updateLivePositions(posRef.positionID, posRef.symbol, new CloseOrderCallback(this));
        }
    }

    private void bindPage(View pageView, int pageIndex) {
        TextView title = pageView.findViewById(ResourceIds.positionSymbol);
        TextView leverage = pageView.findViewById(ResourceIds.positionLeverage);
        TextView pnlValue = pageView.findViewById(ResourceIds.positionPnl);
        TextView pnlLabel = pageView.findViewById(ResourceIds.positionPnlLabel);
        TextView entryPrice = pageView.findViewById(ResourceIds.positionEntryPrice);
        TextView markPrice = pageView.findViewById(ResourceIds.positionMarkPrice);

        // The submit button is only made visible for creators; for everyone else it keeps the
        // visibility the layout gives it.
        if (SocialManager.getInstance().isCreator()) {
            this.submitButton.setVisibility(View.VISIBLE);
        }

        // The action row belongs to the sheet, not the page, so each of the three bindPage calls
        // sets the same listener on it again.
        this.actionRow.setVisibility(View.VISIBLE);
        this.actionRow.setOnClickListener(v -> onActionRowClick(v));

        String symbol = this.position.symbol;
        title.setText(MarketInfoCache.getInstance().getSymbolDisplayName(symbol));

        // Any side other than "Buy" (case ignored), null included, counts as short. Example: side
        // "buy" with leverageStr "10" gives "Long 10x".
        boolean isLong = "Buy".equalsIgnoreCase(this.position.side);
        String directionText = isLong ? "Long" : "Short";
        String lev = this.position.positionModel.leverageStr;
        leverage.setText(String.format("%s %sx", directionText, lev));

        // Only zero or positive PnL gets an explicit "+"; for negative values the prefix is empty
        // and the formatted string is shown as given.
        String sign = this.position.unrealisedPnl >= 0 ? "+" : "";
        String pnlStr = this.position.unrealisedPnlStr;
        String roeStr = this.position.uoeStr;
        CharSequence labelText = context.getResources().getText(ResourceIds2.unrealizedPnl);
        String coin = MarketInfoCache.getInstance().getSettleCoin(symbol);

        // Example with pnlStr "12.50", roeStr "5.00%" and a positive PnL: page 0 shows "+12.50
        // (5.00%)" at 24sp, page 1 shows "+12.50", and any other index shows "5.00%" with a label
        // that leaves out the settle coin.
        switch (pageIndex) {
            case 0:
                pnlValue.setTextSize(24.0F);
                pnlValue.setText(String.format("%s%s (%s)", sign, pnlStr, roeStr));
                pnlLabel.setText(String.format("%s (%s)", labelText, coin));
                break;
            case 1:
                pnlValue.setText(String.format("%s%s", sign, pnlStr));
                pnlLabel.setText(String.format("%s (%s)", labelText, coin));
                break;
            default:
                pnlValue.setText(roeStr);
                pnlLabel.setText(labelText);
                break;
        }

        entryPrice.setText(this.position.entryPriceStr);
        markPrice.setText(this.position.markPriceStr);

        View accent = pageView.findViewById(ResourceIds.positionSideBackground);
        // Long positions keep the layout's default accent and leverage styling; only short ones
        // switch to the short backgrounds and the fall colour.
        if (!isLong) {
            accent.setBackgroundResource(ResourceIdsA.shortSideBackground);
            leverage.setTextColor(ColorUtil.getColor(context, ColorRes.fall));
            leverage.setBackgroundResource(ResourceIdsA.shortLeverageBackground);
        }

        // Zero and positive PnL keep the layout's own text colour.
        if (this.position.unrealisedPnl < 0) {
            pnlValue.setTextColor(ColorUtil.getColor(context, ColorRes.fall));
        }

        this.loadQrCode(pageView);
    }

    @Override
    public int getLayoutId() {
        return ResourceIdsB.dialogPositionShare;
    }

    @Override
    public void setupViews() {
        this.pager = this.dialog.findViewById(ResourceIds.positionPager);
        this.tabAll = this.dialog.findViewById(ResourceIds.positionTabAll);
        this.tabValue = this.dialog.findViewById(ResourceIds.positionTabValue);
        this.tabPercent = this.dialog.findViewById(ResourceIds.positionTabPercent);
        this.tabAll.setSelected(true);
        this.tabValue.setSelected(false);
        this.tabPercent.setSelected(false);

        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int page) {
                // Any page index other than 0 or 1 maps to pagePercent, and exactly one tab is
                // selected for each page.
                currentPage = page == 0 ? pageAll : (page == 1 ? pageValue : pagePercent);
                tabAll.setSelected(page == 0);
                tabValue.setSelected(page == 1);
                tabPercent.setSelected(page == 2);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // All three pages inflate the same item layout with no parent, so bindPage tells them
        // apart only by pageIndex.
        this.pageAll = LayoutInflater.from(context).inflate(ResourceIdsB.itemPositionSharePage, null);
        this.pageValue = LayoutInflater.from(context).inflate(ResourceIdsB.itemPositionSharePage, null);
        this.pagePercent = LayoutInflater.from(context).inflate(ResourceIdsB.itemPositionSharePage, null);
        // The three empty titles pair one-to-one with the three pages.
        this.pager.setAdapter(new PostPagerAdapter(
                Arrays.asList(this.pageAll, this.pageValue, this.pagePercent),
                Arrays.asList("", "", "")));
    }
}
