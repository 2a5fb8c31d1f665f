/*
 * Renders each test question as a list row whose answer controls depend on the question type, and
 * records the learner's choices into a position-keyed answer map that the caller also holds. Every
 * getView call inflates a fresh row, splits the question's options on "#options#", rebuilds the
 * radio, checkbox or text-entry controls, restores any stored answer from the map, then attaches
 * listeners that write changes back to the same map. The adapter also toggles next, submit and
 * button-list views that live in the host activity, so whichever row is rendered last decides
 * their state. A positive score locks the inputs, and scores 1 and 2 append a result block with
 * the correct answer and optional explanation.
 */
package com.valmezo.itmooc.itmoocandroid.course.test.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.valmezo.itmooc.itmoocandroid.course.activity.UnitEditActivity;
import com.valmezo.itmooc.itmoocandroid.course.bean.QuestionBean;

import cz.msebera.android.httpclient.util.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List adapter over QuestionBean items whose rows write answers into a map supplied by the caller,
 * keyed by list position.
 */
public class TestQuestionsAdapter extends BaseAdapter {
    /**
     * Question source; its size drives getCount and decides which row counts as the last one.
     */
    private List<QuestionBean> questionBeanList;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Shown after a slash beside each question number, so the header reads position+1 over this
     * value.
     */
    private int total;
    /**
     * Host activity, used to reach its next/submit buttons, button list and scroll view, to look
     * up checked radio buttons by id, and to hide the soft keyboard.
     */
    private Activity activity;
    /**
     * Held by reference, so every put made by the row listeners is visible to the code that passed
     * the map in; values are a label, concatenated labels, a 正确/错误 tag, or blank texts joined with
     * "#answer#", depending on the question type.
     */
    private Map<Integer, String> answerMap;

    public TestQuestionsAdapter(Context mContext, List<QuestionBean> questionBeanList, int total, Activity activity, Map<Integer, String> answerMap) {
        inflater = LayoutInflater.from(mContext);
        this.questionBeanList = questionBeanList;
        this.mContext = mContext;
        this.total = total;
        this.activity = activity;
        this.answerMap = answerMap;
    }

