/*
 * Holds one page of passkey list data: rows of passkey entries and a total count. Each entry
 * describes one registered passkey with its display name, id, status, transports, type,
 * cross-platform flag and timestamps.
 */
package com.dravadex.pro.manager.passkey.model;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class PasskeyListEntity {
    /**
     * Starts as an empty list, so getRows returns null only if setRows was given null.
     */
    private List<PasskeyItem> rows = new ArrayList<>();
    /**
     * Public and set apart from rows; nothing here keeps it equal to rows.size().
     */
    public int total = 0;

    public List<PasskeyItem> getRows() {
        return rows;
    }

    public void setRows(List<PasskeyItem> rows) {
        this.rows = rows;
    }

    /**
     * One passkey entry. Times are kept as long values, and transports is a list of strings that
     * stays null when never set.
     */
    @Keep
    public static class PasskeyItem {
        private long createTime;
        private String displayName;
        private int id;
        private long lastUsedTime;
        private String status;
        private List<String> transports;
        /**
         * Primitive boolean, so it reads false when never set.
         */
        private boolean crossPlatform;
        private String type;
        private long updateTime;

        public long getCreateTime() {
            return createTime;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getId() {
            return id;
        }

        public long getLastUsedTime() {
            return lastUsedTime;
        }

        public String getStatus() {
            return status;
        }

        public List<String> getTransports() {
            return transports;
        }

        public String getType() {
            return type;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public boolean isCrossPlatform() {
            return crossPlatform;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setCrossPlatform(boolean crossPlatform) {
            this.crossPlatform = crossPlatform;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLastUsedTime(long lastUsedTime) {
            this.lastUsedTime = lastUsedTime;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTransports(List<String> transports) {
            this.transports = transports;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }
    }
}
