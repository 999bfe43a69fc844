/*
 * Holds three boolean flags: address book, whitelist and new address. Each has a getter and a
 * setter, and all start as false.
 */
package com.dravadex.pro.bean.setting;

import androidx.annotation.Keep;

@Keep
public class WhiteListEntity {

    /**
     * These are the same three flags as WithdrawalSetEntity.SwitchFlagMap, but this class also has
     * setters.
     */
    private boolean addressBook;
    private boolean whitelist;
    private boolean newAddress;

    public boolean isAddressBook() {
        return addressBook;
    }

    public boolean isNewAddress() {
        return newAddress;
    }

    public boolean isWhitelist() {
        return whitelist;
    }

    public void setAddressBook(boolean addressBook) {
        this.addressBook = addressBook;
    }

    public void setNewAddress(boolean newAddress) {
        this.newAddress = newAddress;
    }

    public void setWhitelist(boolean whitelist) {
        this.whitelist = whitelist;
    }

}