    @Override
    public int getCount() {
        return questionBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return questionBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, matching the position keys used in answerMap.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The recycled convertView is never reused: each call inflates a new row, so no listeners
        // or child views from an earlier position can linger in it.
        convertView = inflater.inflate(R.layout.item_exam, parent, false);

        // With no questions the bare inflated layout is returned before any index lookup.
        if (questionBeanList.size() == 0) {
            return convertView;
        }
        //视图
        QuestionBean question = questionBeanList.get(position);
        LinearLayout itemContent = convertView.findViewById(R.id.item_content);
        TextView queTitle = convertView.findViewById(R.id.que_title);
        TextView queNum = convertView.findViewById(R.id.tv_exam_title_num);
        queNum.setText((position + 1) + "");
        TextView queTotalNum = convertView.findViewById(R.id.tv_exam_title_total);
        queTotalNum.setText("/" + total);
        TextView queType = convertView.findViewById(R.id.tv_exam_question_type);
        LinearLayout queChooses = convertView.findViewById(R.id.que_chooses);

        itemContent.setTag(question);

        final int type = question.getType();
        String title = question.getTitle();
        String options = question.getOptions();
        int scroes = question.getScore();
        String queAnswer = question.getAnswer();
        String description = question.getDescription();
        // Splitting an empty options string gives one empty element, so such a question still
        // renders one choice or one blank.
        final String[] optionArray = options.split("#options#");

        final ViewGroup.LayoutParams groupLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // viewLp is shared by every checkbox or blank built in this call; case 3 changes its top
        // margin before using it.
        final LinearLayout.LayoutParams viewLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // These views belong to the activity, not the row, so each rendered row overwrites their
        // visibility.
        final TextView nextQuestion = activity.findViewById(R.id.tv_exam_next_question);
        final TextView submitExam = activity.findViewById(R.id.tv_exam_submit);
        final ScrollView svBtnlist = activity.findViewById(R.id.sv_btnlist);
        final FlexboxLayout btnList = activity.findViewById(R.id.btn_list);

        // Stored answer for this position, or null if none yet; each case below turns it back into
        // checked or filled controls.
        String initAnswer = answerMap.get(position);
        switch (type) {
            // Type 0 is labelled as a single-choice question: one radio button per option, tagged
            // with its label so the selection can be saved as that label alone.
            case 0:
                queType.setText("单选题");
                queTitle.setText((position + 1) + "." + title);

                RadioGroup radioGroup = new RadioGroup(mContext);
                radioGroup.setLayoutParams(groupLp);

                for (int i = 0; i < optionArray.length; i++) {
                    RadioButton radioButton = new RadioButton(mContext);
                    String label = (String) UnitEditActivity.parseN(i);
                    radioButton.setText(label + "." + optionArray[i]);

                    //美化
                    radioButton.setPadding(20, 8, 15, 12);
                    radioButton.setButtonDrawable(mContext.getResources()
                            .getDrawable(R.drawable.radio_btn_style));
                    radioButton.setBackground(null);
                    radioButton.setTag(label);

                    radioGroup.addView(radioButton);
                    // Restoring happens before the change listener is set further down, so
                    // re-checking a saved option does not write to answerMap again.
                    if (initAnswer != null && initAnswer.equals(label)) {
                        radioButton.setChecked(true);
                    }
                    // Any positive score disables the option so a graded answer cannot be changed.
                    if (scroes > 0) {
                        radioButton.setEnabled(false);
                    }
                }
                queChooses.removeAllViews();
                queChooses.addView(radioGroup);

                nextQuestion.setVisibility(View.VISIBLE);
                submitExam.setVisibility(View.GONE);
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // The checked button is looked up by id through the activity's view tree,
                        // and its tag (the label) becomes the stored answer, replacing any earlier
                        // one.
                        RadioButton radioButton = activity.findViewById(checkedId);
                        String answer = (String) radioButton.getTag();
                        answerMap.put(position, answer);

                        Log.d("answer", position + "." + answerMap.get(position));
                    }
                });
                break;
            // Type 1 is labelled as multiple choice; the answer is the checked labels joined in
            // click order, so checking options 0 then 2 with labels L0 and L2 stores "L0L2".
            case 1:
                queType.setText("多选题");
                queTitle.setText((position + 1) + "." + title);

                LinearLayout checkBoxGroup = new LinearLayout(mContext);
                checkBoxGroup.setLayoutParams(groupLp);
                checkBoxGroup.setOrientation(LinearLayout.VERTICAL);

                for (int i = 0; i < optionArray.length; i++) {
                    final CheckBox checkbox = new CheckBox(mContext);
                    checkbox.setBackground(null);
                    checkbox.setPadding(20, 8, 15, 12);
                    final String label = (String) UnitEditActivity.parseN(i);
                    checkbox.setText(label + "." + optionArray[i]);
                    checkbox.setLayoutParams(viewLp);

                    checkbox.setButtonDrawable(mContext.getResources()
                            .getDrawable(R.drawable.checkbox_btn_style));

                    // Restore uses a substring test, so an option is checked if its label occurs
                    // anywhere in the stored string.
                    if (initAnswer != null && initAnswer.indexOf(label) > -1) {
                        checkbox.setChecked(true);
                    }
                    if (scroes > 0) {
                        checkbox.setEnabled(false);
                    }
                    checkBoxGroup.addView(checkbox);

                    // The listener is attached after setChecked above, so restoring saved ticks
                    // does not append labels a second time.
                    checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            String answer = answerMap.get(position);
                            if (isChecked) {
                                if (answer == null) {
                                    answerMap.put(position, label);
                                } else {
                                    // A new tick appends its label to whatever is already stored
                                    // for this position.
                                    answerMap.put(position, answer + label);
                                }
                            } else {
                                // Unticking removes every occurrence of the label from the stored
                                // string and keeps the rest.
                                answer = answer.replace(label, "");
                                answerMap.put(position, answer);
                            }
                            Log.d("answer", position + "." + answerMap.get(position));
                        }
                    });
                }
                queChooses.removeAllViews();
                queChooses.addView(checkBoxGroup);

                nextQuestion.setVisibility(View.VISIBLE);
                submitExam.setVisibility(View.GONE);
                break;
            // Type 2 is labelled as true/false: two fixed radio buttons whose tags 正确 and 错误 are
            // exactly the values saved and compared.
            case 2:
                queType.setText("判断题");
                queTitle.setText((position + 1) + " ." + title);

                RadioGroup judgeGroup = new RadioGroup(mContext);
                judgeGroup.setLayoutParams(groupLp);

                RadioButton radioButton1 = new RadioButton(mContext);
                radioButton1.setText("A.正确");
                radioButton1.setTag("正确");
                radioButton1.setPadding(20, 8, 15, 12);
                radioButton1.setButtonDrawable(mContext.getResources()
                        .getDrawable(R.drawable.radio_btn_style));
                radioButton1.setBackground(null);

                RadioButton radioButton2 = new RadioButton(mContext);
                radioButton2.setText("B.错误");
                radioButton2.setTag("错误");
                radioButton2.setPadding(20, 8, 15, 12);
                radioButton2.setButtonDrawable(mContext.getResources()
                        .getDrawable(R.drawable.radio_btn_style));
                radioButton2.setBackground(null);
                if (scroes > 0) {
                    radioButton1.setEnabled(false);
                    radioButton2.setEnabled(false);
                }

                judgeGroup.addView(radioButton1);
                judgeGroup.addView(radioButton2);

                // A stored value matching neither tag leaves both buttons unchecked.
                if (initAnswer != null) {
                    if (initAnswer.equals(radioButton1.getTag())) {
                        radioButton1.setChecked(true);
                    } else if (initAnswer.equals(radioButton2.getTag())) {
                        radioButton2.setChecked(true);
                    }
                }

                queChooses.removeAllViews();
                queChooses.addView(judgeGroup);

                nextQuestion.setVisibility(View.VISIBLE);
                submitExam.setVisibility(View.GONE);

                judgeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Same lookup as the single-choice case: the checked button's tag replaces
                        // the stored answer.
                        RadioButton radioButton = activity.findViewById(checkedId);
                        String answer = (String) radioButton.getTag();
                        answerMap.put(position, answer);

                        Log.d("answer", position + "." + answerMap.get(position));
                    }
                });
                break;
            // Type 3 is labelled as fill-in-the-blank: one labelled EditText per option part, with
            // all blank texts joined into one stored string.
            case 3:
                queType.setText("填空题");
                // These are the blank texts for this rendering, seeded from the restored answer.
                final Map<Integer, String> opstionMap = new HashMap<>();  //用于存放填空的答案
                queTitle.setText((position + 1) + " ." + title);

                LinearLayout optionLayout = new LinearLayout(mContext);
                optionLayout.setLayoutParams(groupLp);
                optionLayout.setOrientation(LinearLayout.VERTICAL);

                // The 20px top margin also applies to anything else laid out with viewLp in this
                // call.
                viewLp.topMargin = 20;
                for (int i = 0; i < optionArray.length; i++) {
                    final int blankIndex = i;
                    final String label = (String) UnitEditActivity.parseN(blankIndex);

                    LinearLayout blankLayout = new LinearLayout(mContext);
                    blankLayout.setLayoutParams(groupLp);
                    blankLayout.setOrientation(LinearLayout.HORIZONTAL);

                    final EditText editText = new EditText(mContext);
                    // The limit of -1 keeps trailing empty parts, so a stored "#answer#x#answer#"
                    // splits into three parts and blanks 0 to 2 each get their own text.
                    if (initAnswer != null && blankIndex < initAnswer.split("#answer#", -1).length) {
                        // Each blank gets its own part of the stored answer, seeded into
                        // opstionMap. The text is set before the TextWatcher is added, so
                        // restoring it does not run afterTextChanged.
                        editText.setText(initAnswer.split("#answer#", -1)[blankIndex]);
                        opstionMap.put(blankIndex, initAnswer.split("#answer#", -1)[blankIndex]);
                    }
                    editText.setLayoutParams(viewLp);
                    editText.setBackground(mContext.getResources().getDrawable(R.drawable.et_border_dialog_grade));
                    editText.setHint(mContext.getResources().getString(R.string.answer_tip));
                    editText.setHintTextColor(mContext.getResources().getColor(R.color.colorGray));
                    editText.setPadding(20, 20, 20, 20);

                    // Making a graded blank unfocusable stops editing without disabling or greying
                    // it.
                    if (scroes > 0) {
                        editText.setFocusable(false);
                    }

                    // Reflection sets TextView's private cursor drawable field; if the field is
                    // missing or inaccessible the exception is only printed and the default cursor
                    // stays.
                    try {
                        Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                        mCursorDrawableRes.setAccessible(true);
                        mCursorDrawableRes.set(editText, R.drawable.et_shape_dialog_grade);//R.drawable.et_shape_dialog_grade 为自己定义的光标属性;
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
                    tvPara.setMargins(0, 20, 0, 0);
                    textView.setLayoutParams(tvPara);

                    blankLayout.addView(textView);
                    blankLayout.addView(editText);

                    optionLayout.addView(blankLayout);

                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // The whole answer string is rebuilt on every edit from opstionMap, so
                            // blanks never touched stay as empty parts between separators.
                            String answer = "";
                            opstionMap.put(blankIndex, s.toString());
                            // For three blanks with only blank 1 holding "x", this loop builds
                            // "#answer#x#answer##answer#".
                            for (int j = 0; j < optionArray.length; j++) {
                                String opstionAnswer = opstionMap.get(j);
                                if (opstionAnswer != null) {
                                    answer += (opstionAnswer + "#answer#");
                                } else {
                                    answer += "#answer#";
                                }
                            }
                            // Each blank always appends one 8-character "#answer#", so cutting 8
                            // removes only the last separator; the example becomes
                            // "#answer#x#answer#", which splits back to "", "x", "".
                            answer = answer.substring(0, answer.length() - 8);
                            answerMap.put(position, answer);
                            Log.d("answer", position + "." + answerMap.get(position));
                        }
                    });
                    // A focusable container gives focus somewhere to go when clearFocus runs, so
                    // no blank starts out focused with the keyboard up.
                    queChooses.setFocusable(true);
                    queChooses.setFocusableInTouchMode(true);
                    editText.clearFocus();
                    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // While a blank is focused, the activity's button list is hidden and
                            // its scroll view collapsed to zero height, leaving room for the
                            // keyboard.
                            if (hasFocus) {
                                LinearLayout.LayoutParams svPara = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                                svBtnlist.setLayoutParams(svPara);
                                btnList.setVisibility(View.GONE);
                            } else {
                                // On losing focus the keyboard is hidden through the decor view's
                                // window token; if the decor view is not yet created, nothing is
                                // hidden.
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                View view = activity.getWindow().peekDecorView();
                                if (view != null) {
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                            }
                        }
                    });
                }
                queChooses.removeAllViews();
                queChooses.addView(optionLayout);

                nextQuestion.setVisibility(View.VISIBLE);
                submitExam.setVisibility(View.GONE);
                break;
            // Unknown types leave the choices area as inflated, and the buttons keep whatever
            // state an earlier row left.
            default:
                break;
        }

        // One LayoutParams with a 20px top margin is shared by every result TextView added below.
        LinearLayout.LayoutParams marginPara = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        marginPara.setMargins(0, 20, 0, 0);

        // This runs after the switch, so on the last row it overrides the switch's next-visible
        // state and shows submit instead.
        if (position == (questionBeanList.size() - 1)) {
            nextQuestion.setVisibility(View.GONE);
            submitExam.setVisibility(View.VISIBLE);
        }

        // Score 1 adds a green 回答正确 (answered correctly) line, the correct answer and any
        // explanation, and hides submit even on the last row.
        if (scroes == 1) {
            TextView correctText = new TextView(mContext);
            correctText.setLayoutParams(marginPara);
            correctText.setText("回答正确");
            correctText.setTextColor(mContext.getResources().getColor(R.color.colorMoocGreen));
            queChooses.addView(correctText);

            TextView isCorrect = new TextView(mContext);
            isCorrect.setLayoutParams(marginPara);
            isCorrect.setText("正确答案：" + queAnswer);
            queChooses.addView(isCorrect);

            // The explanation line is added only when the description is neither null nor empty.
            if (!TextUtils.isEmpty(description)) {
                TextView descriptions = new TextView(mContext);
                descriptions.setLayoutParams(marginPara);
                descriptions.setText("解释：" + description);
                queChooses.addView(descriptions);
            }
            submitExam.setVisibility(View.GONE);
        } else if (scroes == 2) {
            TextView wrongText = new TextView(mContext);
            wrongText.setLayoutParams(marginPara);
            wrongText.setText("回答错误");
            wrongText.setTextColor(mContext.getResources().getColor(R.color.colorRed));
            queChooses.addView(wrongText);

            TextView isCorrect = new TextView(mContext);
            isCorrect.setLayoutParams(marginPara);
            isCorrect.setText("正确答案：" + queAnswer);
            queChooses.addView(isCorrect);

            if (!TextUtils.isEmpty(description)) {
                TextView descriptions = new TextView(mContext);
                descriptions.setLayoutParams(marginPara);
                descriptions.setText("解释：" + description);
                queChooses.addView(descriptions);
            }
            submitExam.setVisibility(View.GONE);
        }

        // The row holds the question as the content view's tag and has listeners wired to this
        // position's entry in answerMap.
        return convertView;
    }
}
