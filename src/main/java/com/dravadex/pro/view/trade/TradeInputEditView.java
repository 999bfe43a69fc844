/*
 * Wraps a numeric EditText with increase and decrease buttons and keeps its text within the limits
 * set by setLimits. The limits are: no more than maxValue, no more than precision decimals, and,
 * when scale is above 1, a last decimal digit aligned to scale. A TextWatcher checks each edit,
 * rewrites text that breaks these limits and reports the accepted value to valueChangeCallback
 * with index 0. A rewrite calls setText, which runs the watcher again, and that nested run does
 * the reporting. setValueInternal can set skipNextChange to drop the report of the next watcher
 * run, and the static accessors give the anonymous listeners access to the view's fields.
 * setLimits should run before use, since maxValue starts at 0.
 */
package com.dravadex.pro.view.trade;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StyleableRes;

import app.callback.IndexedCallback;

import app.util.NumberFormatUtils;
import app.util.VibrationHelper;

import app.ui.NumberUtils;

import compat.ColorUtil;

public class TradeInputEditView extends LinearLayout {
    public EditText editText;
    /**
     * Receives the accepted value with index 0 from the watcher, or 0.0 when the field is emptied.
     */
    public IndexedCallback<Double> valueChangeCallback;
    public double maxValue;
    public int precision;
    public double step;
    public TextView leftHintView;
    public TextView rightHintView;
    /**
     * One-shot flag: the watcher clears it on its next run and drops that run's report.
     */
    public boolean skipNextChange;
    /**
     * Integer unit of the step's last digit, set in setLimits; a value above 1 turns on last-digit
     * alignment in the watcher.
     */
    public int scale;

