/*
 * Base for profile sections, holding the activity, read-only flag and creator id that each section
 * uses.
 */
package app.social;

import android.app.Activity;

public abstract class SectionBase {
    public boolean readOnly;
    public Activity activity;
    public String creatorId;

    public SectionBase(Activity activity, boolean readOnly, String creatorId) {
        this.readOnly = readOnly;
        this.activity = activity;
        this.creatorId = creatorId;
    }
}
