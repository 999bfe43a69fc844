/*
 * Shows a row of equal-width percentage buttons built from a PercentOptions source, with at most
 * one selected at a time. rebuildButtons posts its work so that the measured width is known, then
 * replaces every button. It runs on construction with the 25/50/75/100 defaults, when the options
 * change and when the width changes. A tap stores the tapped label in selectedView and reports its
 * label and value to the listener. getCurrent reads that choice back through the index kept in the
 * label's tag.
 */
package com.dravadex.pro.view.trade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import resources.DrawableIds;
import resources.LayoutIds;
import app.resources.ResourceIds;

import app.util.DisplayUtils;

import java.util.Arrays;
import java.util.List;

public class PercentPickView extends LinearLayout {
  public PercentPickListener pickListener;
  public PercentOptions options;
  /**
   * Holds the tapped label TextView rather than the inflated button; its tag is the index into the
   * option values.
   */
  public View selectedView;

  public PercentPickView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public final void init() {
    setOrientation(HORIZONTAL);
    this.setContentCallback(new PercentOptions() {
      @Override
      public List<String> getLabels() {
        return Arrays.asList("25%", "50%", "75%", "100%");
      }

      @Override
      public List<Double> getValues() {
        return Arrays.asList(0.25, 0.5, 0.75, 1.0);
      }

    });
  }

  public void clearSelection() {
    if (selectedView != null) {
      selectedView.setSelected(false);
      selectedView = null;
    }
  }

  public void setContentCallback(PercentOptions callback) {
    this.options = callback;
    rebuildButtons();
  }

  /**
   * Returns the value at the selected label's index, or 0 when nothing is selected;
   * getCurrentPercent works the same way.
   */
  public double getCurrent() {
    if (selectedView != null) {
      final int i = (int) selectedView.getTag();
      return options.getValues().get(i);
    }
    return 0;
  }

  public double getCurrentPercent() {
    if (selectedView != null) {
      final int i = (int) selectedView.getTag();
      return options.getValues().get(i);
    }
    return 0;
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Only a width change rebuilds, because button widths come from the measured width; a rebuild
    // also drops the selection.
    if (w != oldw) {
      rebuildButtons();
    }
  }

  public final void rebuildButtons() {
    this.post(new Runnable() {
      @Override
      public void run() {
        // The selection is cleared before the old views are removed, so selectedView never points
        // at a removed label.
        if (getChildCount() > 0) {
          clearSelection();
          removeAllViews();
        }
        // Both lists are read once and captured by the click listeners. values needs at least as
        // many entries as labels, and labels must not be empty because the width is divided by its
        // size.
        final List<String> labels = options.getLabels();
        final List<Double> values = options.getValues();
        final int count = labels.size();
        final int totalWidth = PercentPickView.this.getMeasuredWidth();
        // equal-width buttons separated by an 8dp gap
        final int width = (totalWidth - DisplayUtils.dpToPx(8) * count + DisplayUtils.dpToPx(8)) / count;
        for (int i = 0; i < count; i++) {
          View button = LayoutInflater.from(getContext()).inflate(LayoutIds.percentOptionItem, null);
          TextView text = button.findViewById(ResourceIds.percentOptionText);
          text.setText(labels.get(i));
          text.setTag(i);
          button.setBackgroundResource(DrawableIds.percentOptionBackground);
          LayoutParams buttonLayoutParams = new LayoutParams(width, DisplayUtils.dpToPx(27));
          buttonLayoutParams.leftMargin = i == 0 ? 0 : DisplayUtils.dpToPx(8);
          addView(button, buttonLayoutParams);
          text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
              view.requestFocus();
              final int i = (int) view.getTag();
              // Deselect the previous label first so that only one stays selected.
              if (selectedView != null) {
                selectedView.setSelected(false);
              }
              view.setSelected(true);
              selectedView = view;
              if (pickListener != null) {
                pickListener.onPick(labels.get(i), values.get(i));
              }
            }
          });
        }
      }
    });
  }

  public void setPickListener(PercentPickListener listener) {
    this.pickListener = listener;
  }

  public interface PercentPickListener {
    void onPick(String label, double value);
  }

  public interface PercentOptions {
    List<String> getLabels();

    List<Double> getValues();
  }

}
