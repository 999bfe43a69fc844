/*
 * Lets the user pick a date range in a bottom sheet, either as a preset of 7, 30, 60 or 90 days or
 * as custom start and end dates typed in through a calendar popup. selectedDays holds the mode: a
 * positive value means a preset is active, and 0 means the dates were picked by hand. Choosing a
 * preset writes matching dates into the two text views, while picking a date clears the preset.
 * confirm reports the choice to the registered RangeSelectListener. A preset is passed as a day
 * count with zero timestamps. A custom range is parsed from the text views, checked, and passed as
 * millisecond bounds. 30 days is selected when the dialog is built and again on reset.
 */
package app.ui.dialogs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CalendarView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dravadex.pro.ui.main.contract.zz.OrderSelectPopView;

import compat.ColorUtil;

import java.util.Arrays;
import java.util.List;

import app.popup.DatePickerPopup;
import ui2.DravadexSnackbar;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import styles.StyleRes;
import app.util.DateUtils;
import app.util.DisplayUtils;

public class DateRangeDialog {
    public final BottomSheetDialog dialog;
    public Context context;
    public TextView startDateView;
    public TextView endDateView;
    /**
     * The preset view that is currently selected, or null after a custom date was picked;
     * selectOption and clearSelection keep it matched with selectedDays.
     */
    public View selectedOptionView;
    public View defaultOptionView;
    /**
     * A positive value is the active preset length; clearSelection sets it to 0, which confirm
     * reads as a custom range.
     */
    public int selectedDays = 30;
    public RangeSelectListener rangeListener;
    
    public interface RangeSelectListener {
        void onRangeSelected(int days, long startMillis, long endMillis);
    }
    
