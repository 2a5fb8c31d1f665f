// Stand-in for the MPAndroidChart library (not served by any registry): the legend of a chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
