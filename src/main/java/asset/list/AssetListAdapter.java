/*
 * Shows a wallet's currency assets in a RecyclerView as a header row, the asset rows, and a thin
 * divider after the second asset when there are at least three. getItemCount, getItemViewType and
 * onBindViewHolder share one position mapping: position 0 is the header, positions 1 and 2 hold
 * assets 0 and 1, position 3 is the divider, and every later position p holds asset p - 2. Each
 * asset row shows the currency name and icon, the held amount (masked when assets are hidden), and
 * that asset's share of the fund's USDT total. Tapping a row opens the detail screen for its
 * currency.
 */
package asset.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.item.CurrencyAssetModel;
import com.dravadex.pro.ui.main.wallet.page.spot.AssetDetailActivity;

import app.config.DomainConfig;
import app.config.cache.MarketInfoCache;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.util.DisplayUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import compat.ColorUtil;

import java.util.List;

public class AssetListAdapter extends RecyclerView.Adapter {
    public List<CurrencyAssetModel> assets;
    public Activity activity;
    /**
     * These three type codes are returned by getItemViewType and then chosen between in
     * onCreateViewHolder.
     */
    public final int typeHeader = 0;
    public final int typeDivider = 1;
    public final int typeItem = 2;

    public AssetListAdapter(Activity activity) {
        this.activity = activity;

    }

    public void onToggle(boolean hideZeroAssets) {

    }


    public void setAssets(List<CurrencyAssetModel> assets) {
        // The list is kept by reference and the whole view is redrawn, so later changes to the
        // list need another call here or another notify.
        this.assets = assets;
        notifyDataSetChanged();
    }

    // One header row, plus a divider row once there are at least three assets
    @Override
    public int getItemCount() {
        // With no list set, only the header row is shown.
        if (assets == null) {
            return 1;
        }
        int count = assets.size();
        if (count < 3) {
            return count + 1;
        }
        return count + 2;
    }

    // The divider sits after the first two assets
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return typeHeader;
        }
        if (position == 3) {
            return typeDivider;
        }

        return typeItem;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only asset rows need binding, because header and divider holders have no data.
        int type = getItemViewType(position);
        if (type == typeItem) {
            AssetHolder assetHolder = (AssetHolder) holder;
            int assetIndex;
            // Worked example with 5 assets: there are 7 rows, position 2 maps to asset 1, position
            // 3 is the divider, and position 6 maps to asset 4.
            if (position < 3) {
                assetIndex = position - 1;
            } else {
                assetIndex = position - 2;
            }
            assetHolder.bind(assetIndex);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == typeHeader) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIdsB.item_asset_header, parent, false);
            return new PlaceholderHolder(view);
        } else if (viewType == typeDivider) {
            // The divider is built in code and not inflated: it is 1dp tall, has 14dp side margins
            // and 6dp top and bottom margins, and uses the divider colour.
            View view = new View(activity);
            view.setBackgroundColor(ColorUtil.getColor(activity, ColorRes.divider));
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(1.0F));
            layoutParams.leftMargin = DisplayUtils.dpToPx(14.0F);
            layoutParams.rightMargin = DisplayUtils.dpToPx(14.0F);
            layoutParams.topMargin = DisplayUtils.dpToPx(6.0F);
            layoutParams.bottomMargin = DisplayUtils.dpToPx(6.0F);
            view.setLayoutParams(layoutParams);
            return new PlaceholderHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIdsB.item_asset, parent, false);
            return new AssetHolder(view);
        }
    }

    public class PlaceholderHolder extends RecyclerView.ViewHolder {
        public PlaceholderHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class AssetHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameView;

        public TextView percentView;

        public TextView amountView;

        public AssetHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(ResourceIds.iv_coin_icon);
            nameView = itemView.findViewById(ResourceIds.tv_currency);
            percentView = itemView.findViewById(ResourceIds.tv_percent);
            amountView = itemView.findViewById(ResourceIds.tv_amount);
        }

        public void bind(int assetIndex) {
            // On a missing list, an out-of-range index or a null entry, the method returns without
            // changing the views, so the row keeps whatever it showed before.
            if (assets == null) {
                return;
            }
            if (assetIndex >= assets.size()) {
                return;
            }
            CurrencyAssetModel asset = assets.get(assetIndex);
            if (asset == null) {
                return;
            }
            nameView.setText(asset.currency);
            String currency = asset.currency;
            DomainConfig.loadCoinIcon(activity, currency, icon);
            // The currency's value scale from MarketInfoCache sets how many decimals the amount is
            // formatted with.
            int valueScale = MarketInfoCache.getInstance().getCurrencyValueScale(asset.currency);
            // When isAssetsHidden() returns true, the amount is replaced by a fixed mask.
            // Otherwise it is formatted to the currency's value scale.
            amountView.setText(ConfigManager.getInstance().isAssetsHidden() ? "∗∗∗∗∗∗∗" :
                            StringUtils.addThousandsSeparators(NumberFormatUtils.formatFixedTrimmed(asset.assets, valueScale)));

            double totalUsdt = FundService.getInstance().getTotalUsdt();
            double percentage = 0;
            // A zero total leaves the share at 0 and avoids dividing by zero, which for doubles
            // would give Infinity or NaN.
            if (totalUsdt != 0) {
                percentage = (asset.balanceUSDT / totalUsdt);
            }

            // The share is a fraction, so it is scaled to percent first. For example, 25 USDT out
            // of a 200 total gives 0.125, which becomes 12.5, is formatted with scale 2, and gets
            // a literal % appended.
            percentView.setText(String.format("%s%%", NumberFormatUtils.formatFixedHalfUp(100 * percentage, 2)));

            // A new listener is set on every bind and captures this asset, so a recycled row
            // always opens the currency it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AssetDetailActivity.start(activity, asset.currency);
                }
            });
        }
    }
}
