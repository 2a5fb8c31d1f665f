/*
 * Configures an MPAndroidChart PieChart from a map of slice label to value. getPitChart creates
 * one shared instance on its first call and returns that same instance afterwards. setPieChart
 * turns the map into PieEntry objects, picks a color for each entry from four known status labels,
 * applies the chart's look, and then calls setPieChartData, which wraps the entries in a styled
 * data set and redraws the chart. PIE_COLOR and entries are instance fields replaced on each call,
 * and setPieChartData reads them, so it depends on setPieChart having just filled them.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.fragment;

import android.graphics.Color;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.valmezo.itmooc.itmoocandroid.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PieChartUtil {

    private static PieChartUtil pieChartUtil;

    private int[] PIE_COLOR;
    private List<PieEntry> entries;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static PieChartUtil getPitChart(){
    if (pieChartUtil==null){
        pieChartUtil=new PieChartUtil();
    }
    return pieChartUtil;
    }
    public void setPieChart(PieChart pieChart, Map<String, Float> pieValues, String title, boolean showLegend) {

        // Has four slots, one per slice, so the map may hold at most four entries; labels outside
        // the four known ones leave their slot at 0, which as an ARGB int is fully transparent.
        PIE_COLOR=new int[4];
        // Position of the current entry, so color sliceIndex goes with slice sliceIndex in the
        // map's iteration order.
        int sliceIndex=0;

        Set<Map.Entry<String, Float>> set = pieValues.entrySet();
        Iterator<Map.Entry<String, Float>> it = set.iterator();
        entries = new ArrayList<PieEntry>();
        while (it.hasNext()) {
            Map.Entry<String,Float> entry=it.next();
            // The value becomes the slice size and the key becomes its label; for example "进行中"
            // with 3 gives status 2 and the color #94a2fa.
            entries.add(new PieEntry(Float.valueOf(entry.getValue().toString()),entry.getKey().toString()));
            int status=-1;
            switch (entry.getKey().toString()){
                case "未预约":status=0;break;
                case "未开始":status=1;break;
                case "进行中":status=2;break;
                case "已结束":status=3;break;
                default:break;
            }


            switch (status){
                case 0:PIE_COLOR[sliceIndex]=Color.parseColor("#4aa2fd");break;
                case 1:PIE_COLOR[sliceIndex]=Color.parseColor("#fa7a95");break;
                case 2:PIE_COLOR[sliceIndex]=Color.parseColor("#94a2fa");break;
                case 3:PIE_COLOR[sliceIndex]=Color.parseColor("#ffb55f");break;

            }
            sliceIndex++;

        }
        //是否使用百分比
        pieChart.setUsePercentValues(true);


        //设置描述
        pieChart.getDescription().setEnabled(false);


        //设置是否可以转动
        pieChart.setRotationEnabled(true);
        //是否点击饼图块变大
        pieChart.setHighlightPerTapEnabled(true);
        //false,不显示中间的文字
        pieChart.setDrawCenterText(true);
        //显示饼块标签
        pieChart.setDrawEntryLabels(true);
        //显示圆
        pieChart.setDrawHoleEnabled(true);


        pieChart.setExtraOffsets(0,    0, 0, 0);
        pieChart.setDragDecelerationFrictionCoef(0.35f);
        pieChart.setCenterText(title);
        pieChart.setCenterTextSize(15);
        pieChart.setCenterTextColor(pieChart.getResources().getColor(R.color.colorMoocGreen));
        pieChart.setRotationAngle(120f);
        // Radii are percentages of the chart radius; the translucent white ring (alpha 110)
        // surrounds the transparent hole.
        pieChart.setTransparentCircleRadius(61f);
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);


        //设置显示样例
        Legend mLegend=pieChart.getLegend();
        //false，不显示
        mLegend.setEnabled(false);


        // Uses the entries and PIE_COLOR just built above.
        setPieChartData(pieChart, entries);
        // The slices sweep in over 1500 ms.
        pieChart.animateX(1500, Easing.EasingOption.EaseInOutQuad);
    }

/**
 * 设置饼图数据
 * @param pieChart
 * @param entries
 */
    private void setPieChartData(PieChart pieChart, List<PieEntry> entries){
        // The label is empty because the legend is disabled.
        PieDataSet dataSet = new PieDataSet(entries,"");
//饼图Item的padding

        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(6f);
        // Color i goes to entry i, the same order in which the map was iterated above.
        dataSet.setColors(PIE_COLOR);
        dataSet.setValueTextSize(5);
        dataSet.setValueLinePart1OffsetPercentage(80f);
//设置点与文字的线的属性
        dataSet.setValueLinePart1Length(0.3f);
// 此处可设置两条线的长度样式
        dataSet.setValueLinePart2Length(0.4f);
        dataSet.setValueLineColor(pieChart.getResources().getColor(R.color.colorMoocGreen));
        // Values and labels sit outside the slices, joined to them by the two-part lines set
        // above.
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);


        PieData data = new PieData(dataSet);
        // Adds a % sign to the percentages produced by setUsePercentValues.
        data.setValueFormatter(new PercentFormatter());
//显示文字大小
        data.setValueTextSize(11f);
        data.setValueTextColor(pieChart.getResources().getColor(R.color.colorMoocGreen));
        pieChart.setData(data);
        // Clears any slice highlighted under the previous data.
        pieChart.highlightValues(null);
//时实刷新
        pieChart.invalidate();
    }
}
