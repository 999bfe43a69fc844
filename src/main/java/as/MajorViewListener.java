package as;

/**
 * Told by a home message card when it was swiped away and when its countdown pauses or resumes.
 */
public interface MajorViewListener {
    void onDismissed();

    void onPauseChanged(boolean isPaused);
}
