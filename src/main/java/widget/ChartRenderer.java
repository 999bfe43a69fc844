package widget;

import android.graphics.Canvas;
import android.graphics.Typeface;

import com.dravadex.view.kline.BaseKLineChartView;

/**
 * Draws one kind of chart item. getMinValue and getMaxValue give the value range of a single
 * point, and drawBetween connects two neighbouring points.
 */
public interface ChartRenderer<T> {

    void setTypeface(Typeface boldTypeface);

     float getMinValue(T currentPoint);

    void drawContent(Canvas canvas, BaseKLineChartView view, int position, float currentX, float currentY) ;

    void drawBetween(T lastPoint, T currentPoint, float lastX, float currentX,
            Canvas canvas, BaseKLineChartView view, int position) ;

    void setDisplayCount(int displayCount);

    public float getMaxValue(T currentPoint) ;
}
