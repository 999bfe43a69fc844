package logging;

public interface Logger2 {
    void error(Throwable th);

    void info(String str, Object... objArr);

    void debug(String str, Object... objArr);

    void verbose(String str, Object... objArr);
    void errorMessage(String str, Object... objArr);

    /**
     * Returns a Logger2 so the next logging call can be chained.
     */
    Logger2 upload();

    void errorWith(Throwable th, String str, Object... objArr);

}
