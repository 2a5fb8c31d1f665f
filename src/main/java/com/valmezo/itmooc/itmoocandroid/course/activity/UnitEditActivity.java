/*
 * Edits one course unit: a list of text, image, video, live-session and question elements, plus
 * the questions attached to a video or live element. onCreate reads courseId and unitId, loads the
 * elements through OkHttp, and loads the video library. OkHttp's callbacks pass the reply to
 * messageHanlder, which builds the list on the main thread. Each action opens a full-screen
 * PopupWindow. showEditPage builds a form whose finish button runs getElementData, which validates
 * the form and calls postElement. The fields thisElement (null means create), thisPattern,
 * videoDuration and timeSeekBar carry state between these steps and must be set before
 * showEditPage runs.
 */
package com.valmezo.itmooc.itmoocandroid.course.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.valmezo.itmooc.itmoocandroid.common.util.EmojiExcludeFilter;
import com.valmezo.itmooc.itmoocandroid.common.util.HtmlUtil;
import com.valmezo.itmooc.itmoocandroid.common.util.ImgUtil;
import com.valmezo.itmooc.itmoocandroid.common.util.PermissionTool;
import com.valmezo.itmooc.itmoocandroid.course.adapter.ElementAdapter;
import com.valmezo.itmooc.itmoocandroid.course.adapter.VideoChooseAdapter;
import com.valmezo.itmooc.itmoocandroid.course.bean.ElementBean;
import com.valmezo.itmooc.itmoocandroid.course.bean.ImageVoBean;
import com.valmezo.itmooc.itmoocandroid.course.bean.LiveBean;
import com.valmezo.itmooc.itmoocandroid.course.bean.QuestionVoBean;
import com.valmezo.itmooc.itmoocandroid.course.bean.VideoBean;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.jessyan.autosize.internal.CancelAdapt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing CancelAdapt takes this activity out of the AndroidAutoSize screen adaptation, so
 * its layouts use plain density-independent sizes.
 */
public class UnitEditActivity extends AppCompatActivity implements CancelAdapt {

    /**
     * Supplies the session id, CSRF token and app root URL that every request below sends.
     */
    private MyApplication myApplication;
    private ListView eleListview;
    /**
     * Full video library from the server. It stays null until getVideoData succeeds, and search
     * always filters this list, never the shown one.
     */
    private List<VideoBean> videoBeanList = null;
    /**
     * The one list object handed to VideoChooseAdapter. Its contents are replaced in place with
     * clear and addAll, never by a new list, so an adapter already bound to it sees each change
     * after notifyDataSetChanged.
     */
    private List<VideoBean> thisVideoList;
    /**
     * Top-level elements of the unit, as last loaded by messageHanlder. The main list adapter is
     * built on this list, and getElementData takes the last entry's orderBy plus one for a new
     * element.
     */
    private List<ElementBean> elementBeanList;
    /**
     * Questions of the element last opened through the view-work button. deleteElement and
     * postElement update it and refresh the list shown in queWindow.
     */
    private List<ElementBean> questionList = null;
    private TextView emptyText;
    /**
     * Element being acted on, taken from the tapped row in showSetting. Null tells showEditPage,
     * getQuestionEditView, getElementData and postElement that a new element is being created.
     */
    private ElementBean thisElement;
    private Gson gson;

    /**
     * Holds the new-element chooser or the bottom action sheet. pageBack and newTask close it.
     */
    private PopupWindow setWindow;
    /**
     * Holds the edit form or the question-kind chooser. upload, addChoiceItem, removeChoice,
     * checkOption and the video search look up their views through this window's content view.
     */
    private PopupWindow editWindow;
    /**
     * Holds the question list of a video or live element, so saving or deleting a question can
     * refresh that list in place.
     */
    private PopupWindow queWindow;

    /**
     * Question kind: 0 single choice (radio), 1 multiple choice (checkboxes), 2 true/false with
     * two fixed answers, 3 fill-in-blank. It indexes typeArray, chooses the row layout in
     * newChoice, and is sent as "pattern" with every save, whatever the element type.
     */
    private int thisPattern=0;
    /**
     * Length of the video whose questions are edited, used as seconds. It becomes the seek bar's
     * maximum, and progressToTime formats it that way.
     */
    private long videoDuration=0;
    /**
     * Seek bar of the open question form, or null when that form has none. getElementData reads
     * the question's appearance time from it.
     */
    private SeekBar timeSeekBar;

    private long courseId;
    private long unitId;
    private Uri imageUri;

    /**
     * Live durations in minutes, one per label of the live-time spinner in the same order. The
     * order must stay ascending for the binary search in getTimeIndex.
     */
    private int[] liveTimeArray = {30,60,90,120,180,240};
    /**
     * Replay keep periods in days, matching the save-time spinner labels by position. The final -1
     * means permanent and is handled before any day count is converted.
     */
    private int[] saveTimeArray = {1,3,7,30,90,180,-1};
    /**
     * Labels indexed by thisPattern. A question's label is also saved as its title.
     */
    private String[] typeArray = {"单选题","多选题","判断题","填空题"};

