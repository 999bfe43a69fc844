/*
 * Wraps an inflated AutoCompleteEditText with clear, password-toggle and type icons, and restyles
 * its own background for default, focused or error state. A single refreshState method recomputes
 * the error flag, the background and the button visibility. It is called from the constructor,
 * from the focus listener and from the text watcher. The focus listener reports only focus changes
 * to the InputCallback, and the watcher reports only text changes. inputType, set through
 * setInputType, selects both the keyboard type and the validation rule that refreshState applies.
 */
package com.dravadex.pro.view.input;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import input.InputCallback;

import resources.DrawableIds;
import app.resources.ResourceIds;
import resources.LayoutIds;

import app.util.StringUtils;

/**
 * Custom input view supporting text, number, password or email input.
 * Handles focus, validation, clear and password toggle buttons,
 * and reports state changes to an optional callback.
 */
public class TextInputLayout extends LinearLayout {

    private AutoCompleteEditText editText;
    private View clearButton;
    private ImageView toggleButton;
    private ImageView typeIcon;
    private ImageView emailIcon;

    /**
     * When set, errors come from the built-in password and email checks. Otherwise, when the
     * sticky flag is set, they come from the callback's hasInputError.
     */
    private boolean checkInputError;
    /**
     * Also switches the background rule so that an error shows even while the field has focus.
     */
    private boolean checkInputErrorStick;

    // 1 = text, 2 = number, 3 = password, 4 = email, 5 = auto-complete email
    private int inputType = 1;
    /**
     * Drawable resource ids chosen in refreshState, assigned in init.
     */
    private int defaultBackground;
    private int focusedBackground;
    private int errorBackground;

    private boolean passwordVisible = false;
    private InputCallback inputCallback;

