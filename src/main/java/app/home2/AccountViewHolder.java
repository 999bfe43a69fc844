/*
 * Binds one currency's futures account row in the wallet list. The row shows an icon, code and
 * name, a total, a USDT-based estimate, and an expandable breakdown of balance, available, locked,
 * in-order, bonus and profit figures. bind reads the expanded state from default prefs under
 * "show_futures" plus the currency code. A row click posts a ToggleTask that flips that same key
 * and updates the detail panel and icon. The info icon opens a tip dialog for a bonus item looked
 * up in a JSON config by the currency's position count, and when the asset-hidden setting is on
 * every figure is replaced by a mask string.
 */
package app.home2;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.rewards.model.BonusItem;
import com.dravadex.pro.manager.ws.funds.ExchangeService;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TAccountModel;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsA;

import app.config.DomainConfig;
import app.market.MarketListManager;
import app.prefs.PrefsRegistry;
import app.ui.DialogUtils;
import app.util.AssetUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;
import compat.ColorUtil;
import ui.recycler.CommonViewHolder;

import java.util.Map;

/**
 * 币种账户项
 * 显示币种图标、名称、总余额、USD估值及明细
 */
public class AccountViewHolder extends CommonViewHolder {

    public ImageView coinIcon;
    public TextView symbolText, nameText;
    public TextView totalText, usdText;
    /**
     * Breakdown figures filled by bind; while assets are hidden they all show the mask text
     * instead of amounts.
     */
    public TextView balanceText, availableText, lockedText, inOrderText, bonusText, positionText;
    public ImageView toggleIcon, infoIcon;
    public RelativeLayout rowLayout;
    public LinearLayout detailLayout;
    public View divider;
    // 奖励相关
    public TextView bonusNameText;

    public AccountViewHolder(View itemView) {
        super(itemView);
        coinIcon = itemView.findViewById(ResourceIds.iv_coin);
        symbolText = itemView.findViewById(ResourceIds.tv_symbol);
        nameText = itemView.findViewById(ResourceIds.tv_name);
        totalText = itemView.findViewById(ResourceIds.tv_account_total);
        usdText = itemView.findViewById(ResourceIds.tv_account_usd);
        balanceText = itemView.findViewById(ResourceIds.tv_balance);
        availableText = itemView.findViewById(ResourceIds.tv_available);
        lockedText = itemView.findViewById(ResourceIds.tv_locked);
        inOrderText = itemView.findViewById(ResourceIds.tv_in_order);
        bonusText = itemView.findViewById(ResourceIds.tv_bonus);
        positionText = itemView.findViewById(ResourceIds.tv_position);

        toggleIcon = itemView.findViewById(ResourceIds.iv_toggle);
        rowLayout = itemView.findViewById(ResourceIds.rl_row);
        detailLayout = itemView.findViewById(ResourceIds.ll_detail);
        divider = itemView.findViewById(ResourceIds.v_divider);

        // 奖励信息
        bonusNameText = itemView.findViewById(ResourceIds.tv_bonus_name);
        infoIcon = itemView.findViewById(ResourceIds.iv_info);
    }

    /**
     * Static accessors used by ToggleTask to reach the detail panel and toggle icon of the holder
     * it was posted for.
     */
    public static LinearLayout getDetailLayout(AccountViewHolder holder) {
        return holder.detailLayout;
    }

    public static ImageView getToggleIcon(AccountViewHolder holder) {
        return holder.toggleIcon;
    }

    /**
     * 绑定数据
     *
     * @param account  币种账户
     * @param isLast   是否最后一个（决定是否显示分割线）
     */
    public void bind(CurrencyAccount account, boolean isLast) {
        String currency = account.currency;

        // 币种图标 和 标签
        DomainConfig .loadCoinIcon(itemView.getContext(), currency, coinIcon);
        symbolText.setText(currency);
        nameText.setText(account.currencyName);

        // 展开状态
        boolean expanded = PrefsRegistry
                .getDefaultPrefs().getBoolean("show_futures" + currency, false);
        // Expansion is stored per currency, so a recycled holder shows whatever state was last
        // saved for the currency it now binds, defaulting to collapsed.
        detailLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);
        // 按展开状态切换toggle图标
        toggleIcon.setImageDrawable(ColorUtil.getDrawable(itemView.getContext(),
                expanded ? ResourceIdsA.ic_expanded : ResourceIdsA.ic_collapsed));

        // 奖励信息
        BonusItem bonusItem = findBonusItem(currency);
        // The config is read and parsed again on every bind; a null result, from an empty config
        // or no entry for the position count, falls through to the bonus_none text.
        if (bonusItem != null) {
            bonusNameText.setText(bonusItem.displayName);
            // 点击显示弹窗
            infoIcon.setOnClickListener(v -> onInfoClick(bonusItem, v));
        } else {
            // An empty listener replaces any listener left from an earlier bind of this recycled
            // holder, so the icon can't open another currency's tip.
            bonusNameText.setText(itemView.getContext().getString(ResourceIds2.bonus_none));

            // 无奖励时点击不做处理
            infoIcon.setOnClickListener(v -> {

            });
        }

