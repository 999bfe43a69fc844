/*
 * Four integer view ids, set once in a static initializer on first use and left non-final.
 */
package app.res;

public final class ViewIds {

    public static int titleId;
    public static int subtitleId;
    public static int contentId;
    public static int actionId;

    static {
        titleId = 2131362918;
        subtitleId = 2131363686;
        contentId = 2131364645;
        actionId = 2131364646;
    }

}
