/*
 * Lists VIP levels from the user's current level upward, one card per level, each showing progress
 * toward that level's volume and balance thresholds, its benefit rows and its fee rates. initView
 * reads the user's level and trading volume from the VIP manager's cached self record, sets up the
 * recycler and refresh layout, and loads the level list. The back button asks a hosting sidebar
 * activity to switch this fragment away. The adapter maps position p to level vipLevel + p and
 * fetches each level's data from the VIP manager; vipItems only decides how many cards there are.
 * The current balance comes from outside through setBalance.
 */
package app.vip;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import ui.BaseFragment;
import app.callback.RequestCallback;
import compat.ColorUtil;
import app.config.cache.MarketInfoCache;
import app.vip.VipIcons;
import app.manager.VipManager;
import app.resources.ColorRes;
import com.dravadex.pro.R;
import app.util.DisplayUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import com.dravadex.pro.manager.vip.model.SelfVipModel;
import com.dravadex.pro.manager.vip.model.VipListModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.ui.sidebar.SidebarActivity;
import com.dravadex.pro.ui.sidebar.vip.view.VipProgressView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class VipLevelFragment extends BaseFragment {

    /**
     * Filled by loadVipItems and cleared on refresh; the adapter uses only its size.
     */
    public List<VipListModel.VipItemModel> vipItems;
    public VipLevelAdapter adapter;
    public SmartRefreshLayout refreshLayout;
    /**
     * Set through setBalance and 0 until then; it drives the first card's balance label and every
     * card's balance progress.
     */
    public double balance;
    /**
     * Read once in initView and not updated when the list refreshes.
     */
    public int vipLevel;
    public double tradingVolume;


    @Override
    public int getLayoutId() {
        return R.layout.vip_level_ui;
    }

    @Override
    public void initView(View contentView) {

        contentView.findViewById(R.id.vip_level_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCompatActivity activity = (AppCompatActivity) getContext();
                // The hosting activity is only asked to switch fragments when it is a
                // SidebarActivity; any other host ignores the tap.
                if(activity instanceof SidebarActivity) {
                    ((SidebarActivity)activity).switchFragment(VipLevelFragment.this, false);
                }
            }
        });
        SelfVipModel selfVipModel = VipManager.getInstance().getSelfVip();
        // With no cached self record, both level and volume fall back to 0, so the list starts at
        // level 0 and the volume bars start empty.
        vipLevel = selfVipModel == null ? 0 : selfVipModel.vipLevel;
        tradingVolume = selfVipModel == null ? 0 : selfVipModel.curTradingVolume;

        adapter = new VipLevelAdapter();
        RecyclerView mRecyclerView = findView(R.id.vip_level_list);
        mRecyclerView.setLayoutManager(new DravadexLinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);

        refreshLayout = contentView.findViewById(R.id.vip_level_refresh_layout);
        refreshLayout.setEnableRefresh(true);

        loadVipItems();

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clearing first stops addAll from appending a second copy of the rows; five rows
                // would otherwise become ten after one refresh.
                if(vipItems != null) {
                    vipItems.clear();
                }
                loadVipItems();
            }
        });

    }

    private void loadVipItems() {
        VipManager.getInstance().fetchVipList(new RequestCallback<VipListModel>() {
            @Override
            public void onError(DravadexException e) {
                // The header is closed on both paths so the refresh spinner stops even when the
                // request fails.
                refreshLayout.closeHeaderOrFooter();
            }

            @Override
            public void onSuccess(VipListModel data) {
                refreshLayout.closeHeaderOrFooter();

                if(vipItems == null) {
                    vipItems = new ArrayList<>();
                }
                vipItems.addAll(data.rows);
                // A full redraw is needed because the card count is derived from the size of
                // vipItems.
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public class VipLevelAdapter extends RecyclerView.Adapter<VipLevelViewHolder>{

        @Override
        public VipLevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VipLevelViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.vip_level_item, parent, false));
        }

        @Override
        public void onBindViewHolder(VipLevelViewHolder holder, int position) {
            // Position 0 is the user's own level, and pos is passed on to mark that card. For
            // example, with vipLevel 2, position 1 binds level 3.
            holder.bindItem(vipLevel + position, position);
        }

        @Override
        public int getItemCount() {
            // Levels below the user's own are skipped. For example, six rows at level 2 give four
            // cards, for levels 2 to 5.
            return vipItems == null ? 0 : vipItems.size() - vipLevel;
        }
    }

    /**
     * Non-positive rates give a fixed "0.00%". Positive rates are multiplied by 100 and then
     * formatted with four fixed digits, so 0.0002 becomes 0.02 before formatting.
     */
    public static String formatFeeRate(double number) {
        if (number <= 0) return "0.00%";
        double pct = NumberFormatUtils.multiply2(number, 100.0);
        return NumberFormatUtils.formatFixed(pct, 4);
    }

    /**
     * The sign is appended only when it is missing, so the "0.00%" from formatFeeRate is not
     * doubled.
     */
    private static String withPercent(String rate) {
        return rate.endsWith("%") ? rate : rate + "%";
    }

    public class VipLevelViewHolder extends RecyclerView.ViewHolder{
        public ImageView levelIcon;
        public TextView nameText;
        public TextView statusText;
        public VipProgressView volumeProgress;
        public VipProgressView balanceProgress;

        /**
         * Benefit rows are built afresh on every bind through addRow.
         */
        public LinearLayout itemsContainer;

        // Fees rows
        public TextView spotMakerText, perpMakerText;
        public TextView perpTakerText, spotTakerText;

        public VipLevelViewHolder(View itemView) {
            super(itemView);
            levelIcon = itemView.findViewById(R.id.vip_level_icon);
            nameText = itemView.findViewById(R.id.vip_level_name);
            statusText = itemView.findViewById(R.id.vip_level_status);
            volumeProgress = itemView.findViewById(R.id.vip_volume_progress);
            balanceProgress = itemView.findViewById(R.id.vip_balance_progress);
            itemsContainer = itemView.findViewById(R.id.vip_benefit_container);
            View spotMaker = itemView.findViewById(R.id.fee_spot_maker);
            View perpMaker = itemView.findViewById(R.id.fee_perp_maker);
            View perpTaker = itemView.findViewById(R.id.fee_perp_taker);
            View spotTaker = itemView.findViewById(R.id.fee_spot_taker);

            // Map labels & values
            TextView spotMakerTitle = spotMaker.findViewById(R.id.row_title);
            // INVISIBLE hides the hint but keeps its space, so the fee rows stay aligned with the
            // benefit rows built in addRow.
            spotMaker.findViewById(R.id.row_hint).setVisibility(View.INVISIBLE);
            spotMakerText = spotMaker.findViewById(R.id.row_value);

            TextView perpMakerTitle = perpMaker.findViewById(R.id.row_title);
            perpMaker.findViewById(R.id.row_hint).setVisibility(View.INVISIBLE);
            perpMakerText = perpMaker.findViewById(R.id.row_value);

            TextView perpTakerTitle = perpTaker.findViewById(R.id.row_title);
            perpTaker.findViewById(R.id.row_hint).setVisibility(View.INVISIBLE);
            perpTakerText = perpTaker.findViewById(R.id.row_value);

            TextView spotTakerTitle = spotTaker.findViewById(R.id.row_title);
            spotTaker.findViewById(R.id.row_hint).setVisibility(View.INVISIBLE);
            spotTakerText = spotTaker.findViewById(R.id.row_value);

            spotMakerTitle.setText(R.string.v_fee_spot_maker);
            spotTakerTitle.setText(R.string.v_fee_spot_taker);
            perpMakerTitle.setText(R.string.v_fee_perp_maker);
            perpTakerTitle.setText(R.string.v_fee_perp_taker);
        }

        public void bindItem(int level, int pos) {
            // The level's own item gives its thresholds and benefits; whether an item exists for
            // level + 1 decides whether the volume bar has an upper end.
            final VipListModel.VipItemModel item = VipManager.getInstance().getVipItem(level);
            final VipListModel.VipItemModel nextItem = VipManager.getInstance().getVipItem(level + 1);
            // Holders are recycled, so old rows must be removed first; without this, rows from
            // earlier binds would pile up. When there is no item for this level, only this
            // container changes and the other views keep what they showed last.
            itemsContainer.removeAllViews();

            if(item != null) {
                levelIcon.setImageResource(VipIcons.getIconRes(level));
                nameText.setText(item.subName);
                // Unlocked/Locked
                statusText.setText(vipLevel == level ? "Unlocked" : "Locked");
                //volume label
                double currentVolume = tradingVolume;
                // The first card shows the user's own volume with separators, while the other
                // cards show their level's minimum volume in short form.
                String volumeTitleLeft  = (pos == 0) ? StringUtils.formatRoundedWithSeparators(currentVolume, 0) : NumberFormatUtils.formatShort(item.minVolume, 0);
                String volumeTitle ="Volume $"+volumeTitleLeft;
                if(nextItem == null) {
                    // Last level: open-ended progress
                    volumeProgress.setTitles(
                            volumeTitle,
                            "+"+  "\u221E"
                    );
                    // The top level has no next threshold, so its bar stays empty and the right
                    // label reads "+∞".
                    volumeProgress.setProgress(0.00d);
                } else {
                    String volumeTitleRight = NumberFormatUtils.formatShort(nextItem.minVolume, 0);
                    volumeProgress.setTitles(volumeTitle, "$" +volumeTitleRight);

                    // Progress is the user's volume over the next level's minimum. For example,
                    // 50,000 against 100,000 gives 0.5. Each card uses its own next level, so
                    // higher cards show smaller fractions.
                    double a = NumberFormatUtils.divide2(currentVolume  , nextItem.minVolume);
                    volumeProgress.setProgress(a);
                }

                // The user's own card gets the current-level colour and every other card the
                // shared other-level colour.
                volumeProgress.setStep(
                        ColorUtil.getColor( getContext() , (pos == 0) ? R.color.vip_level_current  : ColorRes.vip_level_other)
                );

                // Balance label
                if(item.minBalance > 0) {
                    // The balance bar appears only for levels with a minimum balance.
                    balanceProgress.setVisibility(View.VISIBLE);
                    String balanceTitleLeft = (pos == 0) ? StringUtils.formatRoundedWithSeparators(balance, 0) : NumberFormatUtils.formatShort(item.minBalance, 0);
                    // A positive maximum gives a "$" label on the right; without one, the right
                    // label is "+" followed by the infinity sign.
                    String balanceTitleRight = item.maxBalance > 0 ? NumberFormatUtils.formatShort(item.maxBalance, 0) : "\u221E";
                    String balanceTitle = String.format("Balance $%s", balanceTitleLeft);
                    String maxBalanceTitle = "";
                    if(item.maxBalance > 0){
                        maxBalanceTitle = String.format("$%s", balanceTitleRight);
                    }else{
                        maxBalanceTitle = "+"+balanceTitleRight;
                    }
                    balanceProgress.setTitles(
                            balanceTitle ,
                            maxBalanceTitle
                    );
                    double progress;
                    if(item.maxBalance > 0) {
                        // With a maximum, progress is balance over that maximum. For example,
                        // 2,500 against 10,000 gives 0.25.
                        progress = NumberFormatUtils.divide2(balance, item.maxBalance);
                    } else {
                        // Without a maximum, progress is balance over 110% of the minimum, capped
                        // at 0.9 so the bar never shows full. A minimum of 1,000 with a balance of
                        // 550 gives 550/1100 = 0.5, and a balance of 5,000 gives about 4.5, capped
                        // to 0.9.
                        progress = Math.min(0.9, balance / (item.minBalance * 1.1));
                    }
                    balanceProgress.setProgress(progress);
                } else {
                    balanceProgress.setVisibility(View.GONE);
                }

                // The colour is set even when the bar is hidden, so a later bind that shows the
                // bar already has it.
                balanceProgress.setStep(
                        ColorUtil.getColor( getContext() , (pos == 0) ? R.color.vip_level_current  : ColorRes.vip_level_other)
                );

                // Add benefits dynamically
                if(item.positionBonus > 0) {
                    // Each benefit row is added only when its value is positive or present, and
                    // the rows appear in the order of these checks.
                    addRow(getString(R.string.vip_level_item_1), "$" + NumberFormatUtils.formatWithPattern(item.positionBonus, 2));
                }

                if(item.feeFreeVolume > 0) {
                    addRow(getString(R.string.vip_level_item_2), "$" + NumberFormatUtils.formatWithPattern(item.feeFreeVolume, 2));
                }

                if(item.luckyDraw != null) {
                    // Only the lucky draw's maximum value is shown, prefixed with "up to $".
                    addRow(getString(R.string.v_tab_lucky_draw), "up to $" + NumberFormatUtils.formatWithPattern(item.luckyDraw.maxValue, 2));
                }

                // Voting power row, only when positive
                if(item.votingPower > 0) {
                    addRow(getString(R.string.v_voting_power), NumberFormatUtils.formatPlainTrimmed(item.votingPower));
                }

                // Fees
                bindFees(item);
            }
        }

        public final void addRow(String title, String value) {
            // Inflating with a null parent drops the layout file's root params, so the row gets
            // explicit full-width params with a 6dp top margin below.
            View row = LayoutInflater.from(getContext()).inflate(R.layout.vip_level_item_1, null);
            TextView label = row.findViewById(R.id.row_title);
            row.findViewById(R.id.row_hint).setVisibility(View.INVISIBLE);
            TextView valueTv = row.findViewById(R.id.row_value);
            label.setText(title);
            valueTv.setText(value);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, DisplayUtils.dpToPx(6.0F), 0, 0);
            row.setLayoutParams(lp);

            // Value column takes a weight of 2
            LinearLayout.LayoutParams valueLp = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Width 0 with weight 2 replaces the value's params from the layout file, so its width
            // is shared out by weight instead of wrapping its text.
            valueLp.weight = 2;
            valueTv.setLayoutParams(valueLp);

            itemsContainer.addView(row);
        }

        public final void bindFees(VipListModel.VipItemModel item) {
            // Fees are shown only once the default fee rate is available
            if(MarketInfoCache.getInstance().getDefaultFeeRate() == null) return;
            // All four rates go through the same formatting. When the early return above is taken,
            // the fee texts keep whatever a previous bind set.
            String spMaker = formatFeeRate(item.spotMakerFeeRate);//手续费
            String spTaker = formatFeeRate(item.spotTakerFeeRate);
            String perMaker = formatFeeRate(item.perpMakerFeeRate);
            String perTaker = formatFeeRate(item.perpTakerFeeRate);
            // formatFeeRate adds no percent sign to positive rates, so it is appended here when missing.
            spotMakerText.setText(withPercent(spMaker));
            spotTakerText.setText(withPercent(spTaker));
            perpMakerText.setText(withPercent(perMaker));
            perpTakerText.setText(withPercent(perTaker));
        }
    }

}
