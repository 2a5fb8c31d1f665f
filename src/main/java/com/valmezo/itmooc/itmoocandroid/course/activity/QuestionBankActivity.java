/*
 * Shows a teacher the questions of one test outline as swipeable cards and lets them filter, add,
 * edit and delete questions and set how many questions the test draws. onCreate starts two POST
 * requests: one fills the full list and a filtered copy that backs the card adapter, and one loads
 * the outline. createAdapterAndButton rebuilds the numbered navigation buttons whenever the
 * filtered list changes. Add and edit both go through a type picker and a full-screen edit popup,
 * whose rows newChoice builds according to the shared pattern field; postQuestion then reads the
 * rows back and encodes them. The notTextSum counter follows every load, add and delete and bounds
 * the question-sum dialog.
 */
package com.valmezo.itmooc.itmoocandroid.course.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterViewFlipper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.flexbox.FlexboxLayout;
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
import com.valmezo.itmooc.itmoocandroid.course.adapter.QuestionBankAdapter;
import com.valmezo.itmooc.itmoocandroid.course.bean.OutlineBean;
import com.valmezo.itmooc.itmoocandroid.course.bean.QuestionBean;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import org.angmarch.views.NiceSpinner;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the AutoSize library's CancelAdapt marker interface, which that library checks so
 * that it leaves this screen's density unadapted.
 */
public class QuestionBankActivity extends AppCompatActivity  implements CancelAdapt {
    private MyApplication myApplication;
    private Animation anim_left_in;
    private Animation anim_right_out;
    private Animation anim_right_in;
    private Animation anim_left_out;
    private Gson gson;

    /**
     * Holds every question of the outline. getQuestionData replaces this reference with the list
     * Gson builds, so other code must not keep an old reference to it.
     */
    private List<QuestionBean> questionBeanList =  new ArrayList<>();  //初始题目列表
    /**
     * Backs the card adapter, which receives this same object, so the list is only ever cleared
     * and refilled in place and never reassigned after onCreate. Card indices and navigation
     * button tags are positions in this list.
     */
    private List<QuestionBean> thisQuestionList; //筛选后的题目列表
    /**
     * Built once, on the first call to createAdapterAndButton; null until the question list has
     * loaded with at least one question.
     */
    private QuestionBankAdapter questionBankAdapter = null;
    private Button toggleBtn; //下拉菜单切换按钮
    private FlexboxLayout btnBox;
    private AdapterViewFlipper viewFlipper;

    /**
     * Handed to the adapter when the adapter is created, so it has to be assigned before
     * createAdapterAndButton first runs; that happens only from the asynchronous question-list
     * response.
     */
    private View.OnClickListener btnClickListener; //卡片事件监听器

    /**
     * X position of the last ACTION_DOWN, compared against the ACTION_UP position to detect a
     * swipe.
     */
    private float startX; //滑动开始的坐标
    private long courseId; //课程ID
    private long outlineId; //试卷ID

    private String[] typeArray;
    /**
     * -1 shows every type; any other value is a question type code equal to the spinner position
     * minus one, for example position 2 gives type 1.
     */
    private int screenType = -1; //筛选的题型

    private PopupWindow newWindow; //创建新题目面板
    /**
     * Postponed reads go through getContentView() of this window, so postQuestion, addChoiceItem,
     * removeChoice and checkOption all assume newQuestion has already created it.
     */
    private PopupWindow editWindow; //编辑题目信息面板

    private OutlineBean thisOutline; //试卷
    /**
     * null means the edit popup is creating a new question; non-null means it is editing this
     * object, which is the same instance held in both lists.
     */
    private QuestionBean thisQuestion; //当前在编辑的题目对象

    /**
     * Counts questions whose type is below 4, that is every type except the short-answer type 4.
     * The question-sum dialog uses it as the upper bound.
     */
    private long notTextSum = 0; //非简答题数量

    static {
        // A static field of the dialog library, so this radius applies to every CircleDialog in
        // the process once the class is loaded, not only to this screen.
        CircleDimen.DIALOG_RADIUS = 20;
    }

