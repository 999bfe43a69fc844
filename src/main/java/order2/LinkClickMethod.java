/*
 * Handles link touches in a TextView, but swallows presses that land past the last character of
 * the text instead of passing them on to the links.
 */
package order2;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkClickMethod extends LinkMovementMethod {
    public static LinkClickMethod linkClickMethod;

    /**
     * Creates one shared instance on first use; later calls return that same object.
     */
    public static LinkClickMethod getInstance() {
        if (linkClickMethod == null) {
            linkClickMethod = new LinkClickMethod();
        }
        return linkClickMethod;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        switch (event.getAction()) {
            // Only ACTION_UP and ACTION_DOWN get the end-of-text check; moves and cancels go
            // straight to the default link handling.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_DOWN: {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Padding and scroll shift the touch point into layout coordinates before the
                // character under it is looked up.
                int left = x - widget.getTotalPaddingLeft();
                int top = y - widget.getTotalPaddingTop();
                int finalLeft = left + widget.getScrollX();
                int finalTop = top + widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(finalTop);
                // getOffsetForHorizontal clamps to the end of the line, so only a touch beyond the
                // end of the final line gives an offset equal to the text length; for "abc" that
                // offset is 3.
                int offset = layout.getOffsetForHorizontal(line, finalLeft);
                // 触点位于文本末尾之后时直接消费事件，不触发链接
                if (offset >= widget.getText().length()) {
                    return true;
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
