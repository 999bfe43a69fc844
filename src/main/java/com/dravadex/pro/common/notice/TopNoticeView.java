/*
 * A FrameLayout that shows notice text through its public TextView and exposes a public leave
 * count. setContent writes straight into text, so text must be assigned before it is called.
 */
package com.dravadex.pro.common.notice;

import android.widget.FrameLayout;
import android.widget.TextView;

public class TopNoticeView extends FrameLayout {
    public long leaveCount;
    public TextView text;

    public long getLeaveCount() {
        return leaveCount;
    }

    public void setContent(String content){
        text.setText(content);
    }

    public void setOnDismissListener(DismissListener listener) {
    }

    protected TopNoticeView() {
        super(null);
    }

    public interface DismissListener {
    }
}
