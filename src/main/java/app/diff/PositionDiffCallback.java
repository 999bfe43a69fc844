/*
 * Matches two WalletRow lists for DiffUtil. Rows pair up when their type codes agree, and type-1
 * rows, whose payload is a CurrencyAccount, must also share a currency. Type-1 rows with a
 * positive netUsdValue always count as changed; other types fall back to WalletRow.equals.
 */
package app.diff;

import androidx.recyclerview.widget.DiffUtil;

import app.home2.CurrencyAccount;

import java.util.List;

public class PositionDiffCallback extends DiffUtil.Callback {

    public final List<WalletRow> oldList;
    public final List<WalletRow> newList;

    public PositionDiffCallback(List<WalletRow> oldList, List<WalletRow> newList) {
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

    /**
     * The currency check runs only when the type is 1, because the && and || short-circuit before
     * either cast.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        WalletRow oldItem = oldList.get(oldItemPosition);
        WalletRow newItem = newList.get(newItemPosition);

        // 确保类型一致，并且是同一货币项
        return (oldItem.type == newItem.type)
                && (oldItem.type != 1 || ((CurrencyAccount) oldItem.data).currency.equals(((CurrencyAccount) newItem.data).currency));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        WalletRow oldItem = oldList.get(oldItemPosition);
        WalletRow newItem = newList.get(newItemPosition);

        if (oldItem.type == 1) {
            CurrencyAccount oldData = (CurrencyAccount) oldItem.data;
            CurrencyAccount newData = (CurrencyAccount) newItem.data;
            boolean hasPrice = newData.netUsdValue > 0.0;
            if (!hasPrice) {
                // With no positive value, the row is kept only if both values compare equal.
                // Double.compare treats 0.0 and -0.0 as different, so that pair still triggers a
                // rebind.
                return Double.compare(oldData.netUsdValue, newData.netUsdValue) == 0;
            }
            return false;
        }

        return oldItem.equals(newItem);
    }

}