        // 点击整行展开/收起
        rowLayout.setOnClickListener(v -> onRowClick(currency, v));
        // 分割线
        divider.setVisibility(isLast ? View.GONE : View.VISIBLE);

        // 更新余额
        if (ConfigManager.getInstance().isAssetsHidden()) {
            // 隐藏模式：显示星号
            totalText.setText("∗∗∗∗∗∗∗");
            // When isAssetsHidden() returns true, every amount is masked and positionText keeps
            // its old colour.
            usdText.setText("∗∗∗∗∗∗∗");
            balanceText.setText("∗∗∗∗∗∗∗");
            availableText.setText("∗∗∗∗∗∗∗");
            lockedText.setText("∗∗∗∗∗∗∗");
            inOrderText.setText("∗∗∗∗∗∗∗");
            bonusText.setText("∗∗∗∗∗∗∗");
            positionText.setText("∗∗∗∗∗∗∗");
        } else {
            // 显示真实金额
            TAccountModel model = account.account;
            // Display precision comes from the currency metadata copied into CurrencyAccount and
            // is used for every amount below except the USD line.
            int precision = account.precision;

            // 总额 = 账户余额 + 盈亏
            double nowBalance = model.accountBalance;
            // Total is the stored balance plus this currency's profit from FundService; for
            // example balance 100 and pnl -4.5 give 95.5, then formatted to precision places.
            double netValue = FundService.getInstance().getPnl(currency);
            double totalValue = nowBalance + netValue;
            // 显示币种数量
            totalText.setText(StringUtils.formatRoundedWithSeparators(totalValue, precision));
            // 非 USDT 币种按现价折算
            double finalUsdtValue = !"USDT".equals(currency)
                    ? totalValue * MarketListManager.getInstance().getSpotPrice(currency) : totalValue;
            // A USDT total is shown as is; any other currency is multiplied by its spot price
            // first, so 0.5 at a price of 60000 gives 30000 before formatAmount.
            usdText.setText(String.format("≈ %s", ExchangeService.getInstance().formatAmount(finalUsdtValue)));

            balanceText.setText(StringUtils.formatRoundedWithSeparators(nowBalance,precision));
            availableText.setText(StringUtils.formatRoundedWithSeparators(model.availableBalance, precision));

            // 冻结USDT
            double freezeUsdt = FundService.getInstance().getNetValue(currency);
            // The locked figure is FundService.getNetValue for this currency, and the same value
            // is subtracted just below.
            lockedText.setText(StringUtils.formatRoundedWithSeparators(freezeUsdt, precision));

            // 挂单冻结 = 已用余额 - 冻结USDT
            double freezeOrder = model.usedBalance - freezeUsdt;
            // In-order is used balance minus the locked figure: used 50 with 30 locked shows 20.
            inOrderText.setText(StringUtils.formatRoundedWithSeparators(freezeOrder, precision));
            // 显示赠金
            bonusText.setText(NumberFormatUtils.formatFixedTrimmed(model.bonusBalance, precision));
            // 收益金额
            positionText.setText(StringUtils.formatRoundedWithSeparators(netValue,precision));
            // Zero and above take the positive colour; only strictly negative profit takes the
            // negative one.
            positionText.setTextColor(ColorUtil
                    .getColor(itemView.getContext(),(netValue >= 0 ? ColorRes.profit_positive : ColorRes.profit_negative)));
        }


    }

    /**
     * 查找币种对应的奖励项
     */
    public BonusItem findBonusItem(String currency) {
        // The config body saved in prefs wins, and the bundled bonus_config.json asset is the
        // fallback; if both are empty it returns null without parsing.
        String configJson = PrefsRegistry.getDefaultPrefs().getString("bonus_config_body", "");
        if (TextUtils.isEmpty(configJson)) {
            configJson = AssetUtils.readAssetText("bonus_config.json");
        }

        if (TextUtils.isEmpty(configJson)) {
            return null;
        }

        Gson gson = new Gson();
        // The JSON is read as an object whose property names map to BonusItem entries.
        Map<String, BonusItem> configMap = gson.fromJson(configJson,
                new TypeToken<Map<String, BonusItem>>(){}.getType());

        int positionCount = FundService.getInstance().getPositionCount(currency);
        // Keys are the decimal string of the position count, so 3 positions look up "3"; a missing
        // key returns null.
        String key = "" + positionCount;
        BonusItem item = configMap.get(key);
        if(item != null) {
            return item;
        }

        return null;
    }

    /**
     * 点击行 - 展开/收起明细
     */
    public void onRowClick(String currency, View view) {
        // The toggle is posted rather than run inline, and the task reads the saved state when it
        // runs, so each click flips whatever state is stored at that moment.
        itemView.post(new ToggleTask(this, currency));
    }

    /**
     * 点击提示图标 - 显示弹窗
     */
    public void onInfoClick(BonusItem item, View view) {
        // Shows the item's tip under the bonus tip title; bind only wires this when it found an
        // item, so item is non-null here.
        DialogUtils.showTitledDialog(itemView.getContext(),
                itemView.getContext().getString(ResourceIds2.bonus_tip_title), item.tip).show();
    }
}
