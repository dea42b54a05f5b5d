/*
 * Turns a list of ChartPoint into two polylines. setData fixes the column width from the given
 * width and requests a layout, and onMeasure sizes the view to those columns at a fixed 120 dp
 * height. onLayout scales temperatures into y coordinates, fills maxCoords and minCoords and then
 * calls the listener, while onDraw only draws the stored coordinates. Coordinates therefore exist
 * only after a layout pass, and the listener call is the point at which getListIconCoords and
 * getDistance2Cols give current values.
 */
package com.dallavan.weather.ui.views.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Daily temperature chart: one column per day, a line through the maximums and one through the
 * minimums, each point labelled. After each layout it reports its column width and the top point
 * of every column (where the day's icon goes) to the listener.
 */
public class DailyChart extends View {
    private final Paint maxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint minPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Replaced by reference in setData; the caller's list is kept, not copied.
     */
    private List<ChartPoint> points = new ArrayList<>();
    /**
     * After layout these two lists are parallel to points, so index i in each belongs to the same
     * day.
     */
    private final ArrayList<PointF> maxCoords = new ArrayList<>();
    private final ArrayList<PointF> minCoords = new ArrayList<>();
    private int distance2Cols;
    private OnChartLayoutListener listener;

    public DailyChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        maxPaint.setColor(Color.parseColor("#FF9800"));
        minPaint.setColor(Color.parseColor("#4FC3F7"));
        maxPaint.setStrokeWidth(2 * density);
        minPaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnChartLayoutListener(OnChartLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the points in columns of equal width that together span the given width.
     */
    public void setData(List<ChartPoint> points, int width) {
        this.points = points;
        // Integer division drops the remainder: width 1000 over 7 days gives 142 px columns, 994
        // px in total. An empty list gives 0 instead of dividing by zero.
        distance2Cols = points.isEmpty() ? 0 : width / points.size();
        // requestLayout is needed because the measured width and the coordinates depend on
        // distance2Cols; invalidate alone only redraws the old coordinates.
        requestLayout();
        invalidate();
    }

    public int getDistance2Cols() {
        return distance2Cols;
    }

    /**
     * Returns the live list, which is cleared and refilled on every layout; it is empty before the
     * first layout and when there are no points.
     */
    public ArrayList<PointF> getListIconCoords() {
        return maxCoords;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (120 * getResources().getDisplayMetrics().density);
        // Asks for exactly column width times day count, which resolveSize may cut down to what
        // the parent allows.
        setMeasuredDimension(resolveSize(distance2Cols * points.size(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        maxCoords.clear();
        minCoords.clear();
        // The coordinates were cleared above, so an empty chart draws nothing and the listener is
        // not called.
        if (points.isEmpty()) return;
        int max = Integer.MIN_VALUE;
        int min = Integer.MAX_VALUE;
        for (ChartPoint point : points) {
            max = Math.max(max, point.maxTemp);
            min = Math.min(min, point.minTemp);
        }
        // Room for a label above the highest and below the lowest point.
        float margin = textPaint.getTextSize() * 2;
        float bottomY = getHeight() - margin;
        // Math.max(1, ...) avoids a division by zero when every temperature is equal. With height
        // 300, a 60 px margin, max 30 and min 10, bottomY is 240 and the scale is (240 - 60) / 20
        // = 9 px per degree.
        float scale = (bottomY - margin) / Math.max(1, max - min);
        for (int i = 0; i < points.size(); i++) {
            // Centres each point in its column: with 142 px columns, day 2 sits at x 142*2 + 71 =
            // 355.
            float x = distance2Cols * i + distance2Cols / 2f;
            // Higher temperatures get smaller y: in the example above a max of 30 lands at 240 -
            // 20*9 = 60, the top margin, and the lowest min lands on bottomY.
            maxCoords.add(new PointF(x, bottomY - (points.get(i).maxTemp - min) * scale));
            minCoords.add(new PointF(x, bottomY - (points.get(i).minTemp - min) * scale));
        }
        if (listener != null) listener.onChartLaidOut();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dot radius is twice the stroke width, 4 dp with the 2 dp stroke set in the
        // constructor.
        float dot = maxPaint.getStrokeWidth() * 2;
        for (int i = 0; i < maxCoords.size(); i++) {
            PointF high = maxCoords.get(i);
            PointF low = minCoords.get(i);
            // Each segment joins the previous day to this one, so the first point draws no line.
            if (i > 0) {
                canvas.drawLine(maxCoords.get(i - 1).x, maxCoords.get(i - 1).y, high.x, high.y, maxPaint);
                canvas.drawLine(minCoords.get(i - 1).x, minCoords.get(i - 1).y, low.x, low.y, minPaint);
            }
            canvas.drawCircle(high.x, high.y, dot, maxPaint);
            canvas.drawCircle(low.x, low.y, dot, minPaint);
            canvas.drawText(points.get(i).maxTemp + "°", high.x, high.y - dot * 2, textPaint);
            // Min labels go below the point with an extra text height added, because drawText
            // places the text's baseline at y.
            canvas.drawText(points.get(i).minTemp + "°", low.x, low.y + dot * 2 + textPaint.getTextSize(), textPaint);
        }
    }

    public interface OnChartLayoutListener {
        void onChartLaidOut();
    }
}
