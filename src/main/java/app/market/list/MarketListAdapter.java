/*
 * Flat product list on BaseMarketAdapter that overrides its count and view type. Every position is
 * a product row, and an empty or null list shows no rows at all instead of the base class's
 * placeholder. Both bind overloads do the same full bind and ignore payloads, so a DiffUtil
 * payload redraws the whole row. ProductViewHolder shows the price, the signed change rate with
 * arrow and color, the names, the coin icon and a trend line from SymbolTrendCache.
 */
package app.market.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.ui.main.home.watchlist.LineChartView;
import com.dravadex.pro.ui.main.home.watchlist.SymbolTrendCache;

import app.config.cache.MarketInfoCache;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;
import app.ui.CoinIconLoader;
import compat.ColorUtil;

import java.text.MessageFormat;
import java.util.List;

public class MarketListAdapter extends BaseMarketAdapter {

    public final int typeHeader = 0;
    public final int typeProduct = 1;
    public final int typeMore = 3;

    public MarketListAdapter(Activity activity, List<ProductItemModel> data, int mode) {
        super(activity, data, mode);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (this.getItemViewType(position) == typeProduct) {
            ((ProductViewHolder) holder).bindProduct(items.get(position), position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {
        if (this.getItemViewType(position) == typeProduct) {
            ((ProductViewHolder) holder).bindProduct(items.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        if (items != null && !items.isEmpty()) {
            return items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return typeProduct;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // typeMore rows call the base onMoreClick when tapped. Any type other than product or more
        // gets the placeholder layout, wrapped in the same plain holder with no listener.
        if (viewType == typeProduct) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIdsB.item_market_product, parent, false);
            return new ProductViewHolder(view);
        } else if (viewType == typeMore) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIdsB.item_market_more, parent, false);
            MoreViewHolder moreViewHolder = new MoreViewHolder(view);
            moreViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MarketListAdapter.this.onMoreClick();
                }
            });
            return moreViewHolder;
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIdsB.item_market_placeholder, parent, false);
            return new MoreViewHolder(view);
        }
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView nameView;
        public TextView codeView;
        public TextView priceView;
        public TextView rateView;
        public TextView signView;
        public ImageView arrowView;
        public LineChartView chartView;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(ResourceIds.product_icon);
            this.nameView = itemView.findViewById(ResourceIds.product_name);
            this.codeView = itemView.findViewById(ResourceIds.product_code);
            this.priceView = itemView.findViewById(ResourceIds.product_price);
            this.rateView = itemView.findViewById(ResourceIds.product_rate);
            this.signView = itemView.findViewById(ResourceIds.change_value);
            this.arrowView = itemView.findViewById(ResourceIds.change_arrow);
            this.chartView = itemView.findViewById(ResourceIds.line_chart);
        }

        public final void onItemClicked(int position, View v) {
            MarketListAdapter.this.onItemClick(position);
        }

        /**
         * The listener captures the position given at bind time; each bind replaces it through a
         * posted runnable.
         */
        public final void setClickListener(int position) {
            itemView.setOnClickListener(v -> this.onItemClicked(position, v));
        }

        public void bindProduct(ProductItemModel item, int position) {
            // A null item leaves every view as it was after the previous bind.
            if (item != null) {
                this.itemView.post(() -> this.setClickListener(position));

                this.priceView.setText(item.priceStr);
                // MessageFormat appends a percent sign to the preformatted rate, so "1.25" becomes
                // "1.25%".
                this.rateView.setText(MessageFormat.format("{0}%", item.changeRateStr));
                // The sign comes from the isRise flag, while color and arrow come from changeRate
                // below, so the two read different fields.
                this.signView.setText(item.isRise ? "+" : "-");

                // Only a strictly positive changeRate counts as a rise. 0.5 gives the rise color
                // and up arrow, 0 gives the fall color with the arrow hidden, and -0.5 gives the
                // fall color and down arrow. The color is resolved on each bind rather than taken
                // from the base class's cached riseColor and fallColor.
                boolean isRise = item.changeRate > 0;
                int toneColor = ColorUtil.getColor(MarketListAdapter.this.activity, isRise ?
                        ColorRes.rise : ColorRes.fall);

                this.rateView.setTextColor(toneColor);
                this.signView.setTextColor(toneColor);

                if (item.changeRate == 0) {
                    this.arrowView.setVisibility(View.GONE);
                } else {
                    this.arrowView.setVisibility(View.VISIBLE);
                    this.arrowView.setImageResource(isRise ? ResourceIdsA.ic_arrow_up : ResourceIdsA.ic_arrow_down);
                    this.arrowView.setColorFilter(toneColor);
                }

                // The alias is used both to look up the coin name shown in the code view and to
                // load the icon.
                String base = MarketInfoCache.getInstance().getCoinAlias(item.symbol);
                String quote = MarketInfoCache.getInstance().getCoinName(base);
                this.codeView.setText(quote);
                // setTextSize with a bare float is in scaled pixels, so this sets 16sp on every
                // bind.
                this.codeView.setTextSize(16.0f);

                this.nameView.setText(MarketInfoCache.getInstance().getSymbolDisplayName(item.symbol));

                CoinIconLoader.getInstance().loadImage(base, this.iconView, MarketListAdapter.this.activity);

                List<Double> trend = SymbolTrendCache.getInstance().getTrend(item.symbol);
                // The chart is only redrawn when a non-empty trend is cached for the symbol;
                // otherwise it is hidden.
                if (trend != null && !trend.isEmpty()) {
                    this.chartView.setVisibility(View.VISIBLE);
                    // The chart uses the same tone color as the rate text and sign.
                    this.chartView.setValues(trend, toneColor);
                } else {
                    // INVISIBLE keeps the chart's space in the layout, unlike GONE.
                    this.chartView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public class MoreViewHolder extends RecyclerView.ViewHolder {

        public MoreViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
