// Stand-in for the charting library's BarData (not the library itself): the data sets a BarChart draws.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarData {
    private final List<BarDataSet> dataSets = new ArrayList<>();

    public BarData() { }

    public void addDataSet(BarDataSet set) {
        if (set != null) dataSets.add(set);
    }

    public List<BarDataSet> getDataSets() { return dataSets; }
}
