package refresh;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * Sets up the pull-to-refresh container of a trade or chart page.
 */
public class RefreshUtils {

    /**
     * Pull-to-refresh only (no load-more). nestedScroll lets the layout take part in nested
     * scrolling; pages whose content holds its own scrolling lists pass false. Without a listener a
     * pull just ends at once.
     */
    public static void setup(SmartRefreshLayout layout, boolean nestedScroll, OnRefreshListener listener) {
        layout.setEnableRefresh(true);
        layout.setEnableLoadMore(false);
        layout.setEnableNestedScroll(nestedScroll);
        layout.setOnRefreshListener(listener != null ? listener : refreshLayout -> refreshLayout.finishRefresh());
    }
}
