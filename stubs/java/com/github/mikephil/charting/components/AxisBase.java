// Stand-in for the charting library's axis base (not the library itself): stores the axis settings.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    private float axisMinimum, axisMaximum, granularity = 1f;
    private boolean customMin, customMax;
    private boolean drawAxisLine = true, drawGridLines = true, drawLabels = true;

    /**
     * Before setAxisMinimum is called this returns 0, whereas MPAndroidChart returns the minimum
     * the chart computed from its data.
     */
    public float getAxisMinimum() { return axisMinimum; }

    public void setAxisMinimum(float min) { axisMinimum = min; customMin = true; }

    public float getAxisMaximum() { return axisMaximum; }

    public void setAxisMaximum(float max) { axisMaximum = max; customMax = true; }

    /** True once setAxisMinimum was called. */
    public boolean isAxisMinCustom() { return customMin; }

    /** True once setAxisMaximum was called. */
    public boolean isAxisMaxCustom() { return customMax; }

    public float getGranularity() { return granularity; }

    public void setGranularity(float granularity) { this.granularity = granularity; }

    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }

    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }

    public boolean isDrawGridLinesEnabled() { return drawGridLines; }

    public void setDrawLabels(boolean enabled) { drawLabels = enabled; }

    public boolean isDrawLabelsEnabled() { return drawLabels; }
}
