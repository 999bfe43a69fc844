/*
 * Holds one page of account activity: a list of rows plus a total, where each row records country,
 * device, IP, a timestamp and a trace type. There are no setters, so rows and total stay null and
 * 0 unless reflection fills them.
 */
package com.dravadex.pro.bean.setting;

import androidx.annotation.Keep;

import java.util.List;

import app.util.DateUtils;

@Keep
public class ActivitiesEntity {

    private List<ActivitiesRow> rows;
    private double total;

    public List<ActivitiesRow> getRows() {
        return rows;
    }

    public double getTotal() {
        return total;
    }

    @Keep
    public static class ActivitiesRow {

        private String country;
        private String device;
        /**
         * Unlike the private fields, deviceType is public, has no getter and starts as "" rather
         * than null.
         */
        public String deviceType = "";
        private String ip;
        private long time;
        private String traceTypeName;

        public String getCountry() {
            return country;
        }

        public String getDevice() {
            return device;
        }

        public String getIp() {
            return ip;
        }

        public long getTime() {
            return time;
        }

        /**
         * Formats time as "yyyy-MM-dd HH:mm:ss" on every call; nothing is cached.
         */
        public String getTimeStr() {
            return DateUtils.formatDate(time, "yyyy-MM-dd HH:mm:ss");
        }

        /**
         * Returns the traceTypeName field, so the getter name and the field name differ.
         */
        public String getTraceType() {
            return traceTypeName;
        }

    }
}
