package app.rewards;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public class CountdownTextView {

    public TextView textView;
    public CountDownTimer timer;

    /**
     * Constructor sets the TextView and the target time in milliseconds.
     * The countdown will update the TextView with the remaining time.
     *
     * @param textView  The TextView where the countdown is displayed.
     * @param endTime   The target time in milliseconds.
     */
    public CountdownTextView(TextView textView, long endTime) {
        this.textView = textView;

        // Calculate the remaining time in milliseconds
        long remainingTime = endTime - System.currentTimeMillis();

        // An end time at or before now hides the view, sets no text and leaves timer null, so
        // cancelTimer must allow a null timer.
        if (remainingTime <= 0) {
            // If the target time has already passed, hide the TextView
            textView.setVisibility(View.GONE);
            return;
        }

        // Start the countdown
        timer = new CountDownTimer(remainingTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Update the display every second
                updateDisplay(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Hide the TextView when the countdown finishes
                textView.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Updates the TextView with the formatted remaining time.
     *
     * @param millisUntilFinished The remaining time in milliseconds.
     */
    public final void updateDisplay(long millisUntilFinished) {
        // Calculate days, hours, minutes, and seconds
        long totalSeconds = millisUntilFinished / 1000;
        // Example: 90061000 ms is 90061 s, shown as "01:01:01:01". %02d sets only a minimum width,
        // so 100 or more days print three digits.
        long days = totalSeconds / (24 * 3600);
        long hours = (totalSeconds % (24 * 3600)) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        // Format the days, hours, minutes, and seconds as "dd:HH:mm:ss"
        String timeLeftFormatted = String.format(Locale.getDefault(),
                "%02d:%02d:%02d:%02d", days, hours, minutes, seconds);

        textView.setText(timeLeftFormatted);
    }

    /**
     * Cancels the countdown timer if it's running.
     */
    public void cancelTimer() {
        // timer stays null when the countdown never started.
        if (timer != null) {
            timer.cancel();
        }
    }
}
