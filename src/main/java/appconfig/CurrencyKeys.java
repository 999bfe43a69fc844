/*
 * Builds per-user preference keys by prefixing the user id; the static final fields are computed
 * once, when the class is first initialized.
 */
package appconfig;

import alert.UserManagerProvider;

public class CurrencyKeys {
    public final static String localCurrencyKey = UserManagerProvider.getInstance().getUserStateInfo().userId + "local_currency";
    public final static String assetCurrencyKey = UserManagerProvider.getInstance().getUserStateInfo().userId + "ASSET_CURRENCY";
}
