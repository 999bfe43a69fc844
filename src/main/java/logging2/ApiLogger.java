/*
 * Collects request and response text for debug inspection, and does nothing in release builds.
 * logAsync formats a line, writes it through FileLogger and adds the content to the in-memory
 * records list when reporting is on. saveRecord keeps a short timestamped history in MMKV, and
 * updateRecord keeps one entry per host key. The work of all three is queued on one background
 * thread. Messages starting with "result:" are treated as responses and attached to an existing
 * entry instead of starting a new one.
 */
package logging2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.prefs.PrefsRegistry;
import app.util.AppConfig;
import app.util.DateUtils;

public class ApiLogger {
    public static String tokenKey = "SP_KEY_TOKEN";
    /**
     * Upper bound, in characters, on a stored response text.
     */
    public static int maxContentLength = 50000;
    /**
     * Kept newest first, since addRecord inserts at index 0.
     */
    public static List<ApiLogEntry> records = new ArrayList<>();
    public static HashMap<String, ApiLogEntry> recordsByHost = new HashMap<>();
    /**
     * One thread for all record work, so records and the saved list are changed in call order and
     * never by two threads at once.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static String getTokenKey() {
        return tokenKey;
    }

    public static class ApiLogEntry {
        public String host;
        public String data;
        public String result;
    }

    public static int getMaxLength() {
        return maxContentLength;
    }

    public static void recordEntry(String host, String msg) {
        addRecord(host, msg);
    }

    /**
     * Cuts msg to LogSettings' maxEntries characters (1000 by default) before tagging. With a null
     * tag the cut text is returned bare; otherwise it becomes "[tag]: text".
     */
    public static String formatMessage(String tag, String msg) {
        if (msg.length() > LogSettings.getInstance().getMaxEntries()) {
            msg = msg.substring(0, LogSettings.getInstance().getMaxEntries());
        }
        if (tag == null) {
            return msg;
        }
        return String.format("[%s]: %s", tag, msg);
    }

    /**
     * Reads the list written by saveRecord, stored under the token key in its own MMKV instance.
     */
    public static List<String> loadSavedRecords() {
        return PrefsRegistry.getMmkv(tokenKey).getStringList(tokenKey);
    }

    public static void logAsync(String host, String content) {
        if (AppConfig.isRelease()) {
            return;
        }
        // The work runs on the shared record thread, off the caller's thread.
        EXECUTOR.execute(new Runnable() {
            public void run() {
                try {
                    String line = formatMessage(host, content);
                    if (LogSettings.getInstance().isVerbose()) {
                        String logTag = LogSettings.getInstance().getLogTag();
                    }
                    // With reporting off, nothing is written to the file or added to records.
                    if (LogSettings.getInstance().isReportEnabled()) {
                        FileLogger.writeLog(line);
                        // The raw content is recorded, not the tagged and cut line.
                        recordEntry(host, content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public static void saveRecord(String host, String data) {
        if (AppConfig.isRelease()) {
            return;
        }
        if (data == null || data.isEmpty()) return;
        EXECUTOR.execute(new Runnable() {
            public void run() {
                // Each saved line is "host; yyyy-MM-dd HH:mm:ss; data" and goes at the front, so
                // the list stays newest first.
                String logStr = String.format("%s; %s; %s", host, DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"), data);
                List<String> strings = PrefsRegistry.getMmkv(getTokenKey()).getStringList(getTokenKey());
                strings.add(0, logStr);
                // Only the 10 newest records are kept
                if (strings.size() > 10) {
                    strings = strings.subList(0, 10);
                }
                PrefsRegistry.getMmkv(getTokenKey()).putStringList(getTokenKey(), strings).apply();
            }
        });
    }

    /**
     * Runs on the record thread when reached through logAsync. Hosts that match neither of two
     * fixed domain strings are ignored.
     */
    public static void addRecord(String host, String data) {
        if (!host.contains("alpha-exchange.example") && !host.contains("beta-exchange.example")) {
            return;
        }
        // Query strings are dropped so that requests to the same path share one record.
        if (host.contains("?")) {
            host = host.substring(0, host.indexOf("?"));
        }
        // A "result:" message is attached to the newest record for the same URL
        if (data.startsWith("result:")) {
            ApiLogEntry entry = null;
            for (int i = 0; i < records.size(); ++i) {
                // Scans newest first and takes the first record whose host is contained in this
                // URL, so a response pairs with the latest request for it.
                if (host.contains(records.get(i).host)) {
                    entry = records.get(i);
                    break;
                }
            }
            if (entry == null) {
                entry = new ApiLogEntry();
                entry.host = host;
                records.add(0, entry);
            }
            // Strips the 7-character "result:" prefix, then caps the text at maxContentLength
            // characters.
            entry.result = data.substring(7);
            if (entry.result.length() > maxContentLength) {
                entry.result = entry.result.substring(0, maxContentLength);
            }
        } else {
            ApiLogEntry entry = new ApiLogEntry();
            entry.host = host;
            entry.data = data;
            records.add(0, entry);
        }
    }

    public static void updateRecord(String host, String data) {
        if (AppConfig.isRelease()) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            public void run() {
                // Responses are grouped under the host up to its first dot; for example,
                // "api.example.org" becomes the key "api".
                if (data.startsWith("result:")) {
                    String hostKey = host;
                    if (host.contains(".")) {
                        hostKey = host.substring( 0, host.indexOf("."));
                    }
                    ApiLogEntry entry = recordsByHost.get(hostKey);
                    if (entry == null) {
                        entry = new ApiLogEntry();
                        entry.host = hostKey;
                        recordsByHost.put(hostKey, entry);
                    }

                    // Newer results are put in front of the older ones
                    String old = entry.result;
                    if (old == null || old.isEmpty()) {
                        entry.result = data.substring( 7);
                    } else {
                        entry.result = data.substring(7);
                        entry.result = entry.result +"\n\n";
                        entry.result = entry.result + old;
                    }

                    // The combined text is capped at getMaxLength characters, so the oldest
                    // results are cut first. Example: a 30,000-character new result, two newlines
                    // and a 30,000-character old one make 60,002 characters, of which the first
                    // 50,000 are kept.
                    entry.result = entry.result.substring(0, Math.min(entry.result.length(), getMaxLength()));
                } else if (host != null && !host.isEmpty()) {
                    ApiLogEntry entry = new ApiLogEntry();
                    entry.host = host;
                    entry.data = data;
                    recordsByHost.put(host, entry);
                }
            }
        });
    }

}
