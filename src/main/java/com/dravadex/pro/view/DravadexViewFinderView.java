/*
 * Draws a barcode scanner viewfinder over the scanner library's base view: a dimmed mask around
 * the framing rectangle, then either the scanned result image or a blinking laser line with
 * candidate points, and finally four corner brackets. Frame and preview sizes come from the
 * superclass and are refreshed on every draw. While no result image is shown, each draw schedules
 * a redraw of the frame area 80 ms later, which keeps the laser and points animating.
 */
package com.dravadex.pro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.Size;

import com.google.zxing.ResultPoint;

import java.util.List;

import resources.Colors;
import compat.ColorUtil;

public class DravadexViewFinderView extends com.journeyapps.barcodescanner.ViewfinderView {

    public DravadexViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Called before framingRect and previewSize are read; nothing more is drawn while either
        // is null.
        refreshSizes();
        Rect framingRect = this.framingRect;
        if (framingRect == null) return;
        Size previewSize = this.previewSize;
        if (previewSize == null) return;

        int width = getWidth();
        int height = getHeight();

        // 画遮罩：有结果图时用结果色，否则用遮罩色
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // Four bands cover the areas above, left of, right of and below the frame; the right and
        // lower bands start one pixel past the frame's right and bottom edges so the frame itself
        // stays uncovered.
        canvas.drawRect(0, 0, width, framingRect.top, paint);
        canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom + 1, paint);
        canvas.drawRect(framingRect.right + 1, framingRect.top, width, framingRect.bottom + 1, paint);
        canvas.drawRect(0, framingRect.bottom + 1, width, height, paint);

        if (resultBitmap != null) {
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, framingRect, paint);
        } else {
            // 画扫描激光线
            if (laserVisibility) {
                // The modulo wraps scannerAlpha, so the alpha steps through SCANNER_ALPHA one entry
                // per frame.
                paint.setColor(laserColor);
                paint.setAlpha(SCANNER_ALPHA[scannerAlpha]);
                scannerAlpha = (scannerAlpha + 1) % SCANNER_ALPHA.length;
                int middle = framingRect.height() / 2 + framingRect.top;
                // The laser is a band three pixels tall, centred vertically in the frame.
                canvas.drawRect(framingRect.left + 2, middle - 1, framingRect.right - 1, middle + 2, paint);
            }

            // Points are in preview coordinates and are scaled to the view: a 1080 px wide view
            // over a 720 px wide preview gives scaleX 1.5, so a point at x 100 is drawn at x 150.
            float scaleX = (float) getWidth() / previewSize.width;
            float scaleY = (float) getHeight() / previewSize.height;

            // 画上一轮的候选点
            if (!lastPossibleResultPoints.isEmpty()) {
                paint.setAlpha(80);
                paint.setColor(resultPointColor);
                for (ResultPoint point : lastPossibleResultPoints) {
                    canvas.drawCircle((int) (point.getX() * scaleX), (int) (point.getY() * scaleY), 3.0f, paint);
                }
                lastPossibleResultPoints.clear();
            }

            // 画当前候选点，并与上一轮交换
            if (!possibleResultPoints.isEmpty()) {
                paint.setAlpha(160);
                paint.setColor(resultPointColor);
                for (ResultPoint point : possibleResultPoints) {
                    canvas.drawCircle((int) (point.getX() * scaleX), (int) (point.getY() * scaleY), 6.0f, paint);
                }

                // Swapping moves this frame's points into the previous-frame list and leaves an
                // empty list for new ones, so each point is shown large once and then small once.
                List<ResultPoint> temp = possibleResultPoints;
                possibleResultPoints = lastPossibleResultPoints;
                lastPossibleResultPoints = temp;
                possibleResultPoints.clear();
            }

            // 延时重绘扫描框区域
            postInvalidateDelayed(80L, framingRect.left - 6, framingRect.top - 6, framingRect.right + 6, framingRect.bottom + 6);
        }

        // 画扫描框四角
        android.graphics.Paint pathPaint = new android.graphics.Paint();
        pathPaint.setStyle(android.graphics.Paint.Style.STROKE);
        pathPaint.setColor(ColorUtil.getColor(getContext(), Colors.scannerCorner));
        pathPaint.setStrokeWidth(8f);

        // 左上角
        android.graphics.Path topLeftPath = new android.graphics.Path();
        // Each corner is an L whose arms reach 70 px along the frame edges, offset 5 px outward so
        // the 8 px stroke lies outside the frame border.
        topLeftPath.moveTo(framingRect.left + 70, framingRect.top - 5);
        topLeftPath.lineTo(framingRect.left - 5, framingRect.top - 5);
        topLeftPath.lineTo(framingRect.left - 5, framingRect.top + 70);
        canvas.drawPath(topLeftPath, pathPaint);

        // 右上角
        android.graphics.Path topRightPath = new android.graphics.Path();
        topRightPath.moveTo(framingRect.right - 70, framingRect.top - 5);
        topRightPath.lineTo(framingRect.right + 5, framingRect.top - 5);
        topRightPath.lineTo(framingRect.right + 5, framingRect.top + 70);
        canvas.drawPath(topRightPath, pathPaint);

        // 左下角
        android.graphics.Path bottomLeftPath = new android.graphics.Path();
        bottomLeftPath.moveTo(framingRect.left + 70, framingRect.bottom + 5);
        bottomLeftPath.lineTo(framingRect.left - 5, framingRect.bottom + 5);
        bottomLeftPath.lineTo(framingRect.left - 5, framingRect.bottom - 70);
        canvas.drawPath(bottomLeftPath, pathPaint);

        // 右下角
        android.graphics.Path bottomRightPath = new android.graphics.Path();
        bottomRightPath.moveTo(framingRect.right + 5, framingRect.bottom - 70);
        bottomRightPath.lineTo(framingRect.right + 5, framingRect.bottom + 5);
        bottomRightPath.lineTo(framingRect.right - 70, framingRect.bottom + 5);
        canvas.drawPath(bottomRightPath, pathPaint);
    }
}
