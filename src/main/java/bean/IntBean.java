/*
 * Carries one public mutable int count, given once at construction.
 */
package bean;

public class IntBean {
    public int count;

    public IntBean(int count) {
        this.count = count;
    }
}
