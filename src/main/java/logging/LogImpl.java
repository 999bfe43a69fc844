/*
 * Routes every level method into the synchronized log. Lines at or above the current level go to
 * logcat through printLog, and lines marked by upload() go to SocketLogWriter as timestamped text.
 * The per-thread tag, thread-name and upload flags are set by setTag and upload before a call. The
 * next call on that thread that actually gets logged consumes them. Because log is synchronized on
 * this object, the date formatter and level are read by one thread at a time.
 */
package logging;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogImpl implements Logger {
    /**
     * Created once in the constructor; it receives only lines flagged by upload(), never plain
     * logcat output.
     */
    public final SocketLogWriter writer;
    /**
     * SimpleDateFormat is not thread-safe; buildLine is reached from the synchronized log, which
     * keeps one thread in it at a time.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Minimum priority printed to logcat. Log.VERBOSE by default, so every level prints.
     */
    public int level = Log.VERBOSE;
    /**
     * Set by setTag for the calling thread only. A call that is filtered out by level and not
     * flagged for upload leaves the tag in place for the following call.
     */
    public final ThreadLocal<String> tag = new ThreadLocal<>();
    public final ThreadLocal<Boolean> showThread = new ThreadLocal<>();

    /**
     * Only the presence of an entry matters, not the Boolean value; log treats any non-null entry
     * as an upload request.
     */
    public final ThreadLocal<Boolean> uploadEnabled = new ThreadLocal<>();


    public void error(Throwable throwable) {
        log(Log.ERROR, throwable, null, new Object[0]);
    }

    public void info(String format, Object... args) {
        log(Log.INFO, null, format, args);
    }

    public void debug(String format, Object... args) {
        log(Log.DEBUG, null, format, args);
    }

    public void verbose(String format, Object... args) {
        log(Log.VERBOSE, null, format, args);
    }

    public void errorMessage(String format, Object... args) {
        log(Log.ERROR, null, format, args);
    }

    /**
     * Sets both flags on the calling thread and returns this. For example, upload().info(...)
     * writes that one line to file and adds the thread name to its logcat line.
     */
    @Override
    public Logger upload() {
        uploadEnabled.set(true);
        showThread.set(true);
        return this;
    }

    public void errorWith(Throwable throwable, String format, Object... args) {
        log(Log.ERROR, throwable, format, args);
    }

    public LogImpl() {
        this.writer = new SocketLogWriter();
    }

    /**
     * With no arguments the text is returned as is. Example: ("price=%d", 5) gives "price=5". A
     * mismatch such as ("%d", "x") throws inside String.format, and the raw format is returned
     * instead.
     */
    public final String formatMessage(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return format;
        }
        try {
            format = String.format(format, args);
        } catch (Exception unused) {
        }
        return format;
    }

    /**
     * File line layout: an optional ERROR marker, the timestamp, the tag if any, the thread name
     * always, the message, any stack trace on its own line, then a newline. A null message is
     * appended as the text null.
     */
    public final String buildLine(int priority, String lineTag, String message, Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        if (priority == Log.ERROR) {
            sb.append("ERROR >> ");
        }
        sb.append(this.timeFormat.format(new Date()));
        sb.append(", ");
        if (lineTag != null) {
            sb.append(lineTag);
            sb.append(", ");
        }
        sb.append("thread=" + Thread.currentThread().getName());
        sb.append(", ");
        sb.append(message);
        if (throwable != null) {
            String stackTraceString = Log.getStackTraceString(throwable);
            if (message != null) {
                sb.append("\n");
            }
            sb.append(stackTraceString);
        }
        sb.append("\n");
        return sb.toString();
    }

    public final synchronized void log(int priority, Throwable throwable, String format, Object... args) {
        // Lines flagged for upload are written to file even below the current level
        boolean upload = this.uploadEnabled.get() != null;
        // Android priorities rise from VERBOSE (2) to ERROR (6), so with the level at DEBUG a
        // verbose call is skipped unless it is flagged for upload.
        boolean printable = priority >= this.level;
        if (printable || upload) {
            if (upload) {
                // Removing each flag after reading it makes it apply to this call only.
                this.uploadEnabled.remove();
            }
            String lineTag = this.tag.get();
            if (lineTag != null) {
                this.tag.remove();
            }
            boolean withThread = this.showThread.get() != null;
            if (withThread) {
                this.showThread.remove();
            }
            // Formatted once and shared by the logcat and file outputs.
            String formatMessage = formatMessage(format, args);
            if (printable) {
                // Uploaded lines appear under a distinct logcat tag.
                printLog(priority, upload ? "Dravadex_Log_Upload" : "Dravadex_Log", lineTag, withThread, formatMessage, throwable);
            }
            if (upload) {
                this.writer.enqueue(buildLine(priority, lineTag, formatMessage, throwable));
            }
        }
    }

    /**
     * lineTag is the per-call tag, prefixed to every printed line.
     */
    public final void printLog(int priority, String logcatTag, String lineTag, boolean withThread, String message, Throwable throwable) {
        // The prefix (tag and thread name) is repeated on every chunk of a long message and on the
        // final line.
        StringBuilder sb = new StringBuilder();
        if (lineTag != null) {
            sb.append(lineTag);
            sb.append(", ");
        }
        if (withThread) {
            sb.append("thread=" + Thread.currentThread().getName());
            sb.append(", ");
        }
        String prefix = sb.toString();
        StringBuilder body = new StringBuilder();
        if (message != null) {
            // Long messages are printed in chunks of 2000 characters
            if (message.length() > 2000) {
                Log.println(priority, "Dravadex_Log",
                        "--- start ---------------------------------------------------------------------------");
                // Example: a 4500-character message prints the chunks [0,2000), [2000,4000) and
                // [4000,4500) between the start and end markers. All chunks go under the fixed
                // Dravadex_Log tag rather than logcatTag.
                int length = message.length();
                int chunkStart = 0;
                while (chunkStart < length) {
                    int min = Math.min(chunkStart + 2000, length);
                    Log.println(priority, "Dravadex_Log", prefix + message.substring(chunkStart, min));
                    chunkStart = min;
                }
                Log.println(priority, "Dravadex_Log",
                        "--- end --------------------------------------------------------------------------");
            } else {
                body.append(message);
            }
        }
        if (throwable != null) {
            String stackTraceString = Log.getStackTraceString(throwable);
            if (body.length() > 0) {
                body.append("\n");
            }
            body.append(stackTraceString);
        }
        // For a long message the body is empty here, so this line carries only the prefix plus any
        // stack trace; for a short one it carries the whole message.
        Log.println(priority, logcatTag, prefix + body.toString());
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * A null tag leaves any tag already set for this thread in place.
     */
    public Logger setTag(String tag) {
        if (tag != null) {
            this.tag.set(tag);
        }
        return this;
    }

}
