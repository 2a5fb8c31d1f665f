/*
 * Shows statistics for one course. onCreateView binds the layout's text views, progress bar and
 * three charts, then courseData posts the course id to the server with the stored session cookie
 * and CSRF token. The OkHttp callback hands the raw body to a Handler on the requesting thread.
 * The Handler parses the JSON, fills the counters, works out live-status percentages and chapter
 * progress, and then builds the pie, line and bar charts. Those chart builders read state the
 * handler leaves in fields (the four percentages, liveHotList, liveAnswerActive), so each must run
 * after its field is set. MyMarkerView supplies the tooltip drawn over a highlighted point or bar.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting Activity's application must be a MyApplication, since onCreateView casts it to read
 * the session id, CSRF token and app root.
 */
public class CourseDataFragment extends Fragment {

    private TextView visitNum;
    private TextView videoNum;
    private TextView networkNum;
    private TextView testNum;
    private TextView jobNum;
    private TextView studentNum;
    private TextView labNum;
    private TextView finishChapter;
    private TextView unfinishedChapter;
    private TextView appointmentNum;
    private TextView ongoingNum;
    private TextView endNum;
    private TextView startNum;
    private TextView liveTotalTime;
    private TextView liveTotalHot;
    private TextView lineNumber;
    private TextView lineLiveNum;
    private LineChart lineChart;

    //进度条控件
    private ProgressBar mProgress;
    private View view;
    /**
     * Sent as the courseId form field of the request; the constructor overwrites the default of 0.
     */
    private long courseId=0;
    //共享参数
    private MyApplication myApplication;
    /**
     * Both tokens are copied from MyApplication in onCreateView before courseData builds its
     * request headers from them.
     */
    private String csrfToken;
    private String sessionId;

    //直播状态饼图
    JSONObject courseProg;
    /**
     * Share of live sessions in each status, as a percent rounded to one decimal; set by the
     * handler and read by initPieChart.
     */
    private float appPercent;
    private float ongoingPercent;
    private float endPercent;
    private float startPercent;
    /**
     * Number of live sessions with status 0, 1, 2 and 3; reset at the start of every parsed
     * response.
     */
    private int statusnum0=0;
    private int statusnum1=0;
    private int statusnum2=0;
    private int statusnum3=0;
    /**
     * Maps a Chinese status label to its percent; only positive shares are put in.
     */
    private HashMap dataMap;
    private PieChart pieChart;

    JSONArray liveHotList;  //直播热度
    JSONArray liveAnswerActive; //活跃度

    private Context context;

    /**
     * Assigned by initColumnChartView from the bar chart; initLineChart declares its own local
     * axes instead of using these.
     */
    private XAxis xAxis;                //X轴
    private YAxis leftAxis;             //左侧Y轴
    private YAxis rightAxis;            //右侧Y轴
    private BarChart barChart;
    /**
     * Keeps the passed context for resource colours and marker views, and the course whose
     * statistics are loaded.
     */
    public CourseDataFragment(Context context, long courseId) {
        this.context = context;
        this.courseId = courseId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_coursedata, null);
        // Throws ClassCastException if the application object is not a MyApplication.
        myApplication = (MyApplication)getActivity().getApplication();
        csrfToken = myApplication.getCsrfToken();
        sessionId = myApplication.getSessionId();
        mProgress = view.findViewById(R.id.progress_bar);
        //初始化控件
        findview(view);
        //课程数据
        courseData(courseId);
        // The chart views can be looked up after courseData starts because its response reaches
        // handleMessage through the main-thread queue, which only runs after onCreateView has
        // returned.
        pieChart = view.findViewById(R.id.pieChart);
        lineChart = view.findViewById(R.id.lineChart);
        barChart = view.findViewById(R.id.bar_chat);

