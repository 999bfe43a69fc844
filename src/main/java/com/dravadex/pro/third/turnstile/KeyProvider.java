/*
 * Loads turnstile-native-lib when the class initializes and exposes two native key getters.
 */
package com.dravadex.pro.third.turnstile;

public class KeyProvider {

    // 拿到接口密钥
    public native String getNativeKey();
    public native String getNativeDebugKey();

    static {
        System.loadLibrary("turnstile-native-lib");
    }
}
