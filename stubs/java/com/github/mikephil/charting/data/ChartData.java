// Stand-in for the MPAndroidChart library (not served by any registry): the data sets a chart shows, with
// value styling for all of them.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T> {

    final List<T> dataSets;
    private IValueFormatter valueFormatter;
    private float valueTextSize;
    private int valueTextColor;

    protected ChartData(List<T> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<T>() : dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    /** Call after changing the entries of a data set. The stand-in caches nothing, so there is nothing to redo. */
    public void notifyDataChanged() {
    }

    public void setValueFormatter(IValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    /** The entry h points at: in data set h.getDataSetIndex(), the one whose x is closest to h.getX(). */
    public Entry getEntryForHighlight(Highlight h) {
        Object set = getDataSetByIndex(h.getDataSetIndex());
        return set instanceof DataSet ? ((DataSet<?>) set).entryClosestTo(h.getX()) : null;
    }
}
