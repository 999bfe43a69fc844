/*
 * Carries a trade's symbol, its open and close prices as strings, a return ratio and its direction
 * between components as a Parcelable. writeToParcel and the Parcel constructor form a matched pair
 * for this.
 */
package com.dravadex.pro.third.share;

import android.os.Parcel;
import android.os.Parcelable;

public class SharePNLModel implements Parcelable {

    public String symbol;
    public String openPrice;
    public String closePrice;
    public double roi;

    public boolean longSide = false;

    public SharePNLModel() {
    }


    @Override
    public String toString() {
        return "SharePNLModel{" +
                "symbol=" + symbol +
                ", openPrice=" + openPrice +
                ", closePrice=" + closePrice +
                ", roi=" + roi +
                ", longSide=" + longSide +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(symbol);
        dest.writeString(openPrice);
        dest.writeString(closePrice);
        dest.writeDouble(roi);

        // longSide is stored as one byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (longSide ? 1 : 0));
    }
    public SharePNLModel(Parcel in) {
        // Fields must be read in the same order and with the same types as writeToParcel writes
        // them, or every later value is misread.
        symbol = in.readString();
        openPrice = in.readString();
        closePrice = in.readString();
        roi = in.readDouble();

        longSide = in.readByte() != 0;
    }

    public static final Creator<SharePNLModel> CREATOR = new Creator<SharePNLModel>() {
        @Override
        public SharePNLModel createFromParcel(Parcel in) {
            return new SharePNLModel(in);
        }

        @Override
        public SharePNLModel[] newArray(int size) {
            return new SharePNLModel[size];
        }
    };
}
