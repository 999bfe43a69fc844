package core;

/**
 * Supplies the signed-in user's session values each time they are needed: the access token, the
 * encoded device info and the app language. Requests read them at send time, so a later login or
 * language change applies at once.
 */
public interface UserSession {

    String getToken();

    String getDeviceId();

    String getLanguage();
}
