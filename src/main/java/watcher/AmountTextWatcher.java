package watcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches an amount field and keeps its text a plain decimal number: a leading "." becomes "0.",
 * and digits beyond the set number of decimals are cut off as they are typed. Screens subclass it
 * to react to the amount, calling super.onTextChanged so the limit still applies.
 */
public class AmountTextWatcher implements TextWatcher {

    public final EditText editText;
    /**
     * Decimals allowed after the point; a negative value means no limit, which holds until a
     * screen sets the precision of the chosen coin.
     */
    public int decimalDigits = -1;

    public AmountTextWatcher(EditText editText) {
        this.editText = editText;
    }

    /**
     * 0 removes the point as well, so only whole amounts can be typed.
     */
    public void setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        String limited = text;
        if (limited.startsWith(".")) {
            limited = "0" + limited;
        }
        int dot = limited.indexOf('.');
        if (dot >= 0 && decimalDigits >= 0) {
            int end = decimalDigits == 0 ? dot : dot + 1 + decimalDigits;
            if (limited.length() > end) {
                limited = limited.substring(0, end);
            }
        }
        if (!limited.equals(text)) {
            // setText calls this watcher again with the shortened text, which then passes as is.
            editText.setText(limited);
            editText.setSelection(limited.length());
        }
    }

    /**
     * Drops extra leading zeros, so "007" reads "7" and "00.5" reads "0.5".
     */
    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        int zeros = 0;
        while (zeros + 1 < text.length() && text.charAt(zeros) == '0' && text.charAt(zeros + 1) != '.') {
            zeros++;
        }
        if (zeros > 0) {
            s.delete(0, zeros);
        }
    }
}
