package nativebridge;

import com.dravadex.pro.third.encode.DravadexNativeLib;

/**
 * Static pass-throughs that return whatever DravadexNativeLib hands back, unchanged.
 */
public class NativeStrings {

    public static String getFirstString() {
        return DravadexNativeLib.decryptRecaptchaKey();
    }

    public static String getSecondString() {
        return DravadexNativeLib.decryptZendeskKey();
    }
}
