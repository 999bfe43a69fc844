// Stand-in for Google Play Services' Tasks (com.google.android.gms:play-services-tasks): makes
// tasks that are already complete, for the other stand-ins to return.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null, false);
    }
}
