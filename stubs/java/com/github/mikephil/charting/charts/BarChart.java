// Stand-in for the MPAndroidChart library (not served by any registry): the bar chart view (XML
// constructor).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase<BarData> {

    private boolean fitBars;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the x range is widened so the first and last bars are shown whole. */
    public void setFitBars(boolean enabled) {
        this.fitBars = enabled;
    }
}
