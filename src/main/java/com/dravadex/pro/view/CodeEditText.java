/*
 * Typing is limited to numbers and at most six characters. After every edit the watcher checks the
 * length and calls the listener once the field holds exactly six characters. The focused flag is
 * set by the caller and is separate from Android view focus.
 */
package com.dravadex.pro.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Entry field for a six-digit verification code. It reports the code once all six digits are in,
 * and remembers which of several code fields on a screen is the one marked as focused (a pasted
 * code goes there).
 */
public class CodeEditText extends AppCompatEditText {
    private static final int CODE_LENGTH = 6;

    /**
     * Changed only through setHasFocus, never by the view's own focus changes.
     */
    public boolean focused;
    private OnTextFinishListener onTextFinishListener;

    public CodeEditText(Context context) {
        this(context, null);
    }

    public CodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Because of this filter, reaching length six means the code is complete, and a longer
        // paste is cut to its first six characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires on every edit that leaves six characters, so replacing one digit of a
                // full code reports again. clearText leaves a length of zero and does not report.
                if (s.length() == CODE_LENGTH && onTextFinishListener != null) {
                    onTextFinishListener.onTextFinish(s, s.length());
                }
            }
        });
    }

    public void setOnTextFinishListener(OnTextFinishListener listener) {
        this.onTextFinishListener = listener;
    }

    public void setHasFocus(boolean hasFocus) {
        this.focused = hasFocus;
    }

    public boolean getHasFocus() {
        return focused;
    }

    public void clearText() {
        setText("");
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The system service can be absent; in that case nothing is hidden.
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public interface OnTextFinishListener {
        void onTextFinish(CharSequence text, int length);
    }
}
