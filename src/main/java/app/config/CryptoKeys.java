/*
 * Supplies three fixed strings through static getters: two long encoded key strings and an
 * application secret, each returned as a literal compiled into the class.
 */
package app.config;

public class CryptoKeys {
    public static String getRsaPublicKey() {
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw+vXezhBl1/2RLjXFWaNXPlVnPJZ4GLPqVPMgNwq9L7TIQXwze3v7Z9Nit4ke0e3Pw9EiwPgZOwXnvxWp/NtX4yEKfFjZda9HNLpeFptjPlvVHW3Twjp3wiet4i5gIJdrdhG+W95Tr9CRW8nPupIXaIv6x+apTJiZ4Bm5dOs/R+9QB9h/cDDSu8QrLtXXWGQmJiSZ/XVKXA1RUjpxhd8ZRKUlX3061572DOmN5fFApokegTqdnO0kmIzEA3Agl+IayTtaKqnZPVGKir7A4vtXFN4gJwYLAWoGJr9sw5jZkI5K4ORu5J0pvxkyCgp7bMxE7b5BOAWMLWKP3Uc5dSLoQIDAQAB";
    }

    /**
     * Returns the same literal on every call; nothing is read from storage or the environment.
     */
    public static String getAppSecret() {
        return "APP_SECRET_PLACEHOLDER";
    }

    /**
     * Like the other getters, this builds no key object and only hands back the encoded string.
     */
    public static String getSecondaryPublicKey() {
        return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC1nVheC3tD6WY4CaDMFn+yHyTw2VV4Ml0QnzECD/OpCMoflDkQqlhrGRx1+UCKFmF/ShXQTQ2FGcz9B5AQDy/yREC8/Ukr98RPT4As3vWdsTVCFdsyHEIahbtTsPDCsi8IqPQC9WYoIHKkD2uGgWXAX7QRHZhKwslT9cIwBZMFpwIDAQAB";
    }
}