    public TextInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context);
        // Applies the initial background and button visibility without firing any callback.
        refreshState(false, false);
    }

    public EditText getEditText() {
        return editText;
    }

    public View getShowEmail() {
        return emailIcon;
    }

    public String getText() {
        if (editText.getText() == null) {
            return "";
        }
        return editText.getText().toString();
    }

    public void clearInputFocus() {
        TextInputLayout.super.clearFocus();
        editText.clearFocus();
    }

    public void hideTypeIcon() {
        typeIcon.setVisibility(GONE);
    }

    public boolean hasEditTextFocus() {
        return editText.hasFocus();
    }

    /** Initializes default background and inflates layout */
    private void init(Context context) {

        defaultBackground = DrawableIds.bgInputDefault;
        focusedBackground = DrawableIds.bgInputFocused;
        errorBackground = DrawableIds.bgInputError;

        LayoutInflater.from(context).inflate(LayoutIds.textInputLayout, this);

        editText = findViewById(ResourceIds.inputEditText);
        clearButton = findViewById(ResourceIds.inputClear);
        toggleButton = findViewById(ResourceIds.inputPasswordToggle);
        emailIcon = findViewById(ResourceIds.inputShowEmail);
        typeIcon = findViewById(ResourceIds.inputTypeIcon);

        // Focus change event handler
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Refresh state and report the focus change only
                refreshState(true, false);
            }
        });
        // Text watcher for input changes and validation callback
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (text.endsWith(" ")) {
                    String trimmed = text.trim();
                    // Stripping a trailing space also trims leading spaces. setText fires this
                    // watcher again with text that no longer ends in a space, and that second pass
                    // refreshes the state. For example, "abc " becomes "abc" with the cursor at 3.
                    editText.setText(trimmed);
                    editText.setSelection(trimmed.length());
                } else {
                    refreshState(false, true); // skip focus callback, validate callback
                }
            }
        });
        // Forward editor actions to the callback
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (inputCallback != null) {
                    inputCallback.onEditorAction(actionId);
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButton.setVisibility(GONE);
                // Clearing the text goes through the text watcher, which refreshes the state and
                // reports the empty text.
                editText.setText("");
            }
        });

        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible; // toggle visibility
                toggleButton.setImageResource(passwordVisible ? DrawableIds.icPasswordShown : DrawableIds.icPasswordHidden);
                if (passwordVisible) {
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the transformation change.
                editText.setSelection(editText.getText().length());
            }
        });

    }
    /** Set the text value */
    public void setText(String text) {
        editText.setText(text);
    }
    /** Set the hint text */
    public void setHintText(String hint) {
        editText.setHint(hint);
    }
    /** Set the hint text color */
    public void setHintTextColor(int color) {
        editText.setHintTextColor(color);
    }
    /** Set the input type */
    public void setInputType(int type) {
        // Types 1 and 5 both take the plain text branch. Type 5 differs only in how refreshState
        // validates it.
        this.inputType = type;
        if (inputType == 2) {
            editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        } else if (inputType == 3) {
            typeIcon.setImageResource(DrawableIds.icInputPassword);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else if (inputType == 4) {
            typeIcon.setImageResource(DrawableIds.icInputEmail);
            editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        }
        // Applied after setInputType, so every type ends up with the bold typeface.
        editText.setTypeface(Typeface.DEFAULT_BOLD);
    }
    /** Enable or disable input error checking */
    public void setCheckInputError(boolean enable) {
        this.checkInputError = enable;
    }
    /** Enable or disable sticky input error checking */
    public void setCheckInputErrorStick(boolean enable) {
        this.checkInputErrorStick = enable;
    }
    /** Set the maximum input length */
    public void setMaxInputLength(int maxLength) {
        // Replaces every existing input filter with a single length limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }
    /** Set the input callback */
    public void setOnInputCallback(InputCallback callback) {
        this.inputCallback = callback;
    }

    /**
     * Updates UI state based on focus and validation:
     * Applies background based on focus/error state.
     * Shows or hides clear and toggle buttons based on input and focus.
     * Optionally triggers callbacks if checkFocus or checkInput is true.
     */
    private void refreshState(boolean checkFocus, boolean checkInput) {
        boolean hasFocus = editText.isFocused();
        String text = editText.getText().toString();
        boolean hasError = false;
        // Empty text never counts as an error. Types 1 and 2 have no built-in check, so they never
        // error in this branch.
        if (checkInputError) {
            if (inputType == 3) {
                hasError = !(TextUtils.isEmpty(text) || StringUtils.isValidPassword(text));
            } else if (inputType == 4) {
                hasError = !(TextUtils.isEmpty(text) || StringUtils.isValidEmail(text));
            } else if (inputType == 5) {
                hasError = !TextUtils.isEmpty(text) && !StringUtils.isValidEmail(text);
            }
        } else if (checkInputErrorStick) {
            hasError = inputCallback != null && inputCallback.hasInputError(text);
        }
        // In sticky mode an error outranks focus. Otherwise focus outranks error, so the error
        // background appears only once the field loses focus.
        if (checkInputErrorStick) {
            if (hasError) {
                setBackgroundResource(errorBackground); // Error background
            } else {
                if (hasFocus) {
                    setBackgroundResource(focusedBackground); // Focused
                } else {
                    setBackgroundResource(defaultBackground); // No focus, no error
                }
            }
        } else {
            // Update background based on current input state
            if (hasFocus) {
                setBackgroundResource(focusedBackground);
            } else if (hasError) {
                setBackgroundResource(errorBackground);
            } else {
                setBackgroundResource(defaultBackground);
            }
        }
        // Clear button
        if (hasFocus && text.length() > 0) {
            clearButton.setVisibility(VISIBLE);
        } else if (hasFocus || TextUtils.isEmpty(text)) {
            clearButton.setVisibility(GONE);
        }
        // Password visibility toggle button
        if (text.length() > 0 && inputType == 3) {
            toggleButton.setVisibility(VISIBLE);
        } else {
            toggleButton.setVisibility(GONE);
        }
        // delegate callbacks on state change
        if (inputCallback != null) {
            if (checkFocus) {
                inputCallback.onFocusChanged(hasFocus);
            }
            if (checkInput) {
                inputCallback.onTextChanged(text, hasError);
            }
        }
    }

}
