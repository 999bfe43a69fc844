/*
 * Colours five password-rule labels as the typed password changes: the owner calls update with the
 * current text, and show and hide toggle the whole block. The constructor runs update("") so every
 * rule starts in the unmet colour.
 */
package dialogs;

import android.view.View;
import android.widget.TextView;

import com.dravadex.pro.R;

import compat.ColorUtil;

/**
 * The password rules shown under a new-password field while it has focus: each rule turns to the
 * rise colour once the typed password meets it (the same rules as
 * StringUtils.isValidStrongPassword).
 */
public class InputHintView {
    private final View root;
    private final TextView lengthRule;
    private final TextView lowercaseRule;
    private final TextView uppercaseRule;
    private final TextView digitRule;
    private final TextView symbolRule;

    public InputHintView(View root) {
        this.root = root;
        this.lengthRule = root.findViewById(R.id.tv_rule_length);
        this.lowercaseRule = root.findViewById(R.id.tv_rule_lowercase);
        this.uppercaseRule = root.findViewById(R.id.tv_rule_uppercase);
        this.digitRule = root.findViewById(R.id.tv_rule_digit);
        this.symbolRule = root.findViewById(R.id.tv_rule_symbol);
        update("");
    }

    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }

    public void update(String password) {
        String text = password == null ? "" : password;
        // Length counts UTF-16 chars and both ends are inclusive: "abcdefgh" (8) meets it, while a
        // 7- or 31-character text does not.
        mark(lengthRule, text.length() >= 8 && text.length() <= 30);
        // matches() must consume the whole string, so "(?s)" lets . cross line breaks; without it
        // a newline in the text would make the rule fail even when a lowercase letter is present.
        mark(lowercaseRule, text.matches("(?s).*[a-z].*"));
        mark(uppercaseRule, text.matches("(?s).*[A-Z].*"));
        mark(digitRule, text.matches("(?s).*\\d.*"));
        // Only ASCII punctuation counts as a symbol; a space or "€" leaves this rule unmet.
        mark(symbolRule, text.matches("(?s).*[!\"#$%&'()*+,\\-./:;<=>?@\\[\\]^_`{|}~].*"));
    }

    private void mark(TextView rule, boolean met) {
        rule.setTextColor(ColorUtil.getColor(root.getContext(), met ? R.color.rise : R.color.text_secondary));
    }
}
