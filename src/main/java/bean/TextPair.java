/*
 * Holds a title and subtitle string as a public mutable pair.
 */
package bean;

public class TextPair {
    public String title;
    public String subtitle;

    public TextPair(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }
}
