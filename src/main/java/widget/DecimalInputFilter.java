package widget;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps an amount field to a number with at most the given count of digits after the decimal
 * point: an edit that would make the text anything else is dropped.
 */
public class DecimalInputFilter implements InputFilter {
    private final int decimals;

    public DecimalInputFilter(int decimals) {
        this.decimals = decimals;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        String pattern = decimals > 0 ? "\\d*(\\.\\d{0," + decimals + "})?" : "\\d*";
        if (result.matches(pattern)) {
            return null;
        }
        return "";
    }
}
