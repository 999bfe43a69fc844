/*
 * Public-field holder of an email, a code, a decision number and account flags.
 */
package com.dravadex.pro.manager.user.model;

import androidx.annotation.Keep;

@Keep
public class AuthLoginInfo {
    public String email;
    public String code;
    public int decision;
    public boolean totpRequired;
    public boolean newDevice;
    public boolean toBeDeleted;
}
