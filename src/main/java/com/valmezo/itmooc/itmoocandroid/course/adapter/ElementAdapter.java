/*
 * Shows the elements of a unit in a ListView, picking one of six row layouts from each element's
 * type: 0 text, 1 question, 2 image, 3 video, 4 lab and 5 live. getView first creates or recovers
 * the holder for that type, then fills it from the element's content string. That string is read
 * as HTML for text, handed to ImgUtil for images, parsed as JSON for questions, video and labs,
 * and decoded into a LiveBean for live sessions. Every row's header view is tagged with its
 * ElementBean, and question answers are rebuilt on each bind as disabled controls showing the
 * stored answer.
 */
package com.valmezo.itmooc.itmoocandroid.course.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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
import com.valmezo.itmooc.itmoocandroid.common.util.HtmlUtil;
import com.valmezo.itmooc.itmoocandroid.common.util.ImgUtil;
import com.valmezo.itmooc.itmoocandroid.course.activity.LabDocActivity;
import com.valmezo.itmooc.itmoocandroid.course.activity.UnitEditActivity;
import com.valmezo.itmooc.itmoocandroid.course.bean.ElementBean;
import com.valmezo.itmooc.itmoocandroid.course.bean.LiveBean;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElementAdapter extends BaseAdapter {

    private List<ElementBean> elementBeanList = null;
    private Context mContext;
    private LayoutInflater inflater;

    /**
     * The list is held by reference; changes to it show only once the adapter is notified.
     */
    public ElementAdapter(Context mContext, List<ElementBean> elementBeanList) {
        this.mContext = mContext;
        this.elementBeanList = elementBeanList;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // size() is called directly, so the list given to the constructor must not be null.
        return elementBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return elementBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // The element type doubles as the view type, so it must lie between 0 and 5: ListView
        // requires every type to be below getViewTypeCount.
        return elementBeanList.get(position).getElementType();
    }

    @Override
    public int getViewTypeCount() {
        // Six matches the type cases 0 to 5 handled in getView.
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        // A new Gson is built on each call, but only the live case uses it.
        Gson gson = new Gson();
        // Only the holder matching type is assigned below; the other five stay null and are never
        // touched.
        TextHolder textHolder = null;
        QuestionHolder questionHolder = null;
        ImgHolder imgHolder = null;
        VideoHolder videoHolder = null;
        LabHolder labHolder = null;
        LiveHolder liveHolder = null;

        ElementBean elementBean = elementBeanList.get(position);

        // ListView only hands back a convertView of the same view type as this position, so the
        // tag cast in the else branch matches the holder created here.
        if (convertView == null) {

            switch(type){
                case 0: // 文本
                    convertView = inflater.inflate(R.layout.item_unit_text, null);
                    textHolder = new TextHolder();
                    textHolder.ele_box = convertView.findViewById(R.id.ele_box);
                    textHolder.ele_header = convertView.findViewById(R.id.ele_header);
                    textHolder.text_content = convertView.findViewById(R.id.text_content);
                    convertView.setTag(textHolder);
                    break;
                case 1: // 习题
                    convertView = inflater.inflate(R.layout.item_unit_question, null);
                    questionHolder = new QuestionHolder();
                    questionHolder.ele_box = convertView.findViewById(R.id.ele_box);
                    questionHolder.ele_header = convertView.findViewById(R.id.ele_header);
                    questionHolder.que_title = convertView.findViewById(R.id.que_title);
                    questionHolder.que_chooses = convertView.findViewById(R.id.que_chooses);
                    questionHolder.que_explain = convertView.findViewById(R.id.que_explain);
                    convertView.setTag(questionHolder);

                    break;
                case 2: // 图片
                    convertView = inflater.inflate(R.layout.item_unit_img, null);
                    imgHolder = new ImgHolder();
                    imgHolder.ele_box = convertView.findViewById(R.id.ele_box);
                    imgHolder.ele_header = convertView.findViewById(R.id.ele_header);
                    imgHolder.img_content = convertView.findViewById(R.id.img_content);
                    convertView.setTag(imgHolder);

                    break;
                case 3: // 视频
                    convertView = inflater.inflate(R.layout.item_unit_video, null);
                    videoHolder = new VideoHolder();
                    videoHolder.ele_box = convertView.findViewById(R.id.ele_box);
                    videoHolder.ele_header = convertView.findViewById(R.id.ele_header);
                    videoHolder.play_view = convertView.findViewById(R.id.play_view);
                    videoHolder.video_bg = convertView.findViewById(R.id.video_bg);
                    videoHolder.play_btn = convertView.findViewById(R.id.play_btn);
                    convertView.setTag(videoHolder);
                    break;
                case 4: // 实验
                    convertView = inflater.inflate(R.layout.item_unit_lab, null);
                    labHolder = new LabHolder();
                    labHolder.ele_box = convertView.findViewById(R.id.ele_box);
                    labHolder.ele_header = convertView.findViewById(R.id.ele_header);
                    labHolder.lab_name = convertView.findViewById(R.id.lab_name);
                    labHolder.lab_doc = convertView.findViewById(R.id.lab_doc);
                    convertView.setTag(labHolder);
                    break;
                case 5: // 直播
                    convertView = inflater.inflate(R.layout.item_unit_live, null);
                    liveHolder = new LiveHolder();
                    liveHolder.ele_box = convertView.findViewById(R.id.ele_box);
                    liveHolder.ele_header = convertView.findViewById(R.id.ele_header);
                    liveHolder.start_time = convertView.findViewById(R.id.start_time);
                    liveHolder.end_time = convertView.findViewById(R.id.end_time);
                    liveHolder.replay = convertView.findViewById(R.id.replay);
                    liveHolder.status = convertView.findViewById(R.id.status);
                    convertView.setTag(liveHolder);
                    break;
                default:
                    break;
            }

        } else {

            switch(type){
                case 0:
                    textHolder = (TextHolder)convertView.getTag();
                    break;
                case 1:
                    questionHolder = (QuestionHolder)convertView.getTag();
                    break;
                case 2:
                    imgHolder = (ImgHolder)convertView.getTag();
                    break;
                case 3:
                    videoHolder = (VideoHolder)convertView.getTag();
                    break;
                case 4:
                    labHolder = (LabHolder)convertView.getTag();
                    break;
                case 5:
                    liveHolder = (LiveHolder)convertView.getTag();
                    break;
                default:
                    break;
            }

        }

        String content = elementBean.getContent();

        // This switch fills the holder for the same type chosen above, so each case uses only its
        // own holder.
        switch(type){
            case 0:
                // HtmlUtil reduces the HTML content to the plain text shown in the row.
                textHolder.text_content.setText(HtmlUtil.getTextFromHtml(content));
                textHolder.ele_header.setTag(elementBean);
                break;
            case 1:

                questionHolder.ele_header.setTag(elementBean);

                int pattern = elementBean.getPattern();
                try{
                    // The content JSON must hold question, explain, answer and options; a missing
                    // key throws JSONException, which prints the trace and ends the case, leaving
                    // views not yet set as the reused row had them.
                    JSONObject jsonObjectQuestion = new JSONObject(content);
                    String que_title = jsonObjectQuestion.getString("question");
                    // Only the title gets the &quot; entity turned back into a double quote.
                    que_title = que_title.replaceAll("&quot;","\"");

                    questionHolder.que_explain.setText(jsonObjectQuestion.getString("explain"));
                    String answer = jsonObjectQuestion.getString("answer");
                    // options is itself a string containing a JSON array, so it is read as a
                    // string and parsed a second time.
                    JSONArray arrayOptions = new JSONArray(jsonObjectQuestion.getString("options"));

                    // params sizes the outer RadioGroup or LinearLayout; layoutParams sizes each
                    // check box or answer line inside it.
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                            ,ViewGroup.LayoutParams.WRAP_CONTENT);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                            ,LinearLayout.LayoutParams.WRAP_CONTENT);

                    if(pattern == 0){ // 单选
                        // The bracketed prefix marks the kind of question before its title.
                        questionHolder.que_title.setText("【单选题】"+que_title);

                        RadioGroup radioGroup = new RadioGroup(mContext);
                        radioGroup.setLayoutParams(params);

                        for(int index = 0; index < arrayOptions.length(); index++){
                            RadioButton radioButton = new RadioButton(mContext);
                            // Each option is labelled with parseN(index); parseN(answer), cast to
                            // int, is compared with the index to decide which button starts
                            // checked.
                            radioButton.setText(UnitEditActivity.parseN(index)+"："+arrayOptions.get(index));
                            if(index == (int) UnitEditActivity.parseN(answer)){
                                radioButton.setChecked(true);
                            }
                            // Disabling every button turns the group into a read-only display of
                            // the stored answer.
                            radioButton.setEnabled(false);

                            radioGroup.addView(radioButton);
                        }

                        // A reused row still holds the previous element's choices, so the
                        // container is cleared before the new group is added.
                        questionHolder.que_chooses.removeAllViews();

                        questionHolder.que_chooses.addView(radioGroup);

                    }else if(pattern == 1){ // 多选

                        questionHolder.que_title.setText("【多选题】"+que_title);

                        LinearLayout checkBoxContainer = new LinearLayout(mContext);
                        checkBoxContainer.setLayoutParams(params);
                        checkBoxContainer.setOrientation(LinearLayout.VERTICAL);

                        for(int i = 0; i < arrayOptions.length(); i++){
                            CheckBox checkBox = new CheckBox(mContext);
                            // The cast needs parseN to return a String for an int argument; the
                            // same label is used for the box text and the answer check.
                            String indexStr = (String)UnitEditActivity.parseN(i);
                            checkBox.setText(indexStr+"："+arrayOptions.get(i));
                            // A box is checked when its label occurs anywhere in the answer
                            // string, so one answer string can mark several boxes.
                            if(answer.contains(indexStr)){
                                checkBox.setChecked(true);
                            }
                            checkBox.setLayoutParams(layoutParams);
                            checkBox.setEnabled(false);

                            checkBoxContainer.addView(checkBox);
                        }

                        questionHolder.que_chooses.removeAllViews();
                        questionHolder.que_chooses.addView(checkBoxContainer);

                    }else if(pattern == 2){ // 判断

                        questionHolder.que_title.setText("【判断题】"+que_title);

                        RadioGroup radioGroup = new RadioGroup(mContext);
                        radioGroup.setLayoutParams(params);

                        // The two fixed options stand for true (正确) and false (错误); the options
                        // array is not used for this pattern.
                        RadioButton radioButtonTrue = new RadioButton(mContext);
                        radioButtonTrue.setText("A：正确");
                        radioButtonTrue.setEnabled(false);
                        RadioButton radioButtonFalse = new RadioButton(mContext);
                        radioButtonFalse.setText("B：错误");
                        radioButtonFalse.setEnabled(false);

                        // Only an answer equal to 正确 checks the first button; any other value
                        // checks the second, so exactly one is always checked.
                        if(answer.equals("正确")){
                            radioButtonTrue.setChecked(true);
                        }else{
                            radioButtonFalse.setChecked(true);
                        }

                        radioGroup.addView(radioButtonTrue);
                        radioGroup.addView(radioButtonFalse);

                        questionHolder.que_chooses.removeAllViews();
                        questionHolder.que_chooses.addView(radioGroup);

                    }else if(pattern == 3){ // 填空

                        questionHolder.que_title.setText("【填空题】"+que_title);

                        LinearLayout blankContainer = new LinearLayout(mContext);
                        blankContainer.setLayoutParams(params);
                        blankContainer.setOrientation(LinearLayout.VERTICAL);

                        // The margin is in pixels and applies to every answer line, because all of
                        // them share this one layoutParams object.
                        layoutParams.topMargin = 20;

                        /* 这里的option就是填空的答案 */
                        for(int i = 0; i < arrayOptions.length(); i++){
                            // Unlike the choice patterns, fill-in answers are shown as plain text
                            // lines, one per blank, labelled the same way.
                            TextView textView = new TextView(mContext);
                            String indexStr = (String)UnitEditActivity.parseN(i);
                            // Each blank's answer string is shown as stored, except that every
                            // #or# marker becomes 或.
                            String optionText = (String) arrayOptions.get(i);
                            optionText = optionText.replace("#or#","或");
                            textView.setText(indexStr+"："+optionText);
                            textView.setLayoutParams(layoutParams);

                            blankContainer.addView(textView);
                        }

                        questionHolder.que_chooses.removeAllViews();
                        questionHolder.que_chooses.addView(blankContainer);

                    }

                }catch(JSONException e){
                    e.printStackTrace();
                }
                break;
            case 2:
                imgHolder.ele_header.setTag(elementBean);
                // For an image element the content string itself is handed to ImgUtil as the
                // picture source.
                ImgUtil.showImg(imgHolder.img_content,content);
                break;
            case 3:
                videoHolder.ele_header.setTag(elementBean);
                ImageView video_bg = videoHolder.video_bg;
                // The video JSON is only read for its cover; a parse failure leaves the previous
                // background and still sets the play listener.
                try{
                    JSONObject jsonObjectVideo = new JSONObject(content);
                    // coverUrl in the video JSON supplies the image drawn as the video background.
                    String videoPic = jsonObjectVideo.getString("coverUrl");
                    ImgUtil.showImg(video_bg,videoPic);
                }catch(JSONException e){
                    e.printStackTrace();
                }
                videoHolder.play_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                break;
            case 4:
                labHolder.ele_header.setTag(elementBean);
                try{
                    JSONObject jsonObjectLab = new JSONObject(content);
                    String labName = jsonObjectLab.getString("labName");
                    // labId is read as a long and captured by the click lambda, so each row's
                    // listener opens the document of its own lab.
                    final long labId = jsonObjectLab.getLong("labId");

                    labHolder.lab_name.setText(labName);
                    // The listener is set anew on every bind, replacing the one a recycled row
                    // held for an earlier lab; LabDocActivity receives the id as the long extra
                    // labId.
                    labHolder.lab_doc.setOnClickListener(v -> {
                        Intent it = new Intent();
                        it.setClass(mContext, LabDocActivity.class);
                        it.putExtra("labId",labId);
                        mContext.startActivity(it);
                    });
                }catch(JSONException e){
                    e.printStackTrace();
                }
                break;
            case 5:
                liveHolder.ele_header.setTag(elementBean);

                // Gson fills a LiveBean from the content JSON; status, save status and expiry come
                // from it, while the start and end times come from the ElementBean itself.
                LiveBean live = gson.fromJson(content,new TypeToken<LiveBean>() {}.getType());

                String start_time="",end_time="",replay="",status="";

                // Status 0 means nothing is scheduled and all four fields get placeholders; 1
                // reads as not started, 2 as live and any other value as ended.
                long liveStatus = live.getStatus();

                if(liveStatus == 0){
                    start_time="未预约";
                    end_time="未预约";
                    replay="未设置";
                    status="未预约";
                }else{
                    // Times are formatted as yyyy-MM-dd HH:mm in the device's default time zone;
                    // the same formatter is reused for the replay expiry.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    start_time = sdf.format(elementBean.getStartTime());
                    end_time = sdf.format(elementBean.getEndTime());
                    long saveStatus = live.getSaveStatus();
                    // Save status -1 keeps the replay for good, 0 disables it, and any other value
                    // shows the expiry time from the LiveBean.
                    if(saveStatus == -1){
                        replay = "永久保存";
                    }else if(saveStatus == 0){
                        replay = "禁用";
                    }else{
                        long expireTime = live.getExpiredTime();
                        replay = "过期时间"+sdf.format(expireTime);
                    }
                    if(liveStatus == 1){
                        status = "未开始";
                    }else if(liveStatus == 2){
                        status = "直播中";
                    }else{
                        status = "已结束";
                    }
                }

                // The labels are prefixed here, so the strings chosen above carry only the values.
                liveHolder.start_time.setText("开始时间："+start_time);
                liveHolder.end_time.setText("结束时间："+end_time);
                liveHolder.replay.setText("直播回放："+replay);
                liveHolder.status.setText(status);
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Cached views of a question row; que_chooses is emptied and refilled on each bind.
     */
    private static class QuestionHolder{
        LinearLayout ele_box;
        RelativeLayout ele_header;
        TextView que_title;
        LinearLayout que_chooses;
        TextView que_explain;
    }

    private static class ImgHolder{
        LinearLayout ele_box;
        RelativeLayout ele_header;
        ImageView img_content;
    }

    /**
     * Cached views of a video row; getView fills video_bg and sets play_btn's listener.
     */
    private static class VideoHolder{
        LinearLayout ele_box;
        RelativeLayout ele_header;
        SurfaceView play_view;
        ImageView video_bg;
        ImageButton play_btn;
    }

    private static class TextHolder{
        LinearLayout ele_box;
        RelativeLayout ele_header;
        TextView text_content;
    }

    /**
     * Cached views of a lab row; lab_doc is the clickable entry to the lab document.
     */
    private static class LabHolder{
        LinearLayout ele_box;
        RelativeLayout ele_header;
        TextView lab_name;
        TextView lab_doc;
    }

    /**
     * Cached views of a live row; the four text views take the start, end, replay and status
     * lines.
     */
    private static class LiveHolder{
        LinearLayout ele_box;
        RelativeLayout ele_header;
        TextView start_time;
        TextView end_time;
        TextView replay;
        TextView status;
    }



}
