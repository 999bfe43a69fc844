/*
 * A Point that also carries the PatternGroup it belongs to and a mutable count. Equality and
 * hashing come from Point alone, so group and count never affect them.
 */
package app.scan.detector;

public final class CountedPoint extends Point {

    /**
     * Starts at zero and changes only through incrementCount, one per call.
     */
    public int count;

    public final PatternGroup group;

    public CountedPoint(int x, int y, PatternGroup group) {
        super(x, y);
        this.group = group;
    }

    public final PatternGroup getGroup() {
        return this.group;
    }

    public final int getCount() {
        return this.count;
    }

    public final void incrementCount() {
        this.count++;
    }
}
