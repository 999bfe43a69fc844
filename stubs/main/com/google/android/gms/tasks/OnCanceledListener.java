// Stand-in for Google Play Services' OnCanceledListener (com.google.android.gms:play-services-tasks).
package com.google.android.gms.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
