/*
 * Mutable holder of a chart's value range, zoom, renderer and drawing bounds.
 */
package chart.indicator;

import android.graphics.Rect;

import widget.ChartRenderer;

public class ChartScale {

    public float minValue = Float.MIN_VALUE;

    public float maxValue = Float.MAX_VALUE;

    public float zoom = 1;

    public ChartRenderer data;

    public Rect bounds;
}
