/*
 * Holds process-wide logging switches and limits with fixed defaults: verbose output, writing to
 * file, file size before rollover, message length cap and log tag. The single instance is created
 * lazily with double-checked locking on a volatile field.
 */
package logging2;

public class LogSettings {

    public boolean verbose = false;
    public boolean reportEnabled = true;
    public static volatile LogSettings instance;
    public long maxFileSize = 1000000L;
    /**
     * ApiLogger.formatMessage uses this as a per-message character limit, not as a count of
     * entries.
     */
    public int maxEntries = 1000;
    public String logTag = "TLOG";

    public static LogSettings getInstance() {
        if (instance == null) {
            synchronized (LogSettings.class) {
                if (instance == null) {
                    instance = new LogSettings();
                }
            }
        }
        return instance;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    public int getMaxEntries() {
        return maxEntries;
    }

    public String getLogTag() {
        return logTag;
    }
}
