/*
 * Lets the user drag a finger inside an EditText to move the cursor, while deciding when a
 * vertical drag should go to an enclosing scrolling parent instead. onTouchEvent feeds every event
 * to a GestureDetector whose scroll callback also moves the cursor, claims the gesture from the
 * parent on touch down, and releases it when the text cannot scroll further in the drag direction
 * or when the touch ends. Both cursor paths share one time-based throttle in setCursorAt.
 */
package com.dravadex.pro.ui.main.social.post;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

public class ScrollableEditText extends AppCompatEditText {

    public GestureDetector gestureDetector;
    public float lastTouchY;
    /**
     * Time of the last cursor move, shared by the gesture callback and onTouchEvent so that
     * together they move the cursor at most once per 50ms.
     */
    public long lastScrollTime;

    public ScrollableEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // 初始化 GestureDetector
        initGestureDetector();
    }

    // 初始化 GestureDetector
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // 根据触摸事件的 (x, y) 坐标移动光标
                setCursorAt(e2);
                return true;
            }
        });
    }

    // 根据触摸事件的坐标移动光标
    public final void setCursorAt(MotionEvent event) {

        // Moves within 50ms of the previous move are dropped, which also stops the two callers
        // from both moving the cursor for the same event.
        boolean isNeedScroll = System.currentTimeMillis() - lastScrollTime > 50;
        if (isNeedScroll) {

            int maxIndex = getText().length();
            // 通过触摸的 X, Y 坐标来计算最接近的文本偏移位置
            int cursorPosition = getOffsetForPosition(event.getX(), event.getY());
            // 设置光标位置
            setSelection(Math.max(0, Math.min(cursorPosition, maxIndex)));
            lastScrollTime = System.currentTimeMillis();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 让 GestureDetector 处理触摸事件
        gestureDetector.onTouchEvent(event);

        // 处理上下滚动来控制光标移动
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only set on touch down, so dy below is the total distance from where the finger
                // first landed, not the step since the last move.
                lastTouchY = event.getY();
                // 禁止父布局拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // 判断手指上下移动距离
                float dy = event.getY() - lastTouchY;
                // For example, a finger 30px above its starting point gives dy = −30 and checks
                // canScrollVertically(30), whether the text can still scroll down; if it can, the
                // cursor follows the finger, and if not, the parent may take over the drag.
                if (Math.abs(dy) > 10) {
                    // 还能滚动时，根据触摸位置移动光标
                    if (canScrollVertically((int) (lastTouchY - event.getY()))) {
                        setCursorAt(event);
                    } else {
                        // 无法继续滚动时，允许父布局拦截事件
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else {
                    // 根据触摸位置手动移动光标
                    setCursorAt(event);
                }
                break;

            case MotionEvent.ACTION_UP:
                // 当触摸结束时，恢复父布局的事件拦截能力
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                // 触摸取消时，恢复父布局的事件拦截能力
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        // 调用父类方法，处理默认的触摸事件
        return super.onTouchEvent(event);
    }

}
