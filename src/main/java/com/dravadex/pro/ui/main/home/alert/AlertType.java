/*
 * Lists the two alert kinds, Spike and Funding, as plain constants.
 */
package com.dravadex.pro.ui.main.home.alert;

public enum AlertType {
    Spike,
    Funding
}
