/*
 * Base class for tab fragments. TabController passes any intent given with a tab click to
 * handleIntent.
 */
package tabs;

import android.content.Intent;

import event.UiEvent;
import ui.BaseFragment;

public abstract class TabFragment extends BaseFragment {

    public abstract void handleIntent(Intent t);

    public abstract void receiveMsgAndRefresh(UiEvent event);

}
