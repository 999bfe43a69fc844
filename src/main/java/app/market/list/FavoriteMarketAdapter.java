/*
 * Favorites list built on BaseMarketAdapter, which maps the base view types to four row kinds: 0
 * is a recommendation row, 1 an empty row, 3 a compact watch row, and anything else (type 2) a
 * full favorite row. Favorite rows read favorite and hot status from FavoriteManager and
 * MarketCategoryManager on every bind. They let the user toggle a favorite with an immediate icon
 * change that is undone if the request fails. Both row kinds that hold data forward taps to the
 * base onItemClick, using the position at click time.
 */
package app.market.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.market.FavoriteEntity;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.market.view.RecommendFavorView;

import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.config.cache.MarketInfoCache;
import app.market.FavoriteManager;
import app.market.MarketCategoryManager;
import app.resources.ResourceIds;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;

import java.util.List;

public class FavoriteMarketAdapter extends BaseMarketAdapter {

    public FavoriteMarketAdapter(Activity activity, List<ProductItemModel> data, int mode) {
        super(activity, data, mode);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {
        // RecyclerView passes an empty payloads list for a full bind and a non-empty one when a
        // DiffUtil payload arrives, and only watch rows receive that as a flag. Recommendation and
        // empty holders fail both instanceof tests and get no binding. The size checks keep an
        // index past the list end from reaching items.get.
        if (holder instanceof FavorViewHolder) {
            if (this.items != null && position < this.items.size()) {
                ((FavorViewHolder) holder).bindFavor(this.items.get(position), position);
            }
        } else if (holder instanceof WatchItemViewHolder) {
            if (this.items != null && position < this.items.size()) {
                ((WatchItemViewHolder) holder).bindWatchItem(this.items.get(position), !payloads.isEmpty(), position);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only favorite rows are handled in this overload; other holder kinds are left as created.
        if (holder instanceof FavorViewHolder) {
            if (this.items == null || position >= this.items.size()) {
                return;
            }
            ((FavorViewHolder) holder).bindFavor(this.items.get(position), position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Types come from BaseMarketAdapter.getItemViewType; type 2 and any other value reach the
        // final favorite-row branch.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIdsB.item_recommend_favor, parent, false);
            return new RecommendFavorViewHolder(view);
        } else if (viewType == 3) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIdsB.item_watch_coin, parent, false);
            return new WatchItemViewHolder(view);
        } else if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIdsB.item_market_empty, parent, false);
            return new EmptyViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIdsB.item_market_favor, parent, false);
            return new FavorViewHolder(view);
        }
    }

    /**
     * Holds the last bound symbol plus local favored and hot flags. toggleFavor and revertFavor
     * work on these copies, and bindFavor overwrites them from the managers.
     */
    public class FavorViewHolder extends RecyclerView.ViewHolder {

        public View rowLayout;
        public ImageView iconView;
        public TextView nameView;
        public TextView turnoverView;
        public TextView priceView;
        public TextView rateView;
        public ImageView favorIcon;
        public ImageView hotIcon;
        public String symbol = "";
        public boolean favored = false;
        public boolean hot = false;
        public View extraRow;
        public TextView extraText;

        public FavorViewHolder(@NonNull View itemView) {
            super(itemView);

            this.rowLayout = itemView.findViewById(ResourceIds.item_row);
            this.iconView = itemView.findViewById(ResourceIds.coin_icon);
            this.nameView = itemView.findViewById(ResourceIds.symbol_name);
            this.turnoverView = itemView.findViewById(ResourceIds.turnover);
            this.priceView = itemView.findViewById(ResourceIds.price);
            this.rateView = itemView.findViewById(ResourceIds.change_rate);
            this.favorIcon = itemView.findViewById(ResourceIds.favor_icon);
            this.hotIcon = itemView.findViewById(ResourceIds.hot_icon);

            this.favorIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FavorViewHolder.this.toggleFavor();
                }
            });

            // The row listener is attached in a posted runnable, so it is in place once the view's
            // message queue runs it. Because it reads getAbsoluteAdapterPosition at click time,
            // one listener serves every later bind of this holder.
            this.itemView.post(() -> this.setClickListener(itemView));

            this.extraRow = itemView.findViewById(ResourceIds.extra_row);
            this.extraText = itemView.findViewById(ResourceIds.extra_text);
        }

        public final void toggleFavor() {
            // The icon flips before the request completes, and an error puts it back (FavoriteManager
            // shows the error). The stored state is read again from FavoriteManager on the next
            // bindFavor, and needsFullRefresh is not set here.
            this.favored = !this.favored;
            updateFavorIcon();
            // requested pins the symbol being toggled, so a failure that arrives after the holder
            // has been rebound to another symbol leaves that row alone. The tracked event name is
            // the prefix followed directly by the action, such as "market_favor_clickadd".
            final String requested = this.symbol;
            String action = this.favored ? "add" : "remove";
            PointReporter.getInstance().trackButtonClickWithMark(
                    "market_favor_click" + action, "market", this.symbol);
            if (this.favored) {
                FavoriteManager.getInstance().addFavorite(this.symbol, new RequestCallback<FavoriteEntity>() {
                    @Override
                    public void onError(DravadexException error) {
                        FavorViewHolder.this.revertFavor(requested, false);
                    }

                    // Success needs no UI work because the icon already shows the new state.
                    @Override
                    public void onSuccess(FavoriteEntity result) {
                    }
                });
            } else {
                FavoriteManager.getInstance().removeFavorite(this.symbol, new RequestCallback<FavoriteEntity>() {
                    @Override
                    public void onError(DravadexException error) {
                        FavorViewHolder.this.revertFavor(requested, true);
                    }

                    @Override
                    public void onSuccess(FavoriteEntity result) {
                    }
                });
            }
        }

        /**
         * previous is the state before the toggle: false after a failed add, true after a failed
         * remove. The update is posted to the icon view so it runs on the main thread. The symbol
         * check runs inside that runnable, against whatever symbol the holder shows at that
         * moment.
         */
        private void revertFavor(String requested, boolean previous) {
            this.favorIcon.post(() -> {
                if (requested.equals(this.symbol)) {
                    this.favored = previous;
                    updateFavorIcon();
                }
            });
        }

        private void onItemClicked(View v) {
            FavoriteMarketAdapter.this.onItemClick(getAbsoluteAdapterPosition());
        }

        public final void setClickListener(View itemView) {
            itemView.setOnClickListener(v -> this.onItemClicked(v));
        }

        /**
         * Called after every change to favored; both the image and the view's selected state are
         * set from it.
         */
        public final void updateFavorIcon() {
            this.favorIcon.setImageResource(this.favored ? ResourceIdsA.ic_favor_on : ResourceIdsA.ic_favor_off);
            this.favorIcon.setSelected(this.favored);
        }

        /**
         * A null item returns before anything is written, so the row keeps the content of its
         * previous bind.
         */
        public void bindFavor(ProductItemModel item, int position) {
            if (item == null) {
                return;
            }
            if (DEBUG_ENABLED) {
                FavoriteMarketAdapter.this.getLogger().verbose("bindData: === %s", item.symbol);
            }
            // setItems set isEven from the item's index, so the stripes follow list order.
            this.rowLayout.setBackgroundColor(item.isEven ? FavoriteMarketAdapter.this.evenRowColor : FavoriteMarketAdapter.this.oddRowColor);
            this.symbol = item.symbol;

            this.favored = FavoriteManager.getInstance().isFavorite(this.symbol);
            this.hot = MarketCategoryManager.getInstance().containsSymbol(this.symbol);

            // The looked-up states are written onto the adapter's model as well as the holder.
            item.isFavor = this.favored;
            item.isHot = this.hot;

            this.priceView.setText(item.priceStr);
            this.rateView.setText(item.getChangeRateStr());

            // A changeRate of exactly 0 counts as a rise here.
            int toneColor = item.changeRate >= 0 ? FavoriteMarketAdapter.this.riseColor : FavoriteMarketAdapter.this.fallColor;
            this.rateView.setTextColor(toneColor);

            this.nameView.setText(MarketInfoCache.getInstance().getSymbolDisplayName(item.symbol));

            // 0 and 8 are the values of View.VISIBLE and View.GONE. The null checks here and for
            // turnoverView allow a layout without that view.
            if (this.hotIcon != null) {
                this.hotIcon.setVisibility(this.hot ? 0 : 8);
            }

            String base = MarketInfoCache.getInstance().getCoinAlias(this.symbol);
            String quote;
            // For an inverse perpetual, the turnover suffix is the coin alias, the same string
            // used for the icon; otherwise it is the coin display name. The text reads
            // turnoverStr, a space, then that name.
            if (MarketInfoCache.getInstance().isInversePerpetual(this.symbol)) {
                quote = MarketInfoCache.getInstance().getCoinAlias(this.symbol);
            } else {
                quote = MarketInfoCache.getInstance().getCoinDisplayName(this.symbol);
            }

            if (this.turnoverView != null) {
                this.turnoverView.setText(String.format("%s %s", item.turnoverStr, quote));
            }

            DomainConfig.loadCoinIcon(FavoriteMarketAdapter.this.activity, base, this.iconView);
            // Runs last so the icon reflects the favored value just read from FavoriteManager.
            updateFavorIcon();
        }
    }

    public class RecommendFavorViewHolder extends RecyclerView.ViewHolder {

        public RecommendFavorView favorView;

        public RecommendFavorViewHolder(@NonNull View itemView) {
            super(itemView);
            this.favorView = itemView.findViewById(ResourceIds.recommend_favor);
            // The spot flag is fixed from pageMode 11 when the holder is created; a later setMode
            // does not reach existing holders.
            this.favorView.setIsSpot(FavoriteMarketAdapter.this.pageMode == 11);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Compact row showing the coin alias, its icon and the change rate. Taps use the same deferred
     * listener as favorite rows, reading the position at click time.
     */
    public class WatchItemViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout rowLayout;
        public ImageView iconView;
        public TextView nameView;
        public TextView rateView;

        public WatchItemViewHolder(@NonNull View itemView) {
            super(itemView);

            this.iconView = itemView.findViewById(ResourceIds.coin_icon);
            this.nameView = itemView.findViewById(ResourceIds.coin_name);
            this.rateView = itemView.findViewById(ResourceIds.change_value);
            this.rowLayout = itemView.findViewById(ResourceIds.item_row);
            this.itemView.post(() -> this.setClickListener(itemView));
        }

        private void onItemClicked(View v) {
            FavoriteMarketAdapter.this.onItemClick(getAbsoluteAdapterPosition());
        }

        private void setClickListener(View itemView) {
            itemView.setOnClickListener(v -> this.onItemClicked(v));
        }

        /**
         * A null item leaves the row unchanged. The name and the icon both use the coin alias, and
         * a zero changeRate takes the rise color, as in favorite rows.
         */
        public void bindWatchItem(ProductItemModel item, boolean loadImage, int position) {
            if (item == null) {
                return;
            }
            this.nameView.setText(MarketInfoCache.getInstance().getCoinAlias(item.symbol));
            String base = MarketInfoCache.getInstance().getCoinAlias(item.symbol);
            DomainConfig.loadCoinIcon(FavoriteMarketAdapter.this.activity, base, this.iconView);
            this.rateView.setText(item.getChangeRateStr());

            int toneColor = item.changeRate >= 0 ? FavoriteMarketAdapter.this.riseColor : FavoriteMarketAdapter.this.fallColor;
            this.rateView.setTextColor(toneColor);
        }
    }
}
