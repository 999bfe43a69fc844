/*
 * Holds twenty-seven public static int fields, with idRes27 declared before idRes01 through
 * idRes26. Static initializers run in declaration order, but no initializer refers to another
 * field, so that order has no effect. None is final, so the values are not compile-time constants
 * and any code can replace them.
 */
package app.common;

public final class IdRes {
    public static int idRes27 = 2131364925;
    public static int idRes01 = 2131362272;
    public static int idRes02 = 2131362708;
    public static int idRes03 = 2131362709;
    public static int idRes04 = 2131362710;
    public static int idRes05 = 2131362711;
    public static int idRes06 = 2131362712;
    public static int idRes07 = 2131362970;
    public static int idRes08 = 2131362986;
    public static int idRes09 = 2131362987;
    public static int idRes10 = 2131363297;
    public static int idRes11 = 2131363300;
    public static int idRes12 = 2131363673;
    public static int idRes13 = 2131363707;
    public static int idRes14 = 2131364037;
    public static int idRes15 = 2131364039;
    public static int idRes16 = 2131364040;
    public static int idRes17 = 2131364106;
    public static int idRes18 = 2131364107;
    public static int idRes19 = 2131364108;
    public static int idRes20 = 2131364143;
    public static int idRes21 = 2131364144;
    public static int idRes22 = 2131364810;
    public static int idRes23 = 2131364811;
    public static int idRes24 = 2131364812;
    public static int idRes25 = 2131364853;
    public static int idRes26 = 2131364924;
}
