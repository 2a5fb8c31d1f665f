/*
 * Shows a graded exam answer sheet in a RecyclerView, one row per ExamAnswerBean, and lets the
 * marker score discussion answers. getItemViewType reads each bean's type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it in. Choice, judgement and fill rows
 * are read-only, built from option strings split on fixed separators, with the student's answer
 * checked. Discussion rows open a grade dialog whose submit posts the score with the session
 * cookie and CSRF token read in the constructor. The accepted score is then written back on the
 * main thread.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.common.util.EmojiExcludeFilter;
import com.valmezo.itmooc.itmoocandroid.common.util.HtmlUtil;
import com.valmezo.itmooc.itmoocandroid.common.vo.AjaxRetrunVo;
import com.valmezo.itmooc.itmoocandroid.course.index.bean.ExamAnswerBean;
import com.valmezo.itmooc.itmoocandroid.course.index.holder.ExamMarkDiscussViewHolder;
import com.valmezo.itmooc.itmoocandroid.course.index.holder.ExamMarkFillViewHolder;
import com.valmezo.itmooc.itmoocandroid.course.index.holder.ExamMarkJudgementViewHolder;
import com.valmezo.itmooc.itmoocandroid.course.index.holder.ExamMarkManyChoiceViewHolder;
import com.valmezo.itmooc.itmoocandroid.course.index.holder.ExamMarkSingleChoiceViewHolder;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ExamMarkingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<ExamAnswerBean> examAnswerBeanList;

    /**
     * Scratch reference to the bean of the position last asked about. getItemViewType and
     * onBindViewHolder both overwrite it, so it only holds the right bean inside the current call.
     */
    private ExamAnswerBean examAnswerBesn;

    /**
     * Last reply from the grading request. It is written on OkHttp's callback thread and read
     * again by the main-thread handler, so the two share this field.
     */
    private AjaxRetrunVo ajaxRetrunVo;

    private Context context;

    private MyApplication myApplication;

    /**
     * Read from MyApplication once, in the constructor, and sent as the JSESSIONID cookie with
     * every grade request.
     */
    private String sessionId;

    /**
     * Read once in the constructor and sent as the X-CSRF-TOKEN header with every grade request.
     */
    private String csrfToken;

    /**
     * The list is kept by reference, so the adapter sees later changes made to it by the caller.
     * The activity is used only to reach the MyApplication that holds the session data.
     */
    public ExamMarkingAdapter(List<ExamAnswerBean> examAnswerBeanList, Context context, Activity activity) {
        this.examAnswerBeanList = examAnswerBeanList;
        this.context = context;
        myApplication=(MyApplication)activity.getApplication();
        csrfToken=myApplication.getCsrfToken();
        sessionId=myApplication.getSessionId();
    }

    @Override
    public int getItemViewType(int position) {
        // Besides returning the type, this leaves the bean in examAnswerBesn as a side effect.
        examAnswerBesn=examAnswerBeanList.get(position);
        return examAnswerBesn.getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Types 0 to 3 get the single-choice, many-choice, judgement and fill layouts. Any other
        // value, not only 4, falls through to the discussion layout.
        if (viewType == 0) {
            return new ExamMarkSingleChoiceViewHolder(
                    LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.item_single_choice, viewGroup, false));
        } else if(viewType == 1){
            return new ExamMarkManyChoiceViewHolder(
                    LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.item_many_choice, viewGroup, false));
        } else if(viewType == 2){
            return new ExamMarkJudgementViewHolder(
                    LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.item_judgement, viewGroup, false));
        } else if(viewType ==3){
            return new ExamMarkFillViewHolder(
                    LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.item_fill, viewGroup, false));
        } else {
            return new ExamMarkDiscussViewHolder(
                    LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.item_discuss, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The same type mapping as onCreateViewHolder decides which holder class the cast in each
        // branch expects. A bean whose type changed after its row was created would fail that
        // cast.
        int viewType=this.getItemViewType(position);
        examAnswerBesn=examAnswerBeanList.get(position);
        if(viewType==0){
            ExamMarkSingleChoiceViewHolder examMarkSingleChoiceViewHolder= (ExamMarkSingleChoiceViewHolder) holder;
            //对隐藏的题目布局处理
            if(examAnswerBesn.getShowTag()==0){
                LinearLayout linearLayout=examMarkSingleChoiceViewHolder.getmLlRoot();
                linearLayout.setVisibility(View.GONE);
                // Zero-by-zero params together with GONE collapse the row so the hidden question
                // takes no space in the list.
                ViewGroup.LayoutParams params=new LinearLayout.LayoutParams(0,0);
                linearLayout.setLayoutParams(params);
            } else {
                //复用的布局可能隐藏过其他题目，恢复显示与原尺寸
                examMarkSingleChoiceViewHolder.getmLlRoot().setVisibility(View.VISIBLE);
                examMarkSingleChoiceViewHolder.getmLlRoot().setLayoutParams(shownParams());
            }

            examMarkSingleChoiceViewHolder.getmTvSingleChoiceTitle().setText(examAnswerBesn.getTitle());
            // Numbers follow the adapter position, so hidden rows still use up a number. For
            // example, position 0 shows "1. ".
            examMarkSingleChoiceViewHolder.getmTvSingleChoiceNum().setText((position+1)+". ");
            // Only an isRight of exactly 0 gets the red incorrect label. Every other value is
            // shown as correct in green.
            if(examAnswerBesn.getIsRight()==0){
                examMarkSingleChoiceViewHolder.getmTvAnswerResult().setText("错误");
                examMarkSingleChoiceViewHolder.getmTvAnswerResult().setTextColor(context.getResources().getColor(R.color.colorRed));
            } else {
                examMarkSingleChoiceViewHolder.getmTvAnswerResult().setText("正确");
                examMarkSingleChoiceViewHolder.getmTvAnswerResult().setTextColor(context.getResources().getColor(R.color.colorGreen));
            }
            examMarkSingleChoiceViewHolder.getmTvRightAnswer().setText("正确答案:"+examAnswerBesn.getAnswer());

            //对单选选项的处理
            final RadioGroup radioGroup=examMarkSingleChoiceViewHolder.getmGrSingleChoiceAnswer();

            String options=examAnswerBesn.getOptions();
            // For example, options "x#options#y#options#z" give three buttons, "A.x", "B.y" and
            // "C.z".
            final String[] optionArray=options.split("#options#");
            // Holders are reused across rows, so the buttons of the previously bound question must
            // be removed before new ones are added.
            radioGroup.removeAllViews();
            for(int i=0;i<optionArray.length;i++) {
                String letter=returnLetter(i);
                String option=optionArray[i];
                RadioButton radioButton = new RadioButton(context);
                radioButton.setPadding(20, 8, 15, 12);
                radioButton.setText(letter+"."+option);
                radioButton.setButtonDrawable(context.getResources().getDrawable(R.drawable.radio_btn_style));
                // Disabled buttons only display the student's pick; the marker cannot change it.
                radioButton.setEnabled(false);
                radioButton.setTextColor(context.getResources().getColor(R.color.color666666));
                radioButton.setTextSize(16);
                // A single-choice answer is the bare letter, so only an exact match such as "B"
                // checks the second button.
                if(examAnswerBesn.getStuAnswer().equals(letter)){
                    radioButton.setChecked(true);
                }else {
                    radioButton.setChecked(false);
                }
                radioGroup.addView(radioButton, i);
            }

        } else if(viewType==1){
            ExamMarkManyChoiceViewHolder examMarkManyChoiceViewHolder=(ExamMarkManyChoiceViewHolder)holder;
            //对隐藏的题目布局处理
            if(examAnswerBesn.getShowTag()==0){
                LinearLayout linearLayout=examMarkManyChoiceViewHolder.getmLlRoot();
                linearLayout.setVisibility(View.GONE);
                ViewGroup.LayoutParams params=new LinearLayout.LayoutParams(0,0);
                linearLayout.setLayoutParams(params);
            } else {
                //复用的布局可能隐藏过其他题目，恢复显示与原尺寸
                examMarkManyChoiceViewHolder.getmLlRoot().setVisibility(View.VISIBLE);
                examMarkManyChoiceViewHolder.getmLlRoot().setLayoutParams(shownParams());
            }
            examMarkManyChoiceViewHolder.getmTvManyChoiceTitle().setText(examAnswerBesn.getTitle());
            examMarkManyChoiceViewHolder.getmTvManyChoiceNum().setText((position+1)+". ");
            if(examAnswerBesn.getIsRight()==0){
                examMarkManyChoiceViewHolder.getmTvAnswerResult().setText("错误");
                examMarkManyChoiceViewHolder.getmTvAnswerResult().setTextColor(context.getResources().getColor(R.color.colorRed));
            } else {
                examMarkManyChoiceViewHolder.getmTvAnswerResult().setText("正确");
                examMarkManyChoiceViewHolder.getmTvAnswerResult().setTextColor(context.getResources().getColor(R.color.colorGreen));
            }
            examMarkManyChoiceViewHolder.getmTvRightAnswer().setText("正确答案:"+examAnswerBesn.getAnswer());

            //对多选选项的处理
            final LinearLayout linearLayout=examMarkManyChoiceViewHolder.getmLlCheckboxLayout();

            final String options= examAnswerBesn.getOptions();
            String[] optionArray=options.split("#options#");
            linearLayout.removeAllViews();

            for(int i=0;i<optionArray.length;i++) {
                String letter=returnLetter(i);
                String option=optionArray[i];
                RadioButton radioButton = new RadioButton(context);
                radioButton.setPadding(20, 8, 15, 12);
                radioButton.setText(letter+"."+option);
                radioButton.setButtonDrawable(context.getResources().getDrawable(R.drawable.checkbox_btn_style));
                radioButton.setEnabled(false);
                radioButton.setTextColor(context.getResources().getColor(R.color.color666666));
                radioButton.setTextSize(16);
                // A multiple-choice answer holds several letters, so each is found by substring.
                // For example, "AC" checks A and C and leaves B unchecked.
                if(examAnswerBesn.getStuAnswer().indexOf(letter)!=-1){
                    radioButton.setChecked(true);
                }else {
                    radioButton.setChecked(false);
                }
                linearLayout.addView(radioButton, i);
            }

        } else if(viewType==2){
            ExamMarkJudgementViewHolder examMarkJudgementViewHolder=(ExamMarkJudgementViewHolder)holder;
            //对隐藏的题目布局处理
            if(examAnswerBesn.getShowTag()==0){
                LinearLayout linearLayout=examMarkJudgementViewHolder.getmLlRoot();
                linearLayout.setVisibility(View.GONE);
                ViewGroup.LayoutParams params=new LinearLayout.LayoutParams(0,0);
                linearLayout.setLayoutParams(params);
            } else {
                //复用的布局可能隐藏过其他题目，恢复显示与原尺寸
                examMarkJudgementViewHolder.getmLlRoot().setVisibility(View.VISIBLE);
                examMarkJudgementViewHolder.getmLlRoot().setLayoutParams(shownParams());
            }
            examMarkJudgementViewHolder.getmTvJudgementTitle().setText(examAnswerBesn.getTitle());
            examMarkJudgementViewHolder.getmTvJudgementNum().setText((position+1)+". ");
            if(examAnswerBesn.getIsRight()==0){
                examMarkJudgementViewHolder.getmTvAnswerResult().setText("错误");
                examMarkJudgementViewHolder.getmTvAnswerResult().setTextColor(context.getResources().getColor(R.color.colorRed));
            } else {
                examMarkJudgementViewHolder.getmTvAnswerResult().setText("正确");
                examMarkJudgementViewHolder.getmTvAnswerResult().setTextColor(context.getResources().getColor(R.color.colorGreen));
            }

            String rightAnswer;
            // Only the first judgement text maps to option A; any other answer is shown as B. For
            // example, the answer "正确" displays as "A. 正确".
            if(examAnswerBesn.getAnswer().equals("正确")){
                rightAnswer="A. ";
            } else {
                rightAnswer="B. ";
            }
            examMarkJudgementViewHolder.getmTvRightAnswer().setText("正确答案: "+rightAnswer+examAnswerBesn.getAnswer());

            //对判断选项的处理
            final RadioGroup radioGroup=examMarkJudgementViewHolder.getmGrJudgementAnswer();

            String[] optionArray={"正确","错误"};
            radioGroup.removeAllViews();
            // Judgement questions always have the same two fixed options. Unlike single choice,
            // the student's answer is compared with the option text, not the letter.
            for(int i=0;i<2;i++) {
                String letter=returnLetter(i);
                String option=optionArray[i];
                RadioButton radioButton = new RadioButton(context);
                radioButton.setPadding(20, 8, 15, 12);
                radioButton.setText(letter+"."+option);
                radioButton.setButtonDrawable(context.getResources().getDrawable(R.drawable.radio_btn_style));
                radioButton.setEnabled(false);
                radioButton.setTextColor(context.getResources().getColor(R.color.color666666));
                radioButton.setTextSize(16);
                if(examAnswerBesn.getStuAnswer().equals(option)){
                    radioButton.setChecked(true);
                }else {
                    radioButton.setChecked(false);
                }
                radioGroup.addView(radioButton, i);
            }

        } else if(viewType==3){
            ExamMarkFillViewHolder examMarkFillViewHolder=(ExamMarkFillViewHolder)holder;
            //对隐藏的题目布局处理
            if(examAnswerBesn.getShowTag()==0){
                LinearLayout linearLayout=examMarkFillViewHolder.getmLlRoot();
                linearLayout.setVisibility(View.GONE);
                ViewGroup.LayoutParams params=new LinearLayout.LayoutParams(0,0);
                linearLayout.setLayoutParams(params);
            } else {
                //复用的布局可能隐藏过其他题目，恢复显示与原尺寸
                examMarkFillViewHolder.getmLlRoot().setVisibility(View.VISIBLE);
                examMarkFillViewHolder.getmLlRoot().setLayoutParams(shownParams());
            }

            examMarkFillViewHolder.getmTvFillTitle().setText(examAnswerBesn.getTitle());
            examMarkFillViewHolder.getmTvFillNum().setText((position+1)+". ");

            if(examAnswerBesn.getIsRight()==0){
                examMarkFillViewHolder.getmTvAnswerResult().setText("错误");
                examMarkFillViewHolder.getmTvAnswerResult().setTextColor(context.getResources().getColor(R.color.colorRed));
            } else {
                examMarkFillViewHolder.getmTvAnswerResult().setText("正确");
                examMarkFillViewHolder.getmTvAnswerResult().setTextColor(context.getResources().getColor(R.color.colorGreen));
            }
            String rightAnswers=examAnswerBesn.getAnswer();
            String [] answerArray=rightAnswers.split("#answer#");
            String rightAnswer="";
            // Blanks are concatenated with no separator. For example, "x#answer#y" shows as "A.
            // xB. y".
            for(int i=0;i<answerArray.length;i++){
                String letter=returnLetter(i);
                rightAnswer=rightAnswer+letter+". "+answerArray[i];
            }
            examMarkFillViewHolder.getmTvRightAnswer().setText("正确答案: "+rightAnswer);

            //对填空选项的处理
            final RadioGroup radioGroup=examMarkFillViewHolder.getmRgFillAnswer();
            String stuAnswers=examAnswerBesn.getStuAnswer();
            // An answer made only of spaces, such as "   ", counts as unanswered and shows a
            // single red placeholder instead of blanks.
            if("".equals(stuAnswers.replace(" ",""))){
                radioGroup.removeAllViews();
                RadioButton radioButton = new RadioButton(context);
                radioButton.setPadding(0, 8, 15, 12);
                radioButton.setText("学生未填写答案");
                radioButton.setButtonDrawable(context.getResources().getDrawable(R.drawable.fill_btn_style));
                radioButton.setEnabled(false);
                radioButton.setTextColor(context.getResources().getColor(R.color.colorRed));
                radioButton.setTextSize(16);
                radioGroup.addView(radioButton);
            }else{
                // Each blank the student filled becomes one disabled, lettered entry, in the same
                // order as the right answers above.
                String[] stuAnswerArray=stuAnswers.split("#answer#");
                radioGroup.removeAllViews();
                for(int i=0;i<stuAnswerArray.length;i++) {
                    String letter=returnLetter(i);
                    String stuAnswer=stuAnswerArray[i];
                    RadioButton radioButton = new RadioButton(context);
                    radioButton.setPadding(0, 8, 15, 12);
                    radioButton.setText(letter+"."+stuAnswer);
                    radioButton.setButtonDrawable(context.getResources().getDrawable(R.drawable.fill_btn_style));
                    radioButton.setEnabled(false);
                    radioButton.setTextColor(context.getResources().getColor(R.color.color666666));
                    radioButton.setTextSize(16);
                    radioGroup.addView(radioButton, i);
                }
            }


        } else {
            final ExamMarkDiscussViewHolder examMarkDiscussViewHolder=(ExamMarkDiscussViewHolder)holder;
            examMarkDiscussViewHolder.getmTvDiscussTitle().setText(examAnswerBesn.getTitle());
            examMarkDiscussViewHolder.getmTvDiscussNum().setText((position+1)+". ");
            // The student's free text goes through HtmlUtil.htmlDecode before display. The two
            // score fields below show the question's maximum and its current mark.
            examMarkDiscussViewHolder.getmTvDiscussAnswer().setText(HtmlUtil. htmlDecode(examAnswerBesn.getStuAnswer()));

            examMarkDiscussViewHolder.getmTvDiscussTotalScore().setText(""+examAnswerBesn.getScore());
            examMarkDiscussViewHolder.getmTvDiscussScore().setText(""+examAnswerBesn.getGoal());

            final long answerId = examAnswerBesn.getAnswerId();
            //本题的最大分值，绑定时取出，避免其他题目绑定后改变
            final int maxScore = examAnswerBesn.getScore();
            //本题答案，评分成功后写回得分
            final ExamAnswerBean answerBean = examAnswerBesn;

            // A fresh dialog is built on every bind. Only the listeners of this row keep it, so
            // each row grades the question it was last bound to.
            final Dialog dialog = new Dialog(context,R.style.Dialog);

            LayoutInflater inflater= LayoutInflater.from(context);
            final View dialogView=inflater.inflate(R.layout.dialog_grade,null);

            dialog.setContentView(dialogView);

            TextView cancel=dialogView.findViewById(R.id.tv_dialog_grade_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("cancel","cencel");
                    dialog.dismiss();
                }
            });

            final EditText mEtGoal=dialogView.findViewById(R.id.et_exam_discuss_goal);

            // setFilters replaces any filters set in the layout with the emoji filter alone.
            mEtGoal.setFilters(new InputFilter[] { new EmojiExcludeFilter() });

            // A mark of 0 leaves the field empty rather than showing "0".
            if(examAnswerBesn.getGoal()!=0) {
                mEtGoal.setText("" + examAnswerBesn.getGoal());
                mEtGoal.setSelection(mEtGoal.getText().length());
            }

            // Rebinding a recycled holder replaces this listener, so an old dialog can no longer
            // be opened from the row.
            examMarkDiscussViewHolder.getmTvDiscussGrade().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.show();
                }
            });

            TextView submit=dialogView.findViewById(R.id.tv_dialog_grade_submit);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String goal=mEtGoal.getText().toString();

                    // An empty field is sent as 0. A value above the maximum is refused locally;
                    // for example, a maximum of 10 and an input of "12" shows a toast and sends
                    // nothing.
                    if("".equals(goal)){
                        goal="0";
                    } else if(maxScore<Integer.valueOf(goal)){
                        Toast.makeText(examMarkDiscussViewHolder.itemView.getContext(), "该题目最大分值为" + maxScore + "分", Toast.LENGTH_LONG).show();
                        return;
                    }

                    final String finalGoal = goal;
                    // Created inside the click, on the main thread, so it runs handleMessage on
                    // the main looper. That is why the result can touch views even though it
                    // arrives from the network thread.
                    final Handler scoreHandler=new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            ajaxRetrunVo=(AjaxRetrunVo) msg.obj;
                            // Only the reply message "success" updates both the visible score and
                            // the bean, so a rebind later shows the new mark. Any other reply is
                            // shown as a toast of the returned object.
                            if ("success".equals(ajaxRetrunVo.getMessage())) {
                                examMarkDiscussViewHolder.getmTvDiscussScore().setText(finalGoal);
                                answerBean.setGoal(Integer.valueOf(finalGoal));
                            } else {
                                Toast.makeText(examMarkDiscussViewHolder.itemView.getContext(),""+msg.obj,Toast.LENGTH_LONG).show();
                            }
                        }
                    };

                    final OkHttpClient client=new OkHttpClient.Builder().build();

                    // The goal is sent as typed, apart from the empty-to-0 case, in a form-encoded
                    // body next to the answer id captured at bind time.
                    String para="answerId="+answerId+"&goal="+goal;
                    RequestBody requestBody=RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"),para);

                    // The cookie and CSRF header carry the session read in the constructor. The
                    // path is appended to the application's root address.
                    final Request request= new Request.Builder().
                            post(requestBody)
                            .addHeader("Cookie", "JSESSIONID=" + sessionId)
                            .addHeader("X-CSRF-TOKEN",csrfToken)
                            .url(myApplication.getAppRoot() + "/android/course/markExam")
                            .build();

                    Call call=client.newCall(request);

                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            // A network failure is only logged; the dialog stays open and the
                            // score is unchanged.
                            Log.d("markExam请求失败",String.valueOf(e.getMessage()));
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            // The dialog closes on any response, whether the server accepted the
                            // score or not.
                            dialog.dismiss();
                            // The response body can be read only once, so the whole reply is taken
                            // here as a string before parsing.
                            String result=response.body().string();
                            Gson gson=new Gson();
                            try {
                                ajaxRetrunVo=gson.fromJson(result,new TypeToken<AjaxRetrunVo>() {}.getType());
                            } catch (JsonSyntaxException e) {
                                ajaxRetrunVo=null;
                            }
                            Message message=new Message();
                            // An empty or non-JSON reply (an error page) is a refusal without a
                            // message.
                            message.obj=ajaxRetrunVo==null ? new AjaxRetrunVo() : ajaxRetrunVo;
                            // The reply is handed to the main-thread handler, because views must
                            // not be changed from OkHttp's callback thread.
                            scoreHandler.sendMessage(message);
                        }
                    });
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no rows are shown.
        return examAnswerBeanList == null ? 0 : examAnswerBeanList.size();
    }

    /**
     * The size a question row has in its layout: full width, its content's height, 1dp above.
     */
    private RecyclerView.LayoutParams shownParams(){
        RecyclerView.LayoutParams params=new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margin is one dp rounded to whole pixels. For example, a density of 2.0 gives
        // (int)2.5 = 2 px, and a density of 1.5 gives (int)2.0 = 2 px.
        params.topMargin=(int)(context.getResources().getDisplayMetrics().density+0.5f);
        return params;
    }

    /**
     * Maps a zero-based index to an uppercase letter by adding it to 65, the code of 'A'. For
     * example, 2 gives 67, which is "C".
     */
    private String returnLetter(int i){
        Character letter;
        char offset=(char)i;
        char first=65;
        letter=(char)(offset+first);
        return letter.toString();
    }
}
