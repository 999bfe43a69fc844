package input;

/**
 * Listener of a TextInputLayout: the editor action, the error check of the text, focus and text
 * changes. Each has a default that does nothing (no error), so a listener overrides only what it
 * needs.
 */
public interface InputCallback {
    default void onEditorAction(int actionId) {
    }

    /** @return true when text is not acceptable; the layout then shows its error state. */
    default boolean hasInputError(String text) {
        return false;
    }

    default void onFocusChanged(boolean hasFocus) {
    }

    default void onTextChanged(String text, boolean hasError) {
    }
}
