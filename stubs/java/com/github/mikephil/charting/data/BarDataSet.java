// Stand-in for the charting library's BarDataSet (not the library itself): entries, label and colours.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {
    /** Bar colours; getColor(index) picks one per entry (subclasses may override the choice). */
    protected List<Integer> mColors = new ArrayList<>();
    private final List<BarEntry> entries;
    private final String label;
    private boolean drawValues = true;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
        mColors.add(0xFF8CEAFF);
    }

    public List<BarEntry> getEntries() { return entries; }

    public int getEntryCount() { return entries.size(); }

    public BarEntry getEntryForIndex(int index) { return entries.get(index); }

    public int getEntryIndex(BarEntry e) { return entries.indexOf(e); }

    public String getLabel() { return label; }

    public void setColors(int... colors) {
        mColors = new ArrayList<>();
        for (int c : colors) mColors.add(c);
    }

    public int getColor(int index) { return mColors.get(index % mColors.size()); }

    public void setDrawValues(boolean enabled) { drawValues = enabled; }

    public boolean isDrawValuesEnabled() { return drawValues; }
}
