/*
 * Encrypts a string with an RSA public key supplied as Base64 X.509 data. encryptRsa splits the
 * UTF-8 bytes with subBytes, encrypts each chunk with PKCS#1 padding through rsaEncrypt, and joins
 * the results with concat. The joined bytes are Base64-encoded with the Java or Android encoder,
 * as AppConfig.useJavaBase64 selects. Any exception makes encryptRsa return an empty string.
 */
package security;

import java.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import app.util.AppConfig;

public class RsaUtil {

    /**
     * 加密
     */
    public static String encryptRsa(String srcData, String publicKey) {
        try {
            byte[] srcBytes = srcData.getBytes(StandardCharsets.UTF_8);

            // 分段加密
            int splitLen = 110;

            byte[] tempEncrypt = new byte[0];

            // Each chunk must fit the PKCS#1 v1.5 limit of key length in bytes minus 11. For
            // example, 250 bytes become chunks 0-110, 110-220 and 220-250, giving three cipher
            // blocks joined in that order.
            for (int i = 0; i < srcBytes.length; i += splitLen) {
                byte[] itemData = subBytes(srcBytes, i, i + splitLen);
                byte[] encryptData = rsaEncrypt(itemData, publicKey);
                tempEncrypt = concat(tempEncrypt, encryptData);
            }

            String out;
            if (AppConfig.useJavaBase64) {
                out = Base64.getEncoder().encodeToString(tempEncrypt);
            } else {
                out = android.util.Base64.encodeToString(tempEncrypt, android.util.Base64.NO_WRAP);
            }
            return out;
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * RSA encryption
     */
    public static byte[] rsaEncrypt(byte[] srcData, String publicKey) throws Exception {
        if (null == srcData) {
            throw new IllegalArgumentException("Input data is null");
        }
        // Parsed again for every chunk, because encryptRsa calls this method once per chunk.
        PublicKey key = parsePublicKey(publicKey);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(srcData);
    }


    public static PublicKey parsePublicKey(String strPublicKey) throws Exception {
        try {
            // The key is decoded with Android's Base64 whichever encoder encryptRsa uses for its
            // output. Missing-algorithm, bad-spec and null errors are rethrown as plain Exceptions
            // with a message.
            byte[] buffer = android.util.Base64.decode(strPublicKey, android.util.Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            return (PublicKey) keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("公钥非法");
        } catch (NullPointerException e) {
            throw new Exception("公钥数据为空");
        }
    }

    /**
     * byte数组合并
     */
    public static byte[] concat(byte[] a, byte... bytes) {
        // A null side yields a copy of the other, so the result never shares an input array. Two
        // nulls give null.
        if (a == null) {
            return copyBytes(bytes);
        }
        if (bytes == null) {
            return copyBytes(a);
        }
        byte[] buffer = new byte[a.length + bytes.length];
        System.arraycopy(a, 0, buffer, 0, a.length);
        System.arraycopy(bytes, 0, buffer, a.length, bytes.length);
        return buffer;
    }

    /**
     * 截取byte数组 不改变原数组
     *
     * @param b      原数组
     * @param off    起始位置（索引）
     * @param length 结束位置（不含）
     * @return 截取后的数组
     */
    public static byte[] subBytes(byte[] b, int off, int length) {
        // off below 0 becomes 0, the end is capped at b.length, and an empty or reversed range
        // gives an empty array. For example, 250 bytes with off 220 and length 330 give the 30
        // bytes starting at 220.
        if (b == null) {
            return null;
        }
        if (off < 0) {
            off = 0;
        }
        int end = b.length > length ? length : b.length;
        int len = end - off;
        if (len <= 0) {
            return new byte[0];
        }
        byte[] tmp = new byte[len];
        System.arraycopy(b, off, tmp, 0, len);
        return tmp;
    }

    public static byte[] copyBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return bytes.clone();
    }
}
