package base;

import android.app.Application;
import android.content.Context;

import core.UserSession;

/**
 * Holds the application context and the provider of the signed-in user's session (token,
 * language, device info) for code that has no context of its own. Set once at start.
 */
public class AppContextHolder {
    public static Context context;
    public static UserSession userSession;

    public static void init(Application application) {
        context = application.getApplicationContext();
    }

    public static void setUserSessionProvider(UserSession session) {
        userSession = session;
    }

    public static Context getContext() {
        return context;
    }

    public static UserSession getUserSession() {
        return userSession;
    }
}
