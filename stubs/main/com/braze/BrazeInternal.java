// Stand-in for the Braze SDK's internal entry point; there is no pending configuration to apply.
package com.braze;

import android.content.Context;

public class BrazeInternal {
    public static void applyPendingRuntimeConfiguration(Context context) {
    }
}
