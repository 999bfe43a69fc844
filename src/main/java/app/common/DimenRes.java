/*
 * Holds ten public static int fields. None is final, so they are not compile-time constants:
 * readers get whatever value is current, and any code can overwrite it.
 */
package app.common;

public final class DimenRes {
    public static int dimenRes01 = 2131166208;
    public static int dimenRes02 = 2131166209;
    public static int dimenRes03 = 2131166211;
    public static int dimenRes04 = 2131166212;
    public static int dimenRes05 = 2131166213;
    public static int dimenRes06 = 2131166216;
    public static int dimenRes07 = 2131166219;
    public static int dimenRes08 = 2131166224;
    public static int dimenRes09 = 2131166228;
    public static int dimenRes10 = 2131166229;
}
