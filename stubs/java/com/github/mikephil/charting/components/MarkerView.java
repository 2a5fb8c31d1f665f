// Stand-in for the MPAndroidChart library (not served by any registry): the popup shown for a selected
// value. It is a RelativeLayout holding the inflated layoutResource, so a subclass finds its views
// with findViewById. The chart calls refreshContent(entry, highlight) whenever a value is
// highlighted; the base version measures and lays out the view for its new content.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {

    private Chart<?> chart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this, true);
    }

    /** The chart this marker belongs to. */
    public void setChartView(Chart<?> chart) {
        this.chart = chart;
    }

    /** Where the marker is drawn relative to the highlighted point, in pixels. */
    public MPPointF getOffset() {
        return new MPPointF(0f, 0f);
    }

    public void refreshContent(Entry e, Highlight highlight) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
