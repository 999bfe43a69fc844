/*
 * A numeric input field that polices user input as it is typed. Its text watcher clamps values
 * above maxValue, cuts decimals beyond decimalPlaces, can snap the last decimal digit using a step
 * derived from configure's speed, and reports the resulting number through valueChangeCallback.
 * When the watcher rewrites the text it calls setText again, which runs the watcher a second time.
 * The one-shot programmaticChange flag tells that next pass whether the change came from code, in
 * which case no callback fires. Setter methods set the flag, format the value and can play a short
 * text size pulse.
 */
package com.dravadex.pro.view.base;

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

import app.callback.IndexedCallback;

import com.dravadex.pro.view.DravadexNumEditText;

import font.FontResources;

import resources.Attrs;

import compat.ColorUtil;

import app.ui.NumberUtils;

import app.util.DisplayUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

public class TradeEditText extends DravadexNumEditText {

    /**
     * Stays 0 until configure runs, so any positive entry exceeds it before then.
     */
    public double maxValue;

    /**
     * Snapping step from configure; it is applied only when greater than 1.
     */
    public int scale;

    public int decimalPlaces;

    public IndexedCallback valueChangeCallback;

    /**
     * Receives the text before each change, always with index 0.
     */
    public IndexedCallback beforeValueCallback;

    public boolean supportNegative = false;

    /**
     * Consumed by the next onTextChanged, so it affects only one change.
     */
    public boolean programmaticChange;

    public ValueAnimator sizeAnimator;
    /**
     * Captured once after construction and used as the base of every size pulse, so repeated
     * pulses do not drift.
     */
    public float originalTextSize;

    /**
     * Stays null below API 26, and the watcher then leaves the typeface alone.
     */
    public Typeface typeface;

