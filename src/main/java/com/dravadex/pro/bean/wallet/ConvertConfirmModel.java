/*
 * Carries one conversion confirmation between Android components through Parcelable. Its
 * constructor and writeToParcel must read and write the same sixteen fields in the same order with
 * matching types, and the framework rebuilds instances through CREATOR.
 */
package com.dravadex.pro.bean.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class ConvertConfirmModel implements Parcelable {
    public String fromCurrencyName;
    public String toCurrencyName;
    public String leftCurrency;
    public String rightCurrency;
    public String conversionPrice;
    public String fromAmount;
    public String toAmount;
    public String status;
    public String type;
    public String tag;
    public String timeLeftType;
    public double deadline;
    public double createTime;
    public long updateTime;
    public int ID;
    public int fromUserID;

    /**
     * Reads fields back in exactly the order writeToParcel wrote them. Adding or moving a field in
     * one method without the other shifts every later read.
     */
    public ConvertConfirmModel(Parcel in) {
        fromCurrencyName = in.readString();
        toCurrencyName = in.readString();
        leftCurrency = in.readString();
        rightCurrency = in.readString();
        conversionPrice = in.readString();
        fromAmount = in.readString();
        toAmount = in.readString();
        status = in.readString();
        type = in.readString();
        tag = in.readString();
        timeLeftType = in.readString();
        // The double, long and int reads must match writeDouble, writeLong and writeInt; a
        // mismatched pair misreads the parcel data.
        deadline = in.readDouble();
        createTime = in.readDouble();
        updateTime = in.readLong();
        ID = in.readInt();
        fromUserID = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fromCurrencyName);
        dest.writeString(toCurrencyName);
        dest.writeString(leftCurrency);
        dest.writeString(rightCurrency);
        dest.writeString(conversionPrice);
        dest.writeString(fromAmount);
        dest.writeString(toAmount);
        dest.writeString(status);
        dest.writeString(type);
        dest.writeString(tag);
        dest.writeString(timeLeftType);
        dest.writeDouble(deadline);
        dest.writeDouble(createTime);
        dest.writeLong(updateTime);
        dest.writeInt(ID);
        dest.writeInt(fromUserID);
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static field for the framework to rebuild instances and to create
     * arrays of them.
     */
    public static final Creator<ConvertConfirmModel> CREATOR = new Creator<ConvertConfirmModel>() {
        @Override
        public ConvertConfirmModel createFromParcel(Parcel in) {
            return new ConvertConfirmModel(in);
        }

        @Override
        public ConvertConfirmModel[] newArray(int size) {
            return new ConvertConfirmModel[size];
        }
    };
}
