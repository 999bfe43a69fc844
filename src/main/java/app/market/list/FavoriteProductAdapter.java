/*
 * Shows a list of favorite trading pairs. Until setItems is first called it shows no rows; after
 * that an empty or null list shows one placeholder row. Each product row takes its favorite and
 * hot flags from FavoriteManager and MarketCategoryManager at bind time and writes them back into
 * the ProductItemModel. The favorite button changes the icon first, then sends an add or remove
 * request, and puts the old state back on error. Row taps go to the base adapter's onItemClick
 * with the holder's current position.
 */
package app.market.list;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.config.cache.MarketInfoCache;
import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.market.FavoriteManager;
import app.market.MarketCategoryManager;
import res.DrawableIds;
import res.LayoutIds;
import app.resources.ResourceIds;

import com.dravadex.pro.bean.market.FavoriteEntity;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;

import java.util.List;

/**
 * 交易对数据适配器
 */
public class FavoriteProductAdapter extends BaseMarketAdapter {

    /**
     * 空数据的类型
     */
    public final int emptyType = 0;
    /**
     * 有数据的类型
     */
    public final int itemType = 1;
    /**
     * Stays true until the first setItems call. While it is true an empty list gives zero rows, so
     * the empty placeholder does not appear before any data has been delivered.
     */
    public boolean isFirst = true;

    public FavoriteProductAdapter(Activity activity, List<ProductItemModel> items, int mode) {
        super(activity, items, mode);
    }

