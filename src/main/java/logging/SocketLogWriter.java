/*
 * Writes log lines to a per-day file on a dedicated HandlerThread, so enqueue only posts a message
 * and returns. The handler batches lines in pending and writes them when a 300 ms flush timer
 * fires or the batch grows past 50 lines. Files live in dravadex_log/upload beside the app's files
 * directory and are named by day. A purge runs at construction and then daily, deleting every file
 * but today's. All access to pending in this class happens on the handler thread.
 */
package logging;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import base.AppContextHolder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SocketLogWriter {
    /**
     * Produces both the file names and the purge comparison, so today's file always matches the
     * name that deleteOldLogs keeps.
     */
    public SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy_MM_dd");
    public List<String> pending = new LinkedList();
    public final Handler handler;
    /**
     * Resolved when the writer is built, so AppContextHolder must already hold a context when the
     * first LogImpl is created.
     */
    public final File uploadDir = new File(AppContextHolder.getContext().getFilesDir().getParentFile(), "dravadex_log/upload");

    public SocketLogWriter() {
        HandlerThread handlerThread = new HandlerThread("SocketLogWriter");
        handlerThread.start();
        // what: 1 queues a line, 2 flushes queued lines, 3 purges old log files once a day
        this.handler = new Handler(handlerThread.getLooper()) {
            public void handleMessage(Message message) {
                if (message.what == 1) {
                    // The first line into an empty batch arms a flush 300 ms later.
                    if (SocketLogWriter.this.pending.size() == 0) {
                        SocketLogWriter.this.handler.sendEmptyMessageDelayed(2, 300);
                    }
                    SocketLogWriter.this.pending.add((String) message.obj);
                }
                // Writes immediately once the batch passes 50 lines, e.g. on the 51st line queued
                // before the timer fires. Every flush removes and re-posts message 2, so after the
                // first line a flush check recurs every 300 ms even when nothing is queued.
                if ((message.what == 1 && SocketLogWriter.this.pending.size() > 50) || message.what == 2) {
                    if (SocketLogWriter.this.pending.size() > 0) {
                        SocketLogWriter.this.writeLines(SocketLogWriter.this.pending);
                        // Cleared even when writeLines fails, so lines from a failed write are
                        // dropped, not retried.
                        SocketLogWriter.this.pending.clear();
                    }
                    SocketLogWriter.this.handler.removeMessages(2);
                    SocketLogWriter.this.handler.sendEmptyMessageDelayed(2, 300);
                }
                if (message.what == 3) {
                    SocketLogWriter.this.deleteOldLogs();

                    // Runs once at construction, then again a day later. The delay is measured on
                    // the handler's uptime clock, which does not advance in deep sleep.
                    SocketLogWriter.this.handler.sendEmptyMessageDelayed(3, TimeUnit.DAYS.toMillis(1));
                }
            }
        };
        this.handler.sendEmptyMessage(3);
    }

    /**
     * Keeps only the file named for today; every other entry in the directory is deleted.
     */
    public final void deleteOldLogs() {
        if (this.uploadDir.exists()) {
            File[] listFiles = this.uploadDir.listFiles();
            if (listFiles != null && listFiles.length != 0) {
                String todayName = this.dayFormat.format(new Date());
                for (File file : listFiles) {
                    if (!TextUtils.equals(file.getName(), todayName)) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Opens the day's file in append mode and writes the lines in list order. Lines queued by
     * LogImpl already end with a newline from buildLine.
     */
    public final void writeLines(List<String> list) {
        if (list.size() != 0) {
            File currentLogFile = currentLogFile();
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(currentLogFile, true);
                Iterator<String> it = list.iterator();
                while (it.hasNext()) {
                    fileWriter.append(it.next());
                }
                fileWriter.flush();
                fileWriter.close();
            } catch (IOException unused) {
                if (fileWriter != null) {
                    try {
                        fileWriter.flush();
                        fileWriter.close();
                    } catch (Exception unused2) {
                    }
                }
            } catch (Exception e) {
                AppLog.withTag("SocketLogWriter").error(e);
            }
        }
    }

    public final File currentLogFile() {
        if (!this.uploadDir.exists()) {
            this.uploadDir.mkdirs();
        }
        File file = new File(this.uploadDir, this.dayFormat.format(new Date()));
        // 209715200 bytes is 200 MiB (200 × 1024 × 1024). A file over that size is deleted and the
        // write starts a fresh file, discarding earlier lines from the same day.
        if (file.exists() && file.length() > 209715200) {
            file.delete();
        }
        return file;
    }

    /**
     * Only posts a message, so no disk work happens on the caller's thread; null lines are
     * ignored.
     */
    public void enqueue(String line) {
        if (line != null) {
            this.handler.obtainMessage(1, line).sendToTarget();
        }
    }


}
