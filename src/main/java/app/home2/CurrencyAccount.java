/*
 * Pairs a currency's display metadata (code, name, display precision) with its futures account
 * model, and copies the account's USD-converted net value when constructed.
 */
package app.home2;

import com.dravadex.pro.manager.config.item.Currencies;
import com.dravadex.pro.manager.ws.funds.aop.item.TAccountModel;

public class CurrencyAccount {
    public String currency = ""; // 币种代码

    public String currencyName = ""; // 币种名称

    public int precision; // 精度

    public double netUsdValue = 0; // 用户折算usdt

    public TAccountModel account; // 合约账户模型

    /**
     * Both arguments are dereferenced here, so neither may be null.
     */
    public CurrencyAccount(Currencies currencies, TAccountModel account) {
        this.currency = currencies.currency;
        this.currencyName = currencies.name;
        this.precision = currencies.displayPrecision;

        this.account = account;
        this.netUsdValue = account.netUsdValue;
    }

}
