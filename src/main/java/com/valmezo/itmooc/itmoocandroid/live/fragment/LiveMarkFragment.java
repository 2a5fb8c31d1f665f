/*
 * Fetches a user's live-session list, shows either the list or an empty placeholder, and opens a
 * live room for a tapped row. onAttach must run first: it captures the session cookie, the CSRF
 * token and, from the user type, the endpoint name that initData posts to. initData's OkHttp
 * callback hands the JSON to a main-thread Handler, which toggles the views, parses LiveMarkBean
 * items with Gson and calls initRv. A row tap stores the element's id and unit name in fields and
 * calls getServerMessage, whose callback either shows a toast or starts LiveRoomActivity.
 */
package com.valmezo.itmooc.itmoocandroid.live.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.live.activity.LiveRoomActivity;
import com.valmezo.itmooc.itmoocandroid.live.adapter.LiveMarkAdapter;
import com.valmezo.itmooc.itmoocandroid.live.bean.LiveMarkBean;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveMarkFragment extends Fragment {
    private View view;
    private Context context;
    private RecyclerView liveMrakRecyclerView;
    private View.OnClickListener liveClicks;
    private List<LiveMarkBean> liveMarkBeanList;
    private MyApplication myApplication;
    private String csrfToken;
    private String sessionId;
    /**
     * Empty until onAttach runs; initData appends it to the list URL.
     */
    private String postUrl = "";
    private long userId;
    private Toast toast;
    private LinearLayout noLive;
    private String serverId;
    private String serverIp;
    /**
     * elementId and unitName are set by each row tap and read later by getServerMessage, so they
     * hold the values of the latest tap.
     */
    private String elementId;
    private String unitName;
    private int status;

    public LiveMarkFragment(long userId) {
        this.userId = userId;
    }

    /**
     * Leaves userId at 0, so the list request from an instance built this way sends userId=0.
     */
    public LiveMarkFragment(Context context) {
        this.context = context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        myApplication = (MyApplication) getActivity().getApplication();
        csrfToken = myApplication.getCsrfToken();
        sessionId = myApplication.getSessionId();
        // userType 0 picks queryStuLiveList; any other value picks queryLiveList.
        if(myApplication.getUserBean().getUserType() == 0) {
            postUrl = "queryStuLiveList";
        } else {
            postUrl = "queryLiveList";
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_livemark, null);
        liveMrakRecyclerView = view.findViewById(R.id.livemark_content);
        noLive = view.findViewById(R.id.no_live);
        // The views are looked up first because initData's Handler later sets their visibility.
        initData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Taking the adapter away recycles the rows, which stops their countdowns.
        liveMrakRecyclerView.setAdapter(null);
    }

    /**
     * Runs after every list response, empty or not, and rebuilds the layout manager, click
     * listener and adapter from the current liveMarkBeanList.
     */
    private void initRv() {
        liveMrakRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        liveClicks = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row index comes from the tag's string form; a null or non-numeric tag makes
                // Integer.valueOf throw NumberFormatException.
                int index = Integer.valueOf(String.valueOf(view.getTag()));
                LiveMarkBean liveMarkBean = liveMarkBeanList.get(index);
                // The element and its unit are dereferenced without checks; content goes on as an
                // argument, while id and unit name go into fields.
                String content = liveMarkBean.getElement().getContent();
                unitName = liveMarkBean.getElement().getUnit().getName();
                elementId = String.valueOf(liveMarkBean.getElement().getId());
                getServerMessage(content);
            }
        };
        LiveMarkAdapter liveMarkAdapter = new LiveMarkAdapter(liveMarkBeanList, context, liveClicks);
        liveMrakRecyclerView.setAdapter(liveMarkAdapter);
        liveMarkAdapter.notifyDataSetChanged();
    }

    private void initData() {
        // Built without a Looper argument, the Handler binds to the main thread that runs
        // onCreateView, so handleMessage may touch views even though the OkHttp callback runs on
        // another thread.
        final Handler markHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // what 0 shows the placeholder and keeps the old list; what 1 shows the list and
                // replaces liveMarkBeanList with the parsed items.
                switch (msg.what) {
                    case 0:
                        noLive.setVisibility(View.VISIBLE);
                        liveMrakRecyclerView.setVisibility(View.GONE);
                        break;
                    case 1:
                        noLive.setVisibility(View.GONE);
                        liveMrakRecyclerView.setVisibility(View.VISIBLE);
                        Gson gson = new Gson();
                        liveMarkBeanList = gson.fromJson(String.valueOf(msg.obj),
                                new TypeToken<List<LiveMarkBean>>(){}.getType());
                        break;
                }
                initRv();
            }
        };
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build(); // 生成OkHttp
        String para = "userId=" + userId + "&type=1"; // 设置要交互的参数
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), para);
        Request request = new Request.Builder()
                .post(requestBody)
                .addHeader("Cookie", "JSESSIONID=" + sessionId)
                .addHeader("X-CSRF-TOKEN", csrfToken)
                .url(myApplication.getAppRoot() + "/android/live/" + postUrl)
                .build();
        Call call = okHttpClient.newCall(request);
        // The callback runs on an OkHttp worker thread, so it only posts to markHandler and leaves
        // the views alone.
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Only logs: no message is sent, so the views keep their inflated state and no
                // adapter is set.
                Log.d("queryStuCourse请求失败", String.valueOf(e.getMessage())); // 得到错误消息
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject msg = new JSONObject(result);//得到消息体返回的json文本
                    Message message = new Message();
                    // Decides on the text length of message. "[]" is 2 characters and gives what
                    // 0, as does any value of two or fewer characters, while a non-empty array
                    // such as "[{...}]" gives what 1.
                    if(msg.get("message").toString().length()<=2) {
                        message.what = 0;
                    } else {
                        message.what = 1;
                        message.obj = msg.get("message");
                    }
                    markHandler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the elementId field to /teacher/getServerMessage; the callback combines the returned
     * serverId and serverIp with the status in content to choose between a toast and
     * LiveRoomActivity.
     */
    public void getServerMessage(String content) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build(); // 生成OkHttp
        String para = "elementId=" + elementId; // 设置要交互的参数
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), para);
        Request request = new Request.Builder()
                .post(requestBody)
                .addHeader("Cookie", "JSESSIONID=" + sessionId)
                .addHeader("X-CSRF-TOKEN", csrfToken)
                .url(myApplication.getAppRoot() + "/teacher/getServerMessage")
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("getServerMessage请求失败", String.valueOf(e.getMessage())); // 得到错误消息
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.d("getServerMessage请求成功", result);
                try {
                    JSONObject res = new JSONObject(result);//得到消息体返回的json文本
                    // message is reparsed from its text form, so it may arrive as a nested object
                    // or as a string holding JSON; a missing serverId or serverIp throws
                    // JSONException.
                    JSONObject msg = new JSONObject(String.valueOf(res.get("message")));//得到消息体返回的json文本
                    serverId = String.valueOf(msg.get("serverId"));
                    // A JSON null becomes the text "null", which does not count as empty in the
                    // check below.
                    serverIp = String.valueOf(msg.get("serverIp"));
                    // content is the element content captured at click time; it must hold a
                    // "status" that parses as an integer.
                    JSONObject contentObj = new JSONObject(content);
                    status = Integer.valueOf(String.valueOf(contentObj.get("status")));
                    // Only status 2 with a non-empty serverIp opens the room: status 1 with an IP,
                    // or status 2 with an empty IP, shows the toast.
                    if(status != 2 || serverIp.equals("")) {
                        // This is an OkHttp worker thread, and Toast needs a Looper on the calling
                        // thread, hence prepare here and loop below.
                        Looper.prepare();
                        toast = Toast.makeText(context, "直播未开始，请耐心等待！", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        // The loop quits once the toast has come and gone, giving the OkHttp thread back.
                        new Handler().postDelayed(() -> Looper.myLooper().quit(), 4000);
                        Looper.loop();
                    } else {
                        // Started from the worker thread with the Context from onAttach; the
                        // extras read elementId and unitName as the fields stand at this moment.
                        Intent it = new Intent();
                        it.setClass(context, LiveRoomActivity.class);
                        it.putExtra("elementId", elementId);
                        it.putExtra("unitName", unitName);
                        it.putExtra("serverIp", serverIp);
                        it.putExtra("serverId", serverId);
                        context.startActivity(it);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
