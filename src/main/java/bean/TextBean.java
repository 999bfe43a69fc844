/*
 * Wraps one public text string, also readable through getText.
 */
package bean;

public class TextBean {
    public String text;

    public TextBean(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
