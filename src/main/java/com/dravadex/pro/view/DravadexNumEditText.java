/*
 * Edits a number, turning every comma typed or pasted into a dot, and closes the soft keyboard
 * when the done, send, next or go action is pressed. Both listeners are installed in the
 * constructor and reach the instance methods through the static helpers.
 */
package com.dravadex.pro.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

public class DravadexNumEditText extends AppCompatEditText {

    private final CommaWatcher commaWatcher = new CommaWatcher();

    public DravadexNumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListeners();
    }

    private void setupListeners() {

        // 替换逗号为点号
        addTextChangedListener(commaWatcher);

        // 监听键盘动作按钮，收起键盘
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true marks these actions as handled, so the framework's default for
                // them, such as moving focus on next, does not run.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_GO) {
                    DravadexNumEditText.handleEditorAction(DravadexNumEditText.this, v);
                    return true;
                }
                return false;
            }
        });
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void handleAfterTextChanged(DravadexNumEditText view, Editable s) {
        view.replaceCommas(s);
    }

    public static void handleEditorAction(DravadexNumEditText view, View field) {
        view.hideKeyboard(field);
    }

    public class CommaWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            handleAfterTextChanged(DravadexNumEditText.this, s);
        }
    }

    /**
     * Turns "1,5" into "1.5" by replacing the whole Editable; text without a comma is left
     * untouched.
     */
    public final void replaceCommas(Editable s) {
        String input = s.toString();
        String replaced = input.replace(',', '.');
        if (!input.equals(replaced)) {
            // The watcher is detached around the replace so that editing the Editable from inside
            // afterTextChanged does not call back into this method.
            removeTextChangedListener(commaWatcher);
            s.replace(0, s.length(), replaced);
            addTextChangedListener(commaWatcher);
        }
    }
}
