// Stand-in for the charting library's YAxis (not the library itself).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
