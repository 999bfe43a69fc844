/*
 * Numeric input field that keeps its text between 0 and maxValue at a fixed number of decimals and
 * reports each accepted value to an IndexedCallback. The TextWatcher installed by initView
 * corrects bad text (too many decimals, a last digit off the step, a value over the maximum)
 * through setInnerText, and that write re-enters the watcher with the corrected text. setInnerText
 * also appends an "x" whenever the field is unfocused, and getEditTextValue strips it off again.
 * suppressCallback, set through setValueClamped, silences the callback for the next text change
 * only. setLimits should run before input, since the watcher reads maxValue, decimalPlaces and
 * stepScale.
 */
package com.dravadex.pro.ui.main.contract.zz;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import font.FontResources;

import com.dravadex.pro.view.DravadexNumEditText;

import app.resources.ResourceIds2;

import app.callback.IndexedCallback;

import app.util.AppConfig;
import app.util.KeyboardUtils;
import app.util.NumberFormatUtils;
import app.util.DisplayUtils;

import app.ui.NumberUtils;

import compat.ColorUtil;

//bi数量输入框
public class LeverageEditText extends DravadexNumEditText {
    /**
     * Upper bound for the text; it is 0 until setLimits runs, so before then any positive entry is
     * cut down to 0.
     */
    public double maxValue;
    public IndexedCallback valueCallback;
    public Typeface fontTypeface;
    /**
     * One-shot flag: the next onTextChanged reads it, skips the callback and resets it to false.
     */
    public boolean suppressCallback;
    public int decimalPlaces;
    /**
     * Step expressed as an integer unit for the last decimal digit, derived in setLimits; 1 means
     * no step alignment.
     */
    public int stepScale;
    /**
     * Pixel text size read once after construction; the size animation always restarts from it, so
     * repeated animations don't grow the text.
     */
    public float      defaultTextSize;
    public ValueAnimator sizeAnimator;

