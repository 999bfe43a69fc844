/*
 * Search box built from a TextInputEditText and a clear button. Typed text passes a 100-character
 * limit and a filter that allows only letters, digits and spaces. Each text change lowercases
 * ASCII capitals and calls SearchListener.onSearch with the result and a flag saying whether the
 * clear button caused it. Pressing done, search or next on the keyboard hides it and calls
 * onSearch with a null query.
 */
package com.dravadex.pro.view.base;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.util.KeyboardUtils;
import android.text.TextUtils;

public class CommonSearchView extends FrameLayout {
    public TextInputEditText editText;
    public ImageView clearButton;
    public SearchListener searchListener;
    /**
     * True only between a clear-button tap and the text change that tap causes; the TextWatcher
     * reads it and then resets it to false.
     */
    public boolean programmaticChange = false;

    public interface SearchListener {
        void onSearch(String query, boolean programmaticChange);
    }

    public CommonSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @Override
    public void clearFocus() {
        // Only the inner edit text loses focus; the FrameLayout's own clearFocus is not called.
        if (editText != null) {
            editText.clearFocus();
        }
    }

    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(ResourceIdsB.view_common_search, this);

        editText = findViewById(ResourceIds.search_edit_text);
        clearButton = findViewById(ResourceIds.clear_image);

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before setText so that the onTextChanged call which setText triggers reports
                // the change as programmatic.
                programmaticChange = true;
                editText.setText("");
            }
        });

        InputFilter lengthFilter = new InputFilter.LengthFilter(100);
        InputFilter nameFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i=start; i<end; i++) {
                    char ch = source.charAt(i);
                    if (!Character.isLetterOrDigit(ch) && ch!=' ') {
                        return "";
                    }
                }
                return null;
            }
        };
        // Filters run in array order, so the length cap applies before the character check.
        InputFilter[] filters = new InputFilter[] {lengthFilter, nameFilter};

        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setFilters(filters);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchListener != null) {
                    String text = "";
                    // Only 'A' to 'Z' are converted, by adding 32, so "BTC 1" becomes "btc 1";
                    // other characters, including non-ASCII capitals, pass through unchanged.
                    if (s != null && s.length() > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int i=0; i<s.length(); i++) {
                            int c = s.charAt(i);
                            if (c >='A' && c<='Z') {
                                sb.append((char)(c+32));
                            } else {
                                sb.append((char)c);
                            }
                        }
                        text = sb.toString();
                    }
                    searchListener.onSearch(text, programmaticChange);

                    // The clear button is toggled here only while a listener is set; with no
                    // listener its visibility stays as it was.
                    clearButton.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
                }
                // Reset outside the listener check, so a clear with no listener still does not
                // mark the next typed change as programmatic.
                programmaticChange = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId==EditorInfo.IME_ACTION_SEARCH
                        || actionId==EditorInfo.IME_ACTION_NEXT) {
                    Context context = getContext();
                    if (context instanceof Activity) {
                        KeyboardUtils.hideKeyboard((Activity) context);
                    }
                    if (searchListener != null) {
                        // A null query marks a keyboard submit rather than a text change, so
                        // listeners must accept null.
                        searchListener.onSearch(null, false);
                    }
                    // Returning true consumes done, search and next; any other action falls
                    // through to default handling.
                    return true;
                }
                return false;
            }
        });
    }

    public String getText() {
        return editText.getText().toString();
    }

    public final void moveCursorToEnd() {
        Editable editable = editText.getText();
        // A null Editable is treated as empty, which puts the cursor at 0.
        int length = editable == null ? 0 : editable.length();
        editText.setSelection(length);
    }

    public void requestInputFocus() {
        if (editText != null) {
            editText.requestFocus();
        }
    }

    public void setEditCallback(SearchListener listener) {
        searchListener = listener;
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setImeOptions(int imeOptions) {
        if (editText != null) {
            editText.setImeOptions(imeOptions);
        }
    }

    public void setSelection(int length) {
        editText.setSelection(length);
    }

    public void setText(String s) {
        editText.setText(s);
        if (!TextUtils.isEmpty(s)) {
            // Posted to run after the current message, which places the cursor at the end of the
            // new text.
            editText.post(() ->moveCursorToEnd());
        }
        // Unlike the watcher, this sets the clear button directly from s, whether or not a
        // listener is set.
        clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
    }

    public void setTextSize(float size) {
        editText.setTextSize(size);
    }
}
