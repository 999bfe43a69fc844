/*
 * Twelve sort keys; rise, volume, price and name each come in Up and Down forms.
 */
package com.dravadex.pro.common.constant;

public enum SortType {
    byDefault, byRiseUp, byRiseDown, byVolumeUp, byVolumeDown, byPriceUp, byPriceDown, byNameUp, byNameDown, byListingTime, byFavourite, byHot
}