    /**
     * Reads the course and outline ids from the intent (0 when an extra is missing), wires the
     * dropdown toggle, starts both data requests, sets up the type filter and finally creates the
     * card button listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("进入页面", "题库");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_bank);
        myApplication = (MyApplication) getApplication();
        courseId = getIntent().getLongExtra("courseId", 0);
        outlineId = getIntent().getLongExtra("outlineId", 0);
        // Both lists are created here before any request is sent, so the response handlers and the
        // filter can clear and fill them without null checks.
        thisQuestionList = new ArrayList<QuestionBean>();
        questionBeanList = new ArrayList<QuestionBean>();
        viewFlipper = findViewById(R.id.question_flipper);
        toggleBtn = findViewById(R.id.toggle_btn);
        btnBox = findViewById(R.id.btn_list);
        toggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the number-button panel between shown and gone on each tap.
                btnBox.setVisibility(btnBox.getVisibility() == View.VISIBLE ?
                        View.GONE : View.VISIBLE);
            }
        }); //下拉菜单展开折叠控制

        // Index 0 is the "all" entry and index n+1 is the label for type code n; newQuestion uses
        // typeArray[pattern+1] and the filter uses position-1 for this reason.
        typeArray = new String[]{"全部题型", "单选题", "多选题", "判断题", "填空题", "简答题"}; //下拉筛选题型
        anim_left_in = AnimationUtils.loadAnimation(this, R.anim.anim_left_in);
        anim_right_out = AnimationUtils.loadAnimation(this, R.anim.anim_right_out);
        anim_right_in = AnimationUtils.loadAnimation(this, R.anim.anim_right_in);
        anim_left_out = AnimationUtils.loadAnimation(this, R.anim.anim_left_out);
        gson = new Gson();
        // The requests are asynchronous, so these three calls return before any data arrives. The
        // spinner can be used at once, but its filter only refreshes the cards once the adapter
        // exists.
        getQuestionData(); //获取题目数据
        getOutlineData(); //获取试卷数据
        initQestionType(); //初始化题型筛选器

        // Shared by the edit and delete buttons on every card. The flipper's displayed child index
        // is a position in thisQuestionList because the adapter is backed by that list.
        btnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.edit_btn:
                        int index= viewFlipper.getDisplayedChild(); //获取当前翻页索引
                        thisQuestion = thisQuestionList.get(index); //获取当前题目
                        // thisQuestion is non-null at this point, so newQuestion fills the edit
                        // popup from the chosen question.
                        newQuestion(v); //打开编辑面板
                        break;
                    case R.id.delete_btn:
                        int i= viewFlipper.getDisplayedChild();
                        thisQuestion = thisQuestionList.get(i);
                        // Only asks for confirmation here; the question is removed from the lists
                        // only after the server confirms.
                        deleteQuestion(thisQuestion);
                        break;
                }
            }
        };
    }

    /**
     * Posts the outline id and expects JSON in which "result" equal to "1" means success and
     * "message" carries the question array as a JSON string. On success it rebuilds both lists,
     * the cards, the buttons and the non-short-answer count.
     */
    public void getQuestionData( ) {
        String sessionId = myApplication.getSessionId();
        String csrfToken = myApplication.getCsrfToken();
        RequestParams params = new RequestParams();
        params.put("outlineId", outlineId);
        AsyncHttpClient client = new AsyncHttpClient();
        // Each request sends the session cookie and CSRF token kept by the application object;
        // getOutlineData, postQuestion, deleteQuestion and setQuestionSum send the same pair.
        client.addHeader("Cookie", "JSESSIONID=" + sessionId);
        client.addHeader("X-CSRF-TOKEN", csrfToken);
        String url = myApplication.getAppRoot() + "/android/course/questionList";
        client.post(url, params,  new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // A missing "result" or "message" key throws JSONException, which is only
                    // printed, so the screen keeps its previous state.
                    String dataResult = resultObject.getString("result");
                    String dataMsg = resultObject.getString("message");
                    if (dataResult.equals("1")) {
                        // thisQuestionList is emptied in place because the adapter holds it;
                        // questionBeanList is emptied and then replaced by the Gson result on the
                        // next lines.
                        thisQuestionList.clear();
                        questionBeanList.clear();
                        TextView loadTxt = findViewById(R.id.data_loading);
                        loadTxt.setVisibility(View.GONE);
                        questionBeanList = gson.fromJson(dataMsg, new TypeToken<List<QuestionBean>>() {
                        }.getType());
                        if (questionBeanList.size() > 0) {
                            thisQuestionList.addAll(questionBeanList);
                            // Starts at the first card; the filter is not reapplied here, so after
                            // a reload the cards show every type even if the spinner still shows
                            // an earlier choice.
                            createAdapterAndButton(0); //初始化卡片adapter和切换按钮
                            // Reset before counting so a repeated load does not add to the old
                            // total.
                            notTextSum = 0;
                            for (QuestionBean questionBean : questionBeanList) { //计算非简答题数量
                                if (questionBean.getType() < 4) {
                                    notTextSum++;
                                }
                            }
                            Log.d("question长度", ""+questionBeanList.size());
                        } else {
                            // With no questions the adapter is not created and the buttons stay
                            // empty, so swipes are ignored by onTouchEvent.
                            Toast t = Toast.makeText(QuestionBankActivity.this,
                                    "还没有题目哦", Toast.LENGTH_SHORT);
                            t.setGravity(Gravity.CENTER,0,0);
                            t.show();
                        }
                    } else {
                        Toast t = Toast.makeText(QuestionBankActivity.this,
                                dataMsg, Toast.LENGTH_LONG);
                        t.setGravity(Gravity.CENTER,0,0);
                        t.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,  Throwable error) {
                // Shows the network error message in the center of the screen; the lists are left
                // unchanged.
                Toast t = Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            }
        });
    }

    /**
     * Loads the outline object whose question sum setQuestionSum edits. Until this succeeds
     * thisOutline stays null and the sum dialog refuses to open.
     */
    public void getOutlineData() {
        String sessionId = myApplication.getSessionId();
        String csrfToken = myApplication.getCsrfToken();
        RequestParams params = new RequestParams();
        params.put("outlineId", outlineId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Cookie", "JSESSIONID=" + sessionId);
        client.addHeader("X-CSRF-TOKEN", csrfToken);
        String url = myApplication.getAppRoot() + "/android/course/getOutline";
        client.post(url, params,  new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject resultObject = new JSONObject(result);
                    String dataResult = resultObject.getString("result");
                    String dataMsg = resultObject.getString("message");
                    if (dataResult.equals("1")) {
                        // The message field carries the outline as a JSON string, which Gson maps
                        // to OutlineBean.
                        thisOutline = gson.fromJson(dataMsg, new TypeToken<OutlineBean>() {
                        }.getType());
                    } else {
                        Toast t = Toast.makeText(QuestionBankActivity.this,
                                dataMsg, Toast.LENGTH_LONG);
                        t.setGravity(Gravity.CENTER,0,0);
                        t.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,  Throwable error) {
                Toast t = Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            }
        });
    }

    /**
     * Creates the adapter on the first call only, then refreshes it, moves the flipper to
     * selectPosition and rebuilds one numbered round button per question in thisQuestionList. Each
     * button's tag is its index, so a tap jumps the flipper to that card. Every change to the
     * filtered list ends by calling this.
     */
    public void createAdapterAndButton(int selectPosition) {
        if (questionBankAdapter == null) {
            questionBankAdapter = new QuestionBankAdapter(this, thisQuestionList, btnClickListener);
            viewFlipper.setAdapter(questionBankAdapter);
        }
        // Both notifications go out so the flipper drops its old child views and reads the list
        // again; the list may now be shorter or longer.
        questionBankAdapter.notifyDataSetInvalidated();
        questionBankAdapter.notifyDataSetChanged();
        viewFlipper.setDisplayedChild(selectPosition);
        // The old buttons are removed before new ones are added, since the count or order may have
        // changed.
        btnBox.removeAllViews();
        btnBox.invalidate();
        // Placeholder that chooseBtn replaces when the list is not empty; it stays when the list
        // is empty.
        toggleBtn.setText("0/0");
        Button btnSet = findViewById(R.id.num_set_btn);
        // Sizes come from the height of the fixed num_set_btn. If that height is 80 px, each
        // button is 66 px square, with margins of 26 px left and right, 20 px top and 14 px
        // bottom. Before that button is laid out its height is 0, and so is every size here.
        int btnHeight = btnSet.getHeight();
        int w = btnHeight * 33/40;
        LinearLayout.LayoutParams viewLp = new LinearLayout.LayoutParams(w, w);
        int l = btnHeight * 13/40;
        int t = btnHeight *10/ 40;
        int r = l;
        int b =  btnHeight * 7/ 40;;
        viewLp.setMargins(l, t, r, b);
        if (thisQuestionList.size() > 0) {
            for (int i = 0; i < thisQuestionList.size(); i++) {
                Button view = new Button(this);
                view.setText(String.valueOf(i + 1));
                // The tag holds the list index used by the click handler below, so the button text
                // (index+1) and the card position stay in step.
                view.setTag(i);
                view.setLayoutParams(viewLp);
                view.setPadding(0, 0, 0, 0);
                view.setElevation(4F);
                btnBox.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (int) v.getTag();
                        chooseBtn(index);
                        viewFlipper.setDisplayedChild(index);
                    }
                });
            }
            // Highlights the selected button and writes the counter; skipped when the list is
            // empty.
            chooseBtn(selectPosition);
        }
    }

    /**
     * Treats a horizontal movement of more than 100 px between press and release as a swipe:
     * moving left shows the next card and moving right shows the previous one. The button
     * highlight is then synced to the card now shown. This only sees touches that the child views
     * did not consume.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (thisQuestionList == null || thisQuestionList.size() == 0) {
            return false;
        }
        switch (event.getAction()) {  //设置触摸屏幕事件
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // For example, pressing at x=400 and releasing at x=250 gives 150 > 100, so the
                // next card is shown. A 60 px drag changes nothing, but the highlight is still
                // refreshed.
                if (startX - event.getX() > 100) { //向左滑动
                    viewFlipper.showNext();
                }
                if (event.getX() - startX > 100) { //向右滑动
                    viewFlipper.showPrevious();
                }
                // Read after the flip so the highlight matches the card actually shown.
                int index = viewFlipper.getDisplayedChild();
                chooseBtn(index);
                break;

        }
        return super.onTouchEvent(event);
    }

    /**
     * Gives the button at index the green style and every other button the white style, then shows
     * the position as "index+1/total", for example "3/10" for index 2 of 10. It assumes every
     * child of btnBox is a Button.
     */
    public void chooseBtn(int index) {  //导航栏按钮选中样式控制
        for(int i=0;i<btnBox.getChildCount();i++){
            Button btn=(Button)btnBox.getChildAt(i);
            if (index==i){
                btn.setBackground(getResources().getDrawable(R.drawable.btn_circle_green));
                btn.setTextColor(getResources().getColor(R.color.colorWhite));
            } else {
                btn.setTextColor(getResources().getColor(R.color.colorBlack));
                btn.setBackground(getResources().getDrawable(R.drawable.btn_circle_white));
            }
        }
        toggleBtn.setText(index+1 +"/" + thisQuestionList.size());
    }

    /**
     * Fills the spinner with typeArray. Picking an entry rebuilds thisQuestionList from
     * questionBeanList, keeping only the chosen type, or everything for the first entry.
     */
    public void initQestionType() {
        NiceSpinner spinner = findViewById(R.id.spinner_questiontype);
        spinner.setTextColor(getResources().getColor(R.color.colorGreen));
        List<String> dataset = new ArrayList<>(Arrays.asList(typeArray));
        spinner.attachDataSource(dataset);

        spinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 ("all") gives -1; position 3 gives type 2, the true/false type.
                screenType = position - 1; //筛选条件
                thisQuestionList.clear();
                for (int i = 0; i < questionBeanList.size(); i++) {
                    QuestionBean questionBean = questionBeanList.get(i);
                    int qType = questionBean.getType();
                    // Order is kept from the full list, so the numbers on the navigation buttons
                    // follow the original order of the chosen type.
                    if (qType == screenType || screenType == -1) {
                        thisQuestionList.add(questionBean);
                    }
                }
                // The toast names the empty type with the label at the same spinner position, for
                // example "没有" + "填空题".
                if (thisQuestionList.size() == 0) {
                    Toast t = Toast.makeText(QuestionBankActivity.this,
                            "没有" + typeArray[position], Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, 0,0);
                    t.show();
                }
                // When nothing has loaded yet there is no adapter and nothing to redraw; the
                // filtered list is still updated so a later rebuild uses it.
                if (questionBankAdapter != null) {
                    questionBankAdapter.notifyDataSetInvalidated();
                    questionBankAdapter.notifyDataSetChanged();
                    createAdapterAndButton(0);
                }
            }
        });
    }

    /**
     * Opens the type picker for a new question. thisQuestion is cleared so that the edit popup,
     * opened next from a type button, starts empty and posts to the add endpoint.
     */
    public void showNewType(View view) {
        thisQuestion = null;
        // The first child of the activity's content frame serves as the anchor view for
        // showAtLocation.
        View parentView = ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
        View popupView = View.inflate(this, R.layout.item_question_type, null);
        // MATCH_PARENT both ways, so the panel covers the whole screen.
        newWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        newWindow.setAnimationStyle(R.style.set_pop_anim);
        // A focusable popup takes key events, so the back key dismisses it; the background
        // drawable is set together with outside-touch handling.
        newWindow.setFocusable(true);
        newWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x30000000);
        newWindow.setBackgroundDrawable(dw);
        newWindow.showAtLocation(parentView, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * Type code of the question in the edit popup. newChoice, removeChoice and postQuestion all
     * read it, so it must be set before any row is built.
     */
    private int pattern; //题型
    /**
     * Builds the full-screen edit popup for the type given by view's String tag. It fills the
     * title, explanation and answer rows from thisQuestion when editing, or leaves them blank when
     * adding. Any type picker still shown is closed first.
     */
    public void newQuestion(View view) {
        if (newWindow != null && newWindow.isShowing()) {
            newWindow.dismiss();
        }
        // The tag must be a numeric string from "0" to "4"; any other value throws here before the
        // popup is built.
        pattern = Integer.valueOf((String)view.getTag());
        View parentView = ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
        View popupView = View.inflate(QuestionBankActivity.this, R.layout.item_question_edit, null);
        TextView titleTxt = popupView.findViewById(R.id.edit_title);
        TextView patternTxt = popupView.findViewById(R.id.edit_pattern);
        EditText titleInput = popupView.findViewById(R.id.que_title_input);
        titleInput.setFilters(new InputFilter[]{new EmojiExcludeFilter()});
        LinearLayout addbtnBox = popupView.findViewById(R.id.option_add);
        LinearLayout paperbox = popupView.findViewById(R.id.que_chooses);
        EditText explainInput = popupView.findViewById(R.id.que_explain);
        explainInput.setFilters(new InputFilter[]{new EmojiExcludeFilter()});
        patternTxt.setText(typeArray[pattern+1]);
        if (thisQuestion != null) {
            titleTxt.setText("修改问题");
            titleInput.setText(thisQuestion.getTitle());
            explainInput.setText(thisQuestion.getDescription());
        } else {
            titleTxt.setText("新增问题");
            titleInput.setText("");
            explainInput.setText("");
        }
        // The popup is inflated again on every call, so this only guards against rows coming from
        // the layout itself.
        paperbox.removeAllViews();
        String answer, shortAnswer;
        // Starting from "" means a new true/false question has neither row checked and a new
        // short-answer row starts empty.
        answer = shortAnswer = "";
        switch (pattern) {
            case 0: //单选题
                if (thisQuestion == null) {
                    paperbox.addView(newChoice(0, false, null));
                    paperbox.addView(newChoice(1, false, null));
                } else {
                    // Stored options are one string split on "#options#"; each piece becomes one
                    // row, in order.
                    String[] options = thisQuestion.getOptions().split("#options#");
                    answer = thisQuestion.getAnswer();
                    // The saved single-choice answer is the label parseN gives for the chosen
                    // index, and parseN applied to that label is cast to int and compared with
                    // each row index to decide which radio starts checked.
                    int k = (int) UnitEditActivity.parseN(answer);
                    for (int i = 0; i < options.length; i++) {
                        paperbox.addView(newChoice(i, k == i, options[i]));
                    }
                }
                addbtnBox.setVisibility(View.VISIBLE);
                break;
            case 1: //多选题
                if (thisQuestion == null) {
                    paperbox.addView(newChoice(0, false, null));
                    paperbox.addView(newChoice(1, false, null));
                } else {
                    String[] options = thisQuestion.getOptions().split("#options#");
                    answer = thisQuestion.getAnswer();
                    for (int i = 0; i < options.length; i++) {
                        // A row starts checked when its label occurs anywhere in the saved answer,
                        // which postQuestion builds by joining the labels of all checked rows.
                        String num = (String) UnitEditActivity.parseN(i);
                        paperbox.addView(newChoice(i, answer.contains(num), options[i]));
                    }
                }
                addbtnBox.setVisibility(View.VISIBLE);
                break;
            case 2: //判断题
                if (thisQuestion != null) {
                   answer = thisQuestion.getAnswer();
                }
                // The true/false answer is stored as the text "正确" or "错误", so row 0 is checked
                // for one and row 1 for the other; any other value leaves both unchecked.
                paperbox.addView(newChoice(0, answer.equals("正确"), null));
                paperbox.addView(newChoice(1, answer.equals("错误"), null));
                // True/false always has exactly two fixed rows, so the add-row button is hidden.
                addbtnBox.setVisibility(View.GONE);
                break;
            case 3: //填空题
                if (thisQuestion == null) {
                    paperbox.addView(newChoice(0, false, null));
                } else {
                    // Each "#answer#" piece becomes one blank row; newChoice then splits it
                    // further on "#or#" into the alternative inputs.
                    String[] answers = thisQuestion.getAnswer().split("#answer#");
                    for (int i = 0; i < answers.length; i++) {
                        paperbox.addView(newChoice(i, false, answers[i]));
                    }
                }
                addbtnBox.setVisibility(View.VISIBLE);
                break;
            case 4: //简答题
                if (thisQuestion != null) {
                    shortAnswer = thisQuestion.getAnswer();
                }
                // Short answer uses a single text row and cannot add more rows.
                paperbox.addView(newChoice(0, false, shortAnswer));
                addbtnBox.setVisibility(View.GONE);
                break;
        }
        editWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editWindow.setAnimationStyle(R.style.set_pop_anim);
        editWindow.setFocusable(true);
        editWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x30000000);
        editWindow.setBackgroundDrawable(dw);
        editWindow.showAtLocation(parentView, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * Reads the edit popup back into request fields and posts them to the add or update endpoint.
     * Single and multiple choice join option texts with "#options#" and keep the labels of checked
     * rows as the answer; fill-in joins alternatives with "#or#" and blanks with "#answer#". On
     * success it updates the local lists and redraws the cards.
     */
    public void postQuestion(View view) {
        View popupView = editWindow.getContentView();
        RequestParams params = new RequestParams();
        params.put("outlineId", outlineId);
        params.put("type", pattern);
        EditText titleInput = popupView.findViewById(R.id.que_title_input);
        EditText expalinInput = popupView.findViewById(R.id.que_explain);
        LinearLayout paperbox = popupView.findViewById(R.id.que_chooses);
        String title = titleInput.getText().toString().trim();
        // An empty or whitespace-only title stops here and nothing is sent.
        if (TextUtils.isEmpty(title)) {
            Toast t = Toast.makeText(QuestionBankActivity.this,
                    "请输入问题标题", Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER,0,0);
            t.show();
            return;
        }
        String explain = expalinInput.getText().toString().trim();
        String options = "";
        String answer = "";
        String imgContent = "";
        String url = "/android/course/addQuestion";
        // When editing, the question id is added, the stored image content is sent back unchanged
        // and the update URL replaces the add URL; a new question sends empty image content.
        if (thisQuestion != null) {
            params.put("questionId", thisQuestion.getQuestionId());
            imgContent = thisQuestion.getImageContent();
            url = "/android/course/updateQuestion";
        }
        params.put("title", title);
        params.put("explain", explain);
        params.put("imageContent", imgContent);
        switch (pattern) { //添加选择或字段
            case 0: //单选题
                for (int i = 0; i < paperbox.getChildCount(); i++) {
                    // The separator goes before every row except the first. Rows "x", "", "z" give
                    // "x#options##options#z", so empty rows are kept as empty options.
                    if (i != 0) {
                        options = options + "#options#";
                    }
                    RelativeLayout itemView = (RelativeLayout) paperbox.getChildAt(i);
                    RadioButton chkv = itemView.findViewById(R.id.choice_radio);
                    // If more than one radio is checked, the last one wins, because the loop keeps
                    // overwriting answer.
                    if (chkv.isChecked()) {
                        answer = (String) UnitEditActivity.parseN(i);
                    }
                    EditText cInput = itemView.findViewById(R.id.choice_input);
                    options = options + cInput.getText().toString().trim();
                }
                // A single or multiple choice question with no checked row is rejected before the
                // request is sent.
                if (TextUtils.isEmpty(answer)) {
                    Toast t = Toast.makeText(QuestionBankActivity.this,
                            "请选择问题的正确选项", Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER,0,0);
                    t.show();
                    return;
                }
                break;
            case 1: //多选题
                for (int i = 0; i < paperbox.getChildCount(); i++) {
                    if (i != 0) {
                        options = options + "#options#";
                    }
                    RelativeLayout itemView = (RelativeLayout) paperbox.getChildAt(i);
                    CheckBox chkv = itemView.findViewById(R.id.choice_check);
                    if (chkv.isChecked()) {
                        // The answer is the labels of the checked rows concatenated in row order,
                        // with no separator.
                        answer += (String) UnitEditActivity.parseN(i);
                    }
                    EditText cInput = itemView.findViewById(R.id.choice_input);
                    options = options + cInput.getText().toString().trim();
                }
                if (TextUtils.isEmpty(answer)) {
                    Toast t = Toast.makeText(QuestionBankActivity.this,
                            "请选择问题的正确选项", Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER,0,0);
                    t.show();
                    return;
                }
                break;
            case 2: //判断题
                // If neither row is checked, answer stays "" and the request is still sent;
                // options stay "" for this type.
                for (int i = 0; i < paperbox.getChildCount(); i++) {
                    RelativeLayout itemView = (RelativeLayout) paperbox.getChildAt(i);
                    RadioButton chkv = itemView.findViewById(R.id.choice_radio);
                    if (chkv.isChecked()) {
                        // Only the first checked option counts; it is saved as its text, as the
                        // cards, the edit page and the students' answers read it.
                        answer = i == 0 ? "正确" : "错误";
                        break;
                    }
                }
                break;
            case 3: //填空题
                // Each row contributes its non-empty inputs joined with "#or#". For example, row 1
                // with "a" and "b" and row 2 with "c" give "a#or#b#answer#c". A row with all three
                // inputs empty adds an empty piece.
                List<String> answerList = new ArrayList<>();
                for (int i = 0; i < paperbox.getChildCount(); i++) {
                    List<String> alternatives = new ArrayList<>();
                    RelativeLayout itemView = (RelativeLayout) paperbox.getChildAt(i);
                    EditText input1 = itemView.findViewById(R.id.choice_input1);
                    EditText input2 = itemView.findViewById(R.id.choice_input2);
                    EditText input3 = itemView.findViewById(R.id.choice_input3);
                    String text1 = input1.getText().toString().trim();
                    String text2 = input2.getText().toString().trim();
                    String text3 = input3.getText().toString().trim();
                    if (!TextUtils.isEmpty(text1)) {
                        alternatives.add(text1);
                    }
                    if (!TextUtils.isEmpty(text2)) {
                        alternatives.add(text2);
                    }
                    if (!TextUtils.isEmpty(text3)) {
                        alternatives.add(text3);
                    }
                    answerList.add(TextUtils.join("#or#", alternatives));
                }
                answer = TextUtils.join("#answer#", answerList);
                // The options field repeats the answer with the outer separator changed, giving
                // "a#or#b#options#c" for the example above.
                options = answer.replace("#answer#", "#options#");
                break;
            case 4: //简答题
                // Looked up by id under paperbox because the short-answer row has its own layout;
                // options stay "".
                EditText inputView = paperbox.findViewById(R.id.text_input);
                answer = inputView.getText().toString().trim();
                break;
        }
        params.add("answer", answer);
        params.add("options", options);
        // Copies into effectively final locals so the response callback can capture them.
        String finalOptions = options;
        String finalAnswer = answer;
        Button saveBtn = (Button)view;
        // Stops repeated taps from sending duplicate adds while the request runs; both callbacks
        // turn the button back on.
        saveBtn.setEnabled(false); //禁用按钮
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Cookie", "JSESSIONID=" + myApplication.getSessionId());
        client.addHeader("X-CSRF-TOKEN", myApplication.getCsrfToken());
        client.post(myApplication.getAppRoot() + url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject resultObject = new JSONObject(result);
                    String dataResult = resultObject.getString("result");
                    String dataMsg = resultObject.getString("message");
                    if (dataResult.equals("1")) {
                        // The popup is closed before the local state changes.
                        closeEditPage(null); //关闭编辑页面
                        // Edits apply to the object shared by both lists, so no list needs
                        // changing; the type is not updated because an edit keeps its pattern.
                        if (thisQuestion != null) {
                            thisQuestion.setTitle(title);
                            thisQuestion.setDescription(explain);
                            thisQuestion.setAnswer(finalAnswer);
                            thisQuestion.setOptions(finalOptions);
                        } else {
                            QuestionBean questionBean = new QuestionBean();
                            // On add, the message holds the new question id as text; a non-numeric
                            // message throws NumberFormatException here.
                            questionBean.setQuestionId(Long.valueOf(dataMsg));
                            questionBean.setOutlineId(outlineId);
                            questionBean.setOptions(finalOptions);
                            questionBean.setAnswer(finalAnswer);
                            questionBean.setTitle(title);
                            questionBean.setDescription(explain);
                            questionBean.setType(pattern);
                            // A new question always joins the full list but joins the filtered
                            // list only if it matches the current filter, so it may not appear as
                            // a card.
                            if (screenType == pattern || screenType == -1) {
                                thisQuestionList.add(questionBean);
                            }
                            if (pattern < 4) {
                                notTextSum++;
                            }
                            questionBeanList.add(questionBean);
                        }
                        // Always returns to the first card, for adds and edits alike.
                        createAdapterAndButton(0);
                        Toast t = Toast.makeText(QuestionBankActivity.this,
                                "操作成功", Toast.LENGTH_LONG);
                        t.setGravity(Gravity.CENTER,0,0);
                        t.show();
                    } else {
                        Toast t = Toast.makeText(QuestionBankActivity.this,
                                dataMsg, Toast.LENGTH_LONG);
                        t.setGravity(Gravity.CENTER,0,0);
                        t.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the JSON handling even when parsing failed, so the button never stays
                // disabled after a reply.
                saveBtn.setEnabled(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast t = Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
                saveBtn.setEnabled(true);
            }
        });
    }

    /**
     * Uses the current row count as the new index, so after three rows the new row is index 3 and
     * gets the fourth label.
     */
    public void addChoiceItem(View view) {
        LinearLayout questionbox=editWindow.getContentView().findViewById(R.id.que_chooses);
        int size=questionbox.getChildCount();
        questionbox.addView(newChoice(size,false, null));
    }

    /**
     * Removes the tapped row, whose parent is the row's RelativeLayout, then renumbers the labels
     * of every remaining row from 0 so they stay continuous. Which view holds the label depends on
     * pattern: the checkbox for multiple choice, a text label for fill-in, and a radio for the
     * other types.
     */
    public void removeChoice(View view) {
        LinearLayout questionbox=editWindow.getContentView().findViewById(R.id.que_chooses);
        RelativeLayout parentView = (RelativeLayout) view.getParent();
        questionbox.removeView(parentView);
        for(int i = 0; i< questionbox.getChildCount(); i++) {
            RelativeLayout itemView =(RelativeLayout) questionbox.getChildAt(i);
            String num = (String) UnitEditActivity.parseN(i);
            String label=  "选项" +  num + "：";
            switch (pattern)  {
                case 1:
                    CheckBox cv =itemView.findViewById(R.id.choice_check);
                    cv.setText(label);
                    break;
                case 3:
                    TextView tview =itemView.findViewById(R.id.choice_label);
                    tview.setText(label);
                    break;
                default:
                    RadioButton rv =itemView.findViewById(R.id.choice_radio);
                    rv.setText(label);
                    break;
            }
        }
    }

    /**
     * Only acts on radios. Each radio sits in its own row layout, so checking one does not clear
     * the others; this clears every radio in the popup and then checks the tapped one, giving one
     * selection across rows.
     */
    public void checkOption(View view) {
        if (view.getId() == R.id.choice_radio) {
            LinearLayout questionbox = editWindow.getContentView().findViewById(R.id.que_chooses);
            for(int i = 0; i < questionbox.getChildCount(); i++) {
                RelativeLayout itemView = (RelativeLayout) questionbox.getChildAt(i);
                RadioButton rv = itemView.findViewById(R.id.choice_radio);
                rv.setChecked(false);
            }
            RadioButton r = (RadioButton) view;
            r.setChecked(true);
        }
    }

    /**
     * Inflates one answer row for the current pattern at index i, labels it with parseN(i), marks
     * it checked when selected is true and fills it from content when content is not null. Rows
     * below the minimum cannot be deleted: the first two for choice types and the first for
     * fill-in.
     */
    public View newChoice(int i, boolean selected, String content) {
        View itemView = null;
        String num = (String) UnitEditActivity.parseN(i);
        switch (pattern) {
            case 0:  //单选题
                itemView = View.inflate(this, R.layout.item_q_single_choice, null);
                RadioButton rv= itemView.findViewById(R.id.choice_radio);
                rv.setText("选项" +  num + "：");
                if (selected) {
                    rv.setChecked(true);
                }
                EditText inputv= itemView.findViewById(R.id.choice_input);
                inputv.setFilters(new InputFilter[]{new EmojiExcludeFilter()});
                if (content != null) {
                    inputv.setText(content);
                }
                // Hiding the delete button on rows 0 and 1 keeps at least two options.
                // removeChoice does not reindex these buttons, so a later row that shifts to index
                // 0 or 1 keeps its button.
                if (i <= 1) { //至少保留两个选项
                    ImageButton delView = itemView.findViewById(R.id.remove_btn);
                    delView.setVisibility(View.GONE);
                }
                break;
            case 1:  //多选题
                itemView = View.inflate(this, R.layout.item_q_multiple_choice, null);
                CheckBox cv= itemView.findViewById(R.id.choice_check);
                cv.setText("选项" +  num + "：");
                if (selected) {
                    cv.setChecked(true);
                }
                EditText inputvl= itemView.findViewById(R.id.choice_input);
                inputvl.setFilters(new InputFilter[]{new EmojiExcludeFilter()});
                if (content != null) {
                    inputvl.setText(content);
                }
                if (i <= 1) {
                    ImageButton delView = itemView.findViewById(R.id.remove_btn);
                    delView.setVisibility(View.GONE);
                }
                break;
            case 2: //判断题
                itemView = View.inflate(this, R.layout.item_q_judge_choice, null);
                RadioButton rv2= itemView.findViewById(R.id.choice_radio);
                rv2.setText("选项" +  num + "：");
                if (selected) {
                    rv2.setChecked(true);
                }
                // True/false text comes from string resources, not from content, so the two rows
                // always read the same.
                TextView jv= itemView.findViewById(R.id.choice_input); //内容已固定
                if (i == 0) {
                    jv.setText(R.string.answer_right);
                } else {
                    jv.setText(R.string.answer_wrong);
                }
                break;
            case 3: //填空题
                itemView = View.inflate(this, R.layout.item_q_blank_choice, null);
                TextView bv = itemView.findViewById(R.id.choice_label);
                bv.setText("选项" +  num + "：");
                LinearLayout bl= itemView.findViewById(R.id.choice_input);
                // Fills alternatives in order up to the number of inputs in the row; extra "#or#"
                // pieces beyond that are dropped and missing ones leave inputs empty.
                String[] acontent = null;
                if (content != null) {
                   acontent = content.split("#or#");
                }
                for (int j = 0; j < bl.getChildCount(); j++) {
                    EditText btv = (EditText) bl.getChildAt(j);
                    if (acontent != null && j < acontent.length) {
                        btv.setText(acontent[j]);
                    }
                    btv.setFilters(new InputFilter[]{new EmojiExcludeFilter()});
                }
                if (i == 0) {
                    ImageButton delView = itemView.findViewById(R.id.remove_btn);
                    delView.setVisibility(View.GONE);
                }
                break;
            case 4: //简答题
                itemView = View.inflate(this, R.layout.item_q_text_choice, null);
                EditText tview = itemView.findViewById(R.id.text_input);
                // Stored short answers are passed through HtmlUtil.getTextFromHtml before being
                // shown, so markup is turned into plain text for editing.
                tview.setText(HtmlUtil.getTextFromHtml(content));
                tview.setFilters(new InputFilter[]{new EmojiExcludeFilter()});
                break;
        }
        return itemView;
    }

    public void closeNewPage(View view) {
        if (newWindow != null && newWindow.isShowing()) {
            newWindow.dismiss();
        }
    }

    public void closeEditPage(View view) {
        if (editWindow != null && editWindow.isShowing()) {
            editWindow.dismiss();
        }
    }

    /**
     * Asks for confirmation and, once confirmed, posts the question id to the remove endpoint. On
     * success it drops the question from both lists, refreshes the cards and keeps the view near
     * the same position. The displayed index is read when the dialog opens, not when the server
     * replies.
     */
    public void deleteQuestion(QuestionBean question) {
        int position= viewFlipper.getDisplayedChild();
        CircleDialog.Builder newDialog = new CircleDialog.Builder();
        newDialog.setWidth(0.7F);
        newDialog.setTitle("删除问题");
        newDialog.setText("删除后无法恢复，确定删除吗？");
        newDialog.setNegative("取消", null);
        newDialog.setPositive("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                params.put("questionId", question.getQuestionId());
                AsyncHttpClient client = new AsyncHttpClient();
                client.addHeader("Cookie", "JSESSIONID=" + myApplication.getSessionId());
                client.addHeader("X-CSRF-TOKEN", myApplication.getCsrfToken());
                String url = myApplication.getAppRoot() + "/android/course/removeQuestion";
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String result = new String(responseBody);
                        try {
                            JSONObject resultObject = new JSONObject(result);
                            String dataResult = resultObject.getString("result");
                            String dataMsg = resultObject.getString("message");
                            if (dataResult.equals("1")) {
                                // Removal is by object, so the same instance leaves both the
                                // filtered and the full list.
                                thisQuestionList.remove(question);
                                questionBeanList.remove(question);
                                QuestionBankActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        questionBankAdapter.notifyDataSetInvalidated();
                                        questionBankAdapter.notifyDataSetChanged();
                                    }
                                });
                                // With no cards left only the buttons are cleared and the counter
                                // reset, since createAdapterAndButton would have nothing to
                                // number.
                                if (thisQuestionList.size() == 0) {
                                    btnBox.removeAllViews();
                                    btnBox.invalidate();
                                    toggleBtn.setText("0/0");
                                } else {
                                    // For 5 cards with the last one (index 4) deleted, 4 remain
                                    // and 4 >= 4, so the view goes back to card 0. Deleting index
                                    // 2 keeps index 2, which now shows the card that followed it.
                                    int newPosition = position >= thisQuestionList.size() ? 0 : position;
                                    createAdapterAndButton(newPosition);
                                }
                                // Keeps the non-short-answer count in step with the lists for the
                                // question-sum dialog.
                                if (question.getType() < 4) {
                                    notTextSum--;
                                }
                                Toast t = Toast.makeText(QuestionBankActivity.this,
                                        "删除成功", Toast.LENGTH_LONG);
                                t.setGravity(Gravity.CENTER,0,0);
                                t.show();
                            } else {
                                Toast t = Toast.makeText(QuestionBankActivity.this,
                                        dataMsg, Toast.LENGTH_LONG);
                                t.setGravity(Gravity.CENTER,0,0);
                                t.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Toast t = Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, 0, 0);
                        t.show();
                    }
                });
            }
        });
        newDialog.show(getSupportFragmentManager());
    }

    /**
     * Opens an input dialog for the number of questions the test draws, prefilled from the outline
     * and bounded by notTextSum. Fewer than 5 non-short-answer questions forces the input to equal
     * that count. Otherwise the input must be between 5 and the count. A valid value is posted,
     * and on success it is written back to thisOutline.
     */
    public void setQuestionSum(View view) {
        if (thisOutline == null) {
            Toast t = Toast.makeText(QuestionBankActivity.this,
                    "网络异常，请稍后再试", Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER,0,0);
            t.show();
            return;
        }
        long sum = thisOutline.getQuestionSum();
        // Default value: with 3 non-short-answer questions the box shows 3; with 8 and a stored
        // sum of 2 it shows 5; with 8 and a stored 6 it keeps 6.
        if (notTextSum < 5) {  //设置默认出题数量
            sum = notTextSum;
        } else if (notTextSum > 5 && sum < 5) {
            sum = 5;
        }
        CircleDialog.Builder newDialog = new CircleDialog.Builder();
        newDialog.setInputHeight(20);
        newDialog.setWidth(0.7F);
        newDialog.setInputText(String.valueOf(sum), "请输入出题数量");
        newDialog.setInputEmoji(true);
        newDialog.setTitle("设置出题数量");
        newDialog.setNegative("取消", null);
        // Each rejected input returns false without sending anything; true is returned once the
        // request has been sent.
        newDialog.setPositiveInput("确定", new OnInputClickListener() {
            @Override
            public boolean onClick(String text, View v) {
                if (TextUtils.isEmpty(text)) {
                    Toast t = Toast.makeText(QuestionBankActivity.this, "出题数量不能为空",
                            Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER,0,0);
                    t.show();
                    return false;
                }
                int inputSum;
                try {
                    // Non-numeric text, or a number outside the int range, is rejected here.
                    inputSum = Integer.valueOf(text);
                } catch (NumberFormatException e) {
                    Toast t = Toast.makeText(QuestionBankActivity.this, "输入格式不正确", Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER,0,0);
                    t.show();
                    return false;
                }
                // With 3 eligible questions, an input of 2 fails this check and 4 fails the check
                // below, so only 3 passes.
                if (notTextSum < 5 && inputSum < notTextSum) {
                    Toast t = Toast.makeText(QuestionBankActivity.this,
                            "题目太少，出题数只能设置为和非简答题总数一致", Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER,0,0);
                    t.show();
                    return false;
                }
                // With 8 eligible questions, 4 fails here, 9 fails the next check, and 5 to 8
                // pass.
                if (notTextSum >= 5 && inputSum < 5) {
                    Toast t = Toast.makeText(QuestionBankActivity.this,
                            "出题数量至少为5个!", Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER,0,0);
                    t.show();
                    return false;
                }
                if (inputSum > notTextSum) {
                    Toast t = Toast.makeText(QuestionBankActivity.this, "出题数量不能大于非简答题题目总数", Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER,0,0);
                    t.show();
                    return false;
                }
                // Any accepted value below 5, which only happens when fewer than 5 questions
                // exist, is sent as 0; from 5 up the value is sent as is. For example, 3 eligible
                // questions send 0, while 7 of 8 sends 7.
                int sum = inputSum < 5 ? 0 : inputSum;
                RequestParams params = new RequestParams();
                params.put("outlineId", outlineId);
                params.put("sum", sum);
                AsyncHttpClient client = new AsyncHttpClient();
                client.addHeader("Cookie", "JSESSIONID=" + myApplication.getSessionId());
                client.addHeader("X-CSRF-TOKEN", myApplication.getCsrfToken());
                String url = myApplication.getAppRoot() + "/android/course/updateTestQuestionSum";
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String result = new String(responseBody);
                        try {
                            JSONObject resultObject = new JSONObject(result);
                            String dataResult = resultObject.getString("result");
                            String dataMsg = resultObject.getString("message");
                            if (dataResult.equals("1")) {
                                // The local outline is updated only after the server confirms, so
                                // the next opening of the dialog starts from the saved value.
                                thisOutline.setQuestionSum(sum);
                                Toast t = Toast.makeText(QuestionBankActivity.this,
                                        "设置成功", Toast.LENGTH_LONG);
                                t.setGravity(Gravity.CENTER,0,0);
                                t.show();
                            } else {
                                Toast t = Toast.makeText(QuestionBankActivity.this,
                                        dataMsg, Toast.LENGTH_LONG);
                                t.setGravity(Gravity.CENTER,0,0);
                                t.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Toast t = Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, 0, 0);
                        t.show();
                    }
                });
                return true;
            }
        });
        newDialog.show(getSupportFragmentManager());
    }

    /**
     * Bound to the screen's close control; finishing the activity drops the lists without saving
     * anything.
     */
    public void closePage(View view) {
        finish();
    }
}