    public TradeInputEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context, attrs);
    }

    public String getEditTextString() {
        String value = this.editText.getText().toString();
        return TextUtils.isEmpty(value) ? "" : value;
    }

    /**
     * String to Double
     */
    public double getEditTextValue() {
        // Empty or unparseable text reads as 0.0.
        String textValue = this.editText.getText().toString();
        return textValue.isEmpty() ? 0.0 : NumberFormatUtils.parseDoubleOrDefault(textValue, 0.0);
    }

    /**
     * Adds step and caps the result at maxValue, doing nothing when the current value is already
     * at or above the cap. Example: max 10, step 0.5, precision 1 and text 9.8 give 10.3, which is
     * capped to 10 and formatted by formatFixedHalfUp. The watcher then reports the new text.
     */
    public final void increment() {
        double currentValue = this.editText.getText().length() == 0 ? 0.0 : NumberFormatUtils.parseDoubleOrDefault(this.editText.getText().toString(), 0.0);
        if (!(currentValue >= this.maxValue)) {
            double nextValue = currentValue + this.step;
            double updatedValue = nextValue > this.maxValue ? this.maxValue : nextValue;
            String formatted = NumberFormatUtils.formatFixedHalfUp(updatedValue, this.precision);
            this.editText.setText(formatted);
            // Keeps the cursor after the last digit of the new text.
            this.editText.setSelection(this.editText.getText().length());
        }
    }

    /**
     * Empty text or a value of exactly 0 leaves the field untouched. Otherwise it subtracts step
     * and floors the result at 0, e.g. 0.3 with step 0.5 becomes 0.
     */
    public final void decrement() {
        if (this.editText.getText().length() != 0) {
            String editText = this.editText.getText().toString();
            double enteredValue = NumberFormatUtils.parseDoubleOrDefault(editText, 0.0);

            if (enteredValue != 0.0) {
                double nextValue = enteredValue - step;
                double updatedValue = !(nextValue < 0.0) ? nextValue : 0.0;
                String formatted = NumberFormatUtils.formatFixedHalfUp(updatedValue, this.precision);
                this.editText.setText(formatted);
                this.editText.setSelection(this.editText.getText().length());
            }
        }
    }

    public final void initView(Context context, AttributeSet attrs) {
        // The attribute is read before inflation, and the TypedArray is recycled right after.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.TradeInputEditView);
        final boolean hideStepButtons = typedArray.getBoolean(StyleableRes.TradeInputEditView_hideStepButtons, false);
        typedArray.recycle();
        inflate(context, LayoutRes.tradeInputEditView, this);

        final ImageView subView = this.findViewById(ResourceIds.decreaseButton);
        final ImageView addView = findViewById(ResourceIds.increaseButton);
        rightHintView = findViewById(ResourceIds.rightHint);
        leftHintView = findViewById(ResourceIds.leftHint);
        editText = this.findViewById(ResourceIds.inputEditText);

        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrationHelper.vibrateLight();
                TradeInputEditView.incrementValue(TradeInputEditView.this);
            }
        });

        subView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrationHelper.vibrateLight();
                TradeInputEditView.decrementValue(TradeInputEditView.this);
            }
        });

        this.editText.setOnClickListener(null);
        this.editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Text set through setTextValue is not reported to the callback
                boolean notifyChange = true;
                // The flag is consumed before any other check, so a run that exits early on
                // non-numeric text still clears it.
                if (isSkipNextChange(TradeInputEditView.this)) {
                    TradeInputEditView.setSkipNextChange(TradeInputEditView.this, false);
                    notifyChange = false;
                }

                // Non-empty text is validated here; an empty field reports 0.0 in the else branch.
                if (charSequence != null && charSequence.length() != 0) {
                    double parsedValue;

                    if (charSequence.length() != 0) {
                        String original = charSequence.toString();
                        // Text that isNumeric rejects is left as typed and not reported.
                        if (!NumberFormatUtils.isNumeric(original)) {
                            return;
                        }

                        if (precision > 0) {
                            int fixingValue = original.indexOf('.');

                            // Only a point after at least one digit is checked here. A leading
                            // point such as .5 skips the decimal checks and is parsed below with a
                            // 0 prefix.
                            if (fixingValue > 0) {
                                int usefulSize = original.length() - fixingValue - 1;
                                // Extra decimals are cut, not rounded: precision 2 and 1.2345 give
                                // the substring 1.23, which is written back, and the nested run
                                // reports it.
                                if (usefulSize > precision) {
                                    String tempStr = original.substring(0, fixingValue + 1 + precision);
                                    double target = Double.parseDouble(tempStr);
                                    String result = NumberFormatUtils.formatFixed(target, precision);
                                    String finalResult = precision <= 0 ? NumberFormatUtils.trimTrailingZeros(result) : result;
                                    editText.setText(finalResult);
                                    editText.setSelection(editText.getText().length());
                                    return;
                                }

                                // Runs only when the last typed digit fills the final decimal
                                // place. With step 0.05 (scale 5) and precision 2, typing 1.23
                                // passes the digit 3 to alignDown, and a different result replaces
                                // that digit.
                                if (scale > 1 && usefulSize == precision) {
                                    int inputLastAmount = original.length() - 1;
                                    int inputLastValue = Integer.parseInt(original.substring(inputLastAmount));
                                    int updatedValue = NumberUtils.alignDown(scale, inputLastValue);

                                    if (updatedValue != inputLastValue) {
                                        String tempStr = original.substring(0, inputLastAmount) + updatedValue;
                                        double target = Double.parseDouble(tempStr);
                                        String result = NumberFormatUtils.formatFixed(target, precision);
                                        String validResult = precision <= 0 ? NumberFormatUtils.trimTrailingZeros(result) : result;
                                        editText.setText(validResult);
                                        editText.setSelection(editText.getText().length());
                                        return;
                                    }
                                }
                            }
                        }

                        // The 0 prefix lets text that starts with a point parse: .5 becomes 0.5,
                        // while 1.2 becomes 01.2 and still reads as 1.2.
                        parsedValue = NumberFormatUtils.parseDoubleOrDefault("0" + original, 0.0);
                    } else {
                        parsedValue = 0.0;
                    }

                    double result;
                    // Within the cap, the reported value is the number re-formatted at precision
                    // and parsed back, so it matches what the field can show. Above the cap, the
                    // text is replaced by maxValue.
                    if (!(parsedValue > maxValue)) {
                        String s = NumberFormatUtils.formatFixed(parsedValue, precision);
                        result = NumberFormatUtils.parseDoubleOrDefault((precision <= 0 ? NumberFormatUtils.trimTrailingZeros(s) : s), 0.0);
                    } else {
                        String s = NumberFormatUtils.formatFixed(maxValue, precision);
                        s = (precision <= 0 ? NumberFormatUtils.trimTrailingZeros(s) : s);
                        editText.setText(s);
                        editText.setSelection(editText.getText().length());
                        // The nested pass run by setText reports the value.
                        return;
                    }

                    if (notifyChange && valueChangeCallback != null) {
                        valueChangeCallback.onResult(result, 0);
                    }
                } else if (notifyChange && valueChangeCallback != null) {
                    valueChangeCallback.onResult(0.0, 0);
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });

        if (hideStepButtons) {
            subView.setVisibility(GONE);
            addView.setVisibility(GONE);
        }
    }

    /**
     * Passing false restricts input to digits with no decimal point; passing true leaves the input
     * type unchanged.
     */
    public void setFloatAvailable(boolean isAvailable) {
        if (!isAvailable) {
            this.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    /**
     * Sets the rules used by the watcher and the step buttons.
     */
    public void setLimits(double maxValue, int precision, double step) {
        this.maxValue = maxValue;
        this.precision = precision;
        this.step = step;

        // Shift the step up to an integer to get the unit of the last decimal digit
        BigDecimal s = BigDecimal.valueOf(step);
        // Example: step 0.05 shifts to 0.5 and then 5, giving scale 5. Step 0.01 gives 1, which
        // turns alignment off. A step of 1 or more skips the loop, so scale is its integer part.
        while (s.compareTo(BigDecimal.ONE) < 0) {
            s = s.movePointRight(1);
        }
        this.scale = s.intValue();
    }

    /**
     * Clamps to [0, maxValue] and writes the value with exactly precision decimals. With
     * skipNextChange true, the watcher run caused by this setText does not report; setTextValue
     * passes false, so that run does report.
     */
    public void setValueInternal(double target, boolean skipNextChange) {
        this.skipNextChange = skipNextChange;

        if (target > maxValue) target = maxValue;
        if (target < 0) target = 0.0;

        String formatted = NumberFormatUtils.formatFixed(target, precision);
        editText.setText(formatted);
        editText.setSelection(editText.getText().length());
    }

    public void setContentGravity(int contentGravity) {
        editText.setGravity(contentGravity);
    }

    public void setRightHintColor(int colorRes) {
        rightHintView.setTextColor(ColorUtil.getColor(this.getContext(), colorRes));
    }

    public void setTextColor(int textColor) {
        this.editText.setTextColor(textColor);
    }

    /**
     * Fills the field with a share of maxValue, with the ratio clamped to 0–1: max 200 and ratio
     * 0.25 give 50 at precision decimals. The skip flag is not set, so the watcher reports the
     * value.
     */
    public void setTextPercentValue(double ratio) {
        if (ratio > 1.0) ratio = 1.0;
        if (ratio < 0.0) ratio = 0.0;

        double value = maxValue * ratio;
        String formatted = NumberFormatUtils.formatFixed(value, precision);
        editText.setText(formatted);
    }

    public void setTextSize(float textSize) {
        editText.setTextSize(textSize);
    }

    public void setTextValue(double target) {
        this.setValueInternal(target, false);
    }

    /**
     * Same clamping as setValueInternal, but the text passes through trimTrailingZeros. It does
     * not set the skip flag, so the watcher reports the value.
     */
    public void setTextValueWithOutEndZero(double target) {
        if (target > maxValue) target = maxValue;
        if (target < 0) target = 0.0;

        String formatted = NumberFormatUtils.formatFixed(target, precision);
        String trimmed = NumberFormatUtils.trimTrailingZeros(formatted);
        editText.setText(trimmed);
        editText.setSelection(editText.getText().length());
    }

    /**
     * Takes a raw IndexedCallback; the watcher passes it a Double and index 0.
     */
    public void setValueChangeCallback(IndexedCallback valueChangeCallback) {
        this.valueChangeCallback = valueChangeCallback;
    }

    /**
     * Static accessors and mutators for the view's fields; the click listeners and the watcher
     * reach increment, decrement and skipNextChange through them.
     */
    public static double getMaxValue(TradeInputEditView view) {
        return view.maxValue;
    }

    public static int getPrecision(TradeInputEditView view) {
        return view.precision;
    }

    public static EditText getEditText(TradeInputEditView view) {
        return view.editText;
    }

    public static IndexedCallback getValueChangeCallback(TradeInputEditView view) {
        return view.valueChangeCallback;
    }

    public static boolean isSkipNextChange(TradeInputEditView view) {
        return view.skipNextChange;
    }

    public static int getScale(TradeInputEditView view) {
        return view.scale;
    }

    public static void setSkipNextChange(TradeInputEditView view, boolean value) {
        view.skipNextChange = value;
    }

    public static void incrementValue(TradeInputEditView view) {
        view.increment();
    }

    public static void decrementValue(TradeInputEditView view) {
        view.decrement();
    }
}
