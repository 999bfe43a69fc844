/*
 * Feeds a ListView-style widget with contract rows that show a symbol, mark price, change rate and
 * a rise or fall icon. It uses the view-holder pattern: the first time a row is built, getView
 * inflates it and caches its child view lookups in the row's tag, and recycled rows reuse those
 * lookups. Tapping a row routes through openContract to the chart for that contract's symbol.
 */
package app.wallet.list;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;

import app.config.cache.MarketInfoCache;
import compat.ColorUtil;
import app.config.DomainConfig;
import app.navigation.UrlRouter;
import app.resources.ColorRes;
import resources.DrawableIds;
import resources.LayoutIds;
import app.resources.ResourceIds;

import java.util.List;

public class ContractListAdapter extends BaseAdapter {
    public Context context;
    /**
     * The list is held by reference, not copied, so the caller's later edits show up once the host
     * calls notifyDataSetChanged.
     */
    public List<ContractListItemModel> contracts;

    public ContractListAdapter(Context context, List<ContractListItemModel> items) {
        this.context = context;
        this.contracts = items;
    }

    @Override
    public int getCount() {
        return contracts.size();
    }

    @Override
    public Object getItem(int position) {
        return contracts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContractViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(LayoutIds.itemContract, parent, false);

            viewHolder = new ContractViewHolder();
            viewHolder.iconView = convertView.findViewById(ResourceIds.contractIcon);
            viewHolder.symbolView = convertView.findViewById(ResourceIds.contractSymbol);
            viewHolder.priceView = convertView.findViewById(ResourceIds.contractPrice);
            viewHolder.rateView = convertView.findViewById(ResourceIds.contractChangeRate);
            viewHolder.changeIconView = convertView.findViewById(ResourceIds.contractTrendIcon);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContractViewHolder) convertView.getTag();
        }

        final ContractListItemModel entry = contracts.get(position);

        // The listener is replaced on every bind because a recycled row would otherwise keep the
        // entry captured for the row it showed before.
        convertView.setOnClickListener(v -> {
            openContract(entry, v);
        });

        viewHolder.symbolView.setText(entry.symbol);
        // Long symbols shrink from 14 dip down to 10 dip, in 1 dip steps, to fit the cell.
        viewHolder.symbolView.setAutoSizeTextTypeUniformWithConfiguration(10, 14, 1, TypedValue.COMPLEX_UNIT_DIP);
        viewHolder.priceView.setText(entry.markPriceStr);
        viewHolder.rateView.setText(entry.getChangeRateStrWithUnicode());
        // isRise drives both this color and the trend icon below, so the two always agree.
        viewHolder.rateView.setTextColor(entry.isRise ? ColorUtil.getColor(context, ColorRes.positive) : ColorUtil.getColor(context, ColorRes.negative));
        viewHolder.changeIconView.setImageDrawable(ColorUtil.getDrawable(context, entry.isRise ? DrawableIds.trendUp : DrawableIds.trendDown));

        // The icon is looked up by the coin alias the market cache maps the symbol to, not by the
        // raw symbol.
        String coinCode = MarketInfoCache.getInstance().getCoinAlias(entry.symbol);
        DomainConfig.loadCoinIcon(context, coinCode, viewHolder.iconView);

        return convertView;
    }

    public static class ContractViewHolder {
        public ImageView iconView, changeIconView;
        public TextView priceView, rateView;
        public AppCompatTextView symbolView;
    }

    /**
     * Opens the chart screen keyed only by the contract's symbol.
     */
    public final void openContract(ContractListItemModel entry, View v) {
        UrlRouter.openKChart(context, entry.symbol);
    }

}
