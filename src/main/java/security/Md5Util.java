/*
 * Hashes a string's bytes, in the platform default charset, with MD5 and returns 32 lowercase hex
 * characters, or an empty string after printing any exception.
 */
package security;

import java.security.MessageDigest;

import com.google.common.io.BaseEncoding;

public class Md5Util {


    /**
     * md5
     */
    public static String md5(String content) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(content.getBytes());
            byte[] digest = messageDigest.digest();
            return new String(BaseEncoding.base16().lowerCase().encode(digest));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
