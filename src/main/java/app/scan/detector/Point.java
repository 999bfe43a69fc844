/*
 * Immutable integer coordinate pair. Equality compares x and y only, and the instanceof check lets
 * a CountedPoint equal a plain Point at the same spot.
 */
package app.scan.detector;

public class Point {

    public final int x;

    public final int y;

    public Point(int x2, int y2) {
        this.x = x2;
        this.y = y2;
    }

    public final int getY() {
        return this.y;
    }

    public final int getX() {
        return this.x;
    }

    public final boolean equals(Object other) {
        if (!(other instanceof Point)) {
            return false;
        }
        Point point = (Point) other;
        if (this.x == point.x && this.y == point.y) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // XOR makes mirrored points share a hash, e.g. (1,2) and (2,1) both give 3.
        return this.x ^ this.y;
    }

    public final String toString() {
        // Prints x followed by y in parentheses, e.g. "3(4)".
        return this.x + "(" + this.y + ')';
    }
}
