package events;

import org.greenrobot.eventbus.EventBus;

import event.UiEvent;

/**
 * Tells the screens, over the EventBus, about changes they show: here, that the user logged in or
 * out ("UI_EVENT_LOGON_STATUS_CHANGE" with the new state).
 */
public class EventLogger {

    public static void setLoginState(Boolean loggedIn) {
        EventBus.getDefault().post(new UiEvent<>("UI_EVENT_LOGON_STATUS_CHANGE", loggedIn));
    }
}
