/*
 * A response envelope with an error or a result. The error code stays -1 unless it is set.
 */
package com.dravadex.pro.base;

import androidx.annotation.Keep;

@Keep
public class BaseEntity {

    public Error error;
    public Object result;

    @Keep
    public static class Error {
        public Object params;
        public String message;
        public int code = -1;
    }
}
