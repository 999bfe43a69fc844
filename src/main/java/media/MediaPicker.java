package media;

import app.callback.RequestCallback;

/**
 * A screen that can let the user pick an image: the picked image's Uri goes to the callback.
 */
public interface MediaPicker {

    void pickImage(RequestCallback callback);
}
