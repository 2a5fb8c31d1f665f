// Stand-in for the MPAndroidChart library (not served by any registry): a y axis (left or right) of a line
// or bar chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private boolean drawZeroLine;

    public void setDrawZeroLine(boolean enabled) {
        this.drawZeroLine = enabled;
    }

    /** true is setAxisMinimum(0); false gives the minimum back to the data. */
    public void setStartAtZero(boolean startAtZero) {
        axisMinimum = startAtZero ? 0f : Float.NaN;
    }
}
