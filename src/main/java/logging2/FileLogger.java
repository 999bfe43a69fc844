/*
 * Appends timestamped lines to a log file in a Log folder beside the app's files directory. Once
 * the current file passes the size limit from LogSettings, writing moves to a new file. The
 * current file name is shared static state, saved in preferences so that getInstance can restore
 * it.
 */
package logging2;

import base.AppContextHolder;

import app.prefs.PrefsRegistry;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {
    public final static FileLogger INSTANCE = new FileLogger();
    /**
     * Guards fileName and the file itself, so concurrent writers neither interleave lines nor roll
     * over twice.
     */
    public static Object lock = new Object();
    public static String logDir = AppContextHolder.getContext().getFilesDir().getParent() + "/Log/";
    public static String fileName = "operationLog.log";

    public static FileLogger getInstance() {
        // Restores the name last chosen by writeLog, so a rolled-over file stays current across
        // restarts.
        fileName = PrefsRegistry.getDefaultPrefs().getString("log_file_name", "operationLog.log");
        return INSTANCE;
    }

    public static void writeLog(String msg) {
        synchronized (lock) {
            try {
                ensureLogDir();
                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
                String dateString = dateFormat.format(date);

                Writer writer;
                File logFile = new File(logDir + fileName);
                if (logFile.exists()) {
                    // Start a new, timestamped file once the current one exceeds the size limit
                    if (logFile.length() > LogSettings.getInstance().getMaxFileSize()) {
                        // The new name is the "MM-dd HH:mm:ss" timestamp followed by the base
                        // name, and the file is opened without append.
                        fileName = dateString + "operationLog.log";
                        PrefsRegistry.getDefaultPrefs().putString("log_file_name", fileName);
                        logFile = new File(logDir + fileName);
                        writer = new FileWriter(logFile, false);
                    } else {
                        writer = new FileWriter(logFile, true);
                    }
                } else {
                    writer = new FileWriter(logFile, false);
                }
                try {
                    // Each line is "[MM-dd HH:mm:ss] msg" and ends in CRLF.
                    writer.write(String.format("[%s] ", dateString) + msg);
                    writer.write('\r');
                    writer.write('\n');
                    writer.flush();
                } finally {
                    writer.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void ensureLogDir() {
        File dir = new File(logDir);
        if (!dir.exists()) {
            // mkdir creates only the final Log folder, not any missing parents.
            dir.mkdir();
        }
    }
}
