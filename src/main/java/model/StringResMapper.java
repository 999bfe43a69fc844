/*
 * Maps a zero-based option index to a string resource id; 0, 1 and 2 have their own entries, and
 * any other value, negative ones included, falls back to default_option.
 */
package model;

import app.resources.ResourceIds2;

public class StringResMapper {
    
    public static int mapIndexToResId(int index) {
        if (index == 0) {
            return ResourceIds2.first_option;
        } else if (index == 1) {
            return ResourceIds2.second_option;
        } else if (index == 2) {
            return ResourceIds2.third_option;
        } else {
            return ResourceIds2.default_option;
        }
    }
}
