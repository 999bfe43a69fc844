/*
 * Horizontal row of six single-character EditText cells for entering a verification code. Each
 * InputCell keeps a state: 1 is inactive (disabled, empty), 2 is focused (enabled, cleared, ready
 * for input) and 3 is locked (disabled, keeping its character). Typing into a cell makes
 * CodeTextWatcher focus the next cell and lock the current one, and the last cell reports the
 * joined text to InputCallback. Backspace moves focus back one cell, and resetCells returns the
 * row to cell 0 focused with the rest inactive.
 */
package com.dravadex.pro.view.input;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import resources.DrawableRes;
import resources.LayoutRes;

import java.util.ArrayList;
import java.util.List;

public class VerifyCodeInputLayout extends LinearLayout {
    public interface InputCallback {
        void onCodeComplete(String code);
    }

    public static class InputCell {
        public final EditText editText;
        /**
         * Starts at 0, which matches none of the setters' target states, so the first setter call
         * always takes effect.
         */
        public int state;

        public InputCell(EditText editText) {
            this.editText = editText;
            this.editText.setText("");
        }

        /**
         * The early return keeps an already focused cell from being cleared again.
         */
        public void setFocused() {
            if (this.state == 2) {
                return;
            }
            this.editText.setText("");
            this.editText.setEnabled(true);
            this.editText.requestFocus();
            this.editText.setBackgroundResource(DrawableRes.bg_code_cell_focused);
            this.state = 2;
        }

        public void setInactive() {
            if (this.state == 1) {
                return;
            }
            this.editText.setEnabled(false);
            this.editText.setText("");
            this.editText.setBackgroundResource(DrawableRes.bg_code_cell_normal);
            this.state = 1;
        }

        /**
         * Unlike setInactive, this keeps the text so getInputCode can still read it.
         */
        public void setLocked() {
            if (this.state == 3) {
                return;
            }
            this.editText.setEnabled(false);
            this.editText.setBackgroundResource(DrawableRes.bg_code_cell_normal);
            this.state = 3;
        }

        /**
         * Always applies, even to a locked cell, so setCode can overwrite any cell.
         */
        public void setValue(String value) {
            this.editText.setText(value);
            this.editText.setEnabled(false);
            this.editText.setBackgroundResource(DrawableRes.bg_code_cell_normal);
            this.state = 3;
        }
    }

    public class CodeTextWatcher implements TextWatcher {
        public final InputCell cell;
        public final int index;

        public CodeTextWatcher(int index, InputCell cell) {
            this.index = index;
            this.cell = cell;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Empty text, such as the setters' setText(""), is ignored, so clearing a cell never
            // advances focus.
            if (editable != null && editable.length() != 0) {
                // With codeLength 6, index 5 is the last cell: it only locks and reports the whole
                // code, e.g. "042917".
                if (this.index == VerifyCodeInputLayout.this.codeLength - 1) {
                    this.cell.setLocked();
                    if (VerifyCodeInputLayout.this.inputCallback != null) {
                        VerifyCodeInputLayout.this.inputCallback.onCodeComplete(VerifyCodeInputLayout.this.getInputCode());
                        return;
                    }
                    return;
                }
                ((InputCell) VerifyCodeInputLayout.this.cells.get(this.index + 1)).setFocused();
                // Runs after the next cell has requested focus, so the cell being disabled is no
                // longer the focused one.
                this.cell.setLocked();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    public final List<InputCell> cells = new ArrayList();
    public final int codeLength;
    public final List<EditText> editTexts = new ArrayList();
    public InputCallback inputCallback;
    public OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only the down event counts, so a single backspace press acts once. Returning false
            // leaves the event to normal handling.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                VerifyCodeInputLayout.this.moveFocusToPrevious();
            }
            return false;
        }
    };

