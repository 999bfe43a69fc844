/*
 * Holds a list of device entries and a total, where each DeviceEntity can be handed between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel must move the same
 * thirteen fields in the same order. CREATOR is what rebuilds an entry from a Parcel.
 */
package com.dravadex.pro.bean.setting;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.List;

import app.util.DateUtils;

@Keep
public class DeviceListEntity {

   public List<DeviceEntity> rows;
   public int total;

   @Keep
   public static class DeviceEntity implements Parcelable {
      public int userId;
      public int parentUserId;
      public String bid;
      public String device;
      public String status;
      public String connectStatus;
      public String deviceType;
      public String location;
      public String ip;

      public long loginTime;
      public long firstLoginTime;
      public long createAt;
      public long updateAt;

      /**
       * This field is never written to or read from the Parcel, so it is 0 after a round trip.
       */
      public long timeStr;

      /**
       * Reads fields in exactly the order writeToParcel writes them. deviceType comes fifth,
       * before status, which differs from the declaration order. Reordering a read on one side
       * alone shifts every later value into the wrong field.
       */
      public DeviceEntity(Parcel in) {
         userId = in.readInt();
         parentUserId = in.readInt();
         bid = in.readString();
         device = in.readString();
         deviceType = in.readString();
         status = in.readString();
         connectStatus = in.readString();
         location = in.readString();
         ip = in.readString();
         loginTime = in.readLong();
         firstLoginTime = in.readLong();
         createAt = in.readLong();
         updateAt = in.readLong();
      }

      /**
       * Formats loginTime, not the timeStr field, as "yyyy-MM-dd HH:mm:ss".
       */
      public String getTimeStr() {
         return DateUtils.formatDate(loginTime, "yyyy-MM-dd HH:mm:ss");
      }

      /**
       * Must stay in step with the Parcel constructor: two ints, seven strings, then four longs.
       */
      @Override
      public void writeToParcel(Parcel dest, int flags) {
         dest.writeInt(userId);
         dest.writeInt(parentUserId);
         dest.writeString(bid);
         dest.writeString(device);
         dest.writeString(deviceType);
         dest.writeString(status);
         dest.writeString(connectStatus);
         dest.writeString(location);
         dest.writeString(ip);
         dest.writeLong(loginTime);
         dest.writeLong(firstLoginTime);
         dest.writeLong(createAt);
         dest.writeLong(updateAt);
      }

      /**
       * Returns 0 because no file descriptors are written into the parcel.
       */
      @Override
      public int describeContents() {
         return 0;
      }

      /**
       * Parcelable requires a public static field named CREATOR. newArray returns an array whose
       * slots are all null.
       */
      public static final Creator<DeviceEntity> CREATOR = new Creator<DeviceEntity>() {
         @Override
         public DeviceEntity createFromParcel(Parcel in) {
            return new DeviceEntity(in);
         }

         @Override
         public DeviceEntity[] newArray(int size) {
            return new DeviceEntity[size];
         }
      };
   }
}
