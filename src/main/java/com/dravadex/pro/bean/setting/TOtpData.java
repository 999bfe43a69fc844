/*
 * Carries an OTP URI and its secret as two plain strings that default to null.
 */
package com.dravadex.pro.bean.setting;

import androidx.annotation.Keep;

@Keep
public class TOtpData {
   public String otpUri;
   public String otpSecret;
}
