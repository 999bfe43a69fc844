/*
 * Shows a trade record shared in a feed as a card with pair name, coin icon, time, average price,
 * quantity, side and, for contracts only, leverage. initView inflates the layout once and keeps
 * its child views. setPairCase then fills them from a Showcases item. It branches on whether the
 * case type is spot and whether the symbol is an inverse perpetual.
 */
package com.dravadex.pro.ui.main.social.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravadex.pro.bean.social.FeedAllData;
import com.dravadex.pro.bean.trade.BaseContractOrderItem;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.resources.ResourceIds2;

import app.util.DateUtils;
import app.util.StringUtils;
import app.util.NumberFormatUtils;

import app.config.cache.MarketInfoCache;

import compat.ColorUtil;

import app.config.DomainConfig;

public class FeedPairCardView extends FrameLayout {
	public TextView titleText, quantityText, sideText, typeText, priceText, timeText, leverageText;
	public ImageView iconView;
	public View divider;

	public FeedPairCardView(Context context) {
		super(context);
		initView(context);
	}

	public final void initView(Context context) {
		LayoutInflater.from(context).inflate(ResourceIdsB.feedPairCard, this);

		titleText = findViewById(ResourceIds.pairTitle);
		iconView = findViewById(ResourceIds.pairIcon);
		quantityText = findViewById(ResourceIds.pairQuantity);
		sideText = findViewById(ResourceIds.pairSide);
		priceText = findViewById(ResourceIds.pairPrice);
		timeText = findViewById(ResourceIds.pairTime);
		leverageText = findViewById(ResourceIds.pairLeverage);
		typeText = findViewById(ResourceIds.pairType);
		divider = findViewById(ResourceIds.pairDivider);
	}

	public void setPairCase(FeedAllData.Showcases item) {
		FeedAllData.Showcases.Record data = item.getRecord();

		// Any case type other than "Spot", in any letter case, is handled as a contract.
		boolean isSpot = "Spot".equalsIgnoreCase(item.getCaseType());

		String symbol = data.getSymbol();
		String displayName = MarketInfoCache.getInstance().getCoinAlias(symbol);

		// For inverse perpetuals the icon is looked up by display name instead of alias.
		if (MarketInfoCache.getInstance().isInversePerpetual(symbol)) {
			displayName = MarketInfoCache.getInstance().getCoinDisplayName(symbol);
		}
		titleText.setText(MarketInfoCache.getInstance().getSymbolDisplayName(symbol));
		DomainConfig.loadCoinIcon(getContext(), displayName, iconView);
		timeText.setText(DateUtils.formatDate(data.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));

		int pricePrecision = MarketInfoCache.getInstance().getPricePrecision(symbol);
		double value;

		// Average price from totals: normally value over quantity, so 500 over 10 gives 50;
		// inverse perpetuals flip the ratio, so quantity 1000 over value 0.02 gives 50000.
		if (MarketInfoCache.getInstance().isInversePerpetual(symbol)) {
			value = NumberFormatUtils.divide2(data.getCumQty(), data.getCumValue());
		} else {
			value = NumberFormatUtils.divide2(data.getCumValue(), data.getCumQty());
		}

		// Spot shows the record's average price as is; contracts show the computed price rounded
		// to the symbol's price precision, with separators.
		priceText.setText(isSpot ? ("" + data.getAvgPrice()) : StringUtils.formatRoundedWithSeparators(value, pricePrecision));
		quantityText.setText(isSpot ? data.getCumBaseValue() : NumberFormatUtils.formatPlainTrimmed(data.getCumQty()));

		divider.setVisibility(isSpot ? GONE : VISIBLE);

		typeText.setText(isSpot ? ResourceIds2.spotLabel : ResourceIds2.contractLabel);

		if (!isSpot) {
			leverageText.setText(String.format("%sx", NumberFormatUtils.formatFixed(data.getCurLeverage(), 2)));

			sideText.setText(BaseContractOrderItem.getSideStr(
				data.getSide(),
				data.posSide,
				data.execInst
			));
		} else {
			sideText.setText(data.getSide());
		}

		// Only "Buy", in any letter case, gets the buy color; any other side, null included, gets
		// the sell color.
		int color = "Buy".equalsIgnoreCase(data.getSide()) ? ColorRes.buy : ColorRes.sell;
		sideText.setTextColor(ColorUtil.getColor(getContext(), color));
		leverageText.setTextColor(ColorUtil.getColor(getContext(), color));
	}
}
