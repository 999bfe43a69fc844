/*
 * Forwards a click to onDebouncedClick only when at least minIntervalMillis have passed since the
 * last forwarded click.
 */
package ui.click;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener
{
    public long minIntervalMillis = 350;  // 最小间隔时间
    public long lastClickTime = 0;

    @Override
    public void onClick(View v)
    {
        long currentTime = SystemClock.elapsedRealtime();

        // With the default 350 ms, a click 200 ms after a forwarded one is dropped and does not
        // move lastClickTime.
        if (currentTime - lastClickTime < minIntervalMillis) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        onDebouncedClick(v);
    }

    public abstract void onDebouncedClick(View v);
}
