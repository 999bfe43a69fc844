/*
 * Pairs a float scale with an int precision, both public and mutable.
 */
package bean;

public class ScaleBean {
    public float scale;
    public int precision;

    public ScaleBean(float scale, int precision) {
        this.scale = scale;
        this.precision = precision;
    }
}
