/*
 * Makes URLSpan links inside a TextView respond to touch. On a down event it selects the text of
 * the touched link, on an up event it opens that link, and a touch that misses every link clears
 * the selection. It returns true only when a link was hit, so all other touches pass on to the
 * view's normal handling.
 */
package app.dialogs;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class LinkTouchListener implements View.OnTouchListener
{
  @Override
  public boolean onTouch(View view, MotionEvent e)
  {
    TextView widget = (TextView) view;
    CharSequence text = widget.getText();
    if (text instanceof Spannable) {
      Spannable buffer = (Spannable) text;
      int action = e.getAction();
  
      if (action == MotionEvent.ACTION_UP ||
        action == MotionEvent.ACTION_DOWN) {
        int x = (int) e.getX();
        int y = (int) e.getY();
  
        // Converts view coordinates to layout coordinates: it removes the padding, then adds the
        // scroll offset so that text scrolled out of view still maps to the right character.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
  
        x += widget.getScrollX();
        y += widget.getScrollY();
  
        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
  
        URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
        if (link.length != 0)
        {
          if (action == MotionEvent.ACTION_UP)
          {
            link[0].onClick(widget);
          }
          else if (action == MotionEvent.ACTION_DOWN)
          {
            Selection.setSelection(buffer,
              buffer.getSpanStart(link[0]),
              buffer.getSpanEnd(link[0]));
          }
          return true;
        }
        else
        {
          Selection.removeSelection(buffer);
        }
      }
    }
    return false;
  }
}
