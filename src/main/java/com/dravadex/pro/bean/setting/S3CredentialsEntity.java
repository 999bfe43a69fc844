package com.dravadex.pro.bean.setting;

import androidx.annotation.Keep;

/**
 * The temporary storage credentials of GET /service-content/public/content/s3/getToken; the
 * caller keeps the raw reply and the time it expires.
 */
@Keep
public class S3CredentialsEntity {
    private long expirationTime;

    public long getExpirationTime() {
        return expirationTime;
    }
}
