/*
 * Email field whose suggestions are filtered on the domain part of the text. Filtering is allowed
 * only once the text contains '@'. It then filters on the substring from the first '@' onward.
 * When a suggestion is picked, everything from the first '@' onward is replaced by that
 * suggestion.
 */
package com.dravadex.pro.view.input;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Custom AutoCompleteEditText that provides email domain suggestions
 * when the user types '@'. Suggestions are filtered based on the user input.
 */
public class AutoCompleteEditText extends AppCompatAutoCompleteTextView {

    /** Common email domain suggestions */
    public static final String[] DOMAINS = new String[]{
            "@gmail.com",
            "@yahoo.com",
            "@hotmail.com",
            "@protonmail.com",
            "@outlook.com"
    };

    public AutoCompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean enoughToFilter() {
        if (getText() == null) {
            return false;
        }
        String markerToCheck = getText().toString();
        return !TextUtils.isEmpty(markerToCheck)
                && markerToCheck.indexOf("@") != -1;
    }

    @Override
    public void performFiltering(CharSequence text, int keyCode) {
        String input = text.toString();
        int markerIndex = input.indexOf("@");
        // Search for "@" marker position
        if (markerIndex == -1) {
            // Input with no '@' that is only letters, digits and underscores is filtered against
            // "@" alone. Any other text without '@' closes the dropdown.
            if (input.matches("^[a-zA-Z0-9_]+$")) {
                super.performFiltering("@", keyCode);
            } else {
                dismissDropDown();
            }
        } else {
            // Filter on domain part after '@' (including '@')
            String filter = input.substring(markerIndex);
            // Trigger filtering from adapter
            super.performFiltering(filter, keyCode);
        }
    }

    @Override
    public void replaceText(CharSequence text) {
        String inputText = getText().toString();
        int markerIndex = inputText.indexOf("@");
        if (markerIndex != -1) {
            inputText = inputText.substring(0, markerIndex);
        }
        super.replaceText(inputText + text);
    }

}
