/*
 * Shows a course's learning-progress list with a class filter. onCreateView inflates the layout,
 * reads the CSRF token and session id from the application, resets the adapter and classId, then
 * starts two independent asynchronous POSTs: one for the course's classes, which fill the spinner,
 * and one for progress filtered by classId. OkHttp runs these callbacks on a background thread, so
 * each response is handed to a Handler created on the main thread, which then touches the views.
 * The progress list travels through the shared studyMarkBeanList field, and choosing a spinner
 * item changes classId and requests progress again.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.index.adapter.LearningProgressAdapter;
import com.valmezo.itmooc.itmoocandroid.course.index.bean.ClassBean;
import com.valmezo.itmooc.itmoocandroid.course.index.bean.LearningProgressBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.angmarch.views.NiceSpinner;

public class LearningProgressFragment extends Fragment {

    /**
     * Class filter sent with each progress request; 0 stands for the spinner's all-classes entry.
     */
    private long classId;
    private long courseId;

    /**
     * These three fields are filled during onCreateView and read by the class request; iniMarkData
     * reads fresh token and session values from the application instead.
     */
    private String csrfToken;
    private String sessionId;
    private String className;

    private View view;

    /**
     * Written on the OkHttp callback thread and read on the main thread only after the Handler
     * message that follows the write.
     */
    private List<LearningProgressBean> studyMarkBeanList;

    private RecyclerView studyMrakRecyclerView;
    private Context context;
    private MyApplication myApplication;
    private LearningProgressAdapter learningProgressAdapter;

    public LearningProgressFragment(Context context, long courseId) {
        this.context = context;
        this.courseId = courseId;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_studyschedule, null);
        myApplication = (MyApplication) getActivity().getApplication();
        csrfToken = myApplication.getCsrfToken();
        sessionId = myApplication.getSessionId();

        studyMrakRecyclerView = view.findViewById(R.id.list_studyProgress);
        // A new view's list gets its own layout manager and adapter from the first progress response.
        learningProgressAdapter = null;
        // Starting at 0 matches the spinner's first entry, so the first progress request covers
        // all classes.
        classId = 0;
        // The two requests are independent, and either response may arrive first.
        initSpinner();
        iniMarkData();

        return view;
    }

    private void initSpinner() {
        final List<String> classNameList = new ArrayList<>();
        // Position 0 is the all-classes option, and the class names are appended after it, so
        // spinner positions are shifted by one from classBeanList.
        classNameList.add("全部班级");
        // Created while onCreateView runs on the main thread, so handleMessage runs there and may
        // update views.
        Handler spinnerHandler = new Handler() {

            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.v("msg", String.valueOf(msg));
                // The screen was left before the class list arrived: nothing is shown any more.
                if (!isAdded()) {
                    return;
                }

                final NiceSpinner spinner = view.findViewById(R.id.spinner_classname);
                spinner.setTextColor(getResources().getColor(R.color.colorGreen));
                // The list put into msg.obj by onResponse below.
                final List<ClassBean> classBeanList = (List<ClassBean>) msg.obj;

                // 拼接班级名
                for (ClassBean classBean : classBeanList) {
                    classNameList.add(classBean.getClassName());
                }

                spinner.attachDataSource(classNameList);
                spinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                        // 获取选中的班级名
                        className = classNameList.get(position);

                        // Handled before the name lookup because the all-classes label matches no
                        // ClassBean.
                        if ("全部班级".equals(className)) {
                            classId = 0l;
                            iniMarkData();
                            return;
                        }

                        // 根据班级名获取班级id
                        for (ClassBean classBean : classBeanList) {
                            if (className.equals(classBean.getClassName())) {
                                classId = classBean.getClassId();
                                // 根据班级id重画recycleView
                                iniMarkData();
                            }
                        }
                    }
                });

            }
        };

        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        // A form-urlencoded body, for example "courseId=12".
        String para = "courseId=" + courseId;

        RequestBody requestBody = RequestBody
                .create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"),
                        para);
        // The session travels as a JSESSIONID cookie, and the token travels in the X-CSRF-TOKEN
        // header.
        Request request = new Request.Builder().post(requestBody).addHeader("Cookie", "JSESSIONID=" + sessionId)
                .addHeader("X-CSRF-TOKEN", csrfToken).url(myApplication.getAppRoot() + "/android/course/queryClassByCourse").build();

        Call call = okHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("queryClassByCourse请求失败", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Gson gson = new Gson();
                List<ClassBean> classBeanList;
                try {
                    classBeanList = gson.fromJson(result, new TypeToken<List<ClassBean>>() {
                    }.getType());
                } catch (JsonParseException e) {
                    // An error page (e.g. of an expired session) is no class list: a failed request.
                    Log.d("queryClassByCourse请求失败", String.valueOf(e.getMessage()));
                    return;
                }

                // Hands the parsed list to the main thread, because this callback runs on an
                // OkHttp thread.
                Message message = new Message();
                message.obj = classBeanList;
                spinnerHandler.sendMessage(message);
            }
        });


    }

    // 初始化RecyclerView
    private void initRv() {
        // Builds the adapter from whatever studyMarkBeanList holds at that moment, so it must run
        // only after a progress response has been stored.
        studyMrakRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        learningProgressAdapter = new LearningProgressAdapter(studyMarkBeanList);
        studyMrakRecyclerView.setAdapter(learningProgressAdapter);
    }

    // 获取学习进度数据
    private void iniMarkData() {
        // Bound to the calling thread's Looper, which is the main thread both from onCreateView
        // and from a spinner click.
        Handler markHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The first response for this view builds the adapter. Later responses swap the
                // list into the existing adapter.
                if (learningProgressAdapter == null) {
                    // 初始化RecyclerView
                    initRv();
                } else {
                    // Swaps in the newly stored list; notifyDataSetChanged then redraws every row,
                    // since no per-item changes are known.
                    learningProgressAdapter.setStudyMarkBeanList(studyMarkBeanList);
                    learningProgressAdapter.notifyDataSetChanged();
                }
            }
        };

        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        // A multipart form carrying both filters, for example courseId 12 and classId 0 for all
        // classes.
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("courseId", String.valueOf(courseId))
                .addFormDataPart("classId", String.valueOf(classId))
                .build();

        // These locals shadow the fields, so each request uses the application's current token and
        // session.
        String csrfToken = myApplication.getCsrfToken();
        String sessionId = myApplication.getSessionId();

        Request request = new Request.Builder().addHeader("Cookie", "JSESSIONID=" + sessionId).addHeader("X-CSRF-TOKEN", csrfToken)
                .url(myApplication.getAppRoot() + "/android/course/queryProgressOfStudy")
                .post(multipartBody)
                .build();

        Call call = okHttpClient.newCall(request);
        // 请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.v("请求失败", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Gson gson = new Gson();
                try {
                    // Stored before the message is sent, so the handler always sees this
                    // response's list.
                    studyMarkBeanList = gson.fromJson(result, new TypeToken<List<LearningProgressBean>>() {
                    }.getType());
                } catch (JsonParseException e) {
                    // An error page (e.g. of an expired session) is no progress list: a failed request.
                    Log.v("请求失败", String.valueOf(e.getMessage()));
                    return;
                }
                // The message is empty because the data reaches the handler through
                // studyMarkBeanList.
                Message message = new Message();
                markHandler.sendMessage(message);
            }


        });
    }


}
