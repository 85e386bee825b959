// Stand-in for the charting library's Description (not the library itself).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    public Description() { }
}
