/*
 * Lays out a row of digit cells for entering a fixed-length code, each an EditText wrapped in a
 * DigitCell that tracks whether it is empty, active or filled. The lists and codeLength are read
 * by every method and must be filled before the view is attached, because attaching calls reset.
 * reset activates the first cell, showSoftKeyboard opens the keyboard on the active cell, setCode
 * fills all cells, and getInputCode reads the text back.
 */
package com.dravadex.pro.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import resources.Drawables;

import java.util.List;

import app.util.DisplayUtils;

public class CodeInputLayout extends LinearLayout {

    public interface InputCallback {
    }

    protected CodeInputLayout() {
        super(null);
    }

    public static class DigitCell {
        public int state; // 1:empty, 2:active, 3:text
        public EditText editText;
        /**
         * Returns early when the cell is already empty; coming from the filled state, it also
         * clears the digit.
         */
        public void deactivate() {
            if (state == 1) return;
            editText.setEnabled(false);
            editText.setText("");
            editText.setBackgroundResource(Drawables.cellInactiveBackground);
            state = 1;
        }
        /**
         * Clears any old digit, enables the field and requests focus; returns early when the cell
         * is already active.
         */
        public void activate() {
            if (state == 2) return;
            editText.setText("");
            editText.setEnabled(true);
            editText.requestFocus();
            editText.setBackgroundResource(Drawables.cellActiveBackground);
            state = 2;
        }
        /**
         * Has no early return, so it rewrites the text even when the cell is already filled.
         */
        public void fillDigit(String text) {
            editText.setText(text);
            editText.setEnabled(false);
            editText.setBackgroundResource(Drawables.cellInactiveBackground);
            state = 3;
        }

        public static EditText getEditText(DigitCell cell) {
            return cell.editText;
        }

        public static int getState(DigitCell cell) {
            return cell.state;
        }
    }

    public List<EditText> inputViews;
    public List<DigitCell> cells;
    public int codeLength;

    public void setInputCallback(InputCallback callback) {
    }

    /**
     * Leaves only the first of codeLength cells active; with codeLength 0 no cell changes.
     */
    public void reset(boolean showKeyboard) {
        for (int i = 0; i < codeLength; i++) {
            DigitCell cell = cells.get(i);
            if (i == 0) cell.activate();
            else cell.deactivate();
        }
        if (showKeyboard) {
            showSoftKeyboard();
        }
    }

    public void showSoftKeyboard() {
        EditText activeInput = null;
        for (int i = 0; i < codeLength; ++i) {
            DigitCell cell = cells.get(i);
            if (DigitCell.getState(cell) == 2) {
                activeInput = DigitCell.getEditText(cell);
                break;
            }
        }
        if (activeInput != null) {
            EditText target = activeInput;
            // The keyboard is shown 200 ms later, on the field captured here, even if the active
            // cell changes in the meantime.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(target, InputMethodManager.SHOW_FORCED);
                }
            }, 200);
        }
    }

    public String getInputCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < codeLength; i++) {
            // Reads the first codeLength children directly and casts each to EditText, so those
            // children must be the input fields.
            EditText input = (EditText) getChildAt(i);
            sb.append(input.getText());
        }
        return sb.toString();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        reset(false);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec),
                height = MeasureSpec.getSize(heightMeasureSpec);
        if (width == 0 || height == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int paddedHeight = height - getPaddingTop() - getPaddingBottom();
            int paddedWidth = width - getPaddingLeft() - getPaddingRight();

            int margin = DisplayUtils.dpToPx(6.0F);
            // Cells share the padded width after subtracting codeLength - 1 gaps: if margin comes
            // out as 12 px, a 300 px width with 6 cells gives (300 - 60) / 6 = 40 px per cell,
            // with integer division dropping any remainder.
            int cellWidth = codeLength > 0 ? (paddedWidth - (codeLength - 1) * margin) / codeLength : 0;

            for (int i = 0; i < codeLength; i++) {
                EditText input = inputViews.get(i);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) input.getLayoutParams();
                params.width = cellWidth;
                params.height = paddedHeight;
                if(i != 0) params.leftMargin = margin;
                input.setLayoutParams(params);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCode(String code) {
        // A null or empty code, or one whose length differs from codeLength, is ignored; "1234"
        // with codeLength 4 puts one digit in each cell.
        if (!TextUtils.isEmpty(code) && code.length() == codeLength) {
            for (int i = 0; i < codeLength; i++) {
                DigitCell cell = cells.get(i);
                cell.fillDigit(String.valueOf(code.charAt(i)));
            }
        }
    }
}
