/*
 * Holds a tag together with one of two data shapes, a label plus count or an object plus extra
 * int; fields the chosen constructor skips keep null or 0.
 */
package model;

public class ValueSlot {

    public int tag;
    public String label;
    public int count;

    public Object payload;
    public int extra;

    public ValueSlot(int tagRes, String label, int count) {
        this.tag = tagRes;
        this.label = label;
        this.count = count;
    }

    public ValueSlot(int tagRes, Object payload, int extra) {
        this.tag = tagRes;
        this.payload = payload;
        this.extra = extra;
    }
}
