/*
 * Kept empty type with no fields; it carries no data of its own.
 */
package com.dravadex.pro.bean.home;

import androidx.annotation.Keep;

@Keep
public class HomeDepositShowResp{
}
