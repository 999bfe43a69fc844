/*
 * In-memory map from media URL to last position in milliseconds, shared process-wide through
 * static members. A null or empty URL is never stored and reads as 0. formatTime gives mm:ss, for
 * example 125000 ms gives 02:05 and 6000000 ms gives 100:00.
 */
package player;

public class PlayPositionCache {

    public static final java.util.HashMap<String, Long> positions = new java.util.HashMap<>();

    public static long getSavedPosition(String url) {
        if (url == null || url.isEmpty()) return 0;
        return positions.containsKey(url) ? positions.get(url) : 0;
    }

    public static void savePosition(String url, long position) {
        if (url == null || url.isEmpty()) return;
        positions.put(url, position);
    }


    public static String formatTime(long millis) {
        long totalSeconds = millis / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }

}
