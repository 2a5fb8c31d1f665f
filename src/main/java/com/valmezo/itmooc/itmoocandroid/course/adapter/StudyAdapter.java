/*
 * Turns a list of ElementBean items into list rows of six kinds, chosen by each element's type:
 * HTML text, a JSON-described question, an image, a video cover, a lab link and a live session
 * card. getView either inflates a layout and a holder for a new row or reuses the holder tagged on
 * a recycled row, then fills the row from the element's content string. Live rows run a
 * CountDownTimer until their start time. Question rows with status 2 or more that were answered
 * within the last minute run a TimeTask, whose ticks reach the submit button through btnHandler.
 * Timers live on the holders, so rebinding a live row cancels its old countdown, and
 * cancelCountDowns stops them all.
 */
package com.valmezo.itmooc.itmoocandroid.course.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.common.util.EmojiExcludeFilter;
import com.valmezo.itmooc.itmoocandroid.common.util.HtmlUtil;
import com.valmezo.itmooc.itmoocandroid.common.util.ImgUtil;
import com.valmezo.itmooc.itmoocandroid.common.util.TimeTask;
import com.valmezo.itmooc.itmoocandroid.course.activity.LabDocActivity;
import com.valmezo.itmooc.itmoocandroid.course.activity.UnitEditActivity;
import com.valmezo.itmooc.itmoocandroid.course.bean.ElementBean;
import com.valmezo.itmooc.itmoocandroid.course.bean.LiveBean;
import com.valmezo.itmooc.itmoocandroid.course.bean.VideoBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyAdapter extends BaseAdapter {
    /**
     * Used for inflation, for building option views at bind time, for reading resources and for
     * starting the lab page.
     */
    private Context mContext;
    /**
     * The constructor stores the caller's list reference. Its order gives row positions, and
     * getItemId reuses those positions as ids.
     */
    private List<ElementBean> elementBeanList;
    /**
     * Formats live start and end times to the minute. dateFormat below formats the day a question
     * was answered.
     */
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat dateFormat;
    /**
     * The video row derives its height from this width; see the video case.
     */
    private int screenWidth;
    private LayoutInflater inflater;
    /**
     * Set on a live row's button once the live is running. It receives the button, whose tag holds
     * the element id and unitName.
     */
    private View.OnClickListener  liveClickListener;
    /**
     * Appended after the element id in the live button's tag.
     */
    private String unitName;
    // Every live row made, so that cancelCountDowns can stop their timers when the page goes.
    private List<LiveHolder> liveHolders = new ArrayList<>();

    /**
     * Both date patterns are built once here and reused on every bind. SimpleDateFormat with only
     * a pattern uses the default locale and time zone, so times show in device local time.
     */
    public StudyAdapter(Context mContext, List<ElementBean> elementBeanList, int screenWidth, View.OnClickListener liveClickListener, String unitName) {
        this.mContext = mContext;
        this.elementBeanList = elementBeanList;
        inflater = LayoutInflater.from(mContext);
        this.screenWidth = screenWidth;
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.liveClickListener = liveClickListener;
        this.unitName = unitName;
    }

    @Override
    public int getCount() {
        return elementBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return elementBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id follows the row's place in the list, not the element.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The element type doubles as the view type, so ListView only hands getView a convertView
        // inflated for the same type. The value must lie in 0..5 to fit getViewTypeCount.
        return elementBeanList.get(position).getElementType();
    }

    @Override
    public int getViewTypeCount() {
        // Must be one more than the largest element type, matching the six cases handled in
        // getView.
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new Gson is made on each bind; only the video and live cases use it.
        Gson gson = new Gson();

        int type = getItemViewType(position);
        // Only the holder matching type is set below; the others stay null and are not read in
        // this call.
        TextHolder textHolder = null;
        QuestionHolder questionHolder = null;
        ImgHolder imgHolder = null;
        VideoHolder videoHolder = null;
        LabHolder labHolder = null;
        LiveHolder liveHolder = null;

        ElementBean element = elementBeanList.get(position);

        // A null convertView means a fresh row: inflate the layout for this type, look up its
        // views once, and tag the holder on the row so later binds skip findViewById.
        if(convertView == null) {
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.item_study_text, null);
                    textHolder = new TextHolder();

                    textHolder.ele_box = convertView.findViewById(R.id.ele_box);
                    textHolder.ele_header = convertView.findViewById(R.id.ele_header);
                    textHolder.text_content = convertView.findViewById(R.id.text_content);

                    convertView.setTag(textHolder);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.item_study_question, null);
                    questionHolder = new QuestionHolder();

                    questionHolder.ele_box = convertView.findViewById(R.id.ele_box);
                    questionHolder.ele_header = convertView.findViewById(R.id.ele_header);
                    questionHolder.que_title = convertView.findViewById(R.id.que_title);
                    questionHolder.que_chooses = convertView.findViewById(R.id.que_chooses);
                    questionHolder.que_explain = convertView.findViewById(R.id.que_explain);
                    questionHolder.submit_btn = convertView.findViewById(R.id.submit_btn);
                    questionHolder.answer_result = convertView.findViewById(R.id.answer_result);

                    convertView.setTag(questionHolder);
                    break;
                case 2:
                    convertView = inflater.inflate(R.layout.item_study_img, null);
                    imgHolder = new ImgHolder();

                    imgHolder.ele_box = convertView.findViewById(R.id.ele_box);
                    imgHolder.ele_header = convertView.findViewById(R.id.ele_header);
                    imgHolder.img_content = convertView.findViewById(R.id.img_content);

                    convertView.setTag(imgHolder);
                    break;
                case 3:
                    convertView = inflater.inflate(R.layout.item_study_video, null);
                    videoHolder = new VideoHolder();

                    videoHolder.ele_box = convertView.findViewById(R.id.ele_box);
                    videoHolder.ele_header = convertView.findViewById(R.id.ele_header);
                    videoHolder.play_view = convertView.findViewById(R.id.play_view);
                    videoHolder.video_bg = convertView.findViewById(R.id.video_bg);
                    videoHolder.play_btn = convertView.findViewById(R.id.play_btn);
                    videoHolder.view_task = convertView.findViewById(R.id.view_task);

                    convertView.setTag(videoHolder);
                    break;
                case 4:
                    convertView = inflater.inflate(R.layout.item_study_lab, null);
                    labHolder = new LabHolder();

                    labHolder.ele_box = convertView.findViewById(R.id.ele_box);
                    labHolder.ele_header = convertView.findViewById(R.id.ele_header);
                    labHolder.lab_name = convertView.findViewById(R.id.lab_name);
                    labHolder.lab_doc = convertView.findViewById(R.id.lab_doc);

                    convertView.setTag(labHolder);
                    break;
                case 5:
                    convertView = inflater.inflate(R.layout.item_study_live, null);
                    liveHolder = new LiveHolder();

                    liveHolder.ele_box = convertView.findViewById(R.id.ele_box);
                    liveHolder.ele_header = convertView.findViewById(R.id.ele_header);
                    liveHolder.start_time = convertView.findViewById(R.id.start_time);
                    liveHolder.end_time = convertView.findViewById(R.id.end_time);
                    liveHolder.status = convertView.findViewById(R.id.status);
                    liveHolder.live_btn = convertView.findViewById(R.id.live_btn);
                    liveHolder.ll_count_down_time = convertView.findViewById(R.id.ll_count_down_time);
                    liveHolder.count_down_time = convertView.findViewById(R.id.count_down_time);

                    convertView.setTag(liveHolder);
                    // A live holder is recorded once, when its row is created. Recycled rows reuse
                    // the recorded holder, so the list holds one entry per live row ever inflated.
                    liveHolders.add(liveHolder);
                    break;
            }
        } else {
            // A recycled row comes from the same view type, so its tag is the holder of that type
            // and the cast holds.
            switch (type) {
                case 0:
                    textHolder = (TextHolder) convertView.getTag();
                    break;
                case 1:
                    questionHolder = (QuestionHolder) convertView.getTag();
                    break;
                case 2:
                    imgHolder = (ImgHolder) convertView.getTag();
                    break;
                case 3:
                    videoHolder = (VideoHolder) convertView.getTag();
                    break;
                case 4:
                    labHolder = (LabHolder) convertView.getTag();
                    break;
                case 5:
                    liveHolder = (LiveHolder) convertView.getTag();
                    break;
            }
        }

        // The meaning of content depends on type: HTML for text, JSON for question, video, lab and
        // live, and the image source for images.
        String content = element.getContent();

        switch (type) {
            case 0:
                // Every case tags the element on ele_header. For live rows, onFinish reads it back
                // from there.
                textHolder.text_content.setText(HtmlUtil.getTextFromHtml(content));
                textHolder.ele_header.setTag(element);
                break;
            case 1:
                questionHolder.ele_header.setTag(element);
                // Pattern selects the question form in the switch below: 0 single choice, 1
                // multiple choice, 2 true/false, 3 fill in the blank.
                final int pattern = element.getPattern();

                try {
                    // The JSON must carry question, explain, answer and options. getString throws
                    // JSONException if any of them is missing, which ends this bind at the catch
                    // below.
                    JSONObject question = new JSONObject(content);
                    String title = question.getString("question").replaceAll("&quot;", "\"");

                    questionHolder.que_explain.setText(question.getString("explain"));
                    // A recycled row still holds the option views of the question it showed
                    // before, so they are cleared before new ones are added.
                    questionHolder.que_chooses.removeAllViews();

                    // answerTime and status are copied onto the holder because the submit timer
                    // reads answerTime from the holder on every tick.
                    questionHolder.answerTime = element.getAnswerTime();
                    questionHolder.status = element.getStatus();
                    String answer = question.getString("answer");

                    String options = question.getString("options");
                    // A finishDate above zero marks the question as answered correctly. In that
                    // case every form shows the stored answer as disabled inputs.
                    final long finishDate = element.getFinishDate();

                    //选项数组
                    JSONArray optionArray = new JSONArray(options);

                    //选框的样子
                    ViewGroup.LayoutParams groupLp = new ViewGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    // groupLp sizes the container added to que_chooses; viewLp sizes each
                    // checkbox.
                    LinearLayout.LayoutParams viewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    switch (pattern) {
                        case 0: //单选
                            questionHolder.que_title.setText("【单选题】" + title);
                            RadioGroup radioGroup = new RadioGroup(mContext);
                            radioGroup.setLayoutParams(groupLp);
                            // 初始化数据
                            for(int i=0; i<optionArray.length(); i++) {
                                RadioButton oneRadioBtn = new RadioButton(mContext);
                                // Each option shows the label parseN gives for its index, followed
                                // by the option text with &quot; turned back into a double quote.
                                oneRadioBtn.setText(UnitEditActivity.parseN(i)+"："+(optionArray.get(i)+"").replace("&quot;", "\""));
                                oneRadioBtn.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.radio_btn_style));
                                oneRadioBtn.setPadding(20, 8, 15, 12);
                                if(finishDate > 0) {
                                    // For a finished question, parseN on the answer string is cast
                                    // to an Integer index, and the button at that index is
                                    // checked. For example, if it yields 2, the third button is
                                    // checked.
                                    if(i == (Integer)UnitEditActivity.parseN(answer)) {
                                        oneRadioBtn.setChecked(true);
                                    }
                                    // Disabled so that a finished answer cannot be changed.
                                    oneRadioBtn.setEnabled(false);
                                }
                                radioGroup.addView(oneRadioBtn);
                            }
                            questionHolder.que_chooses.addView(radioGroup);
                            break;
                        case 1: //多选
                            questionHolder.que_title.setText("【多选题】" + title);
                            LinearLayout checkboxLayout = new LinearLayout(mContext);
                            checkboxLayout.setLayoutParams(groupLp);
                            checkboxLayout.setOrientation(LinearLayout.VERTICAL);

                            // 初始化数据
                            for(int i=0; i<optionArray.length(); i++) {
                                CheckBox oneCheckbox = new CheckBox(mContext);
                                // The label is kept in a variable because the answer check below
                                // compares against it.
                                String label = (String) UnitEditActivity.parseN(i);
                                oneCheckbox.setText(label+"："+optionArray.get(i).toString().replace("&quot;", "\""));
                                oneCheckbox.setPadding(20, 8, 15, 12);
                                oneCheckbox.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.checkbox_btn_style));
                                oneCheckbox.setLayoutParams(viewLp);
                                if(finishDate > 0) {
                                    // A checkbox is checked when its label occurs anywhere in the
                                    // answer string, so one answer string can mark several boxes.
                                    if(answer.contains(label)) {
                                        oneCheckbox.setChecked(true);
                                    }
                                    oneCheckbox.setEnabled(false);
                                }
                                checkboxLayout.addView(oneCheckbox);
                            }
                            questionHolder.que_chooses.addView(checkboxLayout);
                            break;
                        case 2: //判断
                            questionHolder.que_title.setText("【判断题】" + title);
                            RadioGroup judgeGroup = new RadioGroup(mContext);
                            judgeGroup.setLayoutParams(groupLp);
                            // 初始化数据
                            RadioButton radioBtn1 = new RadioButton(mContext);
                            radioBtn1.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.radio_btn_style));
                            radioBtn1.setText("A：正确");
                            radioBtn1.setPadding(20, 8, 15, 12);
                            RadioButton radioBtn2 = new RadioButton(mContext);
                            radioBtn2.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.radio_btn_style));
                            radioBtn2.setPadding(20, 8, 15, 12);
                            radioBtn2.setText("B：错误");
                            if(finishDate > 0) {
                                // The answer is compared to the literal used on the first button;
                                // any other value checks the second button.
                                if (answer.equals("正确")) {
                                    radioBtn1.setChecked(true);
                                } else {
                                    radioBtn2.setChecked(true);
                                }
                                radioBtn1.setEnabled(false);
                                radioBtn2.setEnabled(false);
                            }

                            judgeGroup.addView(radioBtn1);
                            judgeGroup.addView(radioBtn2);
                            questionHolder.que_chooses.addView(judgeGroup);
                            break;
                        case 3: //填空
                            questionHolder.que_title.setText("【填空题】" + title);
                            LinearLayout blankLayout = new LinearLayout(mContext);
                            blankLayout.setLayoutParams(groupLp);
                            blankLayout.setOrientation(LinearLayout.VERTICAL);
                            // 初始化数据
                            for(int i=0; i<optionArray.length(); i++) {
                                // Each blank is its own inflated row with a label and an EditText.
                                View oneChoiceInput = inflater.inflate(R.layout.item_study_blank_choice, null);
                                TextView choice_label = oneChoiceInput.findViewById(R.id.choice_label);
                                choice_label.setText(UnitEditActivity.parseN(i)+"：");
                                EditText choice_input = oneChoiceInput.findViewById(R.id.choice_input);
                                // Typed text passes through EmojiExcludeFilter before it reaches
                                // the input.
                                choice_input.setFilters(new InputFilter[] {new EmojiExcludeFilter()});
                                if(finishDate > 0) {
                                    // For a finished question, each option string is shown as the
                                    // filled-in answer, with every #or# separator replaced by the
                                    // word shown for "or".
                                    String option = (String) optionArray.get(i);
                                    choice_input.setText(option.replace("#or#", "或"));
                                    choice_input.setEnabled(false);
                                }
                                blankLayout.addView(oneChoiceInput);
                            }
                            questionHolder.que_chooses.addView(blankLayout);
                            break;
                    }

                    if (finishDate > 0) { //不管哪种题型，只要答过，就把按钮藏了，并且显示时间
                        questionHolder.submit_btn.setVisibility(View.GONE);
                        questionHolder.answer_result.setVisibility(View.VISIBLE);
                        questionHolder.answer_result.setText("已于"+dateFormat.format(finishDate)+"答对该题目");
                        questionHolder.answer_result.setTextColor(mContext.getResources().getColor(R.color.colorLightBlack));
                    } else {
                        questionHolder.submit_btn.setVisibility(View.VISIBLE);
                        // A status below 2 shows no result line. Statuses 2 and 3 show one, and
                        // either may also start the resubmit countdown.
                        if(questionHolder.status < 2) {
                            questionHolder.answer_result.setVisibility(View.GONE);
                        } else {
                            questionHolder.answer_result.setVisibility(View.VISIBLE);
                            // Both times are cut to whole seconds. For example, answered at
                            // 1,000,020,000 ms with now at 1,000,045,000 ms gives leftTime 25, so
                            // the countdown starts with 35 seconds left.
                            long systemTime = System.currentTimeMillis()/1000;
                            long answerTime = questionHolder.answerTime/1000;
                            long leftTime = systemTime - answerTime;
                            // taskSubmitCount repeats the same test. A zero answerTime never
                            // starts a countdown.
                            if(questionHolder.answerTime > 0 && leftTime < 60) {
                                taskSubmitCount(questionHolder);
                            }

                            if(questionHolder.status == 2 ) {
                                questionHolder.answer_result.setText("回答错误");
                                questionHolder.answer_result.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                            } else if (questionHolder.status == 3 ) {
                                questionHolder.answer_result.setText("答题冷却中");
                                questionHolder.answer_result.setTextColor(mContext.getResources().getColor(R.color.color666666));
                            }
                        }
                    }
                }catch (JSONException je) {
                    je.printStackTrace();
                }
                break;
            case 2:
                imgHolder.ele_header.setTag(element);
                // The raw content string is passed to ImgUtil as the image source.
                ImgUtil.showImg(imgHolder.img_content, content);
                break;
            case 3:
                videoHolder.ele_header.setTag(element);
                // Height comes from width. For example, screenWidth 1080 gives 1080*330/360 = 990,
                // and the parent is set to full width and 990*3/4 = 742 high. Multiplying before
                // dividing keeps integer precision.
                int video_size = screenWidth * 330/360;
                // The cast requires play_view's direct parent to be a RelativeLayout.
                RelativeLayout playViewParent = (RelativeLayout) videoHolder.play_view.getParent();
                LinearLayout.LayoutParams glp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, video_size*3/4);
                glp.setMargins(0,0,0,0);
                glp.setMarginStart(0);
                glp.setMarginEnd(0);
                playViewParent.setLayoutParams(glp);

                final ImageView video_img = videoHolder.video_bg;

                try {
                    JSONObject videoJson = new JSONObject(content);
                    // If coverUrl is missing, the exception is printed and the previous cover
                    // stays. The Gson parse below runs either way.
                    String videoBg = videoJson.getString("coverUrl");
                    ImgUtil.showImg(video_img, videoBg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                VideoBean video = gson.fromJson(content, new TypeToken<VideoBean>(){}.getType());
                // The video id is stored as the play button's tag for that button's click handling
                // to read.
                videoHolder.play_btn.setTag(video.getVideoId());
                break;
            case 4:
                labHolder.ele_header.setTag(element);
                try {
                    JSONObject labInfo = new JSONObject(content);
                    String labName = labInfo.getString("labName");
                    // labId is captured as final so the listener below can pass it. Each bind sets
                    // a new listener, so a recycled row opens the lab it now shows.
                    final Long labId = labInfo.getLong("labId");
                    labHolder.lab_name.setText(labName);
                    labHolder.lab_doc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent it = new Intent();
                            it.setClass(mContext, LabDocActivity.class);
                            // LabDocActivity receives the id as a long extra named labId.
                            it.putExtra("labId", labId);
                            mContext.startActivity(it);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case 5:
                liveHolder.ele_header.setTag(element);
                // The live content parses into a LiveBean, whose status drives the card. The start
                // and end times come from the element itself.
                LiveBean live = gson.fromJson(content, new TypeToken<LiveBean>(){}.getType());

                String startStr, endStr, statusStr;
                // Indexed by status 0..3: statuses 0 and 3 share gray_bg, 1 uses green_bg and 2
                // uses orange_bg.
                int[] statusBgColors = {R.drawable.gray_bg, R.drawable.green_bg, R.drawable.orange_bg, R.drawable.gray_bg};
                int status = live.getStatus();
                // Hidden by default on every bind, and the countdown of the element the row showed
                // before is stopped. Only the matching branch below shows each line again, so a
                // recycled row cannot keep a stale one.
                liveHolder.live_btn.setVisibility(View.GONE);
                liveHolder.end_time.setVisibility(View.GONE);
                liveHolder.ll_count_down_time.setVisibility(View.GONE);
                if(liveHolder.countDownTimer != null) {
                    liveHolder.countDownTimer.cancel();
                }

                if(status == 0) {
                    // Status 0 puts the same text into the start, end and status lines and formats
                    // no times.
                    startStr = endStr = statusStr = "未预约";
                } else {
                    startStr = dateTimeFormat.format(element.getStartTime());
                    endStr = dateTimeFormat.format(element.getEndTime());
                    if(status == 1) {
                        statusStr = "未开播";
                        liveHolder.ll_count_down_time.setVisibility(View.VISIBLE);
                        liveHolder.status.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
                        // Milliseconds until the start time. If the start has already passed, this
                        // is zero or less, and CountDownTimer.start then calls onFinish at once,
                        // which flips the row to the running state.
                        long countTimeMillis = element.getStartTime() - System.currentTimeMillis();
                        liveCountDown(liveHolder, countTimeMillis);
                    } else if (status == 2) {
                        statusStr = "直播中";
                        liveHolder.end_time.setVisibility(View.VISIBLE);
                        liveHolder.live_btn.setVisibility(View.VISIBLE);
                        liveHolder.status.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
                        // The tag is the id and unitName joined by a comma; for example, id 42 and
                        // unit Intro give 42,Intro. onFinish builds the same tag.
                        String channelId = element.getId()+"";
                        liveHolder.live_btn.setTag(channelId+","+unitName);
                        liveHolder.live_btn.setOnClickListener(liveClickListener);
                    } else {
                        statusStr = "已结束";
                        liveHolder.end_time.setVisibility(View.VISIBLE);
                    }
                }

                liveHolder.start_time.setText("开始时间：" + startStr);
                liveHolder.end_time.setText("结束时间：" + endStr);
                liveHolder.status.setText(statusStr);
                liveHolder.status.setBackgroundResource(statusBgColors[status]);
                break;
        }

        return convertView;
    }

    /**
     * The parameter is the total time to count down, not the tick, which is fixed at one second.
     * Any earlier timer on the holder is cancelled first, so a row never runs two.
     */
    public void liveCountDown(final LiveHolder liveHolder, long countDownInterval) {
        if(liveHolder.countDownTimer != null) {
            liveHolder.countDownTimer.cancel();
        }
        liveHolder.countDownTimer = new CountDownTimer(countDownInterval, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining milliseconds into parts with integer division. For example,
                // 90,061,000 ms gives 1 day, 25-24 = 1 hour, 1501-1440-60 = 1 minute and
                // 90061-86400-3600-60 = 1 second.
                long day = millisUntilFinished/1000/60/60/24;
                day = (long) Math.floor(day);
                long hour = millisUntilFinished/1000/60/60-day*24;
                hour = (long) Math.floor(hour);
                long minute = millisUntilFinished/1000/60-day*24*60-hour*60;
                minute = (long) Math.floor(minute);
                long second = millisUntilFinished/1000-day*24*60*60-hour*60*60-minute*60;
                second = (long) Math.floor(second);

                String timeStr = "";

                // Zero parts are left out, so 3,600,000 ms shows only the hour part, and under one
                // second the text is empty.
                if(day != 0) {
                    timeStr += day+"天";
                }
                if(hour != 0) {
                    timeStr += hour+"时";
                }
                if(minute != 0) {
                    timeStr += minute+"分";
                }
                if(second != 0) {
                    timeStr += second+"秒";
                }


                liveHolder.count_down_time.setText(timeStr);
            }

            @Override
            public void onFinish() {
                // When the start time arrives, the row is switched by hand to the same state a
                // bind with status 2 produces, without reloading any data.
                liveHolder.ll_count_down_time.setVisibility(View.GONE);
                liveHolder.status.setVisibility(View.VISIBLE);
                liveHolder.status.setText("直播中");
                liveHolder.status.setBackgroundResource(R.drawable.orange_bg);
                liveHolder.end_time.setVisibility(View.VISIBLE);
                liveHolder.live_btn.setVisibility(View.VISIBLE);

                // The element comes from the header tag set during the bind that started this
                // timer.
                ElementBean element = (ElementBean) liveHolder.ele_header.getTag();

                String channelId = element.getId()+"";
                liveHolder.live_btn.setTag(channelId+","+unitName);
                liveHolder.live_btn.setOnClickListener(liveClickListener);
            }
        };
        liveHolder.countDownTimer.start();
    }

    /**
     * Stops the countdowns of all live rows. The page calls it when its views are destroyed.
     */
    public void cancelCountDowns() {
        // Timers are only cancelled, not removed from the holders or the list, so a later bind can
        // safely cancel them again.
        for (LiveHolder liveHolder : liveHolders) {
            if(liveHolder.countDownTimer != null) {
                liveHolder.countDownTimer.cancel();
            }
        }
    }

    /**
     * Created with the default constructor, the handler is bound to the looper of the thread that
     * builds the adapter. msg.obj carries the QuestionHolder to update.
     */
    Handler btnHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QuestionHolder questionHolder = (QuestionHolder) msg.obj;
            switch (msg.what) {
                case 1:
                    // what 1 shows the seconds left, carried in arg1, as the button text.
                    questionHolder.submit_btn.setText(msg.arg1+"");
                    break;
                case 0:
                    // what 0 ends the wait: the button is enabled again and its label restored.
                    questionHolder.submit_btn.setEnabled(true);
                    questionHolder.submit_btn.setText("提交");
            }
        }
    };

    /**
     * Runs a once-per-second countdown on the submit button for the minute after answerTime,
     * stopping any earlier task on the holder first.
     */
    public void taskSubmitCount(QuestionHolder questionHolder) {
        if(questionHolder.timeTask != null) {
            questionHolder.timeTask.stop();
        }
        long answerTime = questionHolder.answerTime/1000;
        long systemTime = System.currentTimeMillis()/1000;
        long leftTime = systemTime - answerTime;

        // If a minute or more has passed, or no answer time is stored, no task starts and the
        // button is left as it is.
        if(answerTime > 0 && leftTime < 60) {
            questionHolder.timeTask = new TimeTask(1000, new TimerTask() {
                @Override
                public void run() {
                    // Times are read again from the holder on every tick, so a changed answerTime
                    // applies at the next tick. For example, 45 seconds after the answer, arg1 is
                    // 60-45 = 15.
                    long answerTime = questionHolder.answerTime/1000;
                    long systemTime = System.currentTimeMillis()/1000;
                    Message msg = new Message();
                    msg.obj = questionHolder;

                    if(answerTime == 0 || systemTime - answerTime >= 60) {
                        // Once 60 seconds have passed, the task stops itself and sends the final
                        // message that re-enables the button.
                        questionHolder.timeTask.stop();
                        msg.what = 0;
                    } else {
                        msg.what = 1;
                        msg.arg1 = (int) (60 - (systemTime - answerTime));
                    }

                    // The tick only sends a message; btnHandler makes the view change.
                    btnHandler.sendMessage(msg);
                }
            });
            questionHolder.timeTask.start();
        }
    }

    private static class TextHolder{
        LinearLayout ele_box;
        RelativeLayout ele_header;
        TextView text_content;
    }

    /**
     * Public so that the public taskSubmitCount can take it. timeTask and answerTime are the state
     * shared with the tick task.
     */
    public static class QuestionHolder {
        LinearLayout ele_box;
        RelativeLayout ele_header;
        TextView que_title;
        LinearLayout que_chooses;
        TextView que_explain;
        Button submit_btn;
        /**
         * Answer state copied from the element: below 2 nothing is shown, 2 shows a wrong answer,
         * 3 shows the cooldown text.
         */
        int status;
        TextView answer_result;

        public TimeTask timeTask;
        public long answerTime;
    }

    private static class ImgHolder{
        LinearLayout ele_box;
        RelativeLayout ele_header;
        ImageView img_content;
    }

    private static class VideoHolder{
        LinearLayout ele_box;
        RelativeLayout ele_header;
        SurfaceView play_view;
        ImageView video_bg;
        ImageButton play_btn;
        Button view_task;
    }

    private static class LabHolder{
        LinearLayout ele_box;
        RelativeLayout ele_header;
        TextView lab_name;
        TextView lab_doc;
    }

    /**
     * countDownTimer belongs to the row, not the element. It is cancelled on rebind, in
     * liveCountDown and by cancelCountDowns.
     */
    private static class LiveHolder{
        LinearLayout ele_box;
        RelativeLayout ele_header;
        TextView start_time;
        TextView end_time;
        TextView status;
        TextView live_btn;
        TextView count_down_time;
        LinearLayout ll_count_down_time;
        CountDownTimer countDownTimer;
    }
}
