/*
 * Shows the learning elements of one course unit in a list, fetched from the server. The
 * constructor keeps the unit id, name and listener. onAttach prepares the application object, the
 * Gson instance and the screen width, and onCreateView inflates the page and calls
 * getUnitElements. That request depends on the fields set in onAttach, so it must not run before
 * attachment. A successful reply is parsed into ElementBean items, entries with empty content are
 * dropped, and the rest go to a StudyAdapter; onDestroyView stops that adapter's countdowns.
 */
package com.valmezo.itmooc.itmoocandroid.course.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mylhyl.circledialog.res.values.CircleDimen;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.adapter.StudyAdapter;
import com.valmezo.itmooc.itmoocandroid.course.bean.ElementBean;

import cz.msebera.android.httpclient.Header;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程单元学习页面
 */
public class StudyUnitFragment extends Fragment {

    /**
     * The context passed to the constructor, not the one given to onAttach. It is used for every
     * Toast and for the adapter.
     */
    private Context context;
    private View view;
    private ListView eleListview;
    private Gson gson;
    private MyApplication myApplication;
    private long outlineId;
    private String unitName;
    private List<ElementBean> elementBeanList;
    /**
     * Width in pixels from the display metrics, handed to StudyAdapter when the list is built.
     */
    private int screenWidth;
    private TextView loadingView;
    private View.OnClickListener liveClickListener;

    /**
     * 设置对话框的圆角半径
     */
    static {
        // A static block runs once per class load, and the radius is a static library field, so it
        // applies to every CircleDialog in the process.
        CircleDimen.DIALOG_RADIUS = 20;
    }


    public StudyUnitFragment(Context context, long outlineId, String unitName, View.OnClickListener liveClickListener) {
        this.context = context;
        this.outlineId = outlineId;
        this.unitName = unitName;
        this.liveClickListener = liveClickListener;
    }

    /**
     * 初始填充数据
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needs an attached activity. The session id, CSRF token and app root read in
        // getUnitElements all come from this object.
        myApplication = (MyApplication)getActivity().getApplication();
        gson = new Gson();
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        screenWidth = dm.widthPixels;
    }

    /**
     * 开始展示初始化
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_study_unit,null);
        eleListview = view.findViewById(R.id.unit_listView);
        TextView nameText = view.findViewById(R.id.unit_name);
        nameText.setText(unitName);
        loadingView = view.findViewById(R.id.data_loading);
        // Runs on every new view, so returning to the fragment fetches again. The list stays empty
        // and the loading text stays shown until a reply arrives.
        getUnitElements();
        return view;
    }

    /**
     * The live countdowns of the page stop with its views. A new view loads the elements again in
     * onCreateView, and with them the countdowns.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is null until a request succeeds, for example after a failed request. The
        // cast holds because StudyAdapter is the only adapter this class sets.
        if (eleListview.getAdapter() != null) {
            ((StudyAdapter) eleListview.getAdapter()).cancelCountDowns();
        }
    }

    /**
     * 获取该单元的学习元素
     */
    public void getUnitElements() {
        RequestParams params = new RequestParams();
        // The server parameter is named unitId, but the value sent is the outline id from the
        // constructor.
        params.put("unitId", outlineId);
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        // The session cookie and CSRF header let the server match the request to the logged-in
        // session.
        client.addHeader("Cookie", "JSESSIONID=" + myApplication.getSessionId());
        client.addHeader("X-CSRF-TOKEN", myApplication.getCsrfToken());
        String url = myApplication.getAppRoot() + "/android/course/getUnitElements";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes with the platform default charset.
                String result = new String(responseBody);

                try {
                    JSONObject resultObject = new JSONObject(result);
                    // getString throws JSONException if a key is missing. That skips the next
                    // line, so the loading text stays visible.
                    String dataResult = resultObject.getString("result");
                    String dataMsg = resultObject.getString("message");
                    loadingView.setVisibility(View.GONE);
                    // Only the string "1" counts as success. Any other value shows the message as
                    // a long Toast and leaves the list empty.
                    if(dataResult.equals("1")) {
                        // The message field holds a JSON array as a string. The TypeToken keeps
                        // the generic type, so Gson builds a List<ElementBean>.
                        elementBeanList = gson.fromJson(dataMsg,new TypeToken<List<ElementBean>>(){}.getType());
                        Log.d("获取单元成功", "element长度" + elementBeanList.size());
                        // Removes through the iterator so the list can shrink while it is walked.
                        // For example, 5 elements with 2 empty contents leave 3 for the adapter.
                        Iterator<ElementBean> iterator = elementBeanList.iterator();
                        while (iterator.hasNext()) {
                            String content = iterator.next().getContent();
                            if (content.isEmpty()) {
                                iterator.remove();
                            }
                        }
                        StudyAdapter studyAdapter = new StudyAdapter(context,elementBeanList,screenWidth,liveClickListener,unitName);
                        eleListview.setAdapter(studyAdapter);
                    } else {
                        Log.d("获取单元数据失败",dataMsg);
                        Toast.makeText(context, dataMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed, so the user sees no message.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On network or HTTP failure only a short Toast appears, and the loading text is
                // never hidden.
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
