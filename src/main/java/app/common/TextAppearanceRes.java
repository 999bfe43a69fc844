/*
 * Holds four public static int fields; none is final, so each can be reassigned at runtime.
 */
package app.common;

public final class TextAppearanceRes {
    public static int textAppearanceRes01 = 2131953590;
    public static int textAppearanceRes02 = 2131953591;
    public static int textAppearanceRes03 = 2131953592;
    public static int textAppearanceRes04 = 2131953594;
}
