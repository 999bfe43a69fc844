/*
 * Holds one rewards record as private fields with plain getters and setters, plus two inner types
 * for its task-progress entries and its requirement entries. No method computes or checks
 * anything: each getter returns the stored value or reference, and each setter overwrites it. Any
 * validation or derivation therefore has to happen in the callers. @Keep stops code shrinking from
 * stripping or renaming the class and its members, so their names stay as written in release
 * builds.
 */
package com.dravadex.pro.manager.rewards.model;

import androidx.annotation.Keep;

import java.util.List;
import java.util.Map;

@Keep
public class RewardsItem {
    private String bindCurrency;
    private String bindSymbol;
    /**
     * The amount and the two leverage bounds are kept as strings and nothing here parses them, so
     * their format is whatever the setter was given.
     */
    private String bonusAmount;
    /**
     * List references are stored and handed back as they are, so a caller that edits the list
     * returned by a getter also changes this item.
     */
    private List<BonusRelateTaskResp> bonusRelateTaskResps;
    private String bonusType;
    /**
     * Times are raw long values with no unit or conversion applied here. A time that was never set
     * reads as 0.
     */
    private long claimTime;
    private long createTime;
    private String displayName;
    private long endTime;
    /**
     * extraRule and extraRules are independent fields, and setting one never updates the other.
     */
    private String extraRule;
    private Map<String, String> extraRules;
    private int id;
    private String jsonStr;
    /**
     * The explicit 0.0 matches Java's default for a double, so an item whose ratio was never set
     * reads 0.0.
     */
    private double lossDeductionRatio = 0.0d;
    private String maxLeverage;
    private String minLeverage;
    private String product;
    private String promotionalType;
    private List<Requires> requires;
    private long startTime;
    private String status;
    private String titleType;
    private int userID;
    private int vipLevel;
    /**
     * Both history flags start false and change only through setHistory and setHistoryFirst.
     */
    private boolean isHistory = false;
    private boolean isHistoryFirst = false;

    /**
     * This is a non-static inner class, so creating one with new needs an enclosing RewardsItem,
     * as in item.new BonusRelateTaskResp(). Its amount, target and type are unparsed strings.
     */
    @Keep
    public class BonusRelateTaskResp {
        private String currentAmount;
        private String taskId;
        private String taskTarget;
        private String taskType;

        public BonusRelateTaskResp() {
        }

        public String getCurrentAmount() {
            return this.currentAmount;
        }

        public String getTaskId() {
            return this.taskId;
        }

        public String getTaskTarget() {
            return this.taskTarget;
        }

        public String getTaskType() {
            return this.taskType;
        }

        public void setCurrentAmount(String currentAmount) {
            this.currentAmount = currentAmount;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public void setTaskTarget(String taskTarget) {
            this.taskTarget = taskTarget;
        }

        public void setTaskType(String taskType) {
            this.taskType = taskType;
        }
    }

    /**
     * This is also a non-static inner class, so each instance is tied to an outer RewardsItem.
     * Unlike BonusRelateTaskResp, its fields are public and it has no accessors.
     */
    @Keep
    public class Requires {
        public String condition;
        public boolean enableRedeem;
        public String jsonStr;
        public String requireType;

        public Requires() {
        }
    }

    public String getBindCurrency() {
        return this.bindCurrency;
    }

    public String getBindSymbol() {
        return this.bindSymbol;
    }

    public String getBonusAmount() {
        return this.bonusAmount;
    }

    /**
     * Returns the stored list itself, which is null until setBonusRelateTaskResps has been called.
     */
    public List<BonusRelateTaskResp> getBonusRelateTaskResps() {
        return this.bonusRelateTaskResps;
    }

    public String getBonusType() {
        return this.bonusType;
    }

    public long getClaimTime() {
        return this.claimTime;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public String getExtraRule() {
        return this.extraRule;
    }

    public Map<String, String> getExtraRules() {
        return this.extraRules;
    }

    public int getId() {
        return this.id;
    }

    public String getJsonStr() {
        return this.jsonStr;
    }

    public double getLossDeductionRatio() {
        return this.lossDeductionRatio;
    }

    public String getMaxLeverage() {
        return this.maxLeverage;
    }

    public String getMinLeverage() {
        return this.minLeverage;
    }

    public String getProduct() {
        return this.product;
    }

    public String getPromotionalType() {
        return this.promotionalType;
    }

    /**
     * Returns the same list object that setRequires stored, or null if none was set.
     */
    public List<Requires> getRequires() {
        return this.requires;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public String getStatus() {
        return this.status;
    }

    public String getTitleType() {
        return this.titleType;
    }

    public int getUserID() {
        return this.userID;
    }

    public int getVipLevel() {
        return this.vipLevel;
    }

    /**
     * The accessor is named isHistory rather than getIsHistory, and it pairs with setHistory
     * below.
     */
    public boolean isHistory() {
        return this.isHistory;
    }

    public boolean isHistoryFirst() {
        return this.isHistoryFirst;
    }

    public void setBindCurrency(String bindCurrency) {
        this.bindCurrency = bindCurrency;
    }

    public void setBindSymbol(String bindSymbol) {
        this.bindSymbol = bindSymbol;
    }

    public void setBonusAmount(String bonusAmount) {
        this.bonusAmount = bonusAmount;
    }

    public void setBonusRelateTaskResps(List<BonusRelateTaskResp> bonusRelateTaskResps) {
        this.bonusRelateTaskResps = bonusRelateTaskResps;
    }

    public void setBonusType(String bonusType) {
        this.bonusType = bonusType;
    }

    public void setClaimTime(long claimTime) {
        this.claimTime = claimTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExtraRule(String extraRule) {
        this.extraRule = extraRule;
    }

    public void setExtraRules(Map<String, String> extraRules) {
        this.extraRules = extraRules;
    }

    /**
     * The setter drops the "is" prefix, so setHistory(true) makes isHistory() return true.
     */
    public void setHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }

    public void setHistoryFirst(boolean isHistoryFirst) {
        this.isHistoryFirst = isHistoryFirst;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public void setLossDeductionRatio(double lossDeductionRatio) {
        this.lossDeductionRatio = lossDeductionRatio;
    }

    public void setMaxLeverage(String maxLeverage) {
        this.maxLeverage = maxLeverage;
    }

    public void setMinLeverage(String minLeverage) {
        this.minLeverage = minLeverage;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setPromotionalType(String promotionalType) {
        this.promotionalType = promotionalType;
    }

    public void setRequires(List<Requires> requires) {
        this.requires = requires;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitleType(String titleType) {
        this.titleType = titleType;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }
}
