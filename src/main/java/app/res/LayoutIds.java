/*
 * Eight integer ids, named for layouts, are set in a static initializer when the class is first
 * used. The fields are not final, so other code may reassign them.
 */
package app.res;

public final class LayoutIds {

    public static int itemLayoutId;
    public static int headerLayoutId;
    public static int dialogLayoutId;
    public static int rowLayoutId;
    public static int cardLayoutId;
    public static int listLayoutId;
    public static int footerLayoutId;
    public static int emptyLayoutId;

    static {
        itemLayoutId = 2131558911;
        headerLayoutId = 2131558912;
        dialogLayoutId = 2131558926;
        rowLayoutId = 2131558927;
        cardLayoutId = 2131558929;
        listLayoutId = 2131558930;
        footerLayoutId = 2131558931;
        emptyLayoutId = 2131558932;
    }

}
