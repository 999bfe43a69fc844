/*
 * Serializable holder for a currency transfer response. @Keep stops code shrinking from removing
 * or renaming it.
 */
package com.dravadex.pro.ui.deposit;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class TCurrencyTransferResp implements Serializable {
  public double amount;
  public double currency;
  public String currencyName;
  public String linkKey;
  public double side;
  public double status;
  public double userId;
}
