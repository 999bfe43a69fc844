/*
 * Truncates num to a multiple of targetLevel: alignDown(10, 57) gives 50.
 */
package app.ui;

public class NumberUtils {
    public static int alignDown(int targetLevel, int num) {
        return targetLevel == 1 ? num : num / targetLevel * targetLevel;
    }
}
