/*
 * Fetches Base64 ciphertexts and a key string from a native library and turns them into plaintext
 * API keys with AES. Each decrypt method pairs one ciphertext getter with secretKeyFromJNI, then
 * decodes, decrypts and returns UTF-8 text. If any step throws, it returns a string starting with
 * "Error: " instead. The static block loads the library on first use of the class and reports the
 * load outcome through PointReporter.
 */
package com.dravadex.pro.third.encode;

import android.util.Base64;

import com.dravadex.pro.point.PointReporter;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DravadexNativeLib {

    // 拿到接口密钥
    public native static String recaptchaKeyFromJNI();
    public native static String zendeskKeyFromJNI();

    // 拿到混淆 key
    public native static String secretKeyFromJNI();

    // 将接口密钥解密
    public static String decryptRecaptchaKey() {
        try {
            String key = recaptchaKeyFromJNI();
            String secretKey = secretKeyFromJNI();

            // 创建 AES 密钥规范
            SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);

            // 解密
            byte[] decodeBytes = cipher.doFinal(Base64.decode(key, Base64.DEFAULT));
            return new String(decodeBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
           return "Error: " + e.getMessage();
        }
    }


    // 将接口密钥解密
    public static String decryptZendeskKey() {
        try {
            String key = zendeskKeyFromJNI();
            String secretKey = secretKeyFromJNI();

            // 创建 AES 密钥规范
            SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);

            // 解密
            byte[] decodeBytes = cipher.doFinal(Base64.decode(key, Base64.DEFAULT));
            return new String(decodeBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
           return "Error: " + e.getMessage();
        }
    }

    static {
        try {
            // 加载native so库
            System.loadLibrary("dravadex-native-lib");
            PointReporter.getInstance().trackEventData("so_load","status_success");
        } catch (Exception e) {
            PointReporter.getInstance().trackEventData("so_load","fail="+ e.getMessage());
        }
    }
}
