// Stand-in for the charting library's Legend (not the library itself).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
