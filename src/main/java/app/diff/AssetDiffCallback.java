/*
 * Tells DiffUtil how two snapshots of WalletRow lists line up for a RecyclerView update. Rows
 * match first on their type code. Fund-asset rows (type 2) and bonus-wallet rows (type 4) must
 * also share a currency, and every other type counts as the same row once the types agree. The
 * content checks for types 2 and 4 report a change whenever the new row holds any positive amount,
 * so only empty, unchanged rows skip a rebind.
 */
package app.diff;

import androidx.recyclerview.widget.DiffUtil;

import com.dravadex.pro.manager.ws.funds.item.CurrencyAssetModel;
import com.dravadex.pro.manager.ws.message.BonusWalletModel;

import java.util.List;

public class AssetDiffCallback extends DiffUtil.Callback {

    /**
     * Both lists are held by reference and read by position, using the indexes DiffUtil passes to
     * the methods below.
     */
    public final List<WalletRow> oldList;
    public final List<WalletRow> newList;

    public AssetDiffCallback(List<WalletRow> oldList, List<WalletRow> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        WalletRow oldItem = oldList.get(oldItemPosition);
        WalletRow newItem = newList.get(newItemPosition);

        // 使用 WalletRow 的 type 字段来判断节点类型是否一致
        if (oldItem.type != newItem.type) return false;

        // 对于资金账户，通过 currency 判断是同一个资产
        if (oldItem.type == 2) {
            // Checking for equal types above is what lets both payloads be cast to the same model
            // class here.
            CurrencyAssetModel oldAsset = (CurrencyAssetModel) oldItem.data;
            CurrencyAssetModel newAsset = (CurrencyAssetModel) newItem.data;
            return oldAsset.currency.equals(newAsset.currency);
        }

        // 对于 Bonus 行，也检查币种
        if (oldItem.type == 4) {
            BonusWalletModel.BonusWalletItem oldBonus = (BonusWalletModel.BonusWalletItem) oldItem.data;
            BonusWalletModel.BonusWalletItem newBonus = (BonusWalletModel.BonusWalletItem) newItem.data;
            return oldBonus.currency.equals(newBonus.currency);
        }

        return true; // 其他节点默认为同一个项
    }

    /**
     * Types 2 and 4 use an amount rule; every other type falls back to WalletRow.equals.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        WalletRow oldItem = oldList.get(oldItemPosition);
        WalletRow newItem = newList.get(newItemPosition);

        // 如果是资金账户节点，比较具体的余额
        if (oldItem.type == 2) {
            CurrencyAssetModel oldAsset = (CurrencyAssetModel) oldItem.data;
            CurrencyAssetModel newAsset = (CurrencyAssetModel) newItem.data;

            // 如果当前 Item 是空余的，不需要刷新
            boolean needRefresh = newAsset.available > 0 || newAsset.balance > 0
                    || Double.compare(oldAsset.balance, newAsset.balance) != 0;

            // Example: new available 0, new balance 0 and old balance 0 leave needRefresh false,
            // so the row is kept. A new balance of 0.5 forces a rebind even if the old balance was
            // also 0.5.
            return !needRefresh;
        }

        // 奖励钱包：与资金钱包一致，仅在余额变化或可用/余额>0时更新
        if (oldItem.type == 4) {
            BonusWalletModel.BonusWalletItem oldBonus = (BonusWalletModel.BonusWalletItem) oldItem.data;
            BonusWalletModel.BonusWalletItem newBonus = (BonusWalletModel.BonusWalletItem) newItem.data;
            boolean needRefresh = newBonus.available > 0 || newBonus.balance > 0
                    || Double.compare(oldBonus.balance, newBonus.balance) != 0;
            return !needRefresh;
        }

        // 对于其他节点，直接比较对象是否相同
        return oldItem.equals(newItem);
    }
}
