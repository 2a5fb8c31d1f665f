/*
 * Shows one course's marks for a student: four circular indicators for course-wide rates, a
 * spinner of the course's classes, and a list of marks filtered by the chosen class. Three POST
 * requests fetch the rates, the class list and the marks, each with the session cookie and CSRF
 * token from MyApplication. Each OkHttp callback parses the JSON on a worker thread and posts a
 * Message to a Handler, which updates the views on the thread that created it. The rates request
 * starts in onAttach and the other two in onCreateView; picking a spinner entry sends the marks
 * request again with a new classId.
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
import com.valmezo.itmooc.itmoocandroid.course.index.adapter.StudentMarkAdapter;
import com.valmezo.itmooc.itmoocandroid.course.index.bean.ClassBean;
import com.valmezo.itmooc.itmoocandroid.course.index.bean.ScheduleBean;
import com.valmezo.itmooc.itmoocandroid.course.index.bean.StudentMarkBean;
import com.valmezo.itmooc.itmoocandroid.course.index.view.CircleProgress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.angmarch.views.NiceSpinner;

public class StudentMrakFragment extends Fragment {

    private RecyclerView studentMrakRecyclerView;
    private StudentMarkAdapter studentMarkAdapter;
    private View view;
    /**
     * Marks from the latest response. The marks callback writes this field on an OkHttp thread
     * before it posts its message, and the handler then hands the list to the adapter.
     */
    private List<StudentMarkBean> studentMarkBeanList;

    /**
     * Class filter sent with every marks request. "0" selects all classes; any other value is the
     * id of the class picked in the spinner.
     */
    private String classId;
    private String className;
    private long courseId;

    private MyApplication myApplication;
    private String csrfToken;
    private String sessionId;
    private Context context;
    private ScheduleBean scheduleBean;

    CircleProgress pass;
    CircleProgress finish;
    CircleProgress unlock;
    CircleProgress good;

    /**
     * The course whose rates, classes and marks are requested; it goes into every request body.
     */
    public StudentMrakFragment(long courseId) {
        this.courseId = courseId;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        // The session id and CSRF token are read once here and reused by all three requests, so
        // they must be set in the application before this fragment attaches.
        myApplication = (MyApplication) getActivity().getApplication();
        csrfToken = myApplication.getCsrfToken();
        sessionId = myApplication.getSessionId();
        // Each attach starts with the all-classes filter, so the first marks load covers the whole
        // course.
        classId = "0";
        // The rates request is sent here, before onCreateView runs; its handler later writes the
        // four rates into the circles.
        initSchedule();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_studentmark, null);

        pass = view.findViewById(R.id.exam_pass);
        finish = view.findViewById(R.id.exam_finish);
        unlock = view.findViewById(R.id.exam_unlock);
        good = view.findViewById(R.id.exam_good);

        studentMrakRecyclerView = view.findViewById(R.id.rv_studentmark_content);
        // A new view's list gets its own layout manager and adapter from the first marks response.
        studentMarkAdapter = null;

        // The circles get their colours and a value of 0 first. The spinner and marks requests are
        // then sent, and their handlers fill the spinner and the list when the answers arrive.
        initIconColor();
        initSpinner();
        iniMarkData();

        return view;
    }

    //初始化Rv
    private void initRv() {

        studentMrakRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is built once for each view, from its first marks response. Later loads swap
        // its list instead.
        studentMarkAdapter = new StudentMarkAdapter(studentMarkBeanList);
        studentMrakRecyclerView.setAdapter(studentMarkAdapter);
    }

    private void initIconColor() {

        // Each circle gets a two-entry colour array that holds the same colour twice, so it is
        // drawn in one colour, and its value starts at 0.
        int[] colorsPass = {getResources().getColor(R.color.colorPass), getResources().getColor(R.color.colorPass)};
        int[] colorsFinish = {getResources().getColor(R.color.colorFinish), getResources().getColor(R.color.colorFinish)};
        int[] colorsUnlock = {getResources().getColor(R.color.colorUnlock), getResources().getColor(R.color.colorUnlock)};
        int[] colorsGood = {getResources().getColor(R.color.colorGood), getResources().getColor(R.color.colorGood)};

        pass.setValue(0, colorsPass);
        finish.setValue(0, colorsFinish);
        unlock.setValue(0, colorsUnlock);
        good.setValue(0, colorsGood);
    }

    private void initIconData() {

        // scheduleBean is the object the rates callback parsed just before it posted the message
        // that leads here; each rate is turned into a Float for its circle.
        pass.setValue(Float.valueOf(scheduleBean.getPassRate()));
        finish.setValue(Float.valueOf(scheduleBean.getFinishRate()));
        unlock.setValue(Float.valueOf(scheduleBean.getUnlockRate()));
        good.setValue(Float.valueOf(scheduleBean.getExcellentRate()));
    }

    //初始化spinner
    private void initSpinner() {

        final List<String> classNameList = new ArrayList<>();
        // Position 0 is always the all-classes entry ("全部班级"); class names from the response
        // follow in response order.
        classNameList.add("全部班级");

        // Built on the main thread during onCreateView, so handleMessage may touch views even
        // though the class list arrives on an OkHttp thread.
        final Handler spinnerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The screen was left before the class list arrived: nothing is shown any more.
                if (!isAdded()) {
                    return;
                }

                NiceSpinner spinner = view.findViewById(R.id.spinner_classname);
                spinner.setTextColor(getResources().getColor(R.color.colorGreen));

                // msg.obj carries the list parsed by the callback below.
                List<ClassBean> classBeanList = (List<ClassBean>) msg.obj;
                for (ClassBean classBean : classBeanList) {
                    classNameList.add(classBean.getClassName());
                }

                spinner.attachDataSource(classNameList);

                spinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The clicked name is matched against the classes by name, not by
                        // position. A match sets that class's id as the filter, and the
                        // all-classes entry sets "0"; either way the marks are reloaded. For
                        // example, picking a class whose id is 12 leads to a request with
                        // classId=12.
                        className = classNameList.get(position);

                        for (ClassBean classBean : classBeanList) {
                            if (className.equals(classBean.getClassName())) {
                                classId = classBean.getClassId() + "";
                                iniMarkData();
                            } else if ("全部班级".equals(className)) {
                                classId = "0";
                                iniMarkData();
                            }
                        }

                    }
                });
            }
        };

        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        // The form body is built by hand. courseId is a long, so it needs no URL encoding, e.g.
        // "courseId=5".
        String para = "courseId=" + courseId;
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), para);

        // The server gets the login session as the JSESSIONID cookie and the CSRF token as the
        // X-CSRF-TOKEN header; the other two requests send the same pair.
        Request request = new Request.Builder()
                .post(requestBody)
                .addHeader("Cookie", "JSESSIONID=" + sessionId)
                .addHeader("X-CSRF-TOKEN", csrfToken)
                .url(myApplication.getAppRoot() + "/android/course/queryClassByCourse")
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged, and the spinner keeps its layout defaults.
                Log.d("queryClassByCourse请求失败", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on an OkHttp worker thread, so the parsed list is sent to the handler
                // instead of being applied to the spinner here.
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
                Message message = new Message();
                message.obj = classBeanList;
                spinnerHandler.sendMessage(message);
            }
        });


    }

    //获取成绩数据
    private void iniMarkData() {

        // Each load creates its own handler on the calling thread, which is the main thread both
        // from onCreateView and from a spinner click. The handler's message carries nothing; it
        // reads the studentMarkBeanList field.
        final Handler markHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // A null adapter means this is the first marks response since the view was
                // created, because onCreateView resets it. Any later response keeps the adapter
                // and only swaps its list and redraws.
                if (studentMarkAdapter == null) {
                    initRv();
                } else {
                    studentMarkAdapter.setStudentMarkBeanList(studentMarkBeanList);
                    studentMarkAdapter.notifyDataSetChanged();
                }
            }
        };

        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        // classId "0" asks for all classes, e.g. "courseId=5&classId=0"; a class picked in the
        // spinner replaces the 0 with its id.
        String para = "courseId=" + courseId + "&classId=" + classId;
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), para);

        Request request = new Request.Builder()
                .post(requestBody)
                .addHeader("Cookie", "JSESSIONID=" + sessionId)
                .addHeader("X-CSRF-TOKEN", csrfToken)
                .url(myApplication.getAppRoot() + "/android/course/queryStuCourse")
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("queryStuCourse请求失败", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Gson gson = new Gson();
                try {
                    // The list goes into the field rather than the message, because the handler
                    // and initRv read the field.
                    studentMarkBeanList = gson.fromJson(result, new TypeToken<List<StudentMarkBean>>() {
                    }.getType());
                } catch (JsonParseException e) {
                    // An error page (e.g. of an expired session) is no list of marks: a failed request.
                    Log.d("queryStuCourse请求失败", String.valueOf(e.getMessage()));
                    return;
                }
                Message message = new Message();
                markHandler.sendMessage(message);
            }
        });


    }

    //获取进度数据
    private void initSchedule() {

        final Handler iconDataHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // initIconData reads scheduleBean, which the callback below sets before it sends
                // this message.
                initIconData();
            }
        };

        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        String para = "courseId=" + courseId;
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), para);

        Request request = new Request.Builder()
                .post(requestBody)
                .addHeader("Cookie", "JSESSIONID=" + sessionId)
                .addHeader("X-CSRF-TOKEN", csrfToken)
                .url(myApplication.getAppRoot() + "/android/course/queryCourseSchedule")
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("queryCourseSchedule请求失败", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Gson gson = new Gson();
                try {
                    // The schedule answer is a single JSON object, not a list.
                    scheduleBean = gson.fromJson(result, new TypeToken<ScheduleBean>() {
                    }.getType());
                } catch (JsonParseException e) {
                    // An error page (e.g. of an expired session) is no schedule: a failed request.
                    Log.d("queryCourseSchedule请求失败", String.valueOf(e.getMessage()));
                    return;
                }
                Message message = new Message();
                iconDataHandler.sendMessage(message);
            }
        });
    }
}