    @Override
    public int getItemCount() {
        // Worked cases: items null and isFirst true gives 0 rows; after setItems with an empty
        // list it gives 1 placeholder row; three items give 3 rows.
        if(this.items != null && !this.items.isEmpty()){
            return this.items.size();
        } else{
            if(isFirst){
                return 0;
            } else{
                return 1;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list has data, never on position. So with data
        // every row is a product row, and the single row of the empty case is emptyType.
        return (this.items != null && !this.items.isEmpty()) ? itemType : emptyType;
    }
    @Override
    public void setItems(List<ProductItemModel> items) {
        // Cleared before delegating, so from this call on an empty list counts as loaded-but-empty
        // and shows the placeholder.
        isFirst = false;
        super.setItems(items);
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Payloads are ignored, so a partial update does the same full bind as the two-argument
        // overload. Placeholder rows bind nothing.
        if(getItemViewType(position) == itemType){
            ProductViewHolder viewHolder = (ProductViewHolder) holder;
            viewHolder.bind(items.get(position),position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Any view type other than itemType inflates the empty layout.
        if(viewType == itemType){
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_favorite_product, parent, false);
            return new FavoriteProductAdapter.ProductViewHolder(view);
        } else{
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_market_empty, parent, false);
            return new FavoriteProductAdapter.EmptyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == itemType){
            ProductViewHolder viewHolder = (ProductViewHolder) holder;
            viewHolder.bind(items.get(position),position);
        }
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {
        public ImageView logoView;     // 交易对logo
        public TextView nameView;      // 交易对名称
        public TextView turnoverView;  // 交易额
        public TextView priceView;     // 现价
        public TextView changeRateView; // 涨跌幅
        public ImageView favoriteButton;      // 加减自选按钮
        public ImageView trendView; // 涨跌type
        /**
         * Starts empty and is replaced on each bind. toggleFavorite acts on this value, and its
         * error callbacks compare against it.
         */
        public String symbol = "";
        public boolean favorite = false;  //false=未加入自选的symbol,true=已加入自选的symbol
        public View extraRow;
        public View rowView;
        public TextView extraText;
        public boolean hot = false;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            rowView = itemView.findViewById(ResourceIds.row_layout);

            logoView = itemView.findViewById(ResourceIds.coin_logo);
            nameView = itemView.findViewById(ResourceIds.symbol_name);
            turnoverView = itemView.findViewById(ResourceIds.turnover_text);
            priceView = itemView.findViewById(ResourceIds.price_text);
            changeRateView = itemView.findViewById(ResourceIds.change_rate_text);
            favoriteButton = itemView.findViewById(ResourceIds.favorite_button);
            trendView = itemView.findViewById(ResourceIds.trend_icon);
            // Set once per holder, so a tap always acts on the symbol from the latest bind.
            favoriteButton.setOnClickListener(v -> toggleFavorite());
            // The row click listener is installed in a later main-thread message, not during
            // construction.
            itemView.post(() -> {
                bindClick(itemView);
            });

            extraRow = itemView.findViewById(ResourceIds.extra_row);
            extraText =  itemView.findViewById(ResourceIds.extra_text);
        }

        /**
         * The local state and icon flip before the request completes, and flip back on error
         * while the holder still shows the same symbol. The next bind re-reads the state from
         * FavoriteManager.
         */
        private void toggleFavorite() {
            favorite = !favorite;
            updateFavoriteIcon();
            // Captures the symbol at tap time. If the holder is rebound to another pair before the
            // request fails, the revert below sees a different symbol and leaves the new row
            // alone.
            final String requested = symbol;
            String action = favorite ? "add" : "remove";
            // The action is appended with no separator, giving event names such as
            // "market_favor_clickadd" or "market_favor_clickremove".
            PointReporter.getInstance().trackButtonClickWithMark(
                    "market_favor_click" + action,
                    "market",
                    symbol
            );
            if(favorite){
                FavoriteManager.getInstance().addFavorite(symbol, new RequestCallback<FavoriteEntity>() {
                    @Override
                    public void onSuccess(FavoriteEntity entity) {

                    }

                    @Override
                    public void onError(DravadexException e) {
                        // Posted to the button so the revert runs on the UI thread. It restores
                        // the state from before the tap (false after a failed add).
                        favoriteButton.post(() -> {
                            if(TextUtils.equals(requested, symbol)){
                                favorite = false;
                                updateFavoriteIcon();
                            }
                        });
                    }
                });
            } else{
                FavoriteManager.getInstance().removeFavorite(symbol, new RequestCallback<FavoriteEntity>() {
                    @Override
                    public void onSuccess(FavoriteEntity entity) {
                    }

                    @Override
                    public void onError(DravadexException e) {
                        // Mirror of the add case: a failed remove sets the pair back to favorited,
                        // but only if the holder still shows the requested symbol.
                        favoriteButton.post(() -> {
                            if(TextUtils.equals(requested, symbol)){
                                favorite = true;
                                updateFavoriteIcon();
                            }
                        });
                    }
                });
            }
        }
        private void onItemClick(View view) {
            // Uses the position at tap time rather than the position at bind time, so it stays
            // correct after items move.
            FavoriteProductAdapter.this.onItemClick(getAbsoluteAdapterPosition());
        }

        private void bindClick(View view) {
            view.setOnClickListener(clicked -> {
                onItemClick(clicked);
            });
        }

        // 更新自选图标状态
        private void updateFavoriteIcon() {
            favoriteButton.setImageResource(
                    favorite ? DrawableIds.ic_favorite_selected : DrawableIds.ic_favorite_normal
            );
            // Sets both the drawable and the selected state so that selector-based styling matches
            // the chosen icon.
            favoriteButton.setSelected(favorite);
        }

        public void bind(ProductItemModel item,int position) {
            // A null item returns early, so the holder keeps whatever it showed before.
            if(item == null) return;
            rowView.setBackgroundColor(item.isEven ? evenRowColor : oddRowColor);

            symbol = item.symbol;
            // Favorite and hot state come from the managers, not from the item; the next two lines
            // copy them into the model so it matches what the row shows.
            favorite = FavoriteManager.getInstance().isFavorite(symbol);
            hot = MarketCategoryManager.getInstance().containsSymbol(symbol);
            item.isFavor =  favorite;
            item.isHot = hot;
            // Text sizes are reset on every bind because holders are reused.
            priceView.setTextSize(14);
            nameView.setTextSize(14);
            priceView.setText(item.priceStr);

            // 设置涨跌幅
            changeRateView.setText(item.getChangeRateStr());
            // 设置涨跌颜色
            int color = item.changeRate >= 0 ? riseColor : fallColor;
            changeRateView.setTextColor(color);
            trendView.setImageResource(item.changeRate >= 0 ? DrawableIds.ic_rise : DrawableIds.ic_fall);

            nameView.setText(MarketInfoCache.getInstance().getSymbolDisplayName(item.symbol));
            String coinName= MarketInfoCache.getInstance().getCoinAlias(symbol);
            // Inverse perpetual pairs show turnover in the coin alias, other pairs in the coin
            // display name. For example, the output is "<turnoverStr> <unit>".
            String symbolCoin = MarketInfoCache.getInstance().isInversePerpetual(symbol) ? MarketInfoCache.getInstance().getCoinAlias(symbol) : MarketInfoCache.getInstance().getCoinDisplayName(symbol);
            // The turnover view may be absent from the layout, so it is only filled when it was
            // found.
            if(turnoverView != null){
                turnoverView.setText(String.format("%s %s",item.turnoverStr,symbolCoin));
            }
            // 加载coin logo
            DomainConfig.loadCoinIcon(activity,coinName,logoView);
            // Called last so that a reused holder shows the favorite state of the newly bound
            // symbol.
            updateFavoriteIcon();
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
