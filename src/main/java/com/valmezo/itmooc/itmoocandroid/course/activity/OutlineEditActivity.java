/*
 * Lets a user edit a course outline tree of chapters (type 0), sections (type 1) and units (type
 * 2). It loads the tree from the server, shows it in a RecyclerView through OutlineAdapter, and
 * creates, renames and deletes nodes or opens tests and study for them. The field thisOutline
 * holds the node last picked, taken from a clicked view's tag in newOutline or showSetting, and
 * the dialogs and server callbacks that follow act on it. OkHttp responses are passed to
 * messageHanlder under a what code so that views change on the main thread. After each successful
 * change the local list is edited in place and the adapter redraws, instead of the tree being
 * fetched again.
 */
package com.valmezo.itmooc.itmoocandroid.course.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.res.values.CircleDimen;
import com.mylhyl.circledialog.view.listener.OnInputClickListener;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.adapter.OutlineAdapter;
import com.valmezo.itmooc.itmoocandroid.course.bean.OutlineBean;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CancelAdapt is the AndroidAutoSize marker that keeps this activity out of that library's density
 * rescaling, so dip2px works with the device's real density.
 */
public class OutlineEditActivity extends AppCompatActivity implements CancelAdapt {
    /**
     * Receives every OkHttp result as a Message: what 0 carries an error text, 1 the outline list,
     * 3 the test-open reply, 4 the study-open reply and 5 the delete reply. It is created while
     * the activity is built on the main thread, so it is bound to that thread's looper, and the
     * toasts and view changes it makes run there and not on OkHttp's callback threads.
     */
    final Handler messageHanlder =  new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // String.valueOf turns a null obj into the text "null", so a failure with no message
            // still shows a toast instead of throwing.
            String resultString = String.valueOf(msg.obj);
            JSONObject resultObject;
            String dataResult,dataMsg;
            // Replies with results have the form {"result": ..., "message": ...}. A result of "1"
            // means success; otherwise message holds the server's error text, which is shown in a
            // toast.
            switch (msg.what){
                case 0:
                    Toast toast = Toast.makeText(OutlineEditActivity.this,resultString,Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                    break;
                case 1:
                    //获取大纲的回调
                    try {
                        // The loading text is hidden before parsing, so it goes away even when the
                        // body is not valid JSON and the catch below only prints the stack trace.
                        TextView loadingView = findViewById(R.id.data_loading);
                        loadingView.setVisibility(View.GONE);
                        resultObject = new JSONObject(resultString);
                        dataResult = resultObject.getString("result");
                        dataMsg = resultObject.getString("message");
                        if(dataResult.equals("1")){
                            //成功,初始化recyclerView视图
                            Gson gson = new Gson();
                            // On success message is itself a JSON array string, and Gson reads it
                            // into the full tree. This becomes outlineBeanList, the list every
                            // later local add or remove edits.
                            outlineBeanList = gson.fromJson(dataMsg, new TypeToken<List<OutlineBean>>(){}.getType());
                            Log.d("获取大纲成功,","outline长度"+outlineBeanList.size());
                            recyclerView.setLayoutManager(new LinearLayoutManager(OutlineEditActivity.this));
                            //设置20dp的边距
                            int fontPadding = OutlineEditActivity.this.dip2px(OutlineEditActivity.this,20);
                            // The adapter is built on the same list object, so later in-place
                            // changes to outlineBeanList only need notifyDataSetChanged to show
                            // up.
                            OutlineAdapter adapter = new OutlineAdapter(outlineBeanList,OutlineEditActivity.this,fontPadding);
                            recyclerView.setAdapter(adapter);
                        }else{
                            Log.d("获取大纲数据失败",dataMsg);
                            Toast toast2 = Toast.makeText(OutlineEditActivity.this,dataMsg,Toast.LENGTH_LONG);
                            toast2.setGravity(Gravity.CENTER,0,0);
                            toast2.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    //开启测验的结果
                    try {
                        resultObject = new JSONObject(resultString);
                        dataResult = resultObject.getString("result");
                        dataMsg = resultObject.getString("message");
                        if(dataResult.equals("1")){
                            Log.d("testopen success",dataMsg);
                            Toast toast3 = Toast.makeText(OutlineEditActivity.this,"开启成功",Toast.LENGTH_LONG);
                            toast3.setGravity(Gravity.CENTER,0,0);
                            toast3.show();
                            // Setting the open time to now makes both the adapter and the next
                            // showSetting treat the node as opened. showSetting shows the test
                            // item only while testOpenDate is at most 0.
                            thisOutline.setTestOpenDate(System.currentTimeMillis());
                            //弹窗中项目消失
                            RelativeLayout list_test = setWindow.getContentView().findViewById(R.id.list_test);
                            list_test.setVisibility(View.GONE);
                            //列表中立即消失
                            OutlineAdapter adapter = (OutlineAdapter) recyclerView.getAdapter();
                            adapter.notifyDataSetChanged();
                        }else{
                            Log.d("testOPen fail",dataMsg);
                            Toast toast3 = Toast.makeText(OutlineEditActivity.this,dataMsg,Toast.LENGTH_LONG);
                            toast3.setGravity(Gravity.CENTER,0,0);
                            toast3.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    //开放学习的结果
                    try {
                        resultObject = new JSONObject(resultString);
                        dataResult = resultObject.getString("result");
                        dataMsg = resultObject.getString("message");
                        if(dataResult.equals("1")){
                            Log.d("studyopen success",dataMsg);
                            Toast toast4 = Toast.makeText(OutlineEditActivity.this,"开放成功",Toast.LENGTH_LONG);
                            toast4.setGravity(Gravity.CENTER,0,0);
                            toast4.show();
                            // A non-zero studyOpenDate hides the study item the next time
                            // showSetting runs, because it shows that item only when the date
                            // equals 0.
                            thisOutline.setStudyOpenDate(System.currentTimeMillis());
                            //弹窗中项目消失
                            RelativeLayout list_study = setWindow.getContentView().findViewById(R.id.list_study);
                            list_study.setVisibility(View.GONE);
                            //列表中立即消失
                            OutlineAdapter adapter = (OutlineAdapter) recyclerView.getAdapter();
                            adapter.notifyDataSetChanged();
                        }else{
                            Log.d("testOPen fail",dataMsg);
                            Toast toast4 = Toast.makeText(OutlineEditActivity.this,dataMsg,Toast.LENGTH_LONG);
                            toast4.setGravity(Gravity.CENTER,0,0);
                            toast4.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    //删除结果
                    try {
                        resultObject = new JSONObject(resultString);
                        dataResult = resultObject.getString("result");
                        dataMsg = resultObject.getString("message");
                        if(dataResult.equals("1")){
                            Log.d("delete success",dataMsg);
                            Toast toast5 = Toast.makeText(OutlineEditActivity.this,"删除成功",Toast.LENGTH_LONG);
                            toast5.setGravity(Gravity.CENTER,0,0);
                            toast5.show();
                            // thisOutline is the node the delete request was sent for, so the same
                            // object is taken out of the local tree before the redraw.
                            removeOutlineFormList(thisOutline);
                            //列表中立即消失
                            OutlineAdapter adapter = (OutlineAdapter) recyclerView.getAdapter();
                            adapter.notifyDataSetChanged();
                            //关闭弹窗
                            showOutline(null);
                        }else{
                            Log.d("delete fail",dataMsg);
                            Toast toast5 = Toast.makeText(OutlineEditActivity.this,dataMsg,Toast.LENGTH_LONG);
                            toast5.setGravity(Gravity.CENTER,0,0);
                            toast5.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * Supplies the session id, the CSRF token and the server root used for every request.
     */
    private MyApplication myApplication;
    /**
     * Id of the course being edited, read from the "courseId" intent extra. It is 0 when the extra
     * is missing, and it is also the fatherId sent for a new top-level chapter.
     */
    private long courseId;
    private RecyclerView recyclerView;
    /**
     * Node picked by the last newOutline or showSetting call. It is null when a top-level chapter
     * is being created, and it is read again in callbacks, so it must not be changed while a
     * request for it is in flight.
     */
    private OutlineBean thisOutline;
    /**
     * Top-level chapters as parsed from the server, with sections and units nested through
     * getChapterSubs and getSectionSubs. It stays null until the first list response arrives.
     */
    private List<OutlineBean> outlineBeanList;
    /**
     * Name sent by the last postOutline call, used to update the renamed node and the popup title
     * when the reply succeeds.
     */
    private String outlineName;
    /**
     * Settings popup for thisOutline. Each showSetting call replaces it, and the reply handlers
     * read its content view to hide items or change the title.
     */
    private PopupWindow setWindow;
    static {
        CircleDimen.DIALOG_RADIUS = 20;
    }

    /**
     * Reads the course id and finds the list view before getOutlineData, because the list response
     * fills that view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("进入页面","大纲编辑");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outline_edit);
        myApplication = (MyApplication) getApplication();
        courseId = getIntent().getLongExtra("courseId",0);
        recyclerView  = findViewById(R.id.main_container);
        //获取数据
        getOutlineData();
    }

    //获取大纲数据
    public void getOutlineData(){
        // Sends courseId as a form body with the session cookie and CSRF header. The reply goes to
        // messageHanlder as what 1, and a transport failure goes as what 0.
        String sessionId = myApplication.getSessionId();
        String csrfToken = myApplication.getCsrfToken();
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        String para = "courseId=" + courseId;
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), para);
        Request request = new Request.Builder().post(requestBody).addHeader("Cookie", "JSESSIONID=" + sessionId).addHeader("X-CSRF-TOKEN",csrfToken).url(myApplication.getAppRoot() + "/android/course/getOutlineList").build();
        Call call = okHttpClient.newCall(request);
        //异步提交
        call.enqueue(new okhttp3.Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                String err = e.getMessage();
                Message errMessage =  new Message();
                errMessage.what = 0;
                errMessage.obj = err;
                messageHanlder.sendMessage(errMessage);
                Log.d("获取大纲请求失败",String.valueOf(err));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onResponse is called for any HTTP status, so the body is passed on as it is and
                // case 1 of the handler decides whether it holds a usable list.
                String result = response.body().string();
                Message message =  new Message();
                message.obj = result;
                message.what = 1;
                messageHanlder.sendMessage(message);

            }
        });
    }
    //新建大纲
    public void newOutline(View view){
        // The clicked view's parent LinearLayout carries the parent node in its tag. A null tag
        // means the new item is a top-level chapter.
        LinearLayout li = (LinearLayout) view.getParent();
        thisOutline = (OutlineBean) li.getTag();
        // Without a loaded outline no order can be computed for the new item.
        if (outlineBeanList == null) {
            Toast t = Toast.makeText(OutlineEditActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER,0,0);
            t.show();
            return;
        }
        //弹出编辑框
        CircleDialog.Builder newDialog = new CircleDialog.Builder();
        newDialog.setInputEmoji(false);
        newDialog.setInputHeight(20);
        newDialog.setWidth(0.7f);
        newDialog.setInputHint("请输入名称");
        long fatherId;
        // The title follows the parent's type, since the new node's type is one level deeper.
        // Chapters hang under the course id, and other nodes hang under the picked node's id.
        if(thisOutline==null){
            //该课程的第一层级新建大纲
            newDialog.setTitle("新建章");
            fatherId = courseId;
        }else{
            int type = thisOutline.getType();
            fatherId = thisOutline.getId();
            if(type == 0){
                //在这个章下面新建，所以type是1
                newDialog.setTitle("新建节");
            }else{
                newDialog.setTitle("新建单元");
            }
        }

        newDialog.setInputEmoji(true);
        newDialog.setNegative("取消", null);
        newDialog.setPositiveInput("确定", new OnInputClickListener() {
            @Override
            public boolean onClick(String text, View v) {
                // Returning false keeps the dialog open when the name is empty. Returning true
                // closes it after the request is sent.
                if(TextUtils.isEmpty(text)) {
                    Toast.makeText(OutlineEditActivity.this,"请输入名称", Toast.LENGTH_SHORT).show();
                    return false;
                }else{
                    //新建大纲
                    postOutline(0,text,fatherId);
                    return true;
                }
            }
        });

        newDialog.show(getSupportFragmentManager());
    }
    //提交编辑，新建，修改等
    public void postOutline(final long id, final String name, final long fatherId) {
        //提交数据
        String sessionId = myApplication.getSessionId();
        String csrfToken = myApplication.getCsrfToken();
        //设置请求参数
        RequestParams params = new RequestParams();
        params.put("id",id);
        params.put("name",name);
        // Type and order are taken from thisOutline before the request goes out, and they are
        // final so that the callback stores the same values on the new local node. They are worked
        // out for a rename too, but only sent when id is 0.
        final int type = getNewOutlineType();
        final int orderBy = getNewOutlineOrderBy();
        //新建操作，id为零
        if(id==0){
            params.put("fatherId",fatherId);
            params.put("type",type);
            params.put("orderBy",orderBy);
        }
        // Stored in a field because the rename branch of the callback reads outlineName instead of
        // the name parameter.
        outlineName=name;
        // The arguments keep the default NoHttpResponseException handling and use ports 80 for
        // http and 443 for https.
        AsyncHttpClient client = new AsyncHttpClient(false,80,443);
        client.addHeader("Cookie", "JSESSIONID=" + sessionId);
        client.addHeader("X-CSRF-TOKEN",csrfToken);
        String url = myApplication.getAppRoot() + "/android/course/outlineEdit";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject resultObject = new JSONObject(result);
                    String dataResult = resultObject.getString("result");
                    String dataMsg = resultObject.getString("message");
                    if(dataResult.equals("1")){
                        Toast toast = Toast.makeText(OutlineEditActivity.this,"操作成功",Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                        // For a rename the existing node is changed in place and the open popup's
                        // title is updated. setWindow is expected to be showing, because
                        // showNameInput is reached from it.
                        if(id>0){
                            //更新outline值
                            thisOutline.setName(outlineName);
                            //设置标题
                            TextView nametext = setWindow.getContentView().findViewById(R.id.name_text);
                            nametext.setText(outlineName);
                        }else{
                            // For a create a local node is built from the sent values plus the
                            // server's id. For example, a new section under chapter 12 with
                            // orderBy 3 is stored as fatherId 12, type 1, orderBy 3, and
                            // addOutlineToList attaches it to chapter 12.
                            OutlineBean out = new OutlineBean();
                            out.setName(name);
                            out.setFatherId(fatherId);
                            out.setId(Long.valueOf(dataMsg));
                            out.setType(type);
                            out.setOrderBy(orderBy);
                            addOutlineToList(out);
                        }
                        OutlineAdapter adapter = (OutlineAdapter) recyclerView.getAdapter();
                        adapter.notifyDataSetChanged();
                    }else{
                        Toast toast = Toast.makeText(OutlineEditActivity.this,dataMsg,Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("新建/编辑大纲失败", String.valueOf(error.getMessage()));
                Toast toast = Toast.makeText(getApplicationContext(),error.getMessage(),Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        });
    }
    //弹出设置
    public void showSetting(View v){
        // The settings button sits two levels below the LinearLayout whose tag holds the node, so
        // the tag is read from the grandparent.
        LinearLayout li = (LinearLayout) v.getParent().getParent();
        thisOutline = (OutlineBean) li.getTag();
        // 获取装载装置的容器
        ViewGroup parent = findViewById(android.R.id.content);
        // 获取最外层的root view
        View outmostView = parent.getChildAt(0);
        //创建弹窗容器，表头也放这里
        View popView = View.inflate(this, R.layout.page_outline_set, null);
        TextView outlineName = popView.findViewById(R.id.name_text);
        RelativeLayout queSet = popView.findViewById(R.id.list_que);
        RelativeLayout testOpen = popView.findViewById(R.id.list_test);
        RelativeLayout studyOpen = popView.findViewById(R.id.list_study);
        //设置名称
        outlineName.setText(thisOutline.getName());
        int type = thisOutline.getType();
        //如果是单元,不显示题库
        if(type == 2){
            queSet.setVisibility(View.GONE);
        }else{
            queSet.setVisibility(View.VISIBLE);
        }
        //非单元且未开启测验时才展示
        if(thisOutline.getTestOpenDate()<=0&&type!=2){
            testOpen.setVisibility(View.VISIBLE);
        }else{
            testOpen.setVisibility(View.GONE);
        }
        //只在节上展示，没开过的
        if(thisOutline.getStudyOpenDate()==0&&type==1){
            studyOpen.setVisibility(View.VISIBLE);
        }else{
            studyOpen.setVisibility(View.GONE);
        }
        //创建弹窗
        setWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setWindow.setAnimationStyle(R.style.set_right_anim);
        // 设置PopupWindow可获得焦点
        setWindow.setFocusable(true);
        // 设置PopupWindow可触摸补充框外区域
        setWindow.setOutsideTouchable(true);
        // 半透明的黑色背景
        ColorDrawable dw = new ColorDrawable(0x30000000);
        setWindow.setBackgroundDrawable(dw);
        // 显示弹窗
        setWindow.showAtLocation(outmostView, Gravity.START|Gravity.TOP, 0, 0);
    }

    //关闭大纲设置
    public void showOutline(View v){
        // Dismisses only when a popup exists and is showing, so calling it with null, before any
        // popup, or twice does nothing. The delete handler relies on this when it calls
        // showOutline(null).
        if(setWindow!=null&&setWindow.isShowing()){
            setWindow.dismiss();
        }
    }
    //弹出名称修改框
    public void showNameInput(View v){
        // Without a picked node there is nothing to rename, so the dialog is not opened.
        if(thisOutline==null){
            return;
        }
        // The id is captured when the dialog opens, so the rename targets this node even if
        // thisOutline changes before the user confirms.
        final long id = thisOutline.getId();
        //弹出编辑框
        CircleDialog.Builder newDialog = new CircleDialog.Builder();
        newDialog.setInputEmoji(false);
        newDialog.setInputHeight(20);
        newDialog.setWidth(0.7f);
        // The input starts with the current name, and the second argument is the hint shown when
        // the field is cleared.
        newDialog.setInputText(thisOutline.getName(), "请输入名称");
        newDialog.setInputEmoji(true);
        newDialog.setTitle("重命名");

        newDialog.setNegative("取消", null);
        newDialog.setPositiveInput("确定", new OnInputClickListener() {
            @Override
            public boolean onClick(String text, View v) {
                if(TextUtils.isEmpty(text)) {
                    Toast.makeText(OutlineEditActivity.this,"请输入名称", Toast.LENGTH_SHORT).show();
                    return false;
                }else{
                    //修改大纲名
                    postOutline(id,text,0);
                    return true;
                }
            }
        });

        newDialog.show(getSupportFragmentManager());
    }
    //去到题库
    public void toQuestions(View v){
        // Opens the question bank for the picked node and passes along the course id.
        Intent it = new Intent();
        it.putExtra("outlineId",thisOutline.getId());
        it.putExtra("courseId",courseId);
        it.setClass(this, QuestionBankActivity.class);
        startActivity(it);
    }
    //开启测验
    public void openTest(View v){
        // The request is built inside the confirm click, so it reads thisOutline at the moment of
        // confirmation and sends its id as outlineId to testOpen. The reply goes to the handler as
        // what 3.
        CircleDialog.Builder newDialog = new CircleDialog.Builder();
        newDialog.setWidth(0.7f);
        newDialog.setTitle("开启测验");
        newDialog.setText("开启测验后，如果删除题库，学生数据可能会有误差！");
        newDialog.setNegative("取消", null);
        newDialog.setPositive("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交数据
                String sessionId = myApplication.getSessionId();
                String csrfToken = myApplication.getCsrfToken();
                //设置请求参数
                OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
                String para = "outlineId="+thisOutline.getId();
                Log.d("参数",para);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), para);
                Request request = new Request.Builder().post(requestBody).addHeader("Cookie", "JSESSIONID=" + sessionId).addHeader("X-CSRF-TOKEN",csrfToken).url(myApplication.getAppRoot() + "/android/course/testOpen").build();
                Call call = okHttpClient.newCall(request);
                //异步提交
                call.enqueue(new okhttp3.Callback(){
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String err = e.getMessage();
                        Message errMessage =  new Message();
                        errMessage.what = 0;
                        errMessage.obj = err;
                        messageHanlder.sendMessage(errMessage);
                        Log.d("开启测验失败",String.valueOf(err));
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Message message =  new Message();
                        message.obj = result;
                        message.what = 3;
                        messageHanlder.sendMessage(message);
                    }
                });
            }
        });

        newDialog.show(getSupportFragmentManager());
    }
    //开放学习
    public void openStudy(View v){
        // Same flow as openTest, but it posts to studyOpen and replies come back as what 4, which
        // sets studyOpenDate and hides the study item.
        CircleDialog.Builder newDialog = new CircleDialog.Builder();
        newDialog.setWidth(0.7f);
        newDialog.setTitle("开放学习");
        newDialog.setText("确定开放此节的学些内容吗");
        newDialog.setNegative("取消", null);
        newDialog.setPositive("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交数据
                String sessionId = myApplication.getSessionId();
                String csrfToken = myApplication.getCsrfToken();
                //设置请求参数
                OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
                String para = "outlineId="+thisOutline.getId();
                Log.d("参数",para);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), para);
                Request request = new Request.Builder().post(requestBody).addHeader("Cookie", "JSESSIONID=" + sessionId).addHeader("X-CSRF-TOKEN",csrfToken).url(myApplication.getAppRoot() + "/android/course/studyOpen").build();
                Call call = okHttpClient.newCall(request);
                //异步提交
                call.enqueue(new okhttp3.Callback(){
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String err = e.getMessage();
                        Message errMessage =  new Message();
                        errMessage.what = 0;
                        errMessage.obj = err;
                        messageHanlder.sendMessage(errMessage);
                        Log.d("开放学习失败",String.valueOf(err));
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Message message =  new Message();
                        message.obj = result;
                        message.what = 4;
                        messageHanlder.sendMessage(message);
                    }
                });
            }
        });

        newDialog.show(getSupportFragmentManager());
    }
    //删除大纲
    public void deleteOutline(View v){
        // Unlike the open actions, this posts the node id as "id" to removeOutline. A what 5 reply
        // removes the node locally, redraws the list and closes the popup.
        CircleDialog.Builder newDialog = new CircleDialog.Builder();
        newDialog.setWidth(0.7f);
        newDialog.setTitle("删除大纲");
        newDialog.setText("删除后无法恢复，确定删除吗？");
        newDialog.setNegative("取消", null);
        newDialog.setPositive("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交数据
                String sessionId = myApplication.getSessionId();
                String csrfToken = myApplication.getCsrfToken();
                //设置请求参数
                OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
                String para = "id="+thisOutline.getId();
                Log.d("参数",para);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), para);
                Request request = new Request.Builder().post(requestBody).addHeader("Cookie", "JSESSIONID=" + sessionId).addHeader("X-CSRF-TOKEN",csrfToken).url(myApplication.getAppRoot() + "/android/course/removeOutline").build();
                Call call = okHttpClient.newCall(request);
                //异步提交
                call.enqueue(new okhttp3.Callback(){
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String err = e.getMessage();
                        Message errMessage =  new Message();
                        errMessage.what = 0;
                        errMessage.obj = err;
                        messageHanlder.sendMessage(errMessage);
                        Log.d("删除失败",String.valueOf(err));
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Message message =  new Message();
                        message.obj = result;
                        message.what = 5;
                        messageHanlder.sendMessage(message);
                    }
                });
            }
        });

        newDialog.show(getSupportFragmentManager());
    }
    //获取新增大纲的orderBy
    public int getNewOutlineOrderBy(){
        OutlineBean lastOutline;
        List<OutlineBean> outlineList;
        // A null thisOutline means a top-level chapter, so the siblings are the top-level list
        // itself.
        if(thisOutline==null){
            //章的判断,取最后一章的orderBy加一
            if(outlineBeanList.size()==0){
                return 0;
            }else{
                lastOutline = outlineBeanList.get(outlineBeanList.size()-1);
                return lastOutline.getOrderBy()+1;
            }
        }
        int type = thisOutline.getType();
        // A chapter's children are in getChapterSubs and a section's children are in
        // getSectionSubs. A unit has no children, so 0 is returned for it.
        if(type==0){
            //节的判断，添加到该章最后
            outlineList = thisOutline.getChapterSubs();
            if(outlineList.size()==0){
                return 0;
            }else{
                lastOutline = outlineList.get(outlineList.size()-1);
                return lastOutline.getOrderBy()+1;
            }
        }else if(type==1){
            //单元内新建
            outlineList = thisOutline.getSectionSubs();
            if(outlineList.size()==0){
                return 0;
            }else{
                lastOutline = outlineList.get(outlineList.size()-1);
                return lastOutline.getOrderBy()+1;
            }
        }else{
            //第三层级无法新建，
            return 0;
        }
    }
    //获取新建大纲的type
    public int getNewOutlineType(){
        if(thisOutline==null){
            return 0;
        }else{
            return thisOutline.getType()+1;
        }
    }
    //大纲本地操作，增加一个大纲
    public void addOutlineToList(OutlineBean out){
        int type = out.getType();
        switch(type){
            case 0:
                outlineBeanList.add(out);
                break;
            case 1:
                for(OutlineBean outlineBean:outlineBeanList){
                    if(outlineBean.getId().longValue()==out.getFatherId()){
                        List<OutlineBean> chapters = outlineBean.getChapterSubs();
                        chapters.add(out);
                        return;
                    }
                }
                break;
            case 2:
                for(OutlineBean outlineBean:outlineBeanList){
                    List<OutlineBean> chapters = outlineBean.getChapterSubs();
                    for(OutlineBean o:chapters){
                        if(o.getId().longValue()==out.getFatherId()){
                            List<OutlineBean> sections = o.getSectionSubs();
                            sections.add(out);
                            return;
                        }
                    }
                }
                break;
        }

    }
    /**
     * Mirrors addOutlineToList, finding the parent through fatherId in the same way. List.remove
     * matches by equals, so the node is removed only if an element of the parent list equals the
     * given object. A missing parent leaves the tree unchanged.
     */
    public void removeOutlineFormList(OutlineBean out){
        Log.d("removeOutlineFormList","id:"+out.getId());
        Log.d("removeOutlineFormList","fatherId:"+out.getFatherId());
        int type = out.getType();
        switch(type){
            case 0:
                outlineBeanList.remove(out);
                break;
            case 1:
                for(OutlineBean outlineBean:outlineBeanList){
                    Log.d("listId",""+outlineBean.getId());
                    if(outlineBean.getId().longValue()==out.getFatherId()){
                        List<OutlineBean> chapters = outlineBean.getChapterSubs();
                        chapters.remove(out);
                        Log.d("removeOutlineFormList1",outlineBean.getName());
                        return;
                    }
                }
                break;
            case 2:
                for(OutlineBean outlineBean:outlineBeanList){
                    List<OutlineBean> chapters = outlineBean.getChapterSubs();
                    for(OutlineBean o:chapters){
                        if(o.getId().longValue()==out.getFatherId()){
                            Log.d("removeOutlineFormList2",o.getName());
                            List<OutlineBean> sections = o.getSectionSubs();
                            sections.remove(out);
                            return;
                        }
                    }
                }
                break;
        }

    }

    public void closeActivity(View v){
        // Closes this screen and returns to the previous activity.
        finish();
    }
    //dp转px
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
