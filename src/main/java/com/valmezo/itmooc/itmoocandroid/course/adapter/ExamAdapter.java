/*
 * Builds one exam question view per position and records the user's answers in a position-keyed
 * map that the caller passes in and that this adapter changes in place. getView inflates a fresh
 * item layout, writes the question counter, and shows the activity's next or submit button. It
 * then builds the answer widgets for the question type: radio buttons, checkboxes, a true/false
 * pair, one text field per blank, or a multi-line text field. Each widget is restored from
 * answerMap before its listener is attached, so restoring never writes back, and later user input
 * overwrites that position's entry. Any focus change on a text field collapses the activity's
 * question-button list.
 */
package com.valmezo.itmooc.itmoocandroid.course.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.common.util.EmojiExcludeFilter;
import com.valmezo.itmooc.itmoocandroid.course.activity.UnitEditActivity;
import com.valmezo.itmooc.itmoocandroid.course.bean.QuestionBean;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamAdapter extends BaseAdapter {
    /**
     * Questions in display order; the index into this list is also the key used in answerMap and
     * the number shown to the user (index + 1).
     */
    private List<QuestionBean> questionBeanList;
    private LayoutInflater inflater;
    private Context mContext;

    private int total; //试卷中题目总数
    private Activity activity;

    /**
     * Shared with the constructor's caller and mutated by the listeners built in getView, so the
     * caller reads the collected answers from the same map instance.
     */
    private Map<Integer,String> answerMap; //存题答案 <题号,题的答案>
    private ScrollView svBtnList; //题目按钮列表
    private FlexboxLayout btnBox;  //题目按钮列表的盒子


    /**
     * The activity must contain sv_btnlist and btn_list, because the text-field focus listeners
     * resize and hide these two views.
     */
    public ExamAdapter(Context context, List<QuestionBean> questionBeanList, int total, Activity activity, Map<Integer,String> answerMap) {
        this.inflater = LayoutInflater.from(context);
        this.questionBeanList = questionBeanList;
        this.mContext = context;
        this.total = total;
        this.activity = activity;
        this.answerMap = answerMap;
        this.svBtnList = activity.findViewById(R.id.sv_btnlist);
        this.btnBox = activity.findViewById(R.id.btn_list);
    }

    @Override
    public int getCount() {
        // Every entry in questionBeanList becomes one row; total is only shown as the denominator
        // and does not limit the count.
        return questionBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return questionBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows are identified by position alone, matching the answerMap key.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so each widget's state
        // comes only from answerMap and never from a recycled row.
        View itemView = inflater.inflate(R.layout.item_exam, parent, false);
        // With no questions there is nothing to bind, and calling get(position) would throw.
        if(questionBeanList.size()==0){
            return itemView;
        }
        final QuestionBean question = questionBeanList.get(position);
        LinearLayout itemContent = itemView.findViewById(R.id.item_content);
        TextView queTitle = itemView.findViewById(R.id.que_title);
        TextView queNum = itemView.findViewById(R.id.tv_exam_title_num);
        queNum.setText("" + (position + 1));
        TextView queTotalNum = itemView.findViewById(R.id.tv_exam_title_total);
        queTotalNum.setText("/" + total);
        TextView queType = itemView.findViewById(R.id.tv_exam_question_type);
        LinearLayout queChooses = itemView.findViewById(R.id.que_chooses);
        itemContent.setTag(question);
        int type = question.getType();
        final String title = question.getTitle();
        // Options arrive as one string joined by "#options#". A string without the separator
        // yields one option, so the option loops below always run at least once.
        final String[] optionArray = question.getOptions().split("#options#");

        ViewGroup.LayoutParams groupLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The same LayoutParams object is shared by all checkboxes or text fields of this row; the
        // topMargin set in cases 3 and 4 therefore applies to each of them.
        final LinearLayout.LayoutParams viewLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT) ;

        // These buttons belong to the activity, not the row, so the most recently rendered
        // position decides which one is visible.
        final TextView nextQuestion = activity.findViewById(R.id.tv_exam_next_question);
        final TextView submitExam = activity.findViewById(R.id.tv_exam_submit);
        //初始化答案,当answerMap里没有答案时,answer是null
        final String initAnswer = answerMap.get(position);

        // Only the last question offers submit; every other position offers next.
        if(position == questionBeanList.size()-1){
            nextQuestion.setVisibility(View.GONE);
            submitExam.setVisibility(View.VISIBLE);
        }else{
            nextQuestion.setVisibility(View.VISIBLE);
            submitExam.setVisibility(View.GONE);
        }

        // Type codes: 0 single choice, 1 multiple choice, 2 true/false, 3 fill in the blanks, 4
        // short answer. Any other value leaves the choices area as inflated.
        switch (type){
            case 0:
                queType.setText("单选题");
                queTitle.setText(position+1+"."+title);
                RadioGroup radioGroup = new RadioGroup(mContext);
                radioGroup.setLayoutParams(groupLp);
                for (int i=0;i<optionArray.length;i++){
                    RadioButton radioButton = new RadioButton(mContext);
                    // The label returned for index i is both the visible prefix and the button
                    // tag, and the tag is what gets stored as the answer.
                    final String label = (String) UnitEditActivity.parseN(i);
                    radioButton.setText(label +"."+optionArray[i]);
                    radioButton.setPadding(20,8,15,12);
                    radioButton.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.radio_btn_style));
                    radioButton.setBackground(null);
                    radioButton.setTag(label);
                    radioGroup.addView(radioButton);
                    // The button is checked before the group listener is attached, so restoring a
                    // saved answer does not fire the listener.
                    if(initAnswer!=null){
                        if(initAnswer.equals(label)){
                            radioButton.setChecked(true);
                        }
                    }
                }
                // Clearing first keeps only the group built in this call inside the choices
                // container.
                queChooses.removeAllViews();
                queChooses.addView(radioGroup);
                //单选框点击事件
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        // The checked id comes from RadioGroup, which assigns ids to children
                        // added without one. The button is looked up through the activity, so this
                        // row must already be attached to the activity's window.
                        RadioButton radioButton = activity.findViewById(i);
                        String answer = (String) radioButton.getTag() ;
                        answerMap.put(position,answer);
                        Log.d("answer",position+"."+answerMap.get(position));
                    }
                });
                break;
            case 1:
                queType.setText("多选题");
                queTitle.setText(position+1+"."+title);
                LinearLayout checkLayout = new LinearLayout(mContext);
                checkLayout.setLayoutParams(groupLp);
                checkLayout.setOrientation(LinearLayout.VERTICAL);
                for (int i=0;i<optionArray.length;i++){
                    final String label = (String) UnitEditActivity.parseN(i);
                    final CheckBox checkbox = new CheckBox(mContext);
                    checkbox.setBackground(null);
                    checkbox.setPadding(20,8,15,12);
                    checkbox.setText(label+"."+optionArray[i]);
                    checkbox.setLayoutParams(viewLp);
                    checkbox.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.checkbox_btn_style));
                    if(initAnswer!=null){
                        // A restored answer is the concatenation of the checked labels, so each
                        // option is matched by substring containment rather than equality.
                        if(initAnswer.indexOf(label)>-1){
                            checkbox.setChecked(true);
                        }
                    }
                    // Each checkbox is checked before its listener is attached, so restoring state
                    // does not append the label a second time.
                    checkLayout.addView(checkbox);
                    //多选框点击事件
                    checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // Checking an option appends its label in click order, not option
                            // order. Unchecking removes every occurrence of the label. Example:
                            // check option 0, then option 2, and the answer is label0+label2;
                            // uncheck option 0 and it becomes label2.
                            String answer = answerMap.get(position);
                            if(b){
                                //选中
                                if(answer==null){
                                    //answer为null
                                    answerMap.put(position,label);
                                }else {
                                    //answer有值
                                    answerMap.put(position,answer+label);
                                }
                            }else {
                                //取消选中
                                answer = answer.replace(label,"");
                                // When every box is cleared, the entry stays as an empty string
                                // instead of being removed.
                                answerMap.put(position,answer);
                            }
                            Log.d("answer",position+"."+answerMap.get(position));
                        }
                    });
                }
                queChooses.removeAllViews();
                queChooses.addView(checkLayout);
                break;
            case 2:
                queType.setText("判断题");
                // True/false ignores the options string and always builds exactly two buttons.
                queTitle.setText(position+1+" ."+title);
                RadioGroup judgeGroup = new RadioGroup(mContext);
                judgeGroup.setLayoutParams(groupLp);
                RadioButton radioButton1 = new RadioButton(mContext);
                radioButton1.setText("A.正确");
                // The stored answer is the tag text, not the displayed text with its letter
                // prefix.
                radioButton1.setTag("正确");
                radioButton1.setPadding(20,8,15,12);
                radioButton1.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.radio_btn_style));
                radioButton1.setBackground(null);
                RadioButton radioButton2 = new RadioButton(mContext);
                radioButton2.setText("B.错误");
                radioButton2.setTag("错误");
                radioButton2.setPadding(20,8,15,12);
                radioButton2.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.radio_btn_style));
                radioButton2.setBackground(null);
                judgeGroup.addView(radioButton1);
                judgeGroup.addView(radioButton2);
                // A saved answer that matches neither tag leaves both buttons unchecked.
                if(initAnswer!=null){
                    if(initAnswer.equals(radioButton1.getTag())){
                        radioButton1.setChecked(true);
                    }else if(initAnswer.equals(radioButton2.getTag())){
                        radioButton2.setChecked(true);
                    }
                }
                queChooses.removeAllViews();
                queChooses.addView(judgeGroup);
                //单选框点击事件
                judgeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        RadioButton radioButton = activity.findViewById(i);
                        String answer = (String) radioButton.getTag();
                        answerMap.put(position,answer);
                        Log.d("answer",position+"."+answerMap.get(position));
                    }
                });
                break;
            case 3:
                queType.setText("填空题");

                // Holds the current text of each blank by index so that any single edit can
                // rebuild the full joined answer.
                final Map<Integer,String> opstionMap = new HashMap<>();
                queTitle.setText(position+1+" ."+title);

                LinearLayout optionLayout = new LinearLayout(mContext);
                optionLayout.setLayoutParams(groupLp);
                optionLayout.setOrientation(LinearLayout.VERTICAL);
                // This margin spaces the text fields apart, and it also reaches every field
                // through the shared viewLp.
                viewLp.topMargin = 20;

                for (int i=0;i<optionArray.length;i++){

                    final int optionIndex = i;
                    final String label = (String) UnitEditActivity.parseN(i);
                    LinearLayout blankLayout =  new LinearLayout(mContext);
                    blankLayout.setLayoutParams(groupLp);
                    blankLayout.setOrientation(LinearLayout.HORIZONTAL);
                    final EditText editText = new EditText(mContext);
                    if(initAnswer!=null){
                        //已有答案按#answer#拆分,每个空填入对应的部分
                        String[] initBlanks = initAnswer.split("#answer#", -1);
                        // Blanks beyond the saved parts stay empty. The -1 limit in the split
                        // keeps trailing empty parts, so the blank indices stay aligned.
                        if(i<initBlanks.length){
                            editText.setText(initBlanks[i]);
                            // Seeding the map with the restored text keeps the other blanks intact
                            // when only one blank is edited later.
                            opstionMap.put(i,initBlanks[i]);
                        }
                    }
                    editText.setLayoutParams(viewLp);
                    editText.setBackground(mContext.getResources().getDrawable(R.drawable.et_border_dialog_grade));
                    editText.setHint(mContext.getResources().getString(R.string.answer_tip));
                    editText.setHintTextColor(mContext.getResources().getColor(R.color.colorGray));
                    editText.setPadding(20,20,20,20);
                    //光标样式
                    try {
                        // Sets the cursor drawable through TextView's private field. If the lookup
                        // or the assignment fails, the stack trace is printed and the field keeps
                        // its default cursor.
                        Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                        f.setAccessible(true);
                        f.set(editText,R.drawable.et_shape_dialog_grade);
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    TextView textView = new TextView(mContext);
                    textView.setText(label + ". ");
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(20);
                    LinearLayout.LayoutParams tvPara = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tvPara.setMargins(0,20,0,0);
                    textView.setLayoutParams(tvPara);
                    blankLayout.addView(textView);
                    blankLayout.addView(editText);
                    optionLayout.addView(blankLayout);

                    TextWatcher blankWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            String answer = "";
                            // Record this blank's text first, then rebuild the whole answer from
                            // all blanks.
                            opstionMap.put(optionIndex,editable.toString());

                            // Each blank contributes its text followed by "#answer#", and blanks
                            // never edited contribute only the separator. Example: three blanks
                            // with only blank 1 holding "x" give "#answer#x#answer##answer#".
                            // Removing the final 8 characters (the separator length) gives
                            // "#answer#x#answer#", which splits back to "", "x", "" on restore.
                            for(int j=0;j<optionArray.length;j++){
                                String opstionAnswer = opstionMap.get(j);
                                if(opstionAnswer!=null){
                                    answer = answer+opstionAnswer+"#answer#";
                                }else {
                                    answer = answer+"#answer#";
                                }
                            }
                            //去掉多余的结束标识符#answer#
                            answer = answer.substring(0,answer.length()-8);

                            answerMap.put(position,answer);
                            Log.d("answer",position+"."+answerMap.get(position));
                        }
                    };
                    editText.addTextChangedListener(blankWatcher);

                    // The focus flag is ignored, so both gaining and losing focus shrink the
                    // button list to zero height and hide its box, and nothing here restores them.
                    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            LinearLayout.LayoutParams svPara =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,0);
                            svBtnList.setLayoutParams(svPara);
                            btnBox.setVisibility(View.GONE);
                        }
                    });
                    // setFilters replaces any existing filters with the EmojiExcludeFilter alone.
                    editText.setFilters(new InputFilter[]{new EmojiExcludeFilter()});
                }

                queChooses.removeAllViews();
                queChooses.addView(optionLayout);
                break;
            case 4:
                queType.setText("简答题");
                queTitle.setText(position+1+" ."+title);

                final EditText editText = new EditText(mContext );
                //填入已有答案
                if(initAnswer!=null){
                    // The saved text is set before the watcher is added, so restoring does not
                    // rewrite answerMap.
                    editText.setText(initAnswer);
                }
                viewLp.topMargin = 20;
                editText.setLayoutParams(viewLp);
                editText.setMinLines(7);
                editText.setGravity(Gravity.TOP);
                editText.setHint(mContext.getResources().getString(R.string.answer_tip));
                editText.setHintTextColor(mContext.getResources().getColor(R.color.colorGray));
                editText.setPadding(20,20,20,20);
                editText.setBackground(mContext.getResources().getDrawable(R.drawable.et_border_dialog_grade));
                //光标样式
                try {
                    Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                    f.setAccessible(true);
                    f.set(editText,R.drawable.et_shape_dialog_grade);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                queChooses.removeAllViews();
                queChooses.addView(editText);

                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String answer = editable.toString();
                        answerMap.put(position,answer);
                        Log.d("answer",position+"."+answerMap.get(position));
                    }
                };
                // Every edit stores the full current text, so an emptied field is saved as "" and
                // never as null.
                editText.addTextChangedListener(watcher);

                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        LinearLayout.LayoutParams svPara =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,0);
                        svBtnList.setLayoutParams(svPara);
                        btnBox.setVisibility(View.GONE);
                    }
                });
                editText.setFilters(new InputFilter[]{new EmojiExcludeFilter()});
                break;
        }
        return itemView;
    }
}
