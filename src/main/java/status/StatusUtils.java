package status;

/**
 * Text shown for a funds record's status. The server's status names ("Processing", "Succeeded",
 * "Completed", "Failed", ...) are shown as they are, and the screens compare against them.
 */
public class StatusUtils {

    /**
     * A missing status shows as an empty text.
     */
    public static String getStatusText(String status) {
        return status == null ? "" : status;
    }
}
