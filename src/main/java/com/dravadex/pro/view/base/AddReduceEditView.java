/*
 * Numeric input widget that wraps a TradeEditText with minus and plus buttons and an order-type
 * label. A tap on either button calls stepValue once. A long press starts a single-thread
 * scheduler that posts stepValue to the UI thread every 100 ms, until that button's touch listener
 * sees the finger lift or the gesture cancel. The longPressed flag is shared by both buttons and
 * links the long-click listeners to the touch listeners. Tapping the label hides the keyboard and
 * opens an ItemPickerSheet; the chosen index becomes tradeType and is reported through
 * TypeChangeListener.
 */
package com.dravadex.pro.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.dravadex.pro.common.constant.trade.OrderTradeType;

import app.callback.IndexedCallback;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;
import app.util.KeyboardUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import order2.OrderPriceTypes;

import settings.TradePreferences;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AddReduceEditView extends FrameLayout {
    public TradeEditText editText;
    public View decreaseView, increaseView, extraView;
    public TextView priceLabel;
    public OrderTradeType tradeType=OrderTradeType.Limit;
    public TypeChangeListener typeChangeListener;
    /**
     * step is added or subtracted on each button step and also sets the rounding precision in
     * stepValue; maxValue caps the stepped result. setRange replaces both together.
     */
    public double step=1, maxValue=100000;
    public boolean supportNegative=false;
    public boolean reverseOrder=false;

    /**
     * Set by either button's long-click listener and cleared by the touch listeners on release, so
     * stopRepeat runs only for a gesture that started a repeat.
     */
    public boolean longPressed = false;

    public interface TypeChangeListener {
        void onTypeChanged(OrderTradeType type);
    }

    public AddReduceEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TradeEditText getEditText() {
        return editText;
    }

    public String getEditTextString() {
        return editText.getEditTextString();
    }

    public double getEditTextValue() {
        return editText.getEditTextValue();
    }


    public void clearText(boolean programmaticChange) {
        editText.clearText(programmaticChange);
    }

    public final void initViews(Context context) {
        // Children are looked up only after inflation, and every listener registered below relies
        // on these fields being non-null.
        LayoutInflater.from(context).inflate(ResourceIdsB.view_add_reduce_edit, this);
        editText = findViewById(ResourceIds.trade_edit_text);
        decreaseView = findViewById(ResourceIds.reduce_view);
        increaseView = findViewById(ResourceIds.add_view);
        priceLabel = findViewById(ResourceIds.type_text);
        extraView = findViewById(ResourceIds.extra_view);
        priceLabel.setOnClickListener(this::onTypeViewClick);
        decreaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepValue(false);
            }
        });
        increaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepValue(true);
            }
        });

        // 长按减少
        decreaseView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long click, so the plain click does not add one more
                // step when the finger lifts.
                longPressed = true;

                startRepeat(false);

                return true;
            }
        });

        // 长按增加
        increaseView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longPressed = true;

                startRepeat(true);

                return true;
            }
        });

        // 处理连续点击事件
        decreaseView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP and ACTION_CANCEL are handled. Returning false leaves the event to
                // the view's own click and long-click handling.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (longPressed) {
                        longPressed = false;
                        stopRepeat(false);
                    }
                }
                return false;
            }
        });

        // 处理连续点击事件
        increaseView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (longPressed) {
                        longPressed = false;
                        stopRepeat(false);
                    }
                }
                return false;
            }
        });
    }

    public final void onTypeViewClick(View view) {
        KeyboardUtils.hideKeyboard(getContext(), this);
        showTypeDialog();
    }

    public final void showTypeDialog() {
        ItemPickerSheet dialog = new ItemPickerSheet(getContext(), Gravity.CENTER);
        dialog.setTitleText(ResourceIds2.order_type_title);
        List<ItemPickerSheet.Item> itemList = OrderPriceTypes.buildPriceTypeOptions(false);
        // Preselects the current tradeType by its ordinal, so the option list must be in the same
        // order as the OrderTradeType constants.
        dialog.show(tradeType.ordinal(), itemList, (index, item) -> onTypeSelected(index, item));
        dialog.show();
    }

    public final void onTypeSelected(int index, ItemPickerSheet.Item item) {
        // The picked row index is used directly as an OrderTradeType ordinal; for example, index 0
        // maps to the first constant. The listener fires only when the type actually changes, so
        // choosing the current type again does nothing.
        OrderTradeType selectedType = OrderTradeType.values()[index];
        if (selectedType != tradeType) {
            tradeType = selectedType;
            updateTypeLabel();
            if (typeChangeListener != null) {
                typeChangeListener.onTypeChanged(tradeType);
            }
        }
    }

    public ScheduledExecutorService repeatExecutor;
    public final void startRepeat(boolean forward) {
        // The null check keeps at most one executor, so a second long press before release does
        // not start a second repeating task.
        if (repeatExecutor == null) {
            repeatExecutor = Executors.newSingleThreadScheduledExecutor();
            // An initial delay of 0 gives an immediate step, then one step 100 ms after each
            // previous run ends. run() only posts, so stepValue itself runs on the UI thread.
            repeatExecutor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    postStep(forward);
                }
            }, 0, 100, TimeUnit.MILLISECONDS);
        }
    }

    public final void stopRepeat(boolean forward) {
        if (repeatExecutor != null) {
            // shutdownNow cancels the scheduled task. The field is cleared so the next startRepeat
            // builds a fresh executor, because a shut-down executor accepts no new tasks.
            repeatExecutor.shutdownNow();
            repeatExecutor = null;
        }
    }

    public final void postStep(boolean forward) {
        // Moves each step from the scheduler thread onto the view's thread, where the EditText may
        // be changed.
        editText.post(new Runnable() {
            @Override
            public void run() {
                stepValue(forward);
            }
        });
    }

    public final void stepValue(boolean forward) {
        // Reads the current number, moves it one step, caps it at maxValue and writes it back
        // rounded half up to the decimals NumberFormatUtils derives from step. For example, with
        // step 1 and maxValue 100000, 99999.5 + 1 = 100000.5 is capped to 100000.
        double value = editText.getEditTextValue();
        value += forward ? step : -step;
        if (value > maxValue) {
            value = maxValue;
        }
        editText.setTextValue(NumberFormatUtils.roundHalfUp(value, NumberFormatUtils.countLeadingDecimalZeros(step)));
    }

    public final void updateTypeLabel() {
        // Limit has its own label; every other OrderTradeType shares the second string.
        priceLabel.setText(StringUtils.formatResource(tradeType==OrderTradeType.Limit ? ResourceIds2.order_type_limit: ResourceIds2.order_type_other));
    }

    /**
     * Keeps maxValue and step for button stepping and passes all three values on to editText; the
     * decimal count is not stored in this class.
     */
    public void setRange(double maxValue, int decimals, double step) {
        this.maxValue = maxValue;
        this.step = step;
        editText.configure(maxValue, decimals, step);
    }

    public void setTypeCallback(TypeChangeListener listener, boolean reverseOrder) {
        typeChangeListener = listener;
        this.reverseOrder = reverseOrder;
        // The preference stored for the given reverseOrder flag is used as an OrderTradeType
        // ordinal. The label is refreshed but the listener is not called, so only a pick in the
        // dialog triggers onTypeChanged.
        tradeType = OrderTradeType.values()[TradePreferences.getConditionalTradeType(this.reverseOrder)];
        updateTypeLabel();
    }

    /**
     * 设置文本
     */
    public void setEditString(String text, boolean programmaticChange) {
        editText.setRawText(text, programmaticChange);
    }


    /**
     * 设置数量
     */
    public void setEditValue(double qty, boolean programmaticChange) {
        editText.setValueInternal(qty, programmaticChange);
    }


    public void setBeforeValueCallback(IndexedCallback callback) {
        editText.setBeforeValueCallback(callback);
    }

    public void setFloatAvailable(boolean floatAvailable) {
        editText.setFloatAvailable(floatAvailable);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setHint(@StringRes int resId) {
        editText.setHint(resId);
    }

    public void setIsNegative(boolean supportNegative) {
        // The flag is stored here and forwarded to editText; stepValue does not read it.
        this.supportNegative = supportNegative;
        editText.setSupportNegative(supportNegative);
    }

    public void setPlaceholder(boolean placeholder) {

    }

    public void setTextPercentValue(double value) {
        editText.setTextPercentValue(value);
    }

    public void setTextValue(double value) {
        editText.setTextValue(value);
    }

    public void setTextValueWithAnimation(double value) {
        editText.setTextValueWithAnimation(value);
    }

    public void setValueChangeCallback(IndexedCallback callback) {
        editText.setValueChangeCallback(callback);
    }

    public void setExtraVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden view takes no layout space.
        extraView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLabelVisible(boolean visible) {
        priceLabel.setVisibility(visible ? VISIBLE : GONE);
    }
}
