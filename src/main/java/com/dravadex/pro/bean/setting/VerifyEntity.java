/*
 * Carries a verification code and whether OTP is enabled.
 */
package com.dravadex.pro.bean.setting;

import androidx.annotation.Keep;

@Keep
public class VerifyEntity {
   public String code;
   public boolean otpEnable;

   /**
    * Prints only code; otpEnable is left out.
    */
   @Override
   public String toString() {
      return "VerifyEntity{" +
              "code=" + code +
              '}';
   }
}
