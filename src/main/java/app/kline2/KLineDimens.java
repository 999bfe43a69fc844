/*
 * Works out the kline chart's pixel height from a factor stored in preferences.
 */
package app.kline2;

import android.content.Context;

import app.prefs.PrefsRegistry;
import app.util.DisplayUtils;

public class KLineDimens
{
	public static float DEFAULT_HEIGHT_FACTOR = 0.25f;

	public static float heightFactor;

	public static float getHeightFactor()
	{
		// A factor of zero counts as not loaded, so a stored zero is read again on every call.
		if (heightFactor == 0)
		{
			heightFactor = PrefsRegistry.getDefaultPrefs().getFloat("kline_height_factor", DEFAULT_HEIGHT_FACTOR);
		}
		return heightFactor;
	}

	public static int getHeight(Context context)
	{
		// At the default factor 0.25, the height is 1.25 times the pixel value for 270, truncated
		// to an int.
		return (int) ((getHeightFactor() + 1) * DisplayUtils.dpToPxIn(270, context));
	}
}