    public VerifyCodeInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 0 is LinearLayout.HORIZONTAL.
        setOrientation( 0);
        // setCode accepts only a code of exactly this length.
        this.codeLength = 6;
        addCells(context);
    }

    /**
     * Does nothing once the last cell is locked, that is, after a complete code. For example, with
     * cells 0 to 2 locked and cell 3 focused, cell 2 is refocused (clearing its character) and
     * cell 3 becomes inactive; with cell 0 focused, nothing changes.
     */
    public final void moveFocusToPrevious() {
        if (this.cells.get(this.codeLength - 1).state != 3) {
            int focusedIndex = 0;
            InputCell focused = null;
            // Walks backwards so the lowest focused index wins
            for (int i = this.codeLength - 1; i >= 0; i--) {
                InputCell item = (InputCell) this.cells.get(i);
                if (item.state == 2) {
                    focusedIndex = i;
                    focused = item;
                }
            }
            if (focusedIndex != 0) {
                InputCell prev = (InputCell) this.cells.get(focusedIndex - 1);
                if (prev != null) {
                    prev.setFocused();
                }
                if (focused != null) {
                    focused.setInactive();
                }
            }
        }
    }

    /**
     * Uses the first focused cell's window token; with no focused cell, the keyboard is left as it
     * is.
     */
    public void hideKeyboard() {
        int i = 0;
        EditText view = null;
        while (i < this.codeLength) {
            InputCell cell = (InputCell) this.cells.get(i);
            if (cell.state == 2) {
                view = cell.editText;
                break;
            }
            i++;
        }
        if (view != null) {
            view.clearFocus();
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public final void addCells(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        for (int index = 0; index < this.codeLength; index++) {
            // Inflated without a parent, so addView supplies LinearLayout params, which onMeasure
            // later casts and resizes.
            EditText editText = (EditText) inflater.inflate(LayoutRes.item_verify_code_cell, null);
            InputCell cell = new InputCell(editText);
            // The watcher holds this cell's index so it knows which neighbour to focus.
            editText.addTextChangedListener(new CodeTextWatcher(index, cell));
            editText.setOnKeyListener(this.keyListener);
            // Consuming the long press keeps the EditText's default long-press handling from
            // running.
            editText.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            // The cells are the layout's first children, in order, which getInputCode relies on
            // through getChildAt.
            addView(editText);
            this.editTexts.add(editText);
            this.cells.add(cell);
        }

        resetCells(false);
    }

    /**
     * Joins every cell's text. Locked cells keep theirs, so after a full entry this is the six
     * characters entered.
     */
    public String getInputCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < this.codeLength; i++) {
            EditText editText = (EditText) getChildAt(i);
            code.append(editText.getText());
        }
        return code.toString();
    }

    /**
     * Cell 0 becomes focused and the rest inactive, which clears their text; cell 0 is cleared too
     * unless it was already focused.
     */
    public void resetCells(boolean showKeyboard) {
        for (int index = 0; index < this.codeLength; index++) {
            InputCell cell = (InputCell) this.cells.get(index);
            if (index == 0) {
                cell.setFocused();
            } else {
                cell.setInactive();
            }
        }

        if (showKeyboard) {
            showKeyboard();
        }
    }

    /**
     * Posts the request 200 ms later; flag 2 is InputMethodManager.SHOW_FORCED.
     */
    public void showKeyboard() {
        EditText focused = null;
        int i = 0;
        while (i < this.codeLength) {
            InputCell cell = (InputCell) this.cells.get(i);
            if (cell.state == 2) {
                focused = cell.editText;
                break;
            }
            i++;
        }
        if (focused != null) {
            final EditText target = focused;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((InputMethodManager) VerifyCodeInputLayout.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(target, 2);
                }
            }, 200);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach starts the row empty with cell 0 focused.
        resetCells(false);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width == 0 || height == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Square cells as tall as the content height, gaps share the remaining width
            int itemSize = (height - getPaddingTop()) - getPaddingBottom();
            // For example, width 700 and height 100 with no padding give itemSize 100 and space
            // (700 - 600) / 5 = 20, so each cell after the first gets a 20 px left margin.
            int space = (((width - (this.codeLength * itemSize)) - getPaddingLeft()) - getPaddingRight()) / (this.codeLength - 1);
            for (int index = 0; index < this.codeLength; index++) {
                EditText child = (EditText) this.editTexts.get(index);
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                params.width = itemSize;
                params.height = itemSize;
                if (index != 0) {
                    params.leftMargin = space;
                }
                child.setLayoutParams(params);
            }
        }
        // Measures again with the updated layout params.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Each setValue fires that cell's watcher, which focuses the next cell and locks the current
     * one. The last cell's watcher then reports the code, so filling "042917" reaches
     * onCodeComplete just like typing it. A code of any other length is ignored.
     */
    public void setCode(String code) {
        if (!TextUtils.isEmpty(code) && code.length() == this.codeLength) {
            for (int i = 0; i < this.codeLength; i++) {
                ((InputCell) this.cells.get(i)).setValue(String.valueOf(code.charAt(i)));
            }
        }
    }

    public void setInputCallback(InputCallback callback) {
        this.inputCallback = callback;
    }
}
