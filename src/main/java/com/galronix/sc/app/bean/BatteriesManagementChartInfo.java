/*
 * Holds a chart value whose getter returns a new random number on each call and ignores the stored
 * field.
 */
package com.galronix.sc.app.bean;

import java.util.Random;

public class BatteriesManagementChartInfo {
    private int value = 60;

    public int getValue() {
        // nextInt(100) gives 0 to 99, % 91 folds 91 to 99 onto 0 to 8, and + 10 shifts the result
        // to 10 to 100.
        return new Random().nextInt(100)%(91) + 10;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
