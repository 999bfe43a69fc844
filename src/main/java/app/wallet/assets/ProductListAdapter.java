/*
 * Shows market product cards sized so three fit across the screen width, each with name, price and
 * change colour-coded by direction, and with spot and contract products laid out differently.
 * Clicking a card reports a home_favor tracking event with the symbol and opens the chart screen
 * for it. updateProducts swaps the backing list and redraws every card; a null list is ignored.
 */
package app.wallet.assets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.contract.page.KChartActivity;

import compat.ColorUtil;
import app.config.cache.MarketInfoCache;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;
import app.util.DisplayUtils;

import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ProductViewHolder> {

    /**
     * Backing list, replaced whole by updateProducts; null entries are skipped by both bind and
     * onItemClick.
     */
    public List<ProductItemModel> products;
    public Context context;
    public int itemWidth;

    public ProductListAdapter(Context context, List<ProductItemModel> products) {
        this.context = context;
        this.products = products;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // 56dp of total margin is taken off and the rest is split three ways; e.g. if 56dp
        // converts to 168px on a 1080px-wide screen, each card is (1080 - 168) / 3 = 304px.
        this.itemWidth = (screenWidth - DisplayUtils.dpToPxDefault(56.0F)) / 3;
    }

    public void updateProducts(List<ProductItemModel> products) {
        if (products == null) {
            return;
        }
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(ResourceIdsB.itemFavoriteProduct, parent, false);
        ProductViewHolder viewHolder = new ProductViewHolder(itemView);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // The computed width overrides whatever width the item layout declares, so every card gets
        // the same size.
        params.width = this.itemWidth;
        itemView.setLayoutParams(params);
        viewHolder.itemView.setOnClickListener(v -> onItemClick(viewHolder, v));
        return viewHolder;
    }

    public final void onItemClick(ProductViewHolder holder, View v) {
        // getAdapterPosition returns NO_POSITION while the holder is not bound to a valid
        // position, so clicks in that window are dropped.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        ProductItemModel model = this.products.get(position);
        if (model == null) {
            return;
        }
        PointReporter.getInstance().trackEventWithKey("home_favor", "symbol", model.symbol);
        KChartActivity.launch(this.context, model.symbol);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a recycled holder is only ever rebound to the
        // same index and one holder is created for each index shown.
        return position;
    }

    @Override
    public int getItemCount() {
        return this.products.size();
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView quoteText;
        public TextView priceText;
        public TextView changeText;
        public ImageView trendIcon;
        public TextView statusText;

        public ProductViewHolder(View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(ResourceIds.productName);
            this.quoteText = itemView.findViewById(ResourceIds.productQuote);
            this.priceText = itemView.findViewById(ResourceIds.productPrice);
            this.changeText = itemView.findViewById(ResourceIds.productChange);
            this.trendIcon = itemView.findViewById(ResourceIds.productTrendIcon);
            this.statusText = itemView.findViewById(ResourceIds.productTypeLabel);
        }

        public void bind(int position) {
            ProductItemModel item = ProductListAdapter.this.products.get(position);
            if (item == null) {
                return;
            }
            String symbolDisplayName = MarketInfoCache.getInstance().getSymbolDisplayName(item.symbol);
            boolean isSpot = MarketInfoCache.getInstance().isSpotProduct(item.symbol);
            // Spot items show base and quote apart, e.g. "BTC" and " /USDT". Contracts show the
            // display name and hide the quote view. The spot branch sets the quote view visible
            // again because the item at an index can change after updateProducts.
            if (isSpot) {
                this.quoteText.setVisibility(View.VISIBLE);
                this.nameText.setText(item.baseCurrency);
                this.quoteText.setText(" /" + item.quoteCurrency);
                this.statusText.setText(ResourceIds2.spotLabel);
            } else {
                this.nameText.setText(symbolDisplayName);
                this.quoteText.setVisibility(View.GONE);
                this.statusText.setText(ResourceIds2.contractLabel);
            }
            this.priceText.setText(item.priceStr);
            this.changeText.setText(item.getChangeRateStr());
            // A zero change rate counts as a rise, so it gets the rise colour on both texts and
            // the up icon.
            boolean isPositive = item.changeRate >= 0;
            int color = ColorUtil.getColor(ProductListAdapter.this.context, isPositive ? ColorRes.rise : ColorRes.fall);
            this.changeText.setTextColor(color);
            this.priceText.setTextColor(color);
            this.trendIcon.setImageResource(isPositive ? ResourceIdsA.trendUpIcon : ResourceIdsA.trendDownIcon);
        }
    }
}
