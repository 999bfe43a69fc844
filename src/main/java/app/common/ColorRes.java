/*
 * Holds two public static ints; neither is final, so any code can reassign them.
 */
package app.common;

public final class ColorRes {
    public static int colorRes01 = 2131232148;
    public static int colorRes02 = 2131232149;
}
