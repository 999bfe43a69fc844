/*
 * Lists market products with coin icon, alias, dollar price and change rate, colored and marked up
 * or down by sign. Rows can show a close button that reports the symbol to `listener`, and a
 * favorite toggle that edits the shared `selectedSymbols` list. Tapping the row opens the chart
 * for its symbol through `UrlRouter`. `setData`, `setSelectedSymbols` and `setCloseVisible` each
 * refresh every row, because visibility and check state are read only during binding.
 */
package trade.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.manager.ws.market.item.ProductItemModel;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import resources.DrawableRes;
import resources.LayoutRes;
import app.config.cache.MarketInfoCache;
import app.config.DomainConfig;
import app.navigation.UrlRouter;
import compat.ColorUtil;
import adapter.BaseRecyclerAdapter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 产品行情列表适配器
 */
public class ProductListAdapter extends BaseRecyclerAdapter<ProductItemModel, ProductListAdapter.ProductViewHolder> {

    public SymbolClickListener listener; // 关闭按钮点击回调
    /**
     * Change it through `setCloseVisible` so bound rows are redrawn.
     */
    public boolean closeVisible = false; // 是否显示关闭按钮
    /**
     * Fixed at construction; no setter refreshes rows for it.
     */
    public boolean favoritesEnabled = false; // 是否支持收藏
    /**
     * Live set of favorited symbols that rows read when bound and edit when the favorite icon is
     * tapped.
     */
    public ArrayList<String> selectedSymbols = new ArrayList<>(); // 已选中的交易对列表
    /**
     * Kept as passed; toggles edit `selectedSymbols`, not this list.
     */
    public ArrayList<String> initialSymbols; // 初始化的交易对列表

    public interface SymbolClickListener {
        void onCloseClick(String symbol); // 关闭按钮点击回调接口
    }

    public ProductListAdapter(Context context, List<ProductItemModel> list, SymbolClickListener listener,
                              boolean favoritesEnabled, ArrayList<String> initialSymbols) {
        super(context, list, LayoutRes.itemProduct);
        this.listener = listener;
        this.favoritesEnabled = favoritesEnabled;
        this.initialSymbols = initialSymbols;
        if (initialSymbols != null) {
            // The symbols are copied into the adapter's own list, so toggling never alters the
            // caller's initial list. A null argument leaves the selection empty.
            selectedSymbols.addAll(initialSymbols);
        }
    }

    @Override
    public void setData(List<ProductItemModel> list) {
        super.setData(list);
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(ProductViewHolder holder, ProductItemModel item, int position) {
        holder.bindItem(item);
    }

    @Override
    public ProductViewHolder createHolder(View itemView) {
        return new ProductViewHolder(itemView);
    }

    public ArrayList<String> getSelectedSymbols() {
        // Returns the live list, so later toggles show up in a list the caller already holds.
        return selectedSymbols;
    }

    public void setSelectedSymbols(ArrayList<String> symbols) {
        // Stores the caller's list itself, so later toggles write directly into it; a null list
        // would throw on the next favorite bind or tap.
        selectedSymbols = symbols;
        notifyDataSetChanged();
    }

    public void setCloseVisible(boolean visible) {
        closeVisible = visible;
        notifyDataSetChanged();
    }

    /**
     * ViewHolder
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        public ImageView coinIcon;           // 币种图标
        public TextView symbolText;          // 交易对名称
        public TextView priceText;           // 当前价格
        public TextView changeText;          // 涨跌幅
        public ImageView closeButton;        // 关闭按钮
        public LinearLayout closeContainer;  // 关闭按钮容器
        public ImageView changeIcon;         // 涨跌方向图标
        public ImageView favoriteIcon;       // 收藏/关注按钮
        public LinearLayout tradeContainer;  // 条目点击区域

        public ProductViewHolder(View itemView) {
            super(itemView);
            coinIcon = itemView.findViewById(ResourceIds.productIcon);
            symbolText = itemView.findViewById(ResourceIds.productSymbol);
            priceText = itemView.findViewById(ResourceIds.productPrice);
            changeText = itemView.findViewById(ResourceIds.productChange);
            closeButton = itemView.findViewById(ResourceIds.productClose);
            closeContainer = itemView.findViewById(ResourceIds.productCloseContainer);
            changeIcon = itemView.findViewById(ResourceIds.productChangeIcon);
            favoriteIcon = itemView.findViewById(ResourceIds.productFavorite);
            tradeContainer = itemView.findViewById(ResourceIds.productItemContainer);
        }

        public void bindItem(ProductItemModel item) {
            String coinAlias = MarketInfoCache.getInstance().getCoinAlias(item.symbol);
            DomainConfig.loadCoinIcon(context, coinAlias, coinIcon);
            symbolText.setText(coinAlias);
            // `MessageFormat` puts a literal "$" before the price string, for example "123.4"
            // becomes "$123.4".
            priceText.setText(MessageFormat.format("${0}", item.priceStr));
            changeText.setText(item.getChangeRateStr());

            // A change rate of exactly 0 counts as a rise for both color and icon.
            int colorRes = item.changeRate >= 0 ? ColorRes.textProfit : ColorRes.textLoss;
            changeText.setTextColor(ColorUtil.getColor(context, colorRes));

            int changeIconRes = item.changeRate >= 0 ? DrawableRes.icChangeUp : DrawableRes.icChangeDown;
            changeIcon.setImageResource(changeIconRes);

            // 控制关闭按钮显示
            closeButton.setVisibility(closeVisible ? View.VISIBLE : View.GONE);
            closeButton.setOnClickListener(v -> onCloseClick(item, v));

            // 控制收藏按钮
            if (favoritesEnabled) {
                favoriteIcon.setVisibility(View.VISIBLE);
                // Checked or unchecked reflects membership in `selectedSymbols` at bind time.
                int favIconRes = selectedSymbols.contains(item.symbol) ? DrawableRes.icChecked : DrawableRes.icUnchecked;
                favoriteIcon.setImageResource(favIconRes);
                favoriteIcon.setOnClickListener(v -> onFavoriteClick(item, v));
            }

            tradeContainer.setOnClickListener(v -> onTradeClick(item, v));
        }

        // 关闭按钮点击
        public final void onCloseClick(ProductItemModel item, View v) {
            if (ProductListAdapter.this.listener != null) {
                ProductListAdapter.this.listener.onCloseClick(item.symbol);
            }
        }

        // 收藏按钮点击
        public final void onFavoriteClick(ProductItemModel item, View v) {
            // Toggles membership, so a second tap undoes the first. `remove` drops only the first
            // match, so a symbol listed twice in the initial list stays selected after one tap.
            if (selectedSymbols.contains(item.symbol)) {
                selectedSymbols.remove(item.symbol);
            } else {
                selectedSymbols.add(item.symbol);
            }

            // Only this row's icon is redrawn; no refresh is issued, and the change reaches other
            // rows only when they rebind.
            int favIconRes = selectedSymbols.contains(item.symbol) ? DrawableRes.icChecked : DrawableRes.icUnchecked;
            favoriteIcon.setImageResource(favIconRes);
        }

        // 条目点击
        public final void onTradeClick(ProductItemModel item, View v) {
            // The whole row opens the chart for the item's raw symbol, not its alias.
            UrlRouter.openKChart(context, item.symbol);
        }
    }
}
