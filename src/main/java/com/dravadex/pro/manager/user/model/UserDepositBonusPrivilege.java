/*
 * Public-field holder of a bonus-privilege flag with its amount and name.
 */
package com.dravadex.pro.manager.user.model;

import androidx.annotation.Keep;

@Keep
public class UserDepositBonusPrivilege {
    public boolean hasDepositBonusPrivilege;
    public String amount;
    public String name;
}
