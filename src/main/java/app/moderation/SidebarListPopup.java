/*
 * Extends ListPopupWindow with a flag that mirrors whether it is on screen. show sets the flag,
 * and dismiss clears it. It is also cleared when the superclass reports the window closed.
 */
package app.moderation;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

public class SidebarListPopup extends ListPopupWindow {
    public boolean isShown = false;

    public SidebarListPopup(Context context) {
        super(context);
        // An item tap reopens the popup only when the flag says it is closed;
        // SidebarPopup.setOnItemClickListener replaces this listener.
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (!isShown) {
                    show();
                    isShown = true;
                }
            }
        });
    }

    /**
     * Reports the flag kept by show and dismiss here, cleared when the superclass popup has closed.
     */
    @Override
    public boolean isShowing() {
        if (!super.isShowing()) {
            isShown = false;
        }
        return isShown;
    }

    @Override
    public void show() {
        super.show();
        isShown = true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        isShown = false;
    }
}
