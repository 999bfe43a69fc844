/*
 * Loads the app font on the first call and keeps it in a static field; later calls return it and
 * ignore their context.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;

import font.FontResources;

/**
 * 缓存 Typeface，避免重复创建
 */
public class TypefaceCache {

    public static Typeface typeface;

    public static Typeface getTypeface(Context context) {
        if(typeface==null){
            typeface = context.getResources().getFont(FontResources.appFont);
        }
        return typeface;
    }
}
