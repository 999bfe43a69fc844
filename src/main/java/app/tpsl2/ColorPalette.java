/*
 * Supplies six hex colour strings that cycle by index; for example, index 7 gives 7 % 6 = 1, the
 * second colour. A negative index throws.
 */
package app.tpsl2;

import java.util.Arrays;
import java.util.List;

public class ColorPalette {

    public static List<String> colors = Arrays.asList(
            "#1233FF",
            "#7BFF9F",
            "#EBA93A",
            "#AD7BFF",
            "#FD5D67",
            "#C9D5E5"
    );

    public static String getColor(int index) {
        return colors.get(index % colors.size());
    }
}
