package resources;

import com.dravadex.pro.R;

/**
 * Theme attribute ids, from the app's R (attribute ids are assigned by aapt).
 */
public final class Attrs {
    public static int numberFontFeatureSettings = R.attr.numberFontFeatureSettings;
}
