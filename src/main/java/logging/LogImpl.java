package logging;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats log lines and prints them to logcat. The tag and thread flags are kept per thread and
 * are used up by the next log call on that thread.
 */
public class LogImpl implements Logger {
    public final SocketLogWriter writer;
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Minimum priority printed to logcat. 2 is Log.VERBOSE, so every level prints by default.
     */
    public int level = 2;
    public final ThreadLocal<String> tag = new ThreadLocal<>();
    public final ThreadLocal<Boolean> showThread = new ThreadLocal<>();

    public final ThreadLocal<Boolean> uploadEnabled = new ThreadLocal<>();


    public void error(Throwable th) {
        log(6, th, null, new Object[0]);
    }

    public void info(String str, Object... objArr) {
        log(4, null, str, objArr);
    }

    public void debug(String str, Object... objArr) {
        log(3, null, str, objArr);
    }

    public void verbose(String str, Object... objArr) {
        log(2, null, str, objArr);
    }

    public void errorMessage(String str, Object... objArr) {
        log(6, null, str, objArr);
    }

    @Override
    public Logger upload() {
        uploadEnabled.set(true);
        showThread.set(true);
        return this;
    }

    public void errorWith(Throwable th, String str, Object... objArr) {
        log(6, th, str, objArr);
    }

    public LogImpl() {
        this.writer = new SocketLogWriter();
    }

    public final String formatMessage(String str, Object... objArr) {
        // With no arguments the string is used as is, so a literal % in it is never treated as a
        // format specifier.
        if (str == null || objArr == null || objArr.length == 0) {
            return str;
        }
        try {
            // If the pattern does not match the arguments, the unformatted string is kept instead
            // of throwing.
            str = String.format(str, objArr);
        } catch (Exception unused) {
        }
        return str;
    }

    /**
     * Builds one line for the log file. It has an "ERROR >> " prefix for priority 6 (Log.ERROR),
     * then timestamp, tag, thread, message and stack trace. It always ends in a newline.
     */
    public final String buildLine(int i, String str, String str2, Throwable th) {
        StringBuilder sb = new StringBuilder();
        if (i == 6) {
            sb.append("ERROR >> ");
        }
        sb.append(this.timeFormat.format(new Date()));
        sb.append(", ");
        if (str != null) {
            sb.append(str);
            sb.append(", ");
        }
        sb.append("thread=" + Thread.currentThread().getName());
        sb.append(", ");
        // A null message is appended as the text "null".
        sb.append(str2);
        if (th != null) {
            String stackTraceString = Log.getStackTraceString(th);
            if (str2 != null) {
                sb.append("\n");
            }
            sb.append(stackTraceString);
        }
        sb.append("\n");
        return sb.toString();
    }

    /**
     * synchronized also covers timeFormat, since SimpleDateFormat is not thread-safe and buildLine
     * is only called from here.
     */
    public final synchronized void log(int i, Throwable th, String str, Object... objArr) {
        // Lines flagged for upload are written to file even below the current level
        boolean z2 = this.uploadEnabled.get() != null;
        boolean z = i >= this.level;
        if (z || z2) {
            // Each per-thread flag is removed once read, so it affects this call only.
            if (z2) {
                this.uploadEnabled.remove();
            }
            String str2 = this.tag.get();
            if (str2 != null) {
                this.tag.remove();
            }
            boolean z3 = this.showThread.get() != null;
            if (z3) {
                this.showThread.remove();
            }
            String formatMessage = formatMessage(str, objArr);
            if (z) {
                // Upload-flagged lines get a separate logcat tag.
                printLog(i, z2 ? "Dravadex_Log_Upload" : "Dravadex_Log", str2, z3, formatMessage, th);
            }
            if (z2) {
                // Only upload-flagged lines reach the file writer, and the level check is not
                // applied to them.
                this.writer.enqueue(buildLine(i, str2, formatMessage, th));
            }
        }
    }

    /**
     * str is the logcat tag. str2 is the per-call tag, prefixed to every printed line.
     */
    public final void printLog(int i, String str, String str2, boolean z, String str3, Throwable th) {
        StringBuilder sb = new StringBuilder();
        if (str2 != null) {
            sb.append(str2);
            sb.append(", ");
        }
        if (z) {
            sb.append("thread=" + Thread.currentThread().getName());
            sb.append(", ");
        }
        String sb2 = sb.toString();
        StringBuilder sb3 = new StringBuilder();
        if (str3 != null) {
            // Long messages are printed in chunks of 2000 characters
            if (str3.length() > 2000) {
                Log.println(i, "Dravadex_Log",
                        "--- start ---------------------------------------------------------------------------");
                int length = str3.length();
                int i2 = 0;
                while (i2 < length) {
                    // Example: 4500 characters print as chunks of 2000, 2000 and 500, each with
                    // the same prefix.
                    int min = Math.min(i2 + 2000, length);
                    Log.println(i, "Dravadex_Log", sb2 + str3.substring(i2, min));
                    i2 = min;
                }
                Log.println(i, "Dravadex_Log",
                        "--- end --------------------------------------------------------------------------");
            } else {
                sb3.append(str3);
            }
        }
        if (th != null) {
            String stackTraceString = Log.getStackTraceString(th);
            if (sb3.length() > 0) {
                sb3.append("\n");
            }
            sb3.append(stackTraceString);
        }
        // For a chunked message this line holds only the prefix, plus the stack trace if there is
        // one.
        Log.println(i, str, sb2 + sb3.toString());
    }

    public void setLevel(int i) {
        this.level = i;
    }

    public Logger setTag(String str) {
        // A null tag is ignored, so any tag already set for this thread stays in place.
        if (str != null) {
            this.tag.set(str);
        }
        return this;
    }

}
