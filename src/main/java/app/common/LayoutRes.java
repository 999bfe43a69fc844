/*
 * Holds four public static ints, none final, so any code can reassign them.
 */
package app.common;

public final class LayoutRes {
    public static int layoutRes01 = 2131559173;
    public static int layoutRes02 = 2131559174;
    public static int layoutRes03 = 2131559175;
    public static int layoutRes04 = 2131559179;
}