    public DateRangeDialog(Context context) {
        this.context = context;
        // initViews looks views up through the dialog, so the content view has to be set before it
        // runs.
        dialog = new BottomSheetDialog(context, StyleRes.BottomSheetDialogStyle);
        View view = LayoutInflater.from(context).inflate(ResourceIdsB.dialog_date_range, null);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
            ColorUtil.getColor(context, ColorRes.dialog_background)
        ));
        
        initViews();
        
        dialog.findViewById(ResourceIds.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        dialog.findViewById(ResourceIds.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToDefault();
            }
        });
        dialog.findViewById(ResourceIds.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Without a listener, confirm does nothing and the dialog stays open. A custom range is
     * rejected with a snackbar when it is empty, reversed or longer than 90 days, and the dialog
     * also stays open then.
     */
    public final void confirm() {
        if (rangeListener != null) {
            if (selectedDays > 0) {
                rangeListener.onRangeSelected(selectedDays, 0, 0);
                dialog.dismiss();
            } else {
                long endMillis = DateUtils.parseDateToMillis(endDateView.getText().toString(), true);
                long startMillis = DateUtils.parseDateToMillis(startDateView.getText().toString(), false);
                // An end date later than the current moment is clamped to the current time before
                // the order and length checks.
                endMillis = endMillis > System.currentTimeMillis() ? System.currentTimeMillis() : endMillis;
                if (startMillis < endMillis) {
                    // The span is measured in days as a float, so an end exactly 90 days after the
                    // start passes, and anything longer is rejected.
                    if ((endMillis - startMillis) * 1F / OrderSelectPopView.ONE_DAY_MILLIS > 90) {
                        DravadexSnackbar.forDialog(dialog).error("Date Scope is limit in 90 days.");
                    } else {
                        rangeListener.onRangeSelected(selectedDays, startMillis, endMillis);
                        dialog.dismiss();
                    }
                } else {
                    DravadexSnackbar.forDialog(dialog).error("Date Scope is not right.");
                }
            }
        }
    }

    public final void initViews() {
        // The date views are looked up before the preset loop, because selecting the default
        // preset calls updateDateText, which writes into them.
        startDateView = dialog.findViewById(ResourceIds.tv_start_date);
        endDateView = dialog.findViewById(ResourceIds.tv_end_date);
        defaultOptionView = dialog.findViewById(ResourceIds.option_30_days);

        List<Integer> optionIds = Arrays.asList(ResourceIds.option_7_days, ResourceIds.option_30_days, ResourceIds.option_60_days, ResourceIds.option_90_days);
        List<Integer> daysList = Arrays.asList(7, 30, 60, 90);
        
        for (int i = 0; i < optionIds.size(); i++) {
            final int index = i;
            View optionView = dialog.findViewById(optionIds.get(i));
            optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOption(daysList.get(index), v);
                }
            });
            // Index 1 is the 30-day option, so the 30-day preset is selected by default while the
            // listeners are being attached.
            if (i == 1 && selectedOptionView == null) {
                selectOption(daysList.get(i), optionView);
            }
        }
        
        View.OnClickListener dateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TextView dateView = (TextView) v;
                // The cast to String assumes the text view holds a plain String; its current text
                // seeds the picker when it isn't empty.
                String currentDate = (String) dateView.getText();
                DatePickerPopup datePicker = new DatePickerPopup(context);
                datePicker.setDateChangeListener(new CalendarView.OnDateChangeListener() {
                    @Override
                    public void onSelectedDayChange(CalendarView view, int year, int month, int day) {
                        // CalendarView months are zero-based, so one is added and single digits
                        // are zero-padded. Month 2 becomes "03" and day 5 becomes "05", giving
                        // yyyy-MM-dd to match the pattern that updateDateText writes.
                        String monthStr = String.valueOf(month + 1);
                        if (++month < 10) {
                            monthStr = "0" + monthStr;
                        }
                        String dayStr = day < 10 ? "0" + day : String.valueOf(day);
                        if (v == startDateView) {
                            startDateView.setText(String.format("%s-%s-%s", year, monthStr, dayStr));
                        } else {
                            endDateView.setText(String.format("%s-%s-%s", year, monthStr, dayStr));
                        }
                        // Any hand-picked date drops the active preset, so confirm then validates
                        // and reports the text dates.
                        clearSelection();
                    }
                });
                datePicker.showAsDropDown(v, 0, DisplayUtils.dpToPx(-12f), 1);
                if (!currentDate.isEmpty()) {
                    datePicker.setDate(currentDate);
                }
            }
        };
        
        startDateView.setOnClickListener(dateClickListener);
        endDateView.setOnClickListener(dateClickListener);
    }
    
    public final void resetToDefault() {
        // Reset sends the stored 30-day view through selectOption, which does nothing when that
        // option is already selected.
        selectOption(30, defaultOptionView);
    }
    
    public final void selectOption(int days, View optionView) {
        // Selecting the option that is already active returns early, so the date texts are not
        // rewritten.
        if (optionView == selectedOptionView) {
            return;
        }
        selectedDays = days;
        if (selectedOptionView != null) {
            selectedOptionView.setSelected(false);
        }
        optionView.setSelected(true);
        selectedOptionView = optionView;
        updateDateText();
    }
    
    public void setRangeListener(RangeSelectListener listener) {
        this.rangeListener = listener;
    }

    public final void updateDateText() {
        // With no preset selected, the hand-picked dates are left untouched.
        if (selectedDays > 0) {
            long currentMillis = System.currentTimeMillis();
            // The range includes today. For 7 days the start lies 6 days before now, covering
            // seven calendar dates. The cast to long keeps the product from overflowing int: 89
            // days is about 7.7 billion ms.
            long startMillis = currentMillis - (long)(selectedDays - 1) * 24 * 60 * 60 * 1000;
            String startDate = DateUtils.formatDate(startMillis, "yyyy-MM-dd");
            String endDate = DateUtils.formatDate(currentMillis, "yyyy-MM-dd");
            startDateView.setText(startDate);
            endDateView.setText(endDate);
        }
    }

    public void show() {
        dialog.show();
    }

    public final void clearSelection() {
        // Putting 0 here is what makes confirm take the custom-range path.
        selectedDays = 0;
        if (selectedOptionView != null) {
            selectedOptionView.setSelected(false);
            selectedOptionView = null;
        }
    }
}
