package logging;

public interface Logger {
    void error(Throwable throwable);

    void info(String format, Object... args);

    void debug(String format, Object... args);

    void verbose(String format, Object... args);
    void errorMessage(String format, Object... args);

    /**
     * Returns a Logger so the next logging call can be chained.
     */
    Logger upload();

    void errorWith(Throwable throwable, String format, Object... args);

}