    public TradeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupWatcher(context, attrs);
        originalTextSize = getTextSize();
    }

    private void setupWatcher(Context context, AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= 26) {
            typeface = getResources().getFont(FontResources.numberFont);
        }
        setFontFeatureSettings(ColorUtil.resolveString(context, Attrs.numberFontFeatureSettings));
        setOnClickListener(null);
        addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(
                            CharSequence s, int start, int count, int after) {
                        if (beforeValueCallback != null) {
                            beforeValueCallback.onResult(s.toString(), 0);
                        }
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        boolean manualChange = true;
                        // Clearing the flag here means only the first change after a setter counts
                        // as programmatic.
                        if (programmaticChange) {
                            programmaticChange = false;
                            manualChange = false;
                        }

                        if (s == null || s.length() == 0) {
                            // An emptied field reports 0 with index -99, while a parsed value goes
                            // out with index 0.
                            if (manualChange && valueChangeCallback != null) {
                                valueChangeCallback.onResult(0D, -99);
                            }

                            // Empty text is drawn without fake bold and any other text with it.
                            getPaint().setFakeBoldText(false);
                            if (typeface != null) {
                                setTypeface(typeface);
                            }
                            return;
                        }

                        getPaint().setFakeBoldText(true);
                        if (typeface != null) {
                            setTypeface(typeface);
                        }

                        double inputVal = 0;
                        if (s.length() != 0) {
                            String rawValue = s.toString();
                            if (!NumberFormatUtils.isNumeric(rawValue)) {
                                // Non-numeric text gets no callback, with one exception: a lone
                                // "-" reports 0 so a negative number can be started.
                                if (rawValue.equals("-")
                                        && manualChange
                                        && valueChangeCallback != null) {
                                    valueChangeCallback.onResult(0D, 0);
                                }
                                return;
                            }
                            if (decimalPlaces > 0) {
                                int decimalIndex = rawValue.indexOf('.');
                                // decimalIndex > 0 needs a digit before the dot, so ".5" skips
                                // both trimming and snapping.
                                if (decimalIndex > 0) {
                                    int strLen = rawValue.length();
                                    int decimalLen = strLen - decimalIndex - 1;
                                    if (decimalLen > decimalPlaces) {
                                        // Cuts off extra decimals instead of rounding. With
                                        // decimalPlaces 2, "1.2345" keeps substring(0, 4), giving
                                        // "1.23". The flag is set again for a programmatic change,
                                        // so the re-entrant pass stays silent as well.
                                        double trimValue =
                                                Double.parseDouble(
                                                        rawValue.substring(
                                                                0,
                                                                decimalIndex + decimalPlaces + 1));
                                        String newValue =
                                                NumberFormatUtils.formatFixed(trimValue, decimalPlaces);
                                        if (decimalPlaces <= 0) {
                                            newValue = NumberFormatUtils.trimTrailingZeros(newValue);
                                        }
                                        // On a user edit the flag goes down false, so the nested
                                        // pass reports the trimmed value.
                                        setRawText(newValue, !manualChange);
                                        return;
                                    } else if (scale > 1) {
                                        if (decimalLen == decimalPlaces) {
                                            int endVal =
                                                    Integer.parseInt(
                                                            rawValue.substring(strLen - 1));
                                            int lastVal =
                                                    NumberUtils.alignDown(scale, endVal);
                                            if (lastVal != endVal) {
                                                String newValue =
                                                        NumberFormatUtils.formatFixed(
                                                                Double.parseDouble(
                                                                        rawValue.substring(
                                                                                        0,
                                                                                        strLen - 1)
                                                                                + lastVal),
                                                                decimalPlaces);
                                                if (decimalPlaces <= 0) {
                                                    newValue =
                                                            NumberFormatUtils.trimTrailingZeros(
                                                                    newValue);
                                                }
                                                if (!manualChange) {
                                                    programmaticChange = true;
                                                }
                                                setText(newValue);
                                                // The caret goes to the end, since setText does not
                                                // keep it there.
                                                setSelection(getText().length());
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                            // Text not starting with "-" gets a leading "0", so ".5" parses as
                            // "0.5"; a parse failure gives 0.
                            inputVal =
                                    NumberFormatUtils.parseDoubleOrDefault(
                                            rawValue.startsWith("-") ? rawValue : "0" + rawValue,
                                            0);
                        }
                        double parsedValue;
                        // Input above maxValue is replaced with maxValue, trailing zeros trimmed.
                        // The nested setText runs the watcher again, and that pass reports it.
                        if (inputVal > maxValue) {
                            String maxTextValue =
                                    NumberFormatUtils.trimTrailingZeros(
                                            NumberFormatUtils.formatFixed(maxValue, decimalPlaces));
                            // The flag follows manualChange, so a replacement triggered by user
                            // typing is reported by the nested pass.
                            setRawText(maxTextValue, !manualChange);
                            return;
                        } else {
                            // The callback gets the value passed through formatFixed at
                            // decimalPlaces and parsed back, not the raw parse.
                            String truncatedValue =
                                    NumberFormatUtils.formatFixed(inputVal, decimalPlaces);
                            if (decimalPlaces <= 0) {
                                truncatedValue =
                                        NumberFormatUtils.trimTrailingZeros(truncatedValue);
                            }
                            parsedValue =
                                    NumberFormatUtils.parseDoubleOrDefault(truncatedValue, 0D);
                        }
                        if (manualChange && valueChangeCallback != null) {
                            valueChangeCallback.onResult(parsedValue, 0);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {}
                });
    }

    private void applyAnimatedTextSize(ValueAnimator animation) {
        float animatedValue = (float) animation.getAnimatedValue();
        setTextSize(TypedValue.COMPLEX_UNIT_PX, animatedValue);
    }

    public String getEditTextString() {
        // Commas become dots so comma-decimal text matches what the parser expects.
        String text = StringUtils.replaceCommaWithDot(getText().toString());
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text;
    }

    public double getEditTextValue() {
        String text = StringUtils.replaceCommaWithDot(getText().toString());
        if (text.isEmpty()) {
            return 0;
        }
        // Text that cannot be parsed reads as 0, the same as empty text.
        return NumberFormatUtils.parseDoubleOrDefault(text, 0D);
    }

    public void clear() {
        // Passing false makes the watcher treat clearing as a user change and report 0 with index
        // -99.
        clearText(false);
    }

    public void clearText(boolean isProgrammaticChange) {
        programmaticChange = isProgrammaticChange;
        setText("");
    }

    /**
     * Call before typing starts, since the watcher reads all three values. The step comes from
     * speed multiplied by 10 until it reaches 1, then truncated: 0.5 gives 5, 2.5 gives 2, and 0
     * or less gives 1, which turns snapping off.
     */
    public void configure(double maxValue, int decimalPlaces, double speed) {
        this.maxValue = maxValue;
        this.decimalPlaces = decimalPlaces;

        double scaled = 1D;
        if (speed > 0D) {
            scaled = speed;
            while (scaled < 1D) {
                scaled *= 10D;
            }
        }
        scale = (int) scaled;
    }

    public void setBeforeValueCallback(IndexedCallback beforeValueCallback) {
        this.beforeValueCallback = beforeValueCallback;
    }

    public void setFloatAvailable(boolean floatAvailable) {
        if (!floatAvailable) {
            // setInputType replaces all bits and drops the signed flag, so call setSupportNegative
            // after this.
            this.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            this.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
    }

    /**
     * The signed flag is set or cleared without touching the other input-type bits.
     */
    public void setSupportNegative(boolean supportNegative) {
        this.supportNegative = supportNegative;
        if (supportNegative) {
            setInputType(getInputType() | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else {
            setInputType(getInputType() & ~InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
    }

    public void setTextPercentValue(double ratio) {
        // The ratio is clamped to 0..1; with maxValue 200, 0.25 writes 50 at decimalPlaces. The
        // flag is left alone, so the watcher reports it as a user change.
        if (ratio > 1D) {
            ratio = 1D;
        }
        if (ratio < 0) {
            ratio = 0D;
        }
        double inputValue = maxValue * ratio;
        setText(NumberFormatUtils.formatFixed(inputValue, decimalPlaces));
    }

    public void setTextValue(double value) {
        // Passes false, so the watcher reports this value through the callback like typed input.
        setValueInternal(value, false);
    }

    public void setTextValueWithAnimation(double value) {
        setValueInternal(value, false);
        // Cancelling and restoring the base size makes a new pulse start from the normal size, not
        // from a mid-animation size.
        if (sizeAnimator != null && sizeAnimator.isRunning()) {
            sizeAnimator.cancel();
        }

        setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        float texSize = getTextSize();
        // Grows by 2 dp and returns to the base size over 200 ms.
        sizeAnimator =
                ValueAnimator.ofFloat(
                        texSize, texSize + DisplayUtils.dpToPxDefault(2.0F), texSize);
        sizeAnimator.setDuration(200);
        sizeAnimator.addUpdateListener(
                (ValueAnimator it) -> {
                    TradeEditText.this.applyAnimatedTextSize(it);
                });
        sizeAnimator.start();
    }

    public void setValueChangeCallback(IndexedCallback valueChangeCallback) {
        this.valueChangeCallback = valueChangeCallback;
    }

    public void setRawText(String text, boolean isProgrammaticChange) {
        programmaticChange = isProgrammaticChange;
        setText(text);
        setSelection(getText().length());
    }

    public void setValueInternal(double value, boolean isProgrammaticChange) {
        // Clamps above maxValue, and below 0 only without supportNegative; trailing zeros are
        // kept.
        programmaticChange = isProgrammaticChange;
        if (value > maxValue) {
            value = maxValue;
        }
        if (value < 0 && !supportNegative) {
            value = 0;
        }
        setText(NumberFormatUtils.formatFixed(value, decimalPlaces));
        setSelection(getText().length());
    }

    public void setValueTrimmed(double value, boolean isProgrammaticChange) {
        // Unlike setValueInternal, negatives become 0 even with supportNegative, and trailing
        // zeros are trimmed.
        programmaticChange = isProgrammaticChange;
        if (value > maxValue) {
            value = maxValue;
        }
        if (value < 0) {
            value = 0D;
        }
        String trimmedText =
                NumberFormatUtils.trimTrailingZeros(
                        NumberFormatUtils.formatFixed(value, decimalPlaces));
        setText(trimmedText);
        setSelection(getText().length());
    }
}
