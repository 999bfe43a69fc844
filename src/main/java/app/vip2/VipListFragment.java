/*
 * Shows the VIP tiers from the user's current level upward, one card per tier. initView copies the
 * user's VIP snapshot from VipManager into fields, builds the adapter and starts a fetch of the
 * tier list. Pull-to-refresh repeats that fetch. The fetched vipList only decides how many rows
 * exist. Each row recomputes its tier number from the current level plus its position and looks
 * the tier up through VipManager.getVipItem. The fields vipLevel, tradingVolume and balance are
 * shared by every view holder, so they must be set before rows bind.
 */
package app.vip2;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.manager.vip.model.SelfVipModel;
import com.dravadex.pro.manager.vip.model.VipListModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.ui.sidebar.SidebarActivity;
import com.dravadex.pro.ui.sidebar.vip.view.VipProgressView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.dravadex.pro.R;

import ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;
import app.util.NumberFormatUtils;
import app.util.DisplayUtils;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.callback.RequestCallback;
import app.manager.VipManager;
import app.vip.VipIcons;
import app.config.cache.MarketInfoCache;

public class VipListFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vip_list;
    }

    @Override
    public void initView(View root) {
        // 隐藏VIP Assets模块入口
        findView(R.id.vip_assets_enter).setVisibility(View.GONE);

        View closeView = root.findViewById(R.id.close);
        // The host is cast to AppCompatActivity first. The fragment is switched away only when the
        // host is a SidebarActivity; otherwise the click does nothing.
        closeView.setOnClickListener(v -> {
            AppCompatActivity context = (AppCompatActivity) getContext();
            if (context instanceof SidebarActivity) {
                ((SidebarActivity) context).switchFragment(this, false);
            }
        });
        // 初始化数据
        SelfVipModel selfVipModel = VipManager.getInstance().getSelfVip();
        // With no snapshot, the level and volume fall back to 0, and balance is only written when
        // a snapshot exists.
        vipLevel = selfVipModel == null ? 0 : selfVipModel.vipLevel;
        tradingVolume = selfVipModel == null ? 0 : selfVipModel.curTradingVolume;
        if (selfVipModel != null) {
            setBalance(selfVipModel.curBalance);
        }
        adapter = new VipListAdapter();
        RecyclerView list = findView(R.id.list);
        list.setLayoutManager(new DravadexLinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        refreshLayout = root.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        // The adapter and refreshLayout are assigned above because both the success and error
        // callbacks of loadVipList use them.
        loadVipList();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // onSuccess clears vipList before appending, so a reload does not double the rows.
                loadVipList();
            }
        });
    }

    /**
     * Views and state are public fields, read by the inner adapter and view holder through the
     * enclosing fragment.
     */
    public SmartRefreshLayout refreshLayout;
    public VipListAdapter adapter;
    /**
     * The user's own level. It offsets row positions into tier numbers and marks which row is the
     * current tier.
     */
    public int vipLevel;
    /**
     * The user's own volume and balance. They appear as text only on the current-tier row, but
     * they drive the progress bars on every row.
     */
    public double tradingVolume;
    public double balance;
    /**
     * Null until the first successful fetch, so getItemCount reports 0 until then.
     */
    public List<VipListModel.VipItemModel> vipList;

    public class VipListAdapter extends RecyclerView.Adapter<VipViewHolder> {
        @Override
        public int getItemCount() {
            if (vipList == null) {
                return 0;
            }
            // Rows start at the user's level. For example, 10 tiers with level 3 give 7 rows, and
            // positions 0 to 6 bind levels 3 to 9.
            return vipList.size() - vipLevel;
        }

        @Override
        public void onBindViewHolder(VipViewHolder viewHolder, int position) {
            viewHolder.bind(vipLevel, position);
        }

        @Override
        public VipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VipViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_vip_list, parent, false));
        }
    }

    public class VipViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public ImageView icon;
        public TextView title;
        public TextView valueLabel;
        public VipProgressView volumeProgress;
        public VipProgressView balanceProgress;

        public TextView spotMakerFee;
        public TextView spotTakerFee;
        public TextView perpMakerFee;
        public TextView perpTakerFee;

        public VipViewHolder(View convertView) {
            super(convertView);
            icon = convertView.findViewById(R.id.icon);
            title = convertView.findViewById(R.id.title);
            valueLabel = convertView.findViewById(R.id.value_label);
            volumeProgress = convertView.findViewById(R.id.progress_bar1);
            balanceProgress = convertView.findViewById(R.id.progress_bar2);
            container = convertView.findViewById(R.id.container);

            // 获取四个费率展示行的组件
            View spotMakerRow = convertView.findViewById(R.id.item1);
            View perpMakerRow = convertView.findViewById(R.id.item2);
            View perpTakerRow = convertView.findViewById(R.id.item3);
            View spotTakerRow = convertView.findViewById(R.id.item4);

            TextView spotMakerLabel = spotMakerRow.findViewById(R.id.ParsedTextView_text);
            View spotMakerIcon = spotMakerRow.findViewById(R.id.label_icon);
            // INVISIBLE keeps the icon's space so these labels line up, while addDetailRow uses
            // GONE for its rows.
            spotMakerIcon.setVisibility(View.INVISIBLE);
            spotMakerFee = spotMakerRow.findViewById(R.id.value_text);

            TextView perpMakerLabel = perpMakerRow.findViewById(R.id.ParsedTextView_text);
            View perpMakerIcon = perpMakerRow.findViewById(R.id.label_icon);
            perpMakerIcon.setVisibility(View.INVISIBLE);
            perpMakerFee = perpMakerRow.findViewById(R.id.value_text);

            TextView perpTakerLabel = perpTakerRow.findViewById(R.id.ParsedTextView_text);
            View perpTakerIcon = perpTakerRow.findViewById(R.id.label_icon);
            perpTakerIcon.setVisibility(View.INVISIBLE);
            perpTakerFee = perpTakerRow.findViewById(R.id.value_text);

            TextView spotTakerLabel = spotTakerRow.findViewById(R.id.ParsedTextView_text);
            View spotTakerIcon = spotTakerRow.findViewById(R.id.label_icon);
            spotTakerIcon.setVisibility(View.INVISIBLE);
            spotTakerFee = spotTakerRow.findViewById(R.id.value_text);

            // The labels do not depend on the tier, so they are set once per holder instead of on
            // each bind.
            spotMakerLabel.setText(R.string.key_vip_spot_maker);
            spotTakerLabel.setText(R.string.key_vip_spot_taker);
            perpMakerLabel.setText(R.string.key_vip_perp_maker);
            perpTakerLabel.setText(R.string.key_vip_perp_taker);
        }

        /**
         * Builds one label/value row and appends it to container, which bind clears first.
         * Repeated calls therefore stack rows below each other.
         */
        private void addDetailRow(String label, String value) {
            // Inflating with a null parent drops layout params from the XML, so they are set by
            // hand below.
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_vip_detail, null);
            TextView labelTextView = item.findViewById(R.id.ParsedTextView_text);
            View labelIcon = item.findViewById(R.id.label_icon);
            labelIcon.setVisibility(View.GONE);
            TextView valueTextView = item.findViewById(R.id.value_text);
            labelTextView.setText(label);
            valueTextView.setText(value);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0, DisplayUtils.dpToPx(12.0F), 0, 0);
            item.setLayoutParams(params);
            LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Zero width plus weight 2 lets the value text take its share of a horizontal
            // LinearLayout's free space.
            valueParams.weight = 2;
            valueTextView.setLayoutParams(valueParams);
            container.addView(item);
        }

        private void bindFeeRates(VipListModel.VipItemModel item) {
            // Without a cached default fee rate, the four fee texts are left as they were.
            if (MarketInfoCache.getInstance().getDefaultFeeRate() == null) {
                return;
            }
            String spotMakerFeeText = formatFeeRate(item.spotMakerFeeRate);
            String spotTakerFeeText = formatFeeRate(item.spotTakerFeeRate);
            String perpMakerFeeText = formatFeeRate(item.perpMakerFeeRate);
            String perpTakerFeeText = formatFeeRate(item.perpTakerFeeRate);
            // %% in the format adds a literal percent sign, so a formatted 0.02 reads as 0.02%.
            spotMakerFee.setText(String.format("%s%%", spotMakerFeeText));
            spotTakerFee.setText(String.format("%s%%", spotTakerFeeText));
            perpMakerFee.setText(String.format("%s%%", perpMakerFeeText));
            perpTakerFee.setText(String.format("%s%%", perpTakerFeeText));
        }

        public void bind(int vipLevel, int position) {
            // Position 0 is always the user's current tier, so isCurrentVip is true only for the
            // first row.
            int level = VipListFragment.this.vipLevel + position;
            boolean isCurrentVip = level == VipListFragment.this.vipLevel;
            // The tier and the next tier come from VipManager rather than vipList. A null item
            // leaves the holder's views as they were, except that the container is emptied.
            VipListModel.VipItemModel item = VipManager.getInstance().getVipItem(level);
            VipListModel.VipItemModel nextVipItem = VipManager.getInstance().getVipItem(level + 1);
            // Holders are recycled, so detail rows from a previous bind must be removed before new
            // ones are added.
            container.removeAllViews();
            if (item != null) {
                icon.setImageResource(VipIcons.getIconRes(level));
                title.setText(item.subName);
                if (isCurrentVip) {
                    valueLabel.setText(R.string.key_vip_full);
                    valueLabel.setTextColor(getContext().getColor(R.color.vip_main_color));
                    valueLabel.setTypeface(valueLabel.getTypeface(), Typeface.BOLD);
                } else {
                    valueLabel.setText("Locked");
                    valueLabel.setTextColor(getContext().getColor(R.color.vip_more));
                    // The typeface is reset explicitly because a recycled holder may still carry
                    // the bold style from the current-tier row.
                    valueLabel.setTypeface(Typeface.DEFAULT);
                }
                // The current tier shows the user's own volume with separators; other tiers show
                // the tier's minimum in short form.
                String tradingVolumeFormat = isCurrentVip
                        ? String.format("Volume $%s", StringUtils.formatRoundedWithSeparators(tradingVolume, 0))
                        : String.format("Volume $%s", NumberFormatUtils.formatShort(item.minVolume, 0));

                String nextTradingVolumeFormat;
                // There is no next tier above the top one, so the target reads +∞ and the bar is
                // pinned at 0.1.
                if (nextVipItem == null) {
                    nextTradingVolumeFormat = "+\u221e";
                    volumeProgress.setTitles(tradingVolumeFormat, nextTradingVolumeFormat);
                    volumeProgress.setProgress(0.1);
                } else {
                    // 下一等级的最低交易量
                    double nextTradingVolume = nextVipItem.minVolume;
                    nextTradingVolumeFormat = String.format("$%s", NumberFormatUtils.formatShort(nextTradingVolume, 0));
                    volumeProgress.setTitles(tradingVolumeFormat, nextTradingVolumeFormat);

                    // 计算进度
                    double volumeProgressPercentage = NumberFormatUtils.divide2(tradingVolume, nextTradingVolume);
                    volumeProgress.setProgress(volumeProgressPercentage);
                }

                // The balance bar appears only when the tier sets a minimum balance.
                if (item.minBalance > 0) {
                    balanceProgress.setVisibility(View.VISIBLE);
                    String nextBalance = item.maxBalance > 0
                            ? String.format("$%s", NumberFormatUtils.formatShort(item.maxBalance, 0))
                            : "+\u221e";
                    String minBalance = isCurrentVip
                            ? String.format("Balance $%s", StringUtils.formatRoundedWithSeparators(VipListFragment.this.balance, 0))
                            : String.format("Balance $%s", NumberFormatUtils.formatShort(item.minBalance, 0));
                    balanceProgress.setTitles(minBalance, nextBalance);
                    double balanceProgressPercentage;
                    if (item.maxBalance > 0) {
                        // With a maximum, the bar compares the user's balance to that maximum.
                        balanceProgressPercentage = NumberFormatUtils.divide2(VipListFragment.this.balance, item.maxBalance);
                    } else {
                        // 没有 max，就用一个平滑的“等效 max”
                        double fakeMax = item.minBalance * 1.1;
                        double fakeProgress = Math.min(
                                0.9, // 给无上限语义，最多到 90%
                                VipListFragment.this.balance / fakeMax
                        );
                        balanceProgressPercentage = fakeProgress;
                    }
                    balanceProgress.setProgress(balanceProgressPercentage);
                } else {
                    balanceProgress.setVisibility(View.GONE);
                }
                // Each perk row is added only when its value is positive (or present, for
                // luckyDraw), so a tier may show none of them.
                if (item.positionBonus > 0) {
                    addDetailRow(getString(R.string.key_vip_position_bonus), "$" + NumberFormatUtils.formatWithPattern(item.positionBonus, 2));
                }
                if (item.feeFreeVolume > 0) {
                    addDetailRow(getString(R.string.key_vip_fee_free_volume), "$" + NumberFormatUtils.formatWithPattern(item.feeFreeVolume, 2));
                }
                if (item.luckyDraw != null) {
                    addDetailRow(getString(R.string.key_reusable_luckydraw), "up to $" + NumberFormatUtils.formatWithPattern(item.luckyDraw.maxValue, 2));
                }
                if (item.votingPower > 0) {
                    addDetailRow(getString(R.string.key_vip_rebalance), NumberFormatUtils.formatPlainTrimmed(item.votingPower));
                }
                // Fee rates are bound last and update the four fixed rows, not the container.
                bindFeeRates(item);
            }
        }
    }

    /**
     * Turns a rate into percent digits: non-positive rates, zero included, give "0.00". Otherwise
     * the rate is scaled by 100, so 0.0002 becomes 0.02, and passed to formatFixed with 4.
     */
    public static String formatFeeRate(double feeRate) {
        if (feeRate <= 0) {
            return "0.00";
        }
        return NumberFormatUtils.formatFixed(NumberFormatUtils.multiply2(feeRate, 100.0), 4);
    }

    private void loadVipList() {
        VipManager.getInstance().fetchVipList(new RequestCallback<VipListModel>() {
            @Override
            public void onSuccess(VipListModel vipListModel) {
                // The header or footer is closed in both callbacks so a pull-to-refresh spinner
                // stops whether or not the fetch succeeds.
                refreshLayout.closeHeaderOrFooter();
                // The list is created lazily on the first success and reused afterwards.
                if (vipList == null) {
                    vipList = new ArrayList<>();
                }
                vipList.clear();
                vipList.addAll(vipListModel.rows);
                // A full reset is used because the row count can change with every fetch.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(DravadexException exception) {
                refreshLayout.closeHeaderOrFooter();
            }
        });
    }

    /**
     * Only stores the value; rows already on screen show it after their next bind.
     */
    public void setBalance(double balance) {
        this.balance = balance;
    }


}
