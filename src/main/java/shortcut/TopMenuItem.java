package shortcut;

/**
 * One home shortcut cell: its icon and the label shown under it.
 */
public class TopMenuItem {
    public final int iconRes;
    public final String title;

    public TopMenuItem(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }
}
