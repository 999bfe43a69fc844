/*
 * Holds a single public static int that, not being final, any code can reassign.
 */
package app.common;

public final class AnimRes {
    public static int animRes01 = 2131689473;
}
