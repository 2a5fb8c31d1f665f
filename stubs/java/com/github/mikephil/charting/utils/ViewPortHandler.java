// Stand-in for the MPAndroidChart library (not served by any registry): the chart area handed to value
// formatters. The stand-in charts keep no view port, so this carries nothing.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
