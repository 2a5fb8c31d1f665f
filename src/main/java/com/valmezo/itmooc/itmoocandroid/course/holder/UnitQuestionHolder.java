/*
 * Turns one stored question element into a read-only preview inside a recycler row. The
 * constructor binds the row's views, parses the element's JSON content and rebuilds the option
 * area according to the question pattern. Single-choice and judge questions become a RadioGroup,
 * multiple choice becomes a vertical list of CheckBoxes, and fill-in becomes a vertical list of
 * TextViews. Buttons are disabled so the stored answer is displayed rather than edited. All
 * parsing and view building happen once, in the constructor.
 */
package com.valmezo.itmooc.itmoocandroid.course.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.activity.UnitEditActivity;
import com.valmezo.itmooc.itmoocandroid.course.bean.ElementBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitQuestionHolder extends RecyclerView.ViewHolder {
    private LinearLayout eleBox;//底层容器
    private ImageView editBack;//返回按钮
    private TextView editTitle;//编辑框标题
    private Button editFinish;//编辑完成按钮
    private TextView editPattern;//题目编辑框显示题型
    private EditText titleInput;//题干输入框
    private LinearLayout queChooses;//问题选项容器
    private LinearLayout addOption;//添加选项
    private EditText editExplain;//题目解析输入框

    /**
     * Context used to create every option view that the constructor builds.
     */
    private Context mContext;

    /**
     * element is cast to ElementBean without a check, so any other type throws ClassCastException.
     * Patterns 0 to 3 each build a layout; any other value leaves queChooses untouched.
     */
    public UnitQuestionHolder(View itemView, Object element, Context context) {
        super(itemView);
        mContext = context;
        eleBox = itemView.findViewById(R.id.ele_box);
        editBack = itemView.findViewById(R.id.edit_back);
        editTitle = itemView.findViewById(R.id.edit_title);
        editFinish = itemView.findViewById(R.id.edit_finish);
        editPattern = itemView.findViewById(R.id.edit_pattern);
        titleInput = itemView.findViewById(R.id.ele_title_input);
        queChooses = itemView.findViewById(R.id.que_chooses);
        addOption = itemView.findViewById(R.id.option_add);
        editExplain = itemView.findViewById(R.id.que_explain);

        ElementBean elementBean = (ElementBean) element;

        // The header is set first; for fill-in questions (pattern 3) it is overwritten below with
        // the question text.
        editTitle.setText("编辑问题");
        int pattern = elementBean.getPattern();

        try {
        /*解析问题json
        * 字段:explain,question,answer,options
        * */
            JSONObject queContent = new JSONObject(elementBean.getContent());
            String question = queContent.getString("question");
            String explain = queContent.getString("explain");
            // Explain is shown before answer and options are read, so it still appears if those
            // keys are missing or options is not a valid JSON array.
            editExplain.setText(explain);

            String answer = queContent.getString("answer");
            String options = queContent.getString("options");
            // options holds a JSON array encoded as a string, so it is parsed a second time;
            // option i is labelled with UnitEditActivity.parseN(i).
            JSONArray optionList = new JSONArray(options);
            //子元素布局
            ViewGroup.LayoutParams rgParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // rgParams gives each generated group full width and content height. tvParams does the
            // same for rows inside the vertical containers and is shared by all of them, so the
            // margin set in the fill-in case applies to every row.
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            switch (pattern) {
                case 0://单选题
                    editPattern.setText("单选题");
                    titleInput.setText(question);
                    //设置单选按钮组
                    RadioGroup singleRg = new RadioGroup(mContext);
                    singleRg.setLayoutParams(rgParams);
                    for (int i = 0; i < optionList.length(); i++) {
                        RadioButton rb = new RadioButton(mContext);
                        rb.setText(UnitEditActivity.parseN(i) + ":" + optionList.get(i));
                        // answer is passed to parseN and cast to int, so for single choice the
                        // stored answer must convert to an option index. Only the option whose
                        // index matches is checked, and none is checked if no index matches.
                        if (i == (int) UnitEditActivity.parseN(answer)) {//如果选项索引=回答索引
                            rb.setChecked(true);
                        }
                        // Disabled buttons keep their checked state visible but cannot be toggled,
                        // so the group only displays the stored answer.
                        rb.setEnabled(false);
                        singleRg.addView(rb);
                    }
                    // Clearing first means only the newly built group remains in the container,
                    // whatever it held from the layout.
                    queChooses.removeAllViews();
                    queChooses.addView(singleRg);
                    break;
                case 1://多选题
                    editPattern.setText("多选题");
                    titleInput.setText(question);
                    //设置多选按钮组
                    LinearLayout typeBox = new LinearLayout(mContext);
                    typeBox.setLayoutParams(rgParams);
                    typeBox.setOrientation(LinearLayout.VERTICAL);
                    for (int i = 0; i < optionList.length(); i++) {
                        CheckBox cb = new CheckBox(mContext);
                        String no = (String) UnitEditActivity.parseN(i);
                        cb.setText(no + ":" + optionList.get(i));
                        // An option is checked when its label occurs anywhere in the answer
                        // string, so an answer listing several labels checks each of them. The
                        // match is by substring, not by separate tokens.
                        if (answer.contains(no)) {
                            cb.setChecked(true);
                        }
                        cb.setLayoutParams(tvParams);
                        cb.setEnabled(false);
                        typeBox.addView(cb);
                    }
                    queChooses.removeAllViews();
                    queChooses.addView(typeBox);
                    break;
                case 2://判断题
                    editPattern.setText("判断题");
                    titleInput.setText(question);
                    //设置判断按钮组
                    RadioGroup judgeRg = new RadioGroup(mContext);
                    judgeRg.setLayoutParams(rgParams);
                    RadioButton right = new RadioButton(mContext);
                    right.setText("A:正确");
                    right.setEnabled(false);
                    RadioButton wrong = new RadioButton(mContext);
                    wrong.setText("B:错误");
                    wrong.setEnabled(false);
                    // Only the exact text 正确 checks the first button; any other answer checks 错误,
                    // so exactly one of the two is always selected.
                    if (answer.equals("正确")) {
                        right.setChecked(true);
                    } else {
                        wrong.setChecked(true);
                    }

                    judgeRg.addView(right);
                    judgeRg.addView(wrong);
                    queChooses.removeAllViews();
                    queChooses.addView(judgeRg);
                    break;
                case 3://填空题
                    editPattern.setText("填空题");
                    // Fill-in puts the question into the header, with a 【填空题】 prefix, instead of
                    // into titleInput.
                    editTitle.setText("【填空题】" + question);

                    LinearLayout fillBlamk = new LinearLayout(mContext);
                    fillBlamk.setLayoutParams(rgParams);
                    fillBlamk.setOrientation(LinearLayout.VERTICAL);
                    // The margin is in pixels and lands on every answer row because tvParams is
                    // shared.
                    tvParams.topMargin = 20;
                    for (int i = 0; i < optionList.length(); i++) {
                        TextView fill = new TextView(mContext);
                        String no = (String) UnitEditActivity.parseN(i);
                        // For fill-in, each options entry holds the accepted answers for one blank
                        // and must be a JSON string because of the cast. Alternatives joined by
                        // #or# are displayed with 或 between them; for example, a stored x#or#y
                        // shows as x或y.
                        String answers = (String) optionList.get(i);
                        fill.setText(no + ":" + answers.replace("#or#", "或"));
                        fill.setLayoutParams(tvParams);
                        fillBlamk.addView(fill);
                    }
                    queChooses.removeAllViews();
                    queChooses.addView(fillBlamk);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回元素容器
     */
    public LinearLayout getEleBox() {
        return eleBox;
    }

}