    public LeverageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
        setFontFeatureSettings(ColorUtil.getString(context, ResourceIds2.data_tab_font_tnum));
        defaultTextSize = getTextSize();
    }

    /**
     * Turns stepSize into an integer by multiplying by 10 until it is at least 1 and then
     * truncating: 0.5 gives 5, 2.5 gives 2, and a step of 0 or less leaves 1.
     */
    public void setLimits(double maxValue, int decimalPlaces, double stepSize) {
        this.maxValue      = maxValue;
        this.decimalPlaces = decimalPlaces;
        int scale = 1;
        if (stepSize > 0) {
            double scaled = stepSize;
            while (scaled < 1) {
                scaled *= 10;
            }
            scale = (int) scaled;
        }
        this.stepScale = scale;
    }

    /**
     * Clamps value into 0..maxValue and shows it with decimalPlaces decimals; with maxValue 100,
     * 150 shows as 100 and -3 as 0. Passing suppressChange true keeps the resulting text change
     * from reaching the callback.
     */
    public void setValueClamped(double value, boolean suppressChange) {
        suppressCallback = suppressChange;
        double max       = maxValue;
        if (value > max) {
            value = max;
        }
        setInnerText(NumberFormatUtils.formatFixed(value < 0.0 ? 0.0 : value,
                decimalPlaces));
    }

    public void setFloatAvailable(boolean floatAvailable) {
        if (!floatAvailable) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
    }

    /**
     * Shows a fraction of maxValue, with the fraction clamped to 0..1: maxValue 200 and 0.25 give
     * 50. Unlike setValueClamped it leaves suppressCallback as it is, so the change is reported.
     */
    public void setTextPercentValue(double percentage) {
        if (percentage > 1) {
            percentage = 1.0;
        }
        if (percentage < 0) {
            percentage = 0.0;
        }
        setInnerText(NumberFormatUtils.formatFixed(maxValue * percentage,
                decimalPlaces));
    }

    public final void initView(Context context, AttributeSet attrs) {
        // getFont needs API 26; on older devices fontTypeface stays null and the watcher never
        // swaps the typeface.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            fontTypeface = getResources().getFont(FontResources.number_font);
        }
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnClickListener(null);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reading and clearing the flag first means only this one text change is silenced,
                // whichever path follows.
                boolean notify = true;
                if (suppressCallback) {
                    notify = false;
                    suppressCallback = false;
                }
                // Empty text reports 0 and drops the fake bold.
                if (s == null || s.length() == 0) {
                    if (notify && valueCallback != null) {
                        valueCallback.onResult(0.0, 0);
                    }
                    getPaint().setFakeBoldText(false);
                    return;
                }
                getPaint().setFakeBoldText(true);
                if (LeverageEditText.this.fontTypeface != null) {
                    LeverageEditText.this.setTypeface(LeverageEditText.this.fontTypeface);
                }
                double next = 0.0;
                if (s.length() != 0) {
                    String value = s.toString();
                    if (!NumberFormatUtils.isNumeric(value)) {
                        return;
                    }
                    // Extra decimals are cut, not rounded: with 2 places, 1.2345 becomes the
                    // substring 1.23, which is written back; the write re-runs this method, and
                    // that second pass reports the value.
                    if (decimalPlaces > 0) {
                        int dot = value.indexOf('.');
                        // A dot at index 0, as in .5, skips both corrections and falls through to
                        // parsing.
                        if (dot > 0) {
                            int totalLength = value.length();
                            int fraction   = totalLength - dot - 1;
                            if (fraction > decimalPlaces) {
                                int end    = dot + 1 + decimalPlaces;
                                String sub = value.substring(0, end);
                                double parsed = Double.parseDouble(sub);
                                String out    = NumberFormatUtils.formatFixed(parsed, decimalPlaces);
                                if (decimalPlaces <= 0) {
                                    out = NumberFormatUtils.trimTrailingZeros(out);
                                }
                                setInnerText(out);
                                return;
                            }
                            // When the text holds exactly decimalPlaces decimals and the step is
                            // above 1, the last digit goes with stepScale to
                            // NumberUtils.alignDown; if the result differs, it replaces the last
                            // character and the rewritten text re-runs this method.
                            if (stepScale > 1 && fraction == decimalPlaces) {
                                int lastIndex = totalLength - 1;
                                String last   = value.substring(lastIndex);
                                int lastNum   = Integer.parseInt(last);
                                int aligned   = NumberUtils.alignDown(stepScale, lastNum);
                                if (aligned != lastNum) {
                                    String replaced = value.substring(0, lastIndex) + aligned;
                                    double parsed   = Double.parseDouble(replaced);
                                    String adjusted = NumberFormatUtils.formatFixed(parsed, decimalPlaces);
                                    if (decimalPlaces <= 0) {
                                        adjusted = NumberFormatUtils.trimTrailingZeros(adjusted);
                                    }
                                    setInnerText(adjusted);
                                    return;
                                }
                            }
                        }
                    }
                    // The 0 prefix lets a leading dot parse, so .5 becomes 0.5; a failed parse
                    // falls back to 0.
                    next = NumberFormatUtils.parseDoubleOrDefault("0" + value, 0.0);
                }
                String formatted;
                // Over the maximum, the text becomes maxValue with trailing zeros trimmed. That
                // write re-enters this method, which reports the maximum, and this pass then
                // reports it again, so the callback can fire twice with the same value.
                if (next > maxValue) {
                    formatted = NumberFormatUtils.formatFixed(maxValue, decimalPlaces);
                    formatted = NumberFormatUtils.trimTrailingZeros(formatted);
                    setInnerText(formatted);
                } else {
                    formatted = NumberFormatUtils.formatFixed(next, decimalPlaces);
                    if (decimalPlaces <= 0) {
                        formatted = NumberFormatUtils.trimTrailingZeros(formatted);
                    }
                }
                // The reported value is parsed back from the formatted string, not taken from the
                // raw input.
                double finalValue = NumberFormatUtils.parseDoubleOrDefault(formatted, 0.0);
                if (notify && valueCallback != null) {
                    valueCallback.onResult(finalValue, 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setFocusTextValue(hasFocus);
            }
        });
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done or Enter clears focus, which fires the focus listener to re-render the
                // clamped value with the x suffix, then hides the keyboard; returning true
                // consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    LeverageEditText.this.clearFocus();
                    KeyboardUtils.hideKeyboard(LeverageEditText.this.getContext(), v);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Re-renders the current value clamped to the limits. Resetting suppressCallback first means
     * the resulting text change reaches the callback, and setInnerText adds or omits the x suffix
     * by the current focus state.
     */
    private void setFocusTextValue(boolean focus) {
        suppressCallback = false;
        setValueClamped(getEditTextValue(), false);
    }

    /**
     * Moves the cursor to the end after each write so typing continues after the rewritten text;
     * an exception from setText or setSelection is caught and not rethrown.
     */
    private void setInnerText(String text) {
        try {
            setText(String.format("%s%s", text, isFocused() ? "" : "x"));
            setSelection(getText().length());
        } catch (Exception e) {
            if (!AppConfig.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Strips one trailing x added by setInnerText before parsing, then truncates to 2 decimals
     * whatever decimalPlaces is; empty text gives 0.
     */
    public double getEditTextValue() {
        String text = getText().toString();
        if (text.isEmpty()) {
            return 0.0;
        }
        if (text.endsWith("x")) {
            text = text.substring(0, text.length() - 1);
        }
        return NumberFormatUtils.truncate(
                NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(text), 2);
    }

    /**
     * Returns the raw text, including any x suffix.
     */
    public String getEditTextString() {
        String text = getText().toString();
        return TextUtils.isEmpty(text) ? "" : text;
    }

    public void setTextValue(double value) {
        setValueClamped(value, false);
    }

    /**
     * Cancels a running animation and resets to defaultTextSize before reading the start size, so
     * quick repeated calls don't compound; the text then grows by 2dp and comes back over 200 ms.
     */
    public void setTextValueWithAnimation(double value) {
        setValueClamped(value, false);
        if (sizeAnimator != null && sizeAnimator.isRunning()) {
            sizeAnimator.cancel();
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        float start = getTextSize();
        float big   = DisplayUtils.dpToPxDefault(2.0f) + start;
        sizeAnimator = ValueAnimator.ofFloat(start, big, start);
        sizeAnimator.setDuration(200L);
        sizeAnimator.addUpdateListener(animation -> applyAnimatedTextSize(animation));
        sizeAnimator.start();
    }

    public final void applyAnimatedTextSize(ValueAnimator animation) {
        float size = (float) animation.getAnimatedValue();
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setValueChangeCallback(IndexedCallback callback) {
        this.valueCallback = callback;
    }

}