        return view;
    }

    /**
     * Binds every counter and label TextView; it must run before a response arrives, because
     * handleMessage writes to all of them.
     */
    public void findview(View view){
        visitNum = view.findViewById(R.id.visitNum);
        videoNum = view.findViewById(R.id.videoNum);
        networkNum = view.findViewById(R.id.networkNum);
        testNum = view.findViewById(R.id.testNum);
        jobNum = view.findViewById(R.id.jobNum);
        studentNum = view.findViewById(R.id.studentNum);
        labNum = view.findViewById(R.id.labNum);
        finishChapter = view.findViewById(R.id.finish_chapter);
        unfinishedChapter = view.findViewById(R.id.unfinished_chapter);
        appointmentNum = view.findViewById(R.id.appointment_num);
        ongoingNum = view.findViewById(R.id.ongoing_num);
        endNum = view.findViewById(R.id.end_num);
        startNum = view.findViewById(R.id.start_num);
        liveTotalTime = view.findViewById(R.id.liveTotalTime);
        liveTotalHot = view.findViewById(R.id.liveTotalHot);
        lineNumber = view.findViewById(R.id.line_number);
        lineLiveNum = view.findViewById(R.id.line_live_num);
    }

    /**
     * Starts an asynchronous POST and returns at once; all view updates happen later in the
     * Handler.
     */
    public  void courseData(final long courseId){
        // A Handler made without a Looper binds to the calling thread's Looper; called from
        // onCreateView, that is the main thread, so handleMessage may touch views.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // The callback below only ever sends what == 0, carrying the response body as a
                // String.
                if (msg.what==0){
                    JSONObject courseJson = null;
                    JSONArray allLiveList = null;
                    try {
                        //转成JSONOjbect
                        courseJson = new JSONObject(String.valueOf(msg.obj));
                        Log.v("courseJson",String.valueOf(courseJson));
                        //直播记录
                        allLiveList = new JSONArray(courseJson.getString("allLiveList"));
                        //直播总时长，单位毫秒，换算为分钟
                        Integer DataTime = Integer.parseInt(String.valueOf(courseJson.get("liveTotalTime"))) / 1000/ 60;
                        int DataHot = (int) courseJson.get("liveTotalHot");
                        visitNum.setText(String.valueOf(courseJson.get("studySum")));
                        videoNum.setText(String.valueOf(courseJson.get("videoNum")));
                        networkNum.setText(String.valueOf(courseJson.get("courseFileNum")));
                        testNum.setText(String.valueOf(courseJson.get("testNum")));
                        jobNum.setText(String.valueOf(courseJson.get("taskNum")));
                        studentNum.setText(String.valueOf(courseJson.get("courseStudentNum")));
                        labNum.setText(String.valueOf(courseJson.get("courseLabNum")));

                        // DataTime is whole minutes by integer division, e.g. 150000 ms gives
                        // 150000 / 1000 / 60 = 2 minutes.
                        liveTotalTime.setText(DataTime+"分钟");
                        liveTotalHot.setText(DataHot+"人");


                        //根据直播状态统计数量，status:0是未预约，1是未开始，2是进行中，3是已结束
                        // Counted anew for each response, so a later load does not add to an earlier one.
                        statusnum0 = 0;
                        statusnum1 = 0;
                        statusnum2 = 0;
                        statusnum3 = 0;
                        int statusArr[] = new int[allLiveList.length()];
                        int num = allLiveList.length();
                        // Each list element holds a "content" field that is itself a JSON string,
                        // so it is parsed a second time to reach "status". A status outside 0 to 3
                        // still counts in num but falls in no bucket.
                        for(int i=0; i<num; i++){
                            JSONObject objLiveList = new JSONObject(allLiveList.get(i).toString());
                            String content =  (String)objLiveList.get("content");
                            objLiveList = new JSONObject(content);
                            int status = Integer.parseInt(String.valueOf(objLiveList.get("status")));
                            statusArr[i] = status;
                            if (status == 0){
                                statusnum0 +=1 ;
                            }else if (status == 1){
                                statusnum1 +=1;
                            }else if (status == 2){
                                statusnum2 +=1;
                            }else if(status == 3){
                                statusnum3 +=1;
                            }

                        }

                        //计算饼图的百分比
                        // Formatted with a point as the decimal separator, which Float.valueOf reads
                        // back whatever the device's locale.
                        appPercent = statusnum0 != 0 ?Float.valueOf(String.format(Locale.US, "%.1f",Float.valueOf((statusnum0*100))/num)) : 0;
                        // Each share is count * 100 / num, formatted to one decimal and parsed
                        // back. For 1 of 3 sessions, 100 / 3 = 33.33… becomes "33.3" and then
                        // 33.3f. A zero count short-circuits to 0, which also avoids dividing when
                        // num is 0.
                        ongoingPercent = statusnum2 != 0 ? Float.valueOf(String.format(Locale.US, "%.1f",Float.valueOf((statusnum2*100))/num)) : 0;
                        endPercent = statusnum3 != 0 ? Float.valueOf(String.format(Locale.US, "%.1f",Float.valueOf((statusnum3*100))/num)) : 0;
                        startPercent = statusnum1 != 0 ? Float.valueOf(String.format(Locale.US, "%.1f",Float.valueOf((statusnum1*100))/num)) : 0;
                        //设置各直播状态占比文字
                        appointmentNum.setText(appPercent+"%");
                        ongoingNum.setText(ongoingPercent+"%");
                        endNum.setText(endPercent+"%");
                        startNum.setText(startPercent+"%");

                        //饼图
                        initPieChart();
                        //折线图
                        liveHotList = (JSONArray)courseJson.get("liveHotList");
                        initLineChart();
                        //直播活跃度
                        liveAnswerActive = (JSONArray)courseJson.get("liveAnswerActive");
                        initColumnChartView();
                        //进度行
                        courseProg = (JSONObject)courseJson.get("scheduleVo");
                        // Both lines read "N章M节": finished chapters and sections, then total
                        // chapters and sections.
                        finishChapter.setText(courseProg.get("finishChapterSum")+"章"+courseProg.get("finishSectionSum")+"节");
                        unfinishedChapter.setText(courseProg.get("chapterSum")+"章"+courseProg.get("sectionSum")+"节");
                        // Progress is finished sections over all sections as a percent, cut to an
                        // int: 7 of 20 sections gives 35.0, which becomes 35.
                        float Progresspercent = ((Float.valueOf(courseProg.get("finishSectionSum").toString())*100)/Float.valueOf(courseProg.get("sectionSum").toString()));
                        mProgress.setProgress((int)Progresspercent);
                    } catch (JSONException e) {
                        // A parse error only prints the stack trace, so views set before the
                        // failing key keep their new text and the later ones keep their old
                        // content.
                        e.printStackTrace();
                    }
                }
            }
        };

        //创建OkHttpClient对象
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        //创建RequestBody把上传的数据放到这里面
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("courseId", String.valueOf(courseId))
                .build();
        //创建Request对象
        Request request = new Request.Builder()
                .addHeader("Cookie","JSESSIONID="+sessionId)
                .addHeader("X-CSRF-TOKEN",csrfToken)
                .url(myApplication.getAppRoot()+"/android/course/courseData")
                .post(requestBody)
                .build();
        //得到Call对象
        Call call = okHttpClient.newCall(request);
        //发送post请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure is only logged, so the views keep whatever the layout gave them.
                Log.v("请求失败",String.valueOf(e.getMessage()));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread, so the body is read once into a String and
                // passed to the Handler instead of updating views here.
                String result = response.body().string();
                Log.v("courseData请求成功",result);
                Message message = new Message();
                message.what = 0;
                message.obj = result;
                handler.sendMessage(message);
            }
        });
    }


    /**
     * 直播热度折线图
     */
    private void initLineChart() {

        // Reads liveHotList, which handleMessage must set first; each element becomes one point.
        lineChart.setNoDataText("没有数据~~");
        lineChart.setNoDataTextColor(context.getResources().getColor(R.color.colorMoocGreen));
        lineChart.setDrawGridBackground(false);
        lineChart.setDrawBorders(false);

        // Points start at x = 1, so the marker's count label is 1-based; an element that fails to
        // parse is skipped, leaving a gap at its x.
        ArrayList<Entry> values1 = new ArrayList<Entry>();
        for (int i = 0; i < liveHotList.length(); i++) {
            try {
                float val = Float.valueOf(String.valueOf(liveHotList.get(i)));
                values1.add(new Entry(i+1, val));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty list returns before any data is set, so the chart shows the no-data text and
        // the two labels are not made visible here.
        if(liveHotList.length()==0){
            return;
        }
        lineNumber.setVisibility(View.VISIBLE);
        lineLiveNum.setVisibility(View.VISIBLE);
        LineDataSet set1;
        // On a later load the existing dataset is refilled and the chart told to redraw; styling,
        // axes and the marker are only set up the first time.
        if (lineChart.getData() != null &&
                lineChart.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            set1.setValues(values1);
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            set1 = new LineDataSet(values1, "");
            set1.setColor(Color.parseColor("#08BF91"));
            set1.setCircleColor(Color.parseColor("#08BF91"));
            set1.setLineWidth(2f);
            set1.setCircleRadius(5f);                   //圆点大小
            set1.setDrawCircleHole(true);
            set1.setCircleHoleRadius(3f);       //圆点中心
            set1.setDrawValues(false);
            set1.setDrawHorizontalHighlightIndicator(false);        //横线
            set1.setHighlightEnabled(true);
            set1.setValueTextSize(15f);
            //设置折线图填充
            set1.setDrawFilled(true);
            set1.setFillColor(Color.parseColor("#d8f5eb"));
            //保留整数
            final DecimalFormat mFormat = new DecimalFormat("###,###,##0");
            set1.setValueFormatter(new IValueFormatter() {

                @Override
                public String getFormattedValue(float value, Entry entry,
                                                int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return mFormat.format(value);
                }
            });

            // create a data object with the datasets
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets
            //隐藏下方图列
            Legend legend = lineChart.getLegend();
            legend.setEnabled(false);
            LineData data = new LineData(dataSets);
            // X Axis
            XAxis xAxis = lineChart.getXAxis();
            xAxis.setEnabled(true);
            xAxis.setDrawAxisLine(true);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawLabels(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // Fewer than six points gets one label less than the point count, e.g. 4 points ask
            // for 3 labels; six or more are capped at 6.
            if(liveHotList.length()<6){
                xAxis.setLabelCount(liveHotList.length() - 1);
            }else{
                xAxis.setLabelCount(6);
            }
            xAxis.setAvoidFirstLastClipping(true);

            // right dataAxis
            YAxis rightAxis = lineChart.getAxisRight();
            rightAxis.setEnabled(false);

            // left dataAxis
            YAxis leftAxis = lineChart.getAxisLeft();
            leftAxis.enableGridDashedLine(10f, 10f, 0f);
            leftAxis.setDrawZeroLine(false);
            leftAxis.setStartAtZero(true);
            leftAxis.setLabelCount(5, false);

            lineChart.setDescription(null);
            lineChart.setTouchEnabled(true);
            lineChart.setDragEnabled(true);
            lineChart.setScaleEnabled(true);
            lineChart.setDoubleTapToZoomEnabled(false);
            lineChart.setHighlightPerDragEnabled(true);

            lineChart.setDragDecelerationEnabled(true);
            lineChart.setDragDecelerationFrictionCoef(0.99f);


            lineChart.setData(data);
            // Called after setData, since the visible range is limited against the data's x range;
            // at most six points show at once and the rest are reached by dragging.
            lineChart.setVisibleXRangeMaximum(6);

            lineChart.invalidate();

            // Type 1 makes the marker show the point's index and its heat value.
            MyMarkerView mv = new MyMarkerView(context, R.layout.custom_marker_view,1);
            mv.setChartView(lineChart); // For bounds control
            lineChart.setMarker(mv);

        }
    }

    /**
     * 直播状态饼图
     */
    private void initPieChart() {
        // Only statuses with a positive share get a slice, and a HashMap gives the slices no fixed
        // order.
        dataMap = new HashMap();
        if (appPercent > 0)
            {
                dataMap.put("未预约",appPercent);
            }
        if (startPercent > 0)
    {
        dataMap.put("未开始",startPercent);
    }
        if (ongoingPercent > 0) {
                dataMap.put("进行中", ongoingPercent);
            }
        if (endPercent > 0) {
                dataMap.put("已结束", endPercent);
            }
        pieChart = view.findViewById(R.id.pieChart);
        // Slice styling comes from PieChartUtil; this method only supplies the data, the "直播"
        // title and the flag.
        PieChartUtil.getPitChart().setPieChart(pieChart, dataMap, "直播", true);
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                PieEntry pieEntry = (PieEntry) e;
                // Tapping a slice puts its status label in the middle of the pie.
                pieChart.setCenterText(pieEntry.getLabel());
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * 直播活跃度柱状图
     */
    private void initColumnChartView() {
        // Reads liveAnswerActive, which handleMessage must set first; each element gives one bar.
        int nums = liveAnswerActive.length();
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

        for (int i = 0; i < nums; i++) {

            try {
                JSONObject obj = new JSONObject(String.valueOf(liveAnswerActive.get(i)));
                int viewerSum = Integer.valueOf(String.valueOf(obj.get("viewerSum")));
                int answerSum = Integer.valueOf(String.valueOf(obj.get("answerSum")));

                int percentage = 0;
                if(viewerSum==0){
                    percentage = 0;
                }else{
                    // Activity is answers per viewer as a whole percent by integer division, e.g.
                    // 7 answers from 20 viewers gives 700 / 20 = 35; no viewers gives 0.
                    percentage = answerSum*100/viewerSum;
                }
                // Bars sit at x = i + 1 like the line chart, and an element that fails to parse
                // leaves a gap.
                yVals1.add(new BarEntry(i+1, percentage));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        BarDataSet barDataSet1 = new BarDataSet(yVals1, "");
        barDataSet1.setColors(new int[]{Color.parseColor("#08BF91")});
        barDataSet1.setDrawValues(false);
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(barDataSet1);
        // Each bar takes 0.3 of one x unit, leaving space between neighbours.
        BarData barData = new BarData(dataSets);
        barData.setBarWidth(0.3f);
        barChart.setData(barData);
        barChart.setFitBars(true);// make the x-axis fit exactly all bars
        barChart.setDrawGridBackground(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.getDescription().setEnabled(false);
        // At most eight bars are visible at a time, and the rest are reached by dragging.
        barChart.setVisibleXRangeMaximum(8);
        barChart.invalidate();

        Legend legend = barChart.getLegend();
        legend.setEnabled(false);

        xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置x轴的位置
        xAxis.setGranularity(1f);//设置间隔，防止多次缩放时候，x轴出现重复的数据
        xAxis.setDrawGridLines(false);//设置为true会讲x轴值对应的线画在图表里面
        xAxis.setTypeface(Typeface.DEFAULT_BOLD);
        xAxis.setCenterAxisLabels(false);//标签不居中
        xAxis.setTextColor(Color.parseColor("#d5d5d5"));

        leftAxis = barChart.getAxisLeft();
        rightAxis = barChart.getAxisRight();

        leftAxis.setDrawGridLines(true);

        rightAxis.setAxisMinimum(0f);// this replaces setStartAtZero(true)
        leftAxis.setAxisMinimum(0f);

        leftAxis.setTextColor(Color.parseColor("#d5d5d5"));
        // The left axis is fixed to 0 to 100 because the bar values are percentages.
        leftAxis.setAxisMaximum(100f);
        leftAxis.setAxisMinimum(0f);

        rightAxis.setEnabled(false);//隐藏右边的Y轴

        // Type 2 makes the marker show the bar's height as an activity percent.
        MyMarkerView mv = new MyMarkerView(context, R.layout.custom_marker_view, 2);
        mv.setChartView(barChart); // For bounds control
        barChart.setMarker(mv);
    }



    /**
     * A tooltip whose text depends on the chart it serves; it is inner, not static, so each
     * instance holds a reference to the fragment.
     */
    public class MyMarkerView extends MarkerView {

        /**
         * 1 selects the line-chart text; any other value selects the bar-chart text.
         */
        private int types = 0;

        private TextView tvContent;

        public MyMarkerView(Context context, int layoutResource, int types) {
            super(context, layoutResource);
            this.types = types;
            tvContent = findViewById(R.id.tvContent);
        }

        // callbacks everytime the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {

            // Candle entries show their high value. The line and bar charts here supply plain
            // entries, so for them the types branch decides the text.
            if (e instanceof CandleEntry) {

                CandleEntry ce = (CandleEntry) e;

                tvContent.setText("" + Utils.formatNumber(ce.getHigh(), 0, true));
            }else{
                if(types==1){
                    // A point at x = 3, y = 120 shows "直播次数：3" on one line and "人数：120" on the
                    // next.
                    tvContent.setText("直播次数："+Utils.formatNumber(e.getX(), 0, true)+"\n人数："+Utils.formatNumber(e.getY(), 0, true));
                }else{
                    tvContent.setText("活跃度："+Utils.formatNumber(e.getY(), 0, true)+"%");
                }

            }

            // The superclass call runs after the text is set, so the marker is measured with its
            // new content.
            super.refreshContent(e, highlight);
        }

        /**
         * Shifting by half the width left and the full height up places the marker centred just
         * above the highlighted point.
         */
        @Override
        public MPPointF getOffset() {
            // this will center the marker-view horizontally
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }
    }

}
