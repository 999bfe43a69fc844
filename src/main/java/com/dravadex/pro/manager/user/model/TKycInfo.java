/*
 * Holds KYC identity fields and maps the free-text kycStatus onto four numeric levels. The derived
 * checks and the JSON toString all build on that mapping.
 */
package com.dravadex.pro.manager.user.model;

import androidx.annotation.Keep;

import app.util.JsonUtils;

@Keep
public class TKycInfo {
    public int userId = 0;
    public String firstName = "";
    public String lastName = "";
    public String idNumber = "";
    public String idType = "unknown";
    public String kycStatus = "";
    public String country = "";
    public String errorCode = "";

    public static final int KYC_STATUS_INIT = 1;
    public static final int KYC_STATUS_PROCESSING = 2;
    public static final int KYC_STATUS_UNVERIFIED = 3;
    public static final int KYC_STATUS_VERIFIED = 4;

    /**
     * Matching ignores case. Any other text, including the default "", maps to KYC_STATUS_INIT.
     * kycStatus must not be null, since equalsIgnoreCase is called on it.
     */
    public int getFormatKycStatus() {
        if (kycStatus.equalsIgnoreCase("Processing")) {
            return KYC_STATUS_PROCESSING;
        } else if (kycStatus.equalsIgnoreCase("Unverified")) {
            return KYC_STATUS_UNVERIFIED;
        } else if (kycStatus.equalsIgnoreCase("Verified")) {
            return KYC_STATUS_VERIFIED;
        }
        return KYC_STATUS_INIT;
    }

    public boolean isKycComplete() {
        return getFormatKycStatus() == KYC_STATUS_VERIFIED;
    }

    public boolean isKycProcessing() {
        return getFormatKycStatus() == KYC_STATUS_PROCESSING;
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
