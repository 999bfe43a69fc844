package app.util;

import java.util.Collection;

/**
 * Small collection-related utilities.
 */
public class CollectionUtils {

    /** Null-safe emptiness check for any Collection. */
    public static boolean isEmpty(Collection<?> collection) {
        // A null collection counts as empty, so callers need no separate null check.
        return collection == null || collection.isEmpty();
    }

}
