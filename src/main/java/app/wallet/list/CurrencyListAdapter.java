/*
 * Binds a list of currencies into a RecyclerView, each row showing code, icon, name and,
 * optionally, a formatted balance, with a section header above rows flagged to start a group.
 * onBindViewHolder handles the header and then hands the rest to the holder's bind. A tap on a
 * row's transfer area reports that currency and its transfer flag to an optional
 * TransferToPerpListener. setCurrencies swaps the whole list and redraws every row.
 */
package app.wallet.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.manager.config.item.Currencies;

import app.config.cache.MarketInfoCache;
import app.config.DomainConfig;
import resources.LayoutIds;
import app.resources.ResourceIds;
import app.util.NumberFormatUtils;

import java.util.List;

public class CurrencyListAdapter extends RecyclerView.Adapter<CurrencyListAdapter.CurrencyViewHolder> {
    public final Context context;
    public List<Currencies> currencies;
    public String sortTitle = "";
    /**
     * This is fixed at construction. When it is false, the balance view is hidden but keeps its
     * space in the layout.
     */
    public boolean showBalance;
    public TransferToPerpListener listener;

    /**
     * Called with the tapped row's currency code and its enableTransfer2Perp flag. The flag is
     * passed through unchanged, so the listener decides what happens when transfer is disabled.
     */
    public interface TransferToPerpListener {
        void onTransferToPerp(String currency, boolean enable);
    }

    public CurrencyListAdapter(Context context, List<Currencies> items, boolean showBalance) {
        this.currencies = items;
        this.context = context;
        this.showBalance = showBalance;
    }

    public void setListener(TransferToPerpListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list reference and refreshes all rows at once, with no per-item change
     * animations.
     */
    public void setCurrencies(List<Currencies> items) {
        this.currencies = items;
        notifyDataSetChanged();
    }

    @Override
    public CurrencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.itemCurrency, parent, false);
        return new CurrencyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CurrencyViewHolder holder, int position) {
        Currencies entry = currencies.get(position);

        // Both branches set visibility explicitly, so a holder bound to a different entry never
        // keeps a stale header.
        if (entry.isShowTitle) {
            sortTitle = entry.sort;
            holder.titleView.setText(entry.sort);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.headerView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setVisibility(View.GONE);
            holder.headerView.setVisibility(View.GONE);
        }

        holder.bind(entry);
    }

    @Override
    public int getItemCount() {
        return currencies.size();
    }

    // Every position is its own view type, so holders are never reused across rows
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class CurrencyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView iconView;
        public TextView currencyView, nameView, balanceView, titleView;
        public View headerView;

        public CurrencyViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ResourceIds.sortTitle);
            headerView = itemView.findViewById(ResourceIds.sortHeader);
            iconView = itemView.findViewById(ResourceIds.currencyIcon);
            currencyView = itemView.findViewById(ResourceIds.currencyCode);
            nameView = itemView.findViewById(ResourceIds.currencyName);
            balanceView = itemView.findViewById(ResourceIds.currencyBalance);

            View transferItemView = itemView.findViewById(ResourceIds.currencyItem);
            // Only the currencyItem child gets the click listener, not the whole item view.
            transferItemView.setOnClickListener(this);
        }

        public void bind(Currencies entry) {
            currencyView.setText(entry.currency);
            DomainConfig.loadCoinIcon(context, entry.currency, iconView);

            nameView.setText(entry.name);
            if (showBalance) {
                balanceView.setVisibility(View.VISIBLE);
                // Precision comes from the market cache for each currency, so balances of
                // different coins are rounded to different numbers of digits.
                int precision = MarketInfoCache.getInstance().getCurrencyDisplayPrecision(entry.currency);
                String balanceText = NumberFormatUtils.formatFixedTrimmed(entry.assets, precision);
                balanceView.setText(balanceText);
            } else {
                balanceView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time rather than captured at bind time, so the
            // reported currency matches the current list. NO_POSITION means the holder is no
            // longer tied to an item, and the click is then dropped.
            int position = this.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;

            if (listener != null) {
                listener.onTransferToPerp(currencies.get(position).currency, currencies.get(position).enableTransfer2Perp);
            }
        }
    }
}
