/*
 * Bridges a raw Consumer callback to the deposit screen: each accepted value is cast to a
 * deposit-address response and passed, with the held activity, to its static handler.
 */
package app.wallet.deposit;

import com.dravadex.pro.bean.fund.TGetDepositAddressResp;
import com.dravadex.pro.ui.main.wallet.page.DepositActivity;

import java.util.function.Consumer;

public final class DepositAddressConsumer implements Consumer {
    public final DepositActivity activity;

    public DepositAddressConsumer(DepositActivity depositActivity) {
        this.activity = depositActivity;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object response) {
        DepositActivity.handleDepositAddress(this.activity, (TGetDepositAddressResp) response);
    }
}
