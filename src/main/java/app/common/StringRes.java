/*
 * Holds thirteen public static int fields. They are not final, so they are not compile-time
 * constants and cannot serve as switch case labels; code reading them gets whatever value is
 * current.
 */
package app.common;

public final class StringRes {
    public static int stringRes01 = 2131100717;
    public static int stringRes02 = 2131100720;
    public static int stringRes03 = 2131100721;
    public static int stringRes04 = 2131100722;
    public static int stringRes05 = 2131100723;
    public static int stringRes06 = 2131100724;
    public static int stringRes07 = 2131100729;
    public static int stringRes08 = 2131100730;
    public static int stringRes09 = 2131100731;
    public static int stringRes10 = 2131100732;
    public static int stringRes11 = 2131100734;
    public static int stringRes12 = 2131100735;
    public static int stringRes13 = 2131100738;
}