    static {
        // DIALOG_RADIUS is a static of the dialog library, so setting it once here sets the corner
        // radius of every CircleDialog built afterwards.
        CircleDimen.DIALOG_RADIUS = 20;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("进入页面","单元编辑");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_edit);
        myApplication = (MyApplication) getApplication();
        Intent intent = getIntent();
        // A missing extra leaves the id at 0, and that 0 is then sent with every request.
        courseId = intent.getLongExtra("courseId",0);
        unitId = intent.getLongExtra("unitId",0);
        gson = new Gson();
        eleListview = this.findViewById(R.id.unit_listView);
        emptyText = this.findViewById(R.id.empty_text);
        // Created before getVideoData runs, so the video callback and every later adapter share
        // this one list.
        thisVideoList = new ArrayList<VideoBean>();
        // The two loads run at the same time and may finish in either order. Nothing below waits
        // for both.
        getUnitData();
        getVideoData();
    }

    /**
     * Posts the unit id as a form body and forwards the raw reply to messageHanlder: what 0
     * carries the failure text, what 2 the body. OkHttp runs these callbacks on a background
     * thread, so no view is touched here. postElement calls this again after a create.
     */
    public void getUnitData(){

        //创建okHttpClient对象
        String sess = myApplication.getSessionId();
        String csrfToken = myApplication.getCsrfToken();
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        // Form-encoded body, e.g. unitId 12 is sent as "unitId=12".
        String param = "unitId=" + unitId;
        MediaType FORM = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");
        RequestBody requestBody = RequestBody.create(FORM, param);
        //创建一个请求
        Request request = new Request.Builder()
                .post(requestBody)
                .addHeader("Cookie", "JSESSIONID=" + sess)
                .addHeader("X-CSRF-TOKEN", csrfToken)
                .url(myApplication.getAppRoot()+ "/android/course/getUnit")
                .build();

        // enqueue returns at once; the reply arrives later on an OkHttp worker thread.
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String err = e.getMessage();
                Message errMessage = new Message();
                errMessage.what=0;
                errMessage.obj=err;
                messageHanlder.sendMessage(errMessage);
                Log.d("获取单元请求失败",String.valueOf(err));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the worker thread; messageHanlder parses it on the main
                // thread.
                String result = response.body().string();
                Message message = new Message();
                message.obj=result;
                message.what=2;
                messageHanlder.sendMessage(message);
            }
        });

    }

    /**
     * Asks for the video library with an empty title. Like every AsyncHttpClient reply here, the
     * body is JSON whose "result" is "1" on success, with "message" holding the data; otherwise
     * "message" holds an error shown in a toast.
     */
    public void getVideoData(){
        RequestParams params = new RequestParams();
        params.put("title", "");
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Cookie", "JSESSIONID=" + myApplication.getSessionId());
        client.addHeader("X-CSRF-TOKEN",myApplication.getCsrfToken());
        String url = myApplication.getAppRoot() + "/android/course/videoList";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                try {
                    JSONObject object = new JSONObject(result);
                    String dataResult = object.getString("result");
                    String dataMsg = object.getString("message");
                    if (dataResult.equals("1")) {
                        // The parsed list is kept whole in videoBeanList and copied into
                        // thisVideoList. If a video form was opened before this reply arrived,
                        // showVideoList found an empty list and bound no adapter, so that form
                        // stays empty.
                        videoBeanList = gson.fromJson(dataMsg, new TypeToken<List<VideoBean>>(){}.getType());
                        thisVideoList.clear();
                        thisVideoList.addAll(videoBeanList);
                        Log.d("videoBeanList长度",videoBeanList.size()+"");
                    } else {
                        Toast toast = Toast.makeText(UnitEditActivity.this, dataMsg, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.d("失败", String.valueOf(throwable.getMessage()));
                Toast toast = Toast.makeText(getApplicationContext(),"上传失败!",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        });
    }

    /**
     * Opens the chooser for a new element. thisElement is cleared first so that the form opened
     * from it creates a new element instead of editing the last one tapped.
     */
    public void showNewList(View view){
        thisElement = null;
        // First child of the content frame, used only as the anchor window for showAtLocation.
        View parent = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        View popView = View.inflate(UnitEditActivity.this, R.layout.page_element_new, null);
        setWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setWindow.setAnimationStyle(R.style.set_right_anim);
        setWindow.setFocusable(true);
        setWindow.setOutsideTouchable(true);
        // Semi-transparent black (alpha 0x30) behind the popup. The popup also needs a background
        // for outside touches to dismiss it.
        ColorDrawable dw = new ColorDrawable(0x30000000);
        setWindow.setBackgroundDrawable(dw);
        setWindow.showAtLocation(parent, Gravity.START|Gravity.TOP,0,0);
    }

    /**
     * Click handler of the chooser's buttons. Each button's tag holds the element type as a string
     * and is parsed to an int. The four question buttons also set thisPattern; any other button
     * leaves thisPattern at its last value. taskType 0 marks a top-level element.
     */
    public void newElement(View view){
        int type = Integer.valueOf((String)view.getTag());

        switch(view.getId()){
            case R.id.ele_new_blank:
                thisPattern=3;
                break;
            case R.id.ele_new_judge:
                thisPattern=2;
                break;
            case R.id.ele_new_multiple:
                thisPattern=1;
                break;
            case R.id.ele_new_single:
                thisPattern=0;
                break;
            default:break;
        }
        showEditPage(type,0);
        // The chooser closes only after the edit window has been shown over it.
        setWindow.dismiss();
    }

    /**
     * Opens the bottom action sheet for one row. The row's tag must be its ElementBean. Video (3)
     * and live (5) elements get the view-work and add-work buttons. Type 4 loses the edit button,
     * because showEditPage builds no form for that type. thisPattern is copied from the element so
     * a question's form shows its own kind.
     */
    public void showSetting(View view){
        this.thisElement = (ElementBean) view.getTag();
        View parent = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        View popView = View.inflate(UnitEditActivity.this, R.layout.item_element_set, null);
        Button eleEdit = popView.findViewById(R.id.ele_edit_btn);
        Button eleViewWork = popView.findViewById(R.id.ele_view_work);
        Button eleAddWork = popView.findViewById(R.id.ele_add_work);
        Button eleDelete = popView.findViewById(R.id.ele_delete);
        Button eleCancel = popView.findViewById(R.id.ele_cancel);
        int type = thisElement.getElementType();

        if(type==3||type==5){
            eleViewWork.setVisibility(View.VISIBLE);
            eleAddWork.setVisibility(View.VISIBLE);
        }else{
            eleViewWork.setVisibility(View.GONE);
            eleAddWork.setVisibility(View.GONE);
        }
        if(type==4){
            eleEdit.setVisibility(View.GONE);
        }else{
            eleEdit.setVisibility(View.VISIBLE);
        }
        this.thisPattern = thisElement.getPattern();
        setWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setWindow.setAnimationStyle(R.style.set_pop_anim);
        setWindow.setFocusable(true);
        setWindow.setOutsideTouchable(true);

        // One listener serves all five buttons. Every click ends by closing the sheet, and cancel
        // does nothing else.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()){
                    case R.id.ele_edit_btn:
                        showEditPage(thisElement.getElementType(),thisElement.getTaskType());
                        break;
                    case R.id.ele_view_work:
                        // Only a video element supplies videoDuration. The task seek bar in
                        // getQuestionEditView appears only when this value is above 0, so a
                        // live element clears the length of a video seen before.
                        videoDuration = 0;
                        if(thisElement.getElementType()==3){
                            // A video element's content is its VideoBean as JSON. Its duration is
                            // read here to size the question seek bar.
                            VideoBean video = gson.fromJson(thisElement.getContent(),new TypeToken<VideoBean>(){}.getType());
                            videoDuration = video.getDuration();
                        }
                        getVideoQuestion();
                        break;
                    case R.id.ele_add_work:
                        videoDuration = 0;
                        if(thisElement.getElementType()==3){
                            VideoBean video = gson.fromJson(thisElement.getContent(),new TypeToken<VideoBean>(){}.getType());
                            videoDuration = video.getDuration();
                        }
                        // The element's own id becomes the parent id (taskType) of questions
                        // created under it; a value above 0 marks a saved element as a question of
                        // that parent.
                        long taskType = thisElement.getId();
                        showNewTask(taskType);
                        break;
                    case R.id.ele_delete:
                        deleteElement();
                        break;
                    default:break;
                }
                setWindow.dismiss();
            }
        };
        eleEdit.setOnClickListener(click);
        eleAddWork.setOnClickListener(click);
        eleViewWork.setOnClickListener(click);
        eleDelete.setOnClickListener(click);
        eleCancel.setOnClickListener(click);

        ColorDrawable dw = new ColorDrawable(0x30000000);
        setWindow.setBackgroundDrawable(dw);
        setWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    /**
     * Shows the question-kind chooser in editWindow. Its buttons call newTask, which still finds
     * the parent element in thisElement.
     */
    public void showNewTask(long taskType){
        View parent = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        View popView = View.inflate(UnitEditActivity.this, R.layout.page_question_new, null);
        editWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editWindow.setAnimationStyle(R.style.set_right_anim);
        editWindow.setFocusable(true);
        editWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x30000000);
        editWindow.setBackgroundDrawable(dw);
        editWindow.showAtLocation(parent, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Starts a new question under the element in thisElement. The parent id must be read before
     * thisElement is cleared. Clearing it makes the form create a question instead of editing the
     * parent. Example: a video element with id 42 yields a question saved with taskType 42 and
     * element type 1.
     */
    public void newTask(View view){
        if(setWindow!=null&&setWindow.isShowing()){
            setWindow.dismiss();
        }
        if(editWindow!=null&&editWindow.isShowing()){
            editWindow.dismiss();
        }
        long taskType = thisElement.getId();
        thisElement = null;

        switch(view.getId()){
            case R.id.ele_new_blank:
                thisPattern=3;
                break;
            case R.id.ele_new_judge:
                thisPattern=2;
                break;
            case R.id.ele_new_multiple:
                thisPattern=1;
                break;
            case R.id.ele_new_single:
                thisPattern=0;
                break;
            default:break;
        }
        showEditPage(1,taskType);
    }

    /**
     * Loads the questions of thisElement. An empty list only shows a toast. Otherwise the list
     * opens in queWindow with an ElementAdapter over questionList, and that same adapter is
     * refreshed later by deleteElement and postElement.
     */
    public void getVideoQuestion(){
        RequestParams params = new RequestParams();
        params.put("elementId", thisElement.getId());
        params.put("unitId", unitId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Cookie", "JSESSIONID=" + myApplication.getSessionId());
        client.addHeader("X-CSRF-TOKEN", myApplication.getCsrfToken());
        String url = myApplication.getAppRoot() + "/android/course/videoTask";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                try {
                    JSONObject object = new JSONObject(result);
                    String dataResult = object.getString("result");
                    String dataMsg = object.getString("message");
                    if (dataResult.equals("1")) {
                        questionList = gson.fromJson(dataMsg, new TypeToken<List<ElementBean>>() {
                        }.getType());
                        if(questionList.size()==0){
                            Toast toast = Toast.makeText(UnitEditActivity.this, "暂未设置课堂练习", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }else{
                            Log.d("question长度", questionList.size() + "");
                            View parent = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                            View popView = View.inflate(UnitEditActivity.this, R.layout.page_video_question, null);
                            ListView queListView = popView.findViewById(R.id.unit_listView);
                            ElementAdapter elementAdapter = new ElementAdapter(UnitEditActivity.this, questionList);
                            queListView.setAdapter(elementAdapter);
                            queWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            queWindow.setAnimationStyle(R.style.set_pop_anim);
                            queWindow.setFocusable(true);
                            queWindow.setOutsideTouchable(true);
                            ColorDrawable dw = new ColorDrawable(0x30000000);
                            queWindow.setBackgroundDrawable(dw);
                            queWindow.showAtLocation(parent, Gravity.START | Gravity.TOP, 0, 0);
                        }

                    } else {
                        Toast toast = Toast.makeText(UnitEditActivity.this, dataMsg, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast toast = Toast.makeText(getApplicationContext(), throwable.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Closes the question list only if it is open; a null or hidden window is left alone.
     */
    public void closeVideoQuestion(View view){
        if(queWindow!=null&&queWindow.isShowing()){
            queWindow.dismiss();
        }
    }

    /**
     * Builds the form for one element type and shows it in editWindow. type is 1 when editing
     * thisElement and 0 when creating. The header's tag keeps elementType and the finish button's
     * tag keeps taskType, because getElementData reads both back from those views.
     */
    public void showEditPage(int elementType,long taskType){

        View popView = null;
        int type = thisElement==null?0:1;

        switch (elementType){
            case 5:
                popView = View.inflate(UnitEditActivity.this, R.layout.item_edit_live, null);
                TextView liveTitle = popView.findViewById(R.id.edit_title);
                //时长
                String[] liveTimeList = {"30分钟","60分钟","90分钟","120分钟","180分钟","240分钟"};
                // Spinner labels follow liveTimeArray: position 2 is 90 minutes.
                ArrayAdapter<String> timeAdapter = new ArrayAdapter<String>(UnitEditActivity.this,android.R.layout.simple_spinner_item,liveTimeList);
                timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                Spinner liveTimeSpinner = popView.findViewById(R.id.set_live_time);
                liveTimeSpinner.setAdapter(timeAdapter);
                liveTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // The chosen position is kept as the spinner's tag. getElementData turns
                        // the tag into minutes and treats null as no choice.
                        liveTimeSpinner.setTag(i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        liveTimeSpinner.setTag(null);
                    }
                });

                //时长
                String[] saveTimeList = {"1天","3天","一周","一个月","三个月","半年","永久"};
                ArrayAdapter<String> saveAdapter = new ArrayAdapter<String>(UnitEditActivity.this,android.R.layout.simple_spinner_item,saveTimeList);
                saveAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                Spinner saveTimeSpinner = popView.findViewById(R.id.set_save_time);
                saveTimeSpinner.setAdapter(saveAdapter);
                saveTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Position stored for getElementData, which maps it through saveTimeArray
                        // to days; position 6 is permanent.
                        saveTimeSpinner.setTag(i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        saveTimeSpinner.setTag(null);
                    }
                });
                TextView startTime =  popView.findViewById(R.id.set_start_time);
                Switch setStatus = popView.findViewById(R.id.set_status);
                RelativeLayout replayTimeBox = popView.findViewById(R.id.replay_time_box);
                // The replay period only matters while replay is switched on, so its row is hidden
                // when the switch is off.
                setStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(b){
                            replayTimeBox.setVisibility(View.VISIBLE);
                        }else{
                            replayTimeBox.setVisibility(View.GONE);
                        }
                    }
                });
                // Must match the pattern that showTimePick writes and date2TimeStamp parses back.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                if(type==1){
                    liveTitle.setText("修改直播");
                    LiveBean liveBean = gson.fromJson(thisElement.getContent(),new TypeToken<LiveBean>(){}.getType());
                    // A live element with status 0 is filled like a new one: start one hour from
                    // now, the first duration, and replay on with the first period. Example: at
                    // 10:15 the start field shows 11:15.
                    if(liveBean.getStatus()==0) {
                        startTime.setText(sdf.format(System.currentTimeMillis()+DateUtils.HOUR_IN_MILLIS));
                        liveTimeSpinner.setSelection(0);
                        setStatus.setChecked(true);
                        replayTimeBox.setVisibility(View.VISIBLE);
                        saveTimeSpinner.setSelection(0);
                    }else{
                        startTime.setText(sdf.format(thisElement.getStartTime()));
                        // Stored start and end are epoch milliseconds, so their difference divided
                        // by a minute gives the length. Example: 5,400,000 ms gives 90, which
                        // getTimeIndex maps to position 2.
                        long liveTime = (thisElement.getEndTime()-thisElement.getStartTime())/DateUtils.MINUTE_IN_MILLIS;
                        liveTimeSpinner.setSelection(getTimeIndex(liveTime));
                        // saveStatus holds the replay period in milliseconds, 0 for no replay or
                        // -1 for permanent. Example: 604,800,000 divided by a day is 7, which is
                        // found at position 2 of saveTimeArray.
                        long saveStatus = liveBean.getSaveStatus();
                        if(saveStatus==0){
                            setStatus.setChecked(false);
                            replayTimeBox.setVisibility(View.GONE);
                        }else{
                            setStatus.setChecked(true);
                            replayTimeBox.setVisibility(View.VISIBLE);
                            if(saveStatus==-1){
                                saveTimeSpinner.setSelection(6);
                            }else{
                                saveTimeSpinner.setSelection(Arrays.binarySearch(saveTimeArray,(int)(saveStatus/DateUtils.DAY_IN_MILLIS)));
                            }
                        }
                        // The start time is locked once status is above 1, or when the stored
                        // start is less than 30 minutes away or already past. Example: a start 20
                        // minutes ahead differs by 1,200,000 ms, below 1,800,000, so it is locked.
                        if((liveBean.getStatus()>1)||(thisElement.getStartTime() - System.currentTimeMillis() < (DateUtils.MINUTE_IN_MILLIS*30))){
                            RelativeLayout timePicker =  popView.findViewById(R.id.time_picker);
                            timePicker.setEnabled(false);
                        }
                        if((liveBean.getStatus()>1)){
                            liveTimeSpinner.setEnabled(false);
                        }else{
                            liveTimeSpinner.setEnabled(true);
                        }
                        // Replay can still be switched while status is at most 1, or when a replay
                        // period is already set.
                        if((liveBean.getStatus()>1)&&saveStatus==0){
                            setStatus.setEnabled(false);
                        }else{
                            setStatus.setEnabled(true);
                        }
                    }

                }else{
                    liveTitle.setText("新增直播");
                    startTime.setText(sdf.format(System.currentTimeMillis()+DateUtils.HOUR_IN_MILLIS));
                    liveTimeSpinner.setSelection(0);
                    setStatus.setChecked(true);
                    replayTimeBox.setVisibility(View.VISIBLE);
                    saveTimeSpinner.setSelection(0);
                }
                break;
            // Editing shows the stored HTML as plain text, and saving sends the field's plain text
            // as the new content.
            case 0:popView = View.inflate(UnitEditActivity.this, R.layout.item_edit_text, null);
                TextView textTitle = popView.findViewById(R.id.edit_title);
                EditText textArea = popView.findViewById(R.id.text_area);
                if(type==1){
                    textTitle.setText("修改文本");
                    textArea.setText(HtmlUtil.getTextFromHtml(thisElement.getContent()));
                }else{
                    textTitle.setText("新增文本");
                    textArea.setText("");
                }
                // Set after the text is loaded, so the filter applies to what the user types from
                // here on.
                textArea.setFilters(new InputFilter[]{new EmojiExcludeFilter()});
                break;
            case 3:
                // The list view's tag holds the chosen VideoBean. It is preset from the stored
                // content when editing and replaced on each row click; getElementData reads it.
                popView = View.inflate(UnitEditActivity.this, R.layout.item_edit_video, null);
                TextView videoTitle = popView.findViewById(R.id.edit_title);
                EditText titleInput = popView.findViewById(R.id.ele_title_input);
                titleInput.setFilters(new InputFilter[]{new EmojiExcludeFilter()});
                ListView videoListview = popView.findViewById(R.id.video_listView);
                if(type==1){
                    videoTitle.setText("修改视频");
                    titleInput.setText(thisElement.getTitle());
                    VideoBean selectedVideo = gson.fromJson(thisElement.getContent(),new TypeToken<VideoBean>(){}.getType());
                    videoListview.setTag(selectedVideo);
                }else{
                    videoTitle.setText("新增视频");
                    titleInput.setText("");
                    videoListview.setTag(null);
                }
                // A search on an earlier page left only its matches here; the new page lists all.
                if(videoBeanList!=null){thisVideoList.clear();thisVideoList.addAll(videoBeanList);}
                // Binds the list before the search watcher, which does nothing until an adapter
                // exists.
                showVideoList(popView);
                bindVideoSearch(popView);
                break;

            case 2:
                popView = View.inflate(UnitEditActivity.this, R.layout.item_edit_img, null);
                TextView imageTitle = popView.findViewById(R.id.edit_title);
                EditText eleTitle = popView.findViewById(R.id.ele_title_input);
                eleTitle.setFilters(new InputFilter[]{new EmojiExcludeFilter()});
                final ImageView imageView = popView.findViewById(R.id.img_preview);
                final TextView imageUrl = popView.findViewById(R.id.img_url_text);

                // The URL text view holds what is saved as the image content. The preview only
                // shows it.
                if(type==1){
                    imageTitle.setText("修改图片");
                    eleTitle.setText(thisElement.getTitle());
                    ImgUtil.showImg(imageView,thisElement.getContent());
                    imageUrl.setText(thisElement.getContent());
                }else{
                    imageTitle.setText("新增图片");
                    eleTitle.setText("");
                    imageView.setImageResource(R.mipmap.img_view);
                    imageUrl.setText("");
                }

                Button img_url_btn = popView.findViewById(R.id.img_url_btn);
                img_url_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CircleDialog.Builder newDialog = new CircleDialog.Builder();
                        newDialog.setInputHeight(20);
                        newDialog.setWidth(0.7f);
                        newDialog.setInputHint("请输入图片地址");
                        newDialog.setInputEmoji(true);
                        newDialog.setTitle("获取网络图片");
                        newDialog.setNegative("取消", null);
                        // Returning false keeps the dialog open when the address is empty. A
                        // non-empty address is shown and stored without any check.
                        newDialog.setPositiveInput("确定", new OnInputClickListener() {
                            @Override
                            public boolean onClick(String text, View v) {
                                if (TextUtils.isEmpty(text)) {
                                    Toast toast = Toast.makeText(UnitEditActivity.this, "图片地址不能为空", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    return false;
                                }else{
                                    ImgUtil.showImg(imageView,text);
                                    imageUrl.setText(text);
                                    return true;
                                }
                            }
                        });
                        newDialog.show(getSupportFragmentManager());
                    }
                });

                Button imgFileBtn = popView.findViewById(R.id.img_file_btn);
                imgFileBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                            showConfirmAppPermissions(1);
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                        }
                        // Opens the gallery now if storage is granted; otherwise it requests
                        // again, and onRequestPermissionsResult opens the gallery.
                        choosePhoneAndCheckPermissions();
                    }
                });

                Button imgPhotoBtn = popView.findViewById(R.id.img_photo_btn);
                imgPhotoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                            showConfirmAppPermissions(2);
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                        }
                        takePhoneAndCheckPermissions();
                    }
                });
                break;

            // The question form is filled by getQuestionEditView from thisElement and thisPattern.
            case 1: View questionPopView = View.inflate(UnitEditActivity.this, R.layout.item_edit_question, null);
                    popView = getQuestionEditView(questionPopView,taskType);
                    break;

            default:break;
        }

        ImageView editBack = popView.findViewById(R.id.edit_back);
        editBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon closes both the edit window and any chooser still open.
                pageBack(null);
            }
        });

        RelativeLayout editHeader = popView.findViewById(R.id.edit_header);
        editHeader.setTag(elementType);


        Button editFinish = popView.findViewById(R.id.edit_finish);
        editFinish.setTag(taskType);
        // A final copy is needed because popView is reassigned above and the click listener must
        // capture the form it belongs to.
        final View finishPopView = popView;
        editFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               getElementData(v,finishPopView);
            }
        });

        View parent = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        editWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editWindow.setAnimationStyle(R.style.set_right_anim);
        editWindow.setFocusable(true);
        editWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x30000000);
        editWindow.setBackgroundDrawable(dw);
        editWindow.showAtLocation(parent, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Fills the question form for thisPattern. When editing, the stored content is parsed as a
     * QuestionVoBean. Stored answers by kind: single choice is one letter ("B"), multiple choice
     * is letters run together ("AC"), true/false is the text of the first or second fixed answer,
     * and fill-in-blank keeps its answers inside options, as "#or#"-joined alternatives per blank.
     */
    public View getQuestionEditView(View popView,long taskType){

        TextView qEditTitle = popView.findViewById(R.id.edit_title);
        TextView editPattern = popView.findViewById(R.id.edit_pattern);
        EditText queTitle = popView.findViewById(R.id.que_title_input);
        queTitle.setFilters(new InputFilter[]{new EmojiExcludeFilter()});
        LinearLayout addOptionBtn = popView.findViewById(R.id.option_add);
        LinearLayout queChooses = popView.findViewById(R.id.que_chooses);
        EditText explain = popView.findViewById(R.id.que_explain);
        explain.setFilters(new InputFilter[]{new EmojiExcludeFilter()});

        editPattern.setText(typeArray[thisPattern]);

        QuestionVoBean question=null;
        if(thisElement!=null){
            question = gson.fromJson(thisElement.getContent(),new TypeToken<QuestionVoBean>(){}.getType());
            qEditTitle.setText("修改问题");
            queTitle.setText(question.getQuestion());
            explain.setText(question.getExplain());
        }else{
            qEditTitle.setText("新增问题");
            queTitle.setText("");
            explain.setText("");
        }
        // Starts the choice list empty before adding rows.
        queChooses.removeAllViews();

        switch(thisPattern){
            case 3:
                if(thisElement==null){
                    queChooses.addView(newChoice(0,false,null));
                }else{
                    // One row per stored blank, each holding that blank's "#or#" alternatives.
                    List<String> options = question.getOptions();
                    for(int k=0;k<options.size();k++){
                        queChooses.addView(newChoice(k,false,options.get(k)));
                    }
                }
                addOptionBtn.setVisibility(View.VISIBLE);
                break;
            case 2:
                // A new question starts with an empty answer, so neither true/false row is
                // checked.
                String answers = "";
                if(thisElement!=null){
                    answers = question.getAnswer();
                }
                queChooses.addView(newChoice(0,answers.equals("正确"),null));
                queChooses.addView(newChoice(1,answers.equals("错误"),null));
                addOptionBtn.setVisibility(View.GONE);
                break;
            case 1:
                if(thisElement==null){
                    queChooses.addView(newChoice(0,false,null));
                    queChooses.addView(newChoice(1,false,null));
                }else{
                    List<String> options = question.getOptions();
                    String answers2 = question.getAnswer();
                    for(int k=0;k<options.size();k++){
                        // A row is checked when its letter occurs in the stored answer. Example:
                        // "AC" checks rows 0 and 2.
                        String answer = (String)parseN(k);
                        queChooses.addView(newChoice(k,answers2.contains(answer),options.get(k)));
                    }
                }
                addOptionBtn.setVisibility(View.VISIBLE);
                break;
            case 0:
                if(thisElement==null){
                    queChooses.addView(newChoice(0,false,null));
                    queChooses.addView(newChoice(1,false,null));
                }else{
                    List<String> options = question.getOptions();
                    String answer = question.getAnswer();
                    // The stored letter becomes a row index, e.g. "B" becomes 1, and only that row
                    // is checked.
                    int answerIndex = (Integer) parseN(answer);
                    for(int k=0;k<options.size();k++){
                        queChooses.addView(newChoice(k,answerIndex==k,options.get(k)));
                    }
                }
                addOptionBtn.setVisibility(View.VISIBLE);
                break;
            default:break;
        }

        RelativeLayout taskTime = popView.findViewById(R.id.task_time);
        // The time bar appears only for a question under a parent (taskType above 0) whose parent
        // video length is known. A live parent leaves videoDuration at 0, so its questions get no
        // time bar.
        if(taskType>0&&videoDuration>0){
            taskTime.setVisibility(View.VISIBLE);
            final TextView showTime = popView.findViewById(R.id.show_time);
            timeSeekBar = popView.findViewById(R.id.time_seekBar);
            // Progress runs from 0 to the video length in seconds. Example: a 600-second video
            // with a stored duration of 125 shows "02:05".
            timeSeekBar.setMax((int)videoDuration);
            int percent=0;
            if(thisElement!=null){
                percent = (int)thisElement.getDuration();
            }
            showTime.setText(progressToTime(percent));
            timeSeekBar.setProgress(percent);
            timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    showTime.setText(progressToTime(i));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }else{
            taskTime.setVisibility(View.GONE);
            // A seek bar kept from an earlier task page must not give this task a time.
            timeSeekBar = null;
        }

        return popView;

    }

    /**
     * Requests the write, read and camera permissions together only when write storage is missing
     * and the system asks for no rationale. The request code is the type, 1 for the gallery or 2
     * for the camera, so onRequestPermissionsResult knows what to open.
     */
    public void showConfirmAppPermissions(int type) {
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(UnitEditActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(UnitEditActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(UnitEditActivity.this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA}, type);
                return;
            }
        }
    }

    /**
     * Opens the gallery at once when storage is already granted. Otherwise it requests with code 1
     * and the gallery opens from onRequestPermissionsResult.
     */
    public void choosePhoneAndCheckPermissions(){
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(UnitEditActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if(hasWriteStoragePermission!=PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(UnitEditActivity.this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }else{
            choosePhoto();
        }
    }
    /**
     * Needs storage permission and PermissionTool.isCameraCanUse to pass; otherwise it requests
     * both with code 2.
     */
    public void takePhoneAndCheckPermissions(){
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(UnitEditActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(hasWriteStoragePermission!=PackageManager.PERMISSION_GRANTED||!PermissionTool.isCameraCanUse()){
            ActivityCompat.requestPermissions(UnitEditActivity.this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA}, 2);
        }else{
            takePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("授权结果",requestCode+"");
        String permissionNames = "";
        // Joins the permission names for the log, e.g. ":A:B" for two permissions.
        for(int i=0;i<permissions.length;i++){
            permissionNames += ":"+permissions[i];
        }
        Log.d(permissionNames+"权限","0");
        // The first permission's result decides. Request code 1 continues to the gallery and 2 to
        // the camera, which also needs the camera permission itself.
        if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            switch(requestCode){
                case 1:
                    choosePhoto();
                    break;
                case 2:
                    if(ContextCompat.checkSelfPermission(UnitEditActivity.this,
                            Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED){
                        takePhoto();
                    }
                    break;
                default:break;
            }
        }
        // Called last so the base class still receives every result, including ones handled above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Request code 1 brings the picked image back to onActivityResult.
     */
    public void choosePhoto(){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent , 1);
    }

    /**
     * Creates an empty file named after the current millisecond in a folder on external storage
     * and asks the camera app to write there. With EXTRA_OUTPUT set, the result intent carries no
     * image, so the URI is kept in imageUri for onActivityResult.
     */
    public void takePhoto(){
        File file=new File(Environment.getExternalStorageDirectory(), "MemberShipAvatars");
        if (!file.exists()) {
            file.mkdir();//要新建一个存储图片的目录
        }
        File fileImage = new File(file,System.currentTimeMillis()+".jpg");

        try {
            if (fileImage.exists()) {
                fileImage.delete(); //如果存在就删除
            }
            fileImage.createNewFile();  //创建一个新的放图片的文件
        } catch (Exception e) {
            e.printStackTrace();
        }
        imageUri = Uri.fromFile(fileImage);

        Intent imgIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imgIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(imgIntent, 2);
    }

    /**
     * Code 1 resolves the picked content URI to a file path through the MediaStore DATA column and
     * decodes it scaled to about 400 by 400. Code 2 reads the photo from imageUri through
     * ImgUtil.amendRotatePhoto and decodes it at full size. Both end in upload. A cancelled pick
     * or capture does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bm=null;
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data!=null) {
                try{
                    //Get content via uri
                    Uri uri = data.getData();
                    //get pathString via content
                    String[] proj = { MediaStore.Images.Media.DATA };
                    // The cursor has one row for the picked image; its DATA column holds the file
                    // path.
                    Cursor cursor = managedQuery(uri, proj, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String path = cursor.getString(column_index);
                    bm = ImgUtil.decodeSampledBitmapFromFd(path,400,400);
                    upload(bm);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }else if(requestCode == 2 && resultCode == RESULT_OK){
            String path = imageUri.getPath();
            String imgPath = ImgUtil.amendRotatePhoto(path,UnitEditActivity.this);
            File photo=new File(imgPath);
            Bitmap bitmap= BitmapFactory.decodeFile(photo.toString());
            upload(bitmap);
        }
    }

    /**
     * Sends the bitmap as an encoded string with imgType 0. On result "1" the returned message is
     * the image URL, which goes into the form's URL field; getElementData saves that field. The
     * form's views are captured now, so the reply fills the form that started the upload. It needs
     * an open image form in editWindow.
     */
    public void upload(final Bitmap bitmap){

        final View editView = editWindow.getContentView();
        final ImageView imgView = editView.findViewById(R.id.img_preview);
        Bitmap loading = BitmapFactory.decodeResource(this.getResources(),R.mipmap.loading);
        // The loading picture stays in place if the upload fails.
        imgView.setImageBitmap(loading);

        String photo = ImgUtil.BitmapToString(bitmap);
        RequestParams params = new RequestParams();
        params.put("imgBase", photo);
        params.put("imgType", 0);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Cookie", "JSESSIONID=" + myApplication.getSessionId());
        client.addHeader("X-CSRF-TOKEN",myApplication.getCsrfToken());
        String url = myApplication.getAppRoot() + "/android/course/uploadAppImg";
        Log.d("开始上传","图片 ");
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                try {
                    JSONObject object = new JSONObject(result);
                    String dataResult = object.getString("result");
                    String dataMsg = object.getString("message");
                    if (dataResult.equals("1")) {
                        // The preview shows the local bitmap, not a download of the returned URL.
                        imgView.setImageBitmap(bitmap);
                        TextView urlText = editView.findViewById(R.id.img_url_text);
                        urlText.setText(dataMsg);
                    } else {
                        Log.d("upload fail", dataMsg);
                        Toast toast = Toast.makeText(UnitEditActivity.this, dataMsg, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.d("失败", String.valueOf(throwable.getMessage()));
                Toast toast = Toast.makeText(getApplicationContext(), "上传失败!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        });
    }

    /**
     * Binds the video picker only when thisVideoList has entries. The preselected video's id is
     * passed to the adapter so its row can start checked.
     */
    public void showVideoList(View popView){
        if(thisVideoList.size()>0){
            ListView videoListview = popView.findViewById(R.id.video_listView);
            VideoBean selectedVideo = (VideoBean)videoListview.getTag();
            String vid = null;
            if(selectedVideo!=null){
                vid = selectedVideo.getVideoId();
            }
            final VideoChooseAdapter videoChooseAdapter = new VideoChooseAdapter(UnitEditActivity.this,thisVideoList,vid);
            videoChooseAdapter.notifyDataSetInvalidated();
            videoListview.setAdapter(videoChooseAdapter);

            videoListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The rows are not grouped, so checks are cleared by hand. Only rows currently
                    // on screen exist as child views, so only those are cleared.
                    int count = adapterView.getChildCount();
                    for(int k=0;k<count;k++){
                        LinearLayout videoItem = (LinearLayout) adapterView.getChildAt(k);
                        RadioButton videoRadio = videoItem.findViewById(R.id.video_radio);
                        videoRadio.setChecked(false);
                    }
                    RadioButton videoRadio = view.findViewById(R.id.video_radio);
                    videoRadio.setChecked(true);
                    // The position indexes thisVideoList as shown, which is the filtered list
                    // while a search is active, so the stored VideoBean matches the tapped row.
                    adapterView.setTag(thisVideoList.get(i));
                }
            });
        }
    }

    /**
     * Opens a date dialog and then a time dialog, both seeded from the current field text. If that
     * text does not parse, date2TimeStamp returns 0 and the dialogs start at the epoch in local
     * time.
     */
    public void showTimePick(View popView){
        final TextView timeView = popView.findViewById(R.id.set_start_time);

        String startTime = timeView.getText().toString();
        long timeStamp = date2TimeStamp(startTime, "yyyy-MM-dd HH:mm");
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(timeStamp);
        int mYear = ca.get(Calendar.YEAR);
        // Calendar months start at 0, the same convention DatePickerDialog uses, so no shift is
        // needed here.
        int mMonth = ca.get(Calendar.MONTH);
        int mDay = ca.get(Calendar.DAY_OF_MONTH);
        final int hour = ca.get(Calendar.HOUR_OF_DAY);
        final int minute = ca.get(Calendar.MINUTE);

        DatePickerDialog pickerDialog = new DatePickerDialog(UnitEditActivity.this, AlertDialog.THEME_HOLO_DARK,
        new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, final int year, final int month, final int day) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(UnitEditActivity.this, AlertDialog.THEME_HOLO_DARK,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                                // hour and minute here are the chosen values, shadowing the seeds
                                // above. Example: month index 2, day 5, 9:07 gives "-03-05 09:07"
                                // after the year, the format date2TimeStamp parses.
                                String time = year + "-"+(month+1>9?(month+1):("0"+(month+1)))+"-"+
                                        (day>9?day:("0"+day)) + " " +(hour>9?hour:("0"+hour))+":"+
                                        (minute>9?minute:("0"+minute));
                                timeView.setText(time);
                            }
                        }, hour, minute, true);
                timePickerDialog.show();
            }
        }, mYear, mMonth, mDay);
        pickerDialog.show();

    }

    /**
     * Asks for confirmation, then deletes thisElement on the server. On success the element leaves
     * questionList when it is a question (taskType above 0) or elementBeanList otherwise, and the
     * matching list is redrawn.
     */
    public void deleteElement(){
        CircleDialog.Builder newDialog = new CircleDialog.Builder();
        newDialog.setWidth(0.7f);
        newDialog.setTitle("删除元素");
        newDialog.setText("删除后无法恢复，确定删除吗？");
        newDialog.setNegative("取消", null);
        newDialog.setPositive("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                params.put("id", thisElement.getId());
                AsyncHttpClient client = new AsyncHttpClient();
                client.addHeader("Cookie", "JSESSIONID=" + myApplication.getSessionId());
                client.addHeader("X-CSRF-TOKEN",myApplication.getCsrfToken());
                String url = myApplication.getAppRoot()+ "/android/course/deleteElement";
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String result = new String(bytes);
                        try {
                            JSONObject object = new JSONObject(result);
                            String dataResult = object.getString("result");
                            String dataMsg = object.getString("message");
                            if (dataResult.equals("1")) {
                                if(thisElement.getTaskType()>0){
                                    questionList.remove(thisElement);
                                    ListView queListView = queWindow.getContentView().findViewById(R.id.unit_listView);
                                    ElementAdapter elementAdapter = (ElementAdapter) queListView.getAdapter();
                                    elementAdapter.notifyDataSetChanged();
                                }else{
                                    elementBeanList.remove(thisElement);
                                    ElementAdapter elementAdapter = (ElementAdapter) eleListview.getAdapter();
                                    elementAdapter.notifyDataSetChanged();
                                }
                                Toast toast = Toast.makeText(UnitEditActivity.this, "删除成功", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                // The empty-unit text depends only on the top-level list, even
                                // after a question is deleted.
                                if(elementBeanList.size()==0){
                                    emptyText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Toast toast = Toast.makeText(UnitEditActivity.this, dataMsg, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        Toast toast = Toast.makeText(getApplicationContext(), throwable.getMessage(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        });
        newDialog.show(getSupportFragmentManager());
    }


    /**
     * Reads the open form, checks it, and derives the values postElement sends. Each failed check
     * shows a toast and returns before anything is sent. elementId 0 means create. A new element's
     * type comes from the header, which must be the finish button's direct parent and carry the
     * type as its tag.
     */
    private void getElementData(View view,View popView){
        long elementId = 0;
        int elementType;
        if(thisElement!=null){
            elementId = thisElement.getId();
            elementType = thisElement.getElementType();
        }else{
            RelativeLayout editHeader = (RelativeLayout) view.getParent();
            elementType = (Integer) editHeader.getTag();
        }

        long duration=0;
        long startTime=0; //直播开始时间setStartTime
        long endTime=0;   //直播结束时间setEndTime
        /*
        * 保存时参数下：
        * 通用参数：
        * id：0为新建，>0为修改
        * unitId
        * courseId
        * elementType
        * orderBy:如果新建+1，修改同原值
        *
        * 变动参数：
        * 标题
        * Content
        * taskType:
        * 课堂任务时间
        *
        * */
        long taskType = (Long) view.getTag();
        String title="";
        String content="";

        switch (elementType){
            case 5:
                title = "在线直播";
                TextView liveStartTime = popView.findViewById(R.id.set_start_time);
                Spinner liveTimeSpinner = popView.findViewById(R.id.set_live_time);
                Switch setStatus = popView.findViewById(R.id.set_status);
                Spinner saveTimeSpinner = popView.findViewById(R.id.set_save_time);

                String timeString = liveStartTime.getText().toString();
                if(timeString.equals("")){
                    Toast toast = Toast.makeText(UnitEditActivity.this, "请选择开始时间", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                startTime = date2TimeStamp(timeString, "yyyy-MM-dd HH:mm");
                // The spinner's tag is its selected position. Example: position 2 maps to 90
                // minutes, so a start at 14:00 ends 5,400,000 ms later, at 15:30.
                Object liveTimeObject  = liveTimeSpinner.getTag();
                if(liveTimeObject==null){
                    Toast toast = Toast.makeText(UnitEditActivity.this, "请选择直播时长", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }else{
                    int liveTime = liveTimeArray[(Integer)liveTimeObject];
                    endTime = startTime + liveTime*60*1000;
                }
                int status=1;
                long saveStatus=0;
                long expiredTime = 0;
                if(this.thisElement!=null){
                    LiveBean live = gson.fromJson(thisElement.getContent(),new TypeToken<LiveBean>(){}.getType());
                    // A new live element starts at status 1. An existing one keeps its status,
                    // except that 0 is raised to 1.
                    status = live.getStatus()==0?1:live.getStatus();
                }
                if(setStatus.isChecked()){
                    // The save spinner's tag must hold a position whenever replay is switched on.
                    int saveTag = (Integer)saveTimeSpinner.getTag();
                    // -1 in saveTimeArray means the replay is kept permanently
                    if(saveTimeArray[saveTag]>=0){
                        // 24L forces long arithmetic. 180 days is 15,552,000,000 ms, beyond the
                        // int range. The replay expires that long after the live end.
                        saveStatus = saveTimeArray[saveTag]*24L*60*60*1000;
                        expiredTime = endTime+saveStatus;
                    }else{
                        saveStatus = -1;
                        expiredTime = -1;
                    }
                }

                // Built by hand, so every value is written as a JSON string, numbers included.
                // videoId and streamName are sent empty.
                content="{";
                content+="\"status\":\""+status+"\",";
                content+="\"saveStatus\":\""+saveStatus+"\",";
                content+="\"expiredTime\":\""+expiredTime+"\",";
                content+="\"videoId\":\"\",";
                content+="\"streamName\":\"\"";
                content+="}";
                break;
            case 0:
                title = "文本";
                EditText editText = popView.findViewById(R.id.text_area);
                content = editText.getText().toString();
                if(TextUtils.isEmpty(content)){
                    Toast toast = Toast.makeText(UnitEditActivity.this, "请输入文本内容", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                break;
            case 3:

                ListView listView = popView.findViewById(R.id.video_listView);
                Object object = listView.getTag();
                if(object==null){
                    Toast toast = Toast.makeText(UnitEditActivity.this, "请选择视频", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }else{
                    VideoBean videoBean = (VideoBean) object;
                    // A video with no size, no cover URL or no duration is refused.
                    if(videoBean.getSize()==0||videoBean.getCoverUrl().equals("")||videoBean.getDuration()==0){
                        Toast toast = Toast.makeText(UnitEditActivity.this, "视频异常，保存失败", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    EditText videoTitle = popView.findViewById(R.id.ele_title_input);
                    title = videoTitle.getText().toString();
                    if(TextUtils.isEmpty(title)){
                        Toast toast = Toast.makeText(UnitEditActivity.this, "请输入视频标题", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    // Only the video id is sent as content. On success postElement stores the
                    // server's message as this element's content.
                    content = videoBean.getVideoId();
                }

                break;
            case 2:
                EditText imgTitle = popView.findViewById(R.id.ele_title_input);
                title = imgTitle.getText().toString();
                if(TextUtils.isEmpty(title)){
                    Toast toast = Toast.makeText(UnitEditActivity.this, "请输入标题", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                TextView imageUrl = popView.findViewById(R.id.img_url_text);
                content=imageUrl.getText().toString();
                if(TextUtils.isEmpty(content)){
                    Toast toast = Toast.makeText(UnitEditActivity.this, "请上传或输入图片地址", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                break;

            // A question's title is always its kind label from typeArray.
            case 1:
                title = typeArray[thisPattern];

                EditText questionTitleInput = popView.findViewById(R.id.que_title_input);
                EditText explainInput = popView.findViewById(R.id.que_explain);
                LinearLayout queChooses = popView.findViewById(R.id.que_chooses);

                String questionTitle = questionTitleInput.getText().toString().trim();
                if(TextUtils.isEmpty(questionTitle)){
                    Toast toast = Toast.makeText(UnitEditActivity.this, "请输入问题内容", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                String explain =  explainInput.getText().toString().trim();
                String answer="";
                List<String> optionsList = new ArrayList<String>();
                String image="";
                // Pictures already attached to an edited question are carried over unchanged. A
                // new question sends an empty JSON array.
                if(thisElement!=null){
                    QuestionVoBean questionVo = gson.fromJson(thisElement.getContent(),new TypeToken<QuestionVoBean>(){}.getType());
                    List<ImageVoBean> imageVoBeans = questionVo.getImage();
                    image = gson.toJson(imageVoBeans);
                }
                if(image.equals("")){
                    image="[]";
                }

                switch(thisPattern){
                    case 0:
                        for(int k=0;k<queChooses.getChildCount();k++){
                            RelativeLayout aChoices = (RelativeLayout) queChooses.getChildAt(k);
                            RadioButton singleRadio = aChoices.findViewById(R.id.choice_radio);
                            if(singleRadio.isChecked()){
                                // Letter of the checked row, e.g. row 1 gives "B". If more than
                                // one row is checked, the last one wins.
                                answer = (String)parseN(k);
                            }
                            EditText optionInput = aChoices.findViewById(R.id.choice_input);
                            String optionTitle = optionInput.getText().toString().trim();
                            optionsList.add(optionTitle);
                        }
                        if(TextUtils.isEmpty(answer)){
                            Toast toast = Toast.makeText(UnitEditActivity.this, "请选择问题的正确选项", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        }
                        break;
                    case 1:
                        for(int k=0;k<queChooses.getChildCount();k++){
                            RelativeLayout aChoices = (RelativeLayout) queChooses.getChildAt(k);
                            CheckBox choiceCheck = aChoices.findViewById(R.id.choice_check);
                            if(choiceCheck.isChecked()){
                                // Letters of the checked rows in row order, e.g. rows 0 and 2 give
                                // "AC".
                                answer += (String)parseN(k);
                            }
                            EditText optionInput = aChoices.findViewById(R.id.choice_input);
                            String optionTitle = optionInput.getText().toString().trim();
                            optionsList.add(optionTitle);
                        }
                        if(TextUtils.isEmpty(answer)){
                            Toast toast = Toast.makeText(UnitEditActivity.this, "请选择问题的正确选项", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        }
                        break;
                    case 2:
                        for(int k=0;k<queChooses.getChildCount();k++){
                            RelativeLayout aChoices = (RelativeLayout) queChooses.getChildAt(k);
                            RadioButton radioButton = aChoices.findViewById(R.id.choice_radio);
                            if(radioButton.isChecked()){
                                // The first checked row decides. If no row is checked, the answer
                                // stays empty and is saved that way.
                                answer = k==0?"正确":"错误";
                                break;
                            }
                        }

                        break;
                    case 3:
                        for(int k=0;k<queChooses.getChildCount();k++){
                            List<String> allOption = new ArrayList<String>();
                            RelativeLayout aChoices = (RelativeLayout) queChooses.getChildAt(k);
                            EditText input1 = aChoices.findViewById(R.id.choice_input1);
                            EditText input2 = aChoices.findViewById(R.id.choice_input2);
                            EditText input3 = aChoices.findViewById(R.id.choice_input3);
                            String text1 = input1.getText().toString().trim();
                            String text2 = input2.getText().toString().trim();
                            String text3 = input3.getText().toString().trim();

                            if(!TextUtils.isEmpty(text1)){
                                allOption.add(text1);
                            }
                            if(!TextUtils.isEmpty(text2)){
                                allOption.add(text2);
                            }
                            if(!TextUtils.isEmpty(text3)){
                                allOption.add(text3);
                            }
                            // Empty inputs are skipped. Example: rows holding "a","b" and "c" give
                            // options ["a#or#b","c"] and, below, the answer "a#or#b#answer#c".
                            optionsList.add(TextUtils.join("#or#",allOption));
                        }
                        answer = TextUtils.join("#answer#",optionsList);
                        break;
                    default:break;
                }

                // Each string goes through gson.toJson so quotes and line breaks are escaped. The
                // image list is inserted as raw JSON.
                content="{";
                content+="\"question\":"+gson.toJson(questionTitle)+",";
                content+="\"answer\":"+gson.toJson(answer)+",";
                content+="\"explain\":"+gson.toJson(explain)+",";
                content+="\"options\":"+gson.toJson(optionsList)+",";
                content+="\"image\":"+image;
                content+="}";
                break;
            default:break;
        }

        int orderBy = 0;
        if(taskType>0){//课堂任务设置时间
            // A question whose time bar is shown must pick a time above 0 seconds. Without a
            // visible bar, duration stays 0.
            if(this.timeSeekBar!=null&&this.timeSeekBar.getVisibility()==View.VISIBLE){
                int seekTime = this.timeSeekBar.getProgress();
                if(seekTime==0){
                    Toast toast = Toast.makeText(UnitEditActivity.this, "请选择作业出现时间", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                duration = seekTime;
            }
        }else{//单元列表设置排序
            // An edited element keeps its place. A new one goes after the last loaded element,
            // e.g. after orderBy 4 it gets 5. It gets 0 when the list is empty or not loaded.
            if(thisElement!=null){
                orderBy = thisElement.getOrderBy();
            }else if(elementBeanList!=null&&elementBeanList.size()>0){
                ElementBean lastElement = elementBeanList.get(elementBeanList.size()-1);
                orderBy = lastElement.getOrderBy()+1;
            }
        }

        postElement(elementId,elementType,orderBy,title,content,taskType,duration,startTime,endTime);

    }

    /**
     * Sends every field to createElement when elementId is 0 and to editElement otherwise. On
     * success an edited element is updated in the local list and its adapter refreshed; a new
     * element, of either kind, makes getUnitData reload the unit list.
     */
    public void postElement(final long elementId,final int elementType,final int orderBy,final String title,
                            final String content,final long taskType,final long duration,
                            final long startTime,final long endTime){

        String sess = myApplication.getSessionId();
        String csrfToken = myApplication.getCsrfToken();

        RequestParams params = new RequestParams();
        params.put("id", elementId);
        params.put("unitId", unitId);
        params.put("courseId", courseId);
        params.put("elementType", elementType);
        params.put("pattern", thisPattern);
        params.put("orderBy", orderBy);
        params.put("title", title);
        params.put("content", content);
        params.put("taskType", taskType);      //0:不是，>0：所属上级Id
        params.put("duration", duration);      //任务出现的时间
        params.put("startTime", startTime);    //直播开始时间
        params.put("endTime", endTime);        //直播结束时间

        String url = "/android/course/editElement";
        if(elementId==0){
            url = "/android/course/createElement";
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Cookie", "JSESSIONID=" + sess);
        client.addHeader("X-CSRF-TOKEN",csrfToken);
        client.post(myApplication.getAppRoot()+url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                try {
                    JSONObject object = new JSONObject(result);
                    String dataResult = object.getString("result");
                    String dataMsg = object.getString("message");
                    if (dataResult.equals("1")) {

                        Toast toast = Toast.makeText(UnitEditActivity.this, "操作成功", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        // For an edit, thisElement is the same object that the open list shows, so
                        // changing it and notifying the adapter redraws the row without a reload.
                        if(thisElement!=null){
                            thisElement.setTitle(title);
                            if(elementType==3){
                                thisElement.setContent(dataMsg);
                            }else{
                                thisElement.setContent(content);
                            }
                            thisElement.setDuration(duration);
                            thisElement.setStartTime(startTime);
                            thisElement.setEndTime(endTime);

                            // Questions live in the list inside queWindow, top-level elements in
                            // the main list.
                            if(taskType>0){//返回
                                ListView queListView = queWindow.getContentView().findViewById(R.id.unit_listView);
                                ElementAdapter elementAdapter = (ElementAdapter) queListView.getAdapter();
                                elementAdapter.notifyDataSetChanged();
                            }else{
                                ElementAdapter elementAdapter = (ElementAdapter) eleListview.getAdapter();
                                elementAdapter.notifyDataSetChanged();
                            }
                        }else{//重新获取
                            getUnitData();
                        }
                        // Closes the form and hides the empty text, since the unit now has at
                        // least one element.
                        editWindow.dismiss();
                        emptyText.setVisibility(View.GONE);
                    } else {
                        Log.d("编辑元素失败", dataMsg);
                        Toast toast = Toast.makeText(UnitEditActivity.this, dataMsg, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast toast = Toast.makeText(getApplicationContext(), throwable.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

    }

    /**
     * Safe to call with null: the view argument is not read. It closes whichever of the two
     * windows is open.
     */
    public void pageBack(View v){
        if(editWindow!=null&&editWindow.isShowing()){
            editWindow.dismiss();
        }
        if(setWindow!=null&&setWindow.isShowing()){
            setWindow.dismiss();
        }
    }

    /**
     * The new row's index is the current row count, so its label continues the sequence: after A
     * and B comes C. Rows from index 2 keep their delete button.
     */
    public void addChoiceItem(View v){
        LinearLayout queChooses = editWindow.getContentView().findViewById(R.id.que_chooses);
        int size = queChooses.getChildCount();
        queChooses.addView(newChoice(size,false,null));
    }

    /**
     * The clicked button must sit directly in its row. After removal the remaining rows are
     * relabelled in order, e.g. removing B from A, B, C relabels C as B.
     */
    public void removeChoice(View v){
        LinearLayout queChooses = editWindow.getContentView().findViewById(R.id.que_chooses);
        RelativeLayout aChoice = (RelativeLayout) v.getParent();
        queChooses.removeView(aChoice);
        for(int k=0;k<queChooses.getChildCount();k++){
            RelativeLayout aChoices = (RelativeLayout) queChooses.getChildAt(k);
            String indexString = (String)parseN(k);
            String label = "选项"+indexString+"：";
            switch(thisPattern){
                // default also covers true/false rows, which use the same radio button.
                case 0:default:RadioButton rv = aChoices.findViewById(R.id.choice_radio);
                    rv.setText(label);
                    break;
                case 1:CheckBox cv = aChoices.findViewById(R.id.choice_check);
                    cv.setText(label);
                    break;
                case 3:TextView tv = aChoices.findViewById(R.id.choice_label);
                    tv.setText(label);
                    break;
            }
        }
    }

    /**
     * Each radio sits in its own row, outside any RadioGroup, so only one is kept checked by
     * clearing all and re-checking the tapped one. Checkbox clicks pass through unchanged.
     */
    public void checkOption(View v){
        int checkType = v.getId();
        if(checkType==R.id.choice_radio){
            LinearLayout queChooses = editWindow.getContentView().findViewById(R.id.que_chooses);
            for(int k=0;k<queChooses.getChildCount();k++){
                RelativeLayout aChoices = (RelativeLayout) queChooses.getChildAt(k);
                RadioButton rv = aChoices.findViewById(R.id.choice_radio);
                rv.setChecked(false);
            }
            RadioButton selectedRadio = (RadioButton)v;
            selectedRadio.setChecked(true);
        }
    }

    /**
     * Inflates one answer row for thisPattern, labelled with the letter of index. Single and
     * multiple choice hide the delete button on rows 0 and 1, so at least two options remain.
     * Fill-in-blank hides it only on row 0.
     */
    public View newChoice(int index,boolean checked,String inputText){
        View newChoice=null;
        String indexString = (String)parseN(index);

        switch(thisPattern){
            case 0:newChoice = View.inflate(UnitEditActivity.this, R.layout.item_q_single_choice, null);
                RadioButton radioS = newChoice.findViewById(R.id.choice_radio);
                radioS.setText("选项"+indexString+"：");
                if(checked){
                    radioS.setChecked(true);
                }
                EditText s_edt = newChoice.findViewById(R.id.choice_input);
                s_edt.setFilters(new InputFilter[]{new EmojiExcludeFilter()});
                if(inputText!=null){
                    s_edt.setText(inputText);
                }

                if(index<=1){//删除按钮隐藏
                    ImageButton delBtn =  newChoice.findViewById(R.id.remove_btn);
                    delBtn.setVisibility(View.GONE);
                }
                break;
            case 1:newChoice = View.inflate(UnitEditActivity.this, R.layout.item_q_multiple_choice, null);
                CheckBox checkCheck = newChoice.findViewById(R.id.choice_check);
                checkCheck.setText("选项"+indexString+"：");
                if(checked){
                    checkCheck.setChecked(true);
                }
                EditText c_edt = newChoice.findViewById(R.id.choice_input);
                c_edt.setFilters(new InputFilter[]{new EmojiExcludeFilter()});
                if(inputText!=null){
                    c_edt.setText(inputText);
                }
                if(index<=1){//删除按钮隐藏
                    ImageButton delBtn =  newChoice.findViewById(R.id.remove_btn);
                    delBtn.setVisibility(View.GONE);
                }
                break;
            case 2:newChoice = View.inflate(UnitEditActivity.this, R.layout.item_q_judge_choice, null);
                RadioButton radioJ = newChoice.findViewById(R.id.choice_radio);
                radioJ.setText("选项"+indexString+"：");
                if(checked){
                    radioJ.setChecked(true);
                }
                TextView textView = newChoice.findViewById(R.id.choice_input);
                // True/false rows have fixed texts from resources: row 0 is right, row 1 is wrong.
                if(index==0){
                    textView.setText(R.string.answer_right);
                }else{
                    textView.setText(R.string.answer_wrong);
                }
                break;
            case 3:newChoice = View.inflate(UnitEditActivity.this, R.layout.item_q_blank_choice, null);
                TextView blankLabel = newChoice.findViewById(R.id.choice_label);
                blankLabel.setText("选项"+indexString+"：");

                LinearLayout choiceInputs = newChoice.findViewById(R.id.choice_input);
                String[] answerArray = null;
                if(inputText!=null){
                    answerArray = inputText.split("#or#");
                }
                // Alternatives fill the row's inputs in order. Alternatives beyond the number of
                // inputs are not shown.
                for(int k=0;k<choiceInputs.getChildCount();k++){

                    EditText answerText = (EditText) choiceInputs.getChildAt(k);
                    if(answerArray!=null&&k<answerArray.length){
                        answerText.setText(answerArray[k]);
                    }
                    answerText.setFilters(new InputFilter[]{new EmojiExcludeFilter()});
                }

                if(index==0){//删除按钮隐藏
                    ImageButton delBtn =  newChoice.findViewById(R.id.remove_btn);
                    delBtn.setVisibility(View.GONE);
                }
                break;
            default:break;

        }

        return newChoice;

    }

    /**
     * On each edit of the search field, replaces the contents of thisVideoList with the matches
     * and redraws the picker. The chosen video stays in the list view's tag even when a search
     * hides its row.
     */
    public void bindVideoSearch(View popView){
        EditText searchInput = popView.findViewById(R.id.video_title_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void afterTextChanged(Editable editable) {
                ListView videoListview = editWindow.getContentView().findViewById(R.id.video_listView);
                // 视频列表为空或尚未加载时没有适配器，不做筛选
                if (videoListview.getAdapter() == null) {
                    return;
                }
                thisVideoList.clear();
                thisVideoList.addAll(search(editable.toString()));
                VideoChooseAdapter videoChooseAdapter = (VideoChooseAdapter)videoListview.getAdapter();
                videoChooseAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Matches the text as a literal, case-insensitive substring of a video's title or category.
     * Example: "java" matches a title containing "Java". An empty search matches every video. It
     * reads videoBeanList, which must already be loaded.
     */
    public List<VideoBean> search(String name){
        List<VideoBean> searchList = new ArrayList<VideoBean>();
        Pattern pattern = Pattern.compile(Pattern.quote(name), Pattern.CASE_INSENSITIVE);
        for(int k=0;k<videoBeanList.size();k++){
            VideoBean videoBean = videoBeanList.get(k);
            Matcher matcher = pattern.matcher(videoBean.getTitle());
            Matcher matchCat = pattern.matcher(videoBean.getCategory());
            if (matcher.find()||matchCat.find()){
                searchList.add(videoBean);
            }
        }
        return searchList;
    }

    /**
     * Formats seconds as m:ss, or h:mm:ss from an hour up. Example: 125 gives "02:05" and 3725
     * gives "1:02:05". Zero progress, or no known video length, gives "0".
     */
    public String progressToTime(int progress){
        if(videoDuration==0||progress==0){return "0";}
        int hour = progress/3600;
        int rem = progress%3600;
        int minute = rem/60;
        int second = rem%60;
        String timeText="";
        if(hour>0){
            timeText = hour+":"+(minute>9?minute:("0"+minute))+":"+(second>9?second:("0"+second));
        }else{
            timeText = (minute>9?minute:("0"+minute))+":"+(second>9?second:("0"+second));
        }
        return timeText;
    }


    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so it is bound to the main looper. OkHttp callbacks use it to reach views. what 0
     * shows an error text, 1 sets an ImageView's tagged Bitmap, 2 loads the unit list and 3
     * handles a save reply.
     */
    final Handler messageHanlder = new Handler(){
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            String resultString = String.valueOf(message.obj);
            Log.d("request result", resultString);
            JSONObject object;
            String dataResult;
            String dataMsg;
            switch(message.what){
                case 0://onFailure
                    Toast toast = Toast.makeText(UnitEditActivity.this, resultString, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                case 1://图片
                    super.handleMessage(message);
                    ImageView bindImg = (ImageView) message.obj;
                    Bitmap bmp = (Bitmap) bindImg.getTag();
                    bindImg.setImageBitmap(bmp);
                    break;

            case 2://获取单元数据
                try {
                    object = new JSONObject(resultString);
                    dataResult = object.getString("result");
                    dataMsg = object.getString("message");
                    TextView dataLoading = findViewById(R.id.data_loading);
                    dataLoading.setVisibility(View.GONE);
                    if (dataResult.equals("1")) {
                        // A fresh list and a fresh adapter are made on every load, so after a
                        // reload the previous list objects no longer back the screen.
                        elementBeanList = gson.fromJson(dataMsg, new TypeToken<List<ElementBean>>(){}.getType());
                        if(elementBeanList.size()==0){
                            emptyText.setVisibility(View.VISIBLE);
                        }
                        Log.d("获取单元成功","element长度"+elementBeanList.size());
                        ElementAdapter elementAdapter = new ElementAdapter(UnitEditActivity.this, elementBeanList);

                        eleListview.setAdapter(elementAdapter);
                    } else {
                        Log.d("获取单元数据失败", dataMsg);
                        toast = Toast.makeText(UnitEditActivity.this, dataMsg, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 3://保存
                try {
                    object = new JSONObject(resultString);
                    dataResult = object.getString("result");
                    dataMsg = object.getString("message");
                    if (dataResult.equals("1")) {
                        Log.d("编辑元素成功", dataMsg);
                        toast = Toast.makeText(UnitEditActivity.this, "操作成功", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        // A successful save here also reloads the unit and closes the edit window.
                        getUnitData();
                        editWindow.dismiss();
                    } else {
                        Log.d("编辑元素失败", dataMsg);
                        toast = Toast.makeText(UnitEditActivity.this, dataMsg, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            }
        }
    };

    /**
     * Converts between a choice row index and its letter. An Integer gives the letter at that
     * position, e.g. 2 gives "C"; positions above 25 throw. Anything else is turned to a string
     * and gives its index, e.g. "C" gives 2, or null when the string does not occur in the
     * alphabet.
     */
    public static Object parseN(Object obj){
        String s = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        if(obj instanceof Integer) {
            int pos = (Integer)obj;
            return s.substring(pos, pos + 1);
        } else {
            if(s.contains(obj.toString())){
                return s.indexOf(obj.toString());
            }
            return null;
        }
    }

    /**
     * Parses with the device's default time zone and returns epoch milliseconds, or 0 when the
     * text does not match the format.
     */
    public long date2TimeStamp(String date_str,String format){
        try{
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.parse(date_str).getTime();
        }catch(Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Maps a live length in minutes to a spinner position. An exact entry gives its index, e.g. 90
     * gives 2. Other lengths round up to the next entry, e.g. 100 gives 3 (120). Anything above
     * 240 gives the last position.
     */
    public int getTimeIndex(long time){
        int index = Arrays.binarySearch(liveTimeArray,(int)time);
        if(index>=0){
            return index;
        }else{
            for(int k=0;k<liveTimeArray.length;k++){
                if((int)time<=liveTimeArray[k]){
                    return k;
                }
            }
        }
        return liveTimeArray.length-1;
    }

    /**
     * The view argument is not read; the activity simply finishes.
     */
    public void closePage(View pageV){
        this.finish();
    }

}
