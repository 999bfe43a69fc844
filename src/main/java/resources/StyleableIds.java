package resources;

import com.dravadex.pro.R;

/**
 * Styleable array and attribute indices of WorkItemView, from the app's R (attribute ids are
 * assigned by aapt).
 */
public final class StyleableIds {
    public static int[] E0 = R.styleable.WorkItemView;
    public static int F0 = R.styleable.WorkItemView_content;
    public static int G0 = R.styleable.WorkItemView_icon;
    public static int H0 = R.styleable.WorkItemView_title;
}
