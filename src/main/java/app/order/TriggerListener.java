package app.order;

import com.dravadex.pro.common.constant.trade.TriggerByType;

/**
 * Interface to handle trigger selected.
 */
public interface TriggerListener {

    /**
     * Called with the trigger type the user selected.
     */
    void onTrigger(TriggerByType triggerByType);
}
