/*
 * Lists wallet fund records. Each row shows an in or out icon, the currency with a category label,
 * the time, an optional date and a signed, colour-coded amount. Categories come from classifyType,
 * which checks the type against comma-separated lists in a fixed order and returns "" when none
 * matches. The date shows only for records whose isSameDay() is false, and the amount is masked
 * when ConfigManager reports assets as hidden.
 */
package app.wallet.assets;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.wallet.AssetFundsModel;
import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.textview.BlackTextView;
import com.dravadex.textview.BoldTextView;

import adapter.BaseRecyclerAdapter;
import app.config.cache.MarketInfoCache;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;
import app.util.DateUtils;
import app.util.StringUtils;

import java.util.List;

public class WalletFundsAdapter extends BaseRecyclerAdapter<AssetFundsModel, WalletFundsAdapter.FundsViewHolder> {

    /**
     * Each list is one string, so membership is a substring test: any piece of a listed name, such
     * as "DepositIn", also matches.
     */
    public String depositTypes = "DepositIncrease, DepositInSite";
    public String withdrawalTypes = " WithdrawConsumeFreeze, WithdrawInSite";
    public String bonusTypes = "AffiliateDepositIncrease, AirDropIncrease, CreditDeposit, CreditDepositCancellation,SpotBonus, CashBonus, CashBonusCancellation, CreditDepositCancellation, TournamentPrizePayment, SubscribeCreatorDecrease, SocialCreatorSettlementIncrease, VipHandlingFeeCashbackIncrease, FeeFreeBonusIncrease, TournamentPrize, TournamentReferralBonus";
    public String conversionTypes = "WalletConversionIncrease, WalletConversionDecrease";
    public String transferTypes = "MarginToWalletIncrease, WalletToMarginDecrease";
    public String purchaseTypes = "SpotBuy";
    public String saleTypes = "SpotSell";

    public WalletFundsAdapter(Context context, List<AssetFundsModel> models) {
        super(context, models, ResourceIdsB.itemAssetFunds);
    }

    @Override
    public void setData(List<AssetFundsModel> models) {
        super.setData(models);
    }

    // Maps a fund type to its display category by substring match against the type lists.
    public final String classifyType(String type) {
        // Order decides overlaps: a type found in the deposit list is reported as Deposit even if
        // a later list also contains it. An empty type is contained in every string, so it yields
        // "Deposit".
        if (this.depositTypes.contains(type)) {
            return "Deposit";
        }
        if (this.withdrawalTypes.contains(type)) {
            return "Withdrawal";
        }
        if (this.purchaseTypes.contains(type)) {
            return "Purchase";
        }
        if (this.saleTypes.contains(type)) {
            return "Sale";
        }
        if (this.conversionTypes.contains(type)) {
            return "Conversion";
        }
        if (this.transferTypes.contains(type)) {
            return "Transfer";
        }
        return "";
    }

    @Override
    public void bindItem(FundsViewHolder holder, AssetFundsModel model, int position) {
        holder.bind(model);
    }

    @Override
    public FundsViewHolder createHolder(View view) {
        return new FundsViewHolder(view);
    }

    public class FundsViewHolder extends RecyclerView.ViewHolder {
        public ImageView sideIcon;
        public BoldTextView currencyText;
        public TextView timeText;
        public BlackTextView amountText;
        public TextView dateText;

        public FundsViewHolder(View view) {
            super(view);
            this.sideIcon = view.findViewById(ResourceIds.fundsSideIcon);
            this.currencyText = view.findViewById(ResourceIds.fundsTitle);
            this.timeText = view.findViewById(ResourceIds.fundsTime);
            this.amountText = view.findViewById(ResourceIds.fundsAmount);
            this.dateText = view.findViewById(ResourceIds.fundsDate);
        }

        public void bind(AssetFundsModel item) {
            MarketInfoCache.getInstance().getCurrencyValuePrecision(item.currency);
            // Only a side of exactly "+" counts as income; any other value gets the out icon, the
            // fall colour and no plus prefix.
            boolean isIncome = item.side.equals("+");
            this.sideIcon.setImageResource(isIncome ? ResourceIdsA.fundsInIcon : ResourceIdsA.fundsOutIcon);
            this.currencyText.setText(item.currency + "  " + WalletFundsAdapter.this.classifyType(item.fundType));
            // Time and date both come from createTime, as "HH:mm" and "MMM d", e.g. "14:05" and
            // "Mar 3".
            this.timeText.setText(DateUtils.formatDate(item.createTime, "HH:mm"));
            this.amountText.setTextColor(WalletFundsAdapter.this.context.getColor(isIncome ? ColorRes.rise : ColorRes.fall));
            this.dateText.setText(DateUtils.formatDate(item.createTime, "MMM d"));
            this.dateText.setVisibility(item.isSameDay() ? View.GONE : View.VISIBLE);
            // When isAssetsHidden() is true the amount is masked. The icon, title, time and
            // colour set above still apply.
            if (ConfigManager.getInstance().isAssetsHidden()) {
                this.amountText.setText("∗∗∗∗∗∗∗");
                return;
            }
            // Example: amount "1234.5" with side "+" becomes "+1,234.5" once thousands separators
            // are added.
            String amount = StringUtils.addThousandsSeparators(item.getAmountStr());
            if (item.side.equals("+")) {
                amount = "+" + amount;
            }
            this.amountText.setText(amount);
        }
    }
}
