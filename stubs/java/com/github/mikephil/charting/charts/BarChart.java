// Stand-in for the charting library's BarChart (not the library itself): a View that draws the bars
// of its BarData, each in the colour its data set gives for that entry index.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {
    private static final float BAR_WIDTH = 0.85f; // in x units
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private Description description = new Description();
    private BarData data;
    private boolean scaleEnabled = true, doubleTapToZoom = true, drawMarkers = true;

    public BarChart(Context context) { super(context); }

    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public Legend getLegend() { return legend; }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public Description getDescription() { return description; }

    public void setDescription(Description description) { this.description = description; }

    public BarData getData() { return data; }

    public void setData(BarData data) { this.data = data; invalidate(); }

    public boolean isScaleEnabled() { return scaleEnabled; }

    /**
     * These flags are only stored: this view handles no touch, so there is no pinch or double-tap
     * zoom and no marker, unlike MPAndroidChart.
     */
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }

    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoom = enabled; }

    public void setDrawMarkers(boolean enabled) { drawMarkers = enabled; }

    /**
     * Only the bars are drawn: unlike MPAndroidChart, no legend, axes, grid lines, labels,
     * description or value texts appear, whatever their settings, and a chart without data stays
     * blank instead of showing the library's no-data text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSets().isEmpty()) return;
        // Data bounds, used for any axis end not set explicitly.
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0f, maxY = 0f;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) return; // no entries
        float x0 = xAxis.isAxisMinCustom() ? xAxis.getAxisMinimum() : minX - 0.5f;
        float x1 = xAxis.isAxisMaxCustom() ? xAxis.getAxisMaximum() : maxX + 0.5f;
        float y0 = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : minY;
        float y1 = axisLeft.isAxisMaxCustom() ? axisLeft.getAxisMaximum() : maxY;
        if (x1 <= x0) x1 = x0 + 1f;
        if (y1 <= y0) y1 = y0 + 1f;

        float left = getPaddingLeft(), top = getPaddingTop();
        float w = getWidth() - getPaddingRight() - left, h = getHeight() - getPaddingBottom() - top;
        float sx = w / (x1 - x0), sy = h / (y1 - y0);
        float base = top + h - (Math.max(y0, Math.min(0f, y1)) - y0) * sy;

        canvas.save();
        canvas.clipRect(left, top, left + w, top + h);
        for (BarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float yPx = top + h - (e.getY() - y0) * sy;
                paint.setColor(set.getColor(i));
                canvas.drawRect(left + (e.getX() - BAR_WIDTH / 2 - x0) * sx, Math.min(yPx, base),
                        left + (e.getX() + BAR_WIDTH / 2 - x0) * sx, Math.max(yPx, base), paint);
            }
        }
        canvas.restore();
    }
}
