/*
 * Wraps an inflated SeekBar with three labels and converts between its raw progress and a
 * whole-number value. The bar's range holds values times 100, which scaleDown divides back out.
 * With a non-negative pivot the mapping is two straight lines. They meet at the progress found
 * half-way along the track (a quarter with midLeft) plus offset pixels, and that point maps to
 * pivot. trackWidth caches the measured width, refreshed from posted runnables or lazily while
 * under 10px. callbackEnabled lets programmatic updates skip the listener.
 */
package com.dravadex.pro.view.trade;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import resources.LayoutIds;
import app.resources.ResourceIds;

import app.util.DisplayUtils;
import app.util.NumberFormatUtils;

public class ProgressSeekBar extends FrameLayout {

  public SeekBar seekBar;
  public TextView startLabel;
  public TextView midLabel;
  public TextView endLabel;
  public boolean callbackEnabled = true;
  public boolean midLeft = false;
  public String valueText;
  public ProgressChangeListener changeListener;
  public int trackWidth = 0;
  public int pivot = 10;
  public float offset = 0;

  public ProgressSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  /**
   * Left-aligns the middle label and gives the end label weight 2. midLeft also moves the pivot
   * point to a quarter of the track in both conversions. The end label must carry LinearLayout
   * params.
   */
  public void setMidLeft(boolean midLeft) {
    this.midLeft = midLeft;
    if (midLeft) {
      midLabel.setGravity(Gravity.LEFT);
      LinearLayout.LayoutParams sp = (LinearLayout.LayoutParams) endLabel.getLayoutParams();
      sp.weight = 2;
      endLabel.setLayoutParams(sp);
    }
  }

  public void setProgress(double value) {
    post(new Runnable() {
      @Override
      public void run() {
        // Posted so that the conversion uses the laid-out width; callbacks are switched on so the
        // listener hears the change.
        callbackEnabled = true;
        seekBar.setProgress(valueToProgress(value));
      }
    });
  }

  public void setProgressNoCallback(double value) {
    post(new Runnable() {
      @Override
      public void run() {
        // SeekBar reports the change synchronously inside setProgress, so callbacks are off only
        // for that call.
        callbackEnabled = false;
        trackWidth = getMeasuredWidth();
        seekBar.setProgress(valueToProgress(value));
        callbackEnabled = true;
      }
    });
  }

  public void setValueChange(ProgressChangeListener listener) {
    this.changeListener = listener;
    // A width under 10px is taken to mean the view is not yet measured.
    if (this.trackWidth < 10) {
      this.post(new Runnable() {
        @Override
        public void run() {
          trackWidth = getMeasuredWidth();
        }
      });
    }
  }

  private int getMin() {
    // SeekBar.getMin exists only from API 26; older bars start at 0.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      return seekBar.getMin();
    }
    return 0;
  }

  private int getMax() {
    return this.seekBar.getMax();
  }

  public final int scaleDown(int value) {
    // Uses integer division, so 10000 becomes 100 and 150 becomes 1.
    return value / 100;
  }

  public final int progressToValue(int progress) {
    if (trackWidth < 10) {
      trackWidth = this.getMeasuredWidth();
    }
    int min = getMin();
    int max = getMax();
    int value;
    // A negative pivot selects a single line: with min 0 and max 10000, progress 2500 gives 25.
    if (pivot < 0) {
      // linear mapping; the seek bar holds the value times 100
      value = (int) ((1f * (progress - min) / (max - min)) * (scaleDown(max) - scaleDown(min)) + scaleDown(min));
      return value;
    }
    // progress position that maps to the pivot value
    int mid = (int) ((trackWidth / (midLeft ? 4f : 2f) + offset) / trackWidth * (max - min) + min);
    // Example: min 0, max 10000, trackWidth 1000 and offset 30 give mid = 530 / 1000 × 10000 =
    // 5300. With pivot 10, progress 2650 maps to 5, and progress 7650 maps to 10 + 2350 × 90 /
    // 4700 = 55.
    if (progress <= mid) {
      value = Math.round((progress - min) * (1f * (pivot - scaleDown(min)) / (mid - min)) + scaleDown(min));
    } else {
      value = Math.round((progress - mid) * (1f * (scaleDown(max) - pivot) / (max - mid))) + pivot;
    }
    return value;
  }

  /**
   * Inverse of progressToValue, using the same split point (named factor here). In the example
   * above, 55 maps back to 7650, and the result is truncated to an int.
   */
  public final int valueToProgress(double value) {
    if (trackWidth < 10) {
      trackWidth = this.getMeasuredWidth();
    }
    int min = getMin();
    int max = getMax();
    int progress;
    if (pivot < 0) {
      progress = (int) ((float) ((value - scaleDown(min)) / (scaleDown(max) - scaleDown(min))) * (max - min) + min);
      return progress;
    }
    int factor = (int) ((trackWidth / (midLeft ? 4f : 2f) + offset) / trackWidth * (max - min) + min);
    if (value <= pivot) {
      progress = (int) ((value - scaleDown(min)) / (1f * (pivot - scaleDown(min)) / (factor - min)) + min);
    } else {
      progress = (int) ((value - pivot) / (1f * (scaleDown(max) - pivot) / (max - factor)) + factor);
    }
    return progress;
  }

  public final void init(Context context) {
    LayoutInflater.from(context).inflate(LayoutIds.progressSeekBar, this);
    seekBar = findViewById(ResourceIds.seekBar);
    startLabel = findViewById(ResourceIds.startLabel);
    midLabel = findViewById(ResourceIds.midLabel);
    endLabel = findViewById(ResourceIds.endLabel);
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (changeListener != null && callbackEnabled) {
          changeListener.onValueChange(progress, progressToValue(progress));
        }
        // Re-enabled after every event, so one suppressed change never silences later changes made
        // by the user.
        callbackEnabled = true;
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });
    valueText = NumberFormatUtils.formatFixed(10.0, 2);
    // Shifts the pivot point 15dp to the right of the track's half or quarter mark.
    offset = DisplayUtils.dpToPx(15);
    pivot = 10;
    post(new Runnable() {
      @Override
      public void run() {
        trackWidth = getMeasuredWidth();
      }
    });
  }

  public interface ProgressChangeListener {
    void onValueChange(int progress, int value);
  }


}
