/*
 * Shows a course's teaching team in two lists, other teachers and assistant teachers. getCourse
 * POSTs the course id with the session cookie and CSRF token. Its OkHttp callback parses the reply
 * into a JSONObject and sends it to msgHandler. The handler unpacks the nested JSON, converts each
 * part into beans with Gson and builds an adapter for each list. The view is inflated once and
 * kept, but every onCreateView sends the request again.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.index.adapter.AssistantTeacherAdapter;
import com.valmezo.itmooc.itmoocandroid.course.index.adapter.OtherTeacherAdapter;
import com.valmezo.itmooc.itmoocandroid.course.index.bean.OtherTeacherBean;
import com.valmezo.itmooc.itmoocandroid.mine.bean.UserBean;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamSettingsFragment extends Fragment {

    private View mView;
    private MyApplication myApplication;
    private Context context;
    private RecyclerView otherTeacherRecyclerView = null;
    private RecyclerView assistantTeacherRecyclerView = null;
    private long courseId;

    private List<OtherTeacherBean> otherTeacherBeans;
    private List<UserBean> assistantTeacherBeans;

    /**
     * The application supplies the session, the token and the server root; context is used for the
     * layout managers and adapters.
     */
    public TeamSettingsFragment(MyApplication myApplication, Context context, long courseId) {
        this.myApplication = myApplication;
        this.context = context;
        this.courseId = courseId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view and both lists are cached in fields, so returning to the fragment
        // reuses them and only the request is repeated.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_teamsetting, null);
            otherTeacherRecyclerView = mView.findViewById(R.id.teacher_team);
            assistantTeacherRecyclerView = mView.findViewById(R.id.assistant_team);
        }
        getCourse();
        return mView;

    }

    private void listOtherTeacher() {
        // A new layout manager and adapter are set on every response, so a reload replaces the
        // whole list.
        otherTeacherRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        OtherTeacherAdapter otherTeacherAdapter = new OtherTeacherAdapter(otherTeacherBeans, context, myApplication);
        otherTeacherRecyclerView.setAdapter(otherTeacherAdapter);
    }

    private void listAssistantTeacher() {
        assistantTeacherRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        AssistantTeacherAdapter assistantTeacherAdapter = new AssistantTeacherAdapter(assistantTeacherBeans, context, myApplication);
        assistantTeacherRecyclerView.setAdapter(assistantTeacherAdapter);
    }

    /**
     * Created along with the fragment, so messages are handled on the Looper of the thread that
     * constructed it; the parsed reply arrives in msg.obj.
     */
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {

                JSONObject jsonObject = (JSONObject) msg.obj;
                // The payload sits under "message". Android's getString turns a nested object or
                // array into its JSON text, so this line and the two getString calls below accept
                // a nested value or a JSON-encoded string alike.
                String message = jsonObject.getString("message");
                JSONObject jsonMap = new JSONObject(message);
                String otherTeacher = jsonMap.getString("otherTeachers");
                String assistantTeachers = jsonMap.getString("assistantTeachers");

                Gson gson = new Gson();
                otherTeacherBeans = gson.fromJson(otherTeacher, new TypeToken<List<OtherTeacherBean>>() {
                }.getType());
                assistantTeacherBeans = gson.fromJson(assistantTeachers, new TypeToken<List<UserBean>>() {
                }.getType());

                Log.d("qita", (otherTeacherBeans == null ? 0 : otherTeacherBeans.size()) + "");

                // A list that Gson reads as null leaves its view as it was; the other list is
                // still shown.
                if (otherTeacherBeans != null) {
                    listOtherTeacher();
                }

                if (assistantTeacherBeans != null) {
                    listAssistantTeacher();
                }

            } catch (JSONException e) {
                // A missing key or an unparsable "message" value ends here, and neither list is
                // updated.
                Log.v("返回数据异常", e.toString());
            }
        }
    };

    public void getCourse() {
        // The session id and token are read on every call, so each request uses the values
        // MyApplication holds at that moment; FormBody URL-encodes courseId.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        //设置body
        RequestBody requestBody = new FormBody.Builder()
                .add("courseId", courseId + "")
                .build();

        //设置header的csrftoken和session
        String csrfToken = myApplication.getCsrfToken();
        String sessionId = myApplication.getSessionId();

        //创建请求
        Request request = new Request.Builder()
                .addHeader("Cookie", "JSESSIONID=" + sessionId)
                .addHeader("X-CSRF-TOKEN", csrfToken)
                .url(myApplication.getAppRoot() + "/android/course/teamSetting")
                .post(requestBody)
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.v("请求失败", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on an OkHttp worker thread, so only parsing happens here; building the
                // lists is left to msgHandler.
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Message message = new Message();
                    message.obj = jsonObject;
                    msgHandler.sendMessage(message);
                } catch (JSONException e) {
                    // A reply that is not a JSON object, such as an error page, is only logged,
                    // and the lists stay as they were.
                    Log.v("响应异常", e.toString());
                }
            }
        });


    }
}
