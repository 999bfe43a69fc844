// Stand-in for the HtmlTextView library (org.sufficientlysecure:html-textview, published on JCenter
// only, not on Maven Central): the listener of taps on <a> links.
package org.sufficientlysecure.htmltextview;

import android.view.View;

import androidx.annotation.Nullable;

public interface OnClickATagListener {
    /** Returns true when the tap was handled. */
    boolean onClick(View widget, String spannedText, @Nullable String href);
}
