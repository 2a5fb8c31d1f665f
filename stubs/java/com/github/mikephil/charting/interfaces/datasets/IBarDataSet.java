// Stand-in for the MPAndroidChart library (not served by any registry): the type of the data sets of a
// BarData; BarDataSet is the one implementation.
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet {
}
