/*
 * Fills a ListView with read-only previews of question bank entries. For each question getView
 * inflates a new row and writes a numbered title with the type label and the explanation. It then
 * builds disabled option widgets for the type (single choice, multiple choice, true/false, blanks
 * or short answer) from the "#options#"-separated option string and the answer. The edit and
 * delete buttons of all rows share the one listener passed in, and the edit button carries the
 * question type as a string tag.
 */
package com.valmezo.itmooc.itmoocandroid.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.common.util.HtmlUtil;
import com.valmezo.itmooc.itmoocandroid.course.activity.UnitEditActivity;
import com.valmezo.itmooc.itmoocandroid.course.bean.QuestionBean;

import java.util.List;

public class QuestionBankAdapter extends BaseAdapter {

	private Context mContext;
	private List<QuestionBean> questionBeanList;
	private LayoutInflater inflater;
	Animation animation;
	/**
	 * Click listener shared by every row's edit and delete buttons; setListener replaces it only
	 * for rows built afterwards.
	 */
	private View.OnClickListener listener;

	public QuestionBankAdapter(Context context, List<QuestionBean> questionBeanList, View.OnClickListener listener) {
		inflater = LayoutInflater.from(context);
		this.questionBeanList = questionBeanList;
		mContext = context;
		this.listener = listener;
	}
	public void setListener(View.OnClickListener listener){
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// The list must be non-null; there is no null check here.
		return questionBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return questionBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is not reused, so each row starts
		// from the layout's defaults.
		convertView = inflater.inflate(R.layout.item_bank_question, null);
		if(questionBeanList.size() == 0)
			return convertView;
		QuestionBean question = questionBeanList.get(position);
		LinearLayout itemContent = convertView.findViewById(R.id.item_content);
		//题目信息
		TextView queTitle = convertView.findViewById(R.id.que_title);
		//解释信息
		TextView queExplain = convertView.findViewById(R.id.que_explain);
		//选项信息
		LinearLayout queChooses = convertView.findViewById(R.id.que_chooses);
		ImageButton editBtn = convertView.findViewById(R.id.edit_btn);
		ImageButton deleteBtn = convertView.findViewById(R.id.delete_btn);
		// Keeps the bean on the row content for code that only has that view.
		itemContent.setTag(question);
		queExplain.setText("解释："+question.getDescription());
		final int type = question.getType();

		// Stored as a String, e.g. "3" for a fill-in-the-blank question, for the shared listener
		// to read.
		editBtn.setTag(String.valueOf(type));


		// Only the &quot; entity is turned back into a quote character; any other entity is shown
		// as it stands.
		String title = question.getTitle().replaceAll("&quot;","\"");
		// The k-th piece of the split becomes the option labelled parseN(k).
		String[] optionArray = question.getOptions().split("#options#");
		String answers = question.getAnswer();

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);


		switch (type){
			case 0:

				queTitle.setText( (position + 1) + " 【单选题】" + title);

				RadioGroup radioGroup = new RadioGroup(mContext);
				radioGroup.setLayoutParams(lp);


				for (int k = 0; k < optionArray.length; k++) {
					RadioButton chooseRB = new RadioButton(mContext);
					chooseRB.setText(UnitEditActivity.parseN(k) + ":" + optionArray[k]);
					// The casts assume parseN returns a String label for an int index and an
					// Integer index for the answer string; the option whose index matches is the
					// one checked.
					if (k == (Integer) UnitEditActivity.parseN(answers)) {
						chooseRB.setChecked(true);
					}
					chooseRB.setEnabled(false);
					radioGroup.addView(chooseRB);
				}

				queChooses.removeAllViews();
				queChooses.addView(radioGroup);

				break;

			case 1:

				queTitle.setText( (position + 1) + " 【多选题】" + title);


				LinearLayout checkLayout = new LinearLayout(mContext);
				checkLayout.setLayoutParams(lp);
				checkLayout.setOrientation(LinearLayout.VERTICAL);

				for (int k = 0; k < optionArray.length; k++) {
					CheckBox checkBox = new CheckBox(mContext);

					String label = (String) UnitEditActivity.parseN(k);
					checkBox.setText(label + ":" + optionArray[k]);
					// Substring test: every option whose label occurs anywhere in the answer
					// string is checked.
					if (answers.contains(label)) {
						checkBox.setChecked(true);
					}
					checkBox.setLayoutParams(tvLp);
					checkBox.setEnabled(false);
					checkLayout.addView(checkBox);
				}
				queChooses.removeAllViews();
				queChooses.addView(checkLayout);
				break;

			case 2:

				queTitle.setText( (position + 1) + " 【判断题】" + title);


				RadioGroup judgeGroup = new RadioGroup(mContext);
				judgeGroup.setLayoutParams(lp);

				RadioButton judgeA = new RadioButton(mContext);
				judgeA.setText("A:正确");
				judgeA.setEnabled(false);

				RadioButton judgeB = new RadioButton(mContext);
				judgeB.setText("B:错误");
				judgeB.setEnabled(false);
				// Only an answer equal to the first option's word checks it; any other answer,
				// empty included, checks the second.
				if (answers.equals("正确")) {
					judgeA.setChecked(true);
				} else {
					judgeB.setChecked(true);
				}
				judgeGroup.addView(judgeA);
				judgeGroup.addView(judgeB);
				queChooses.removeAllViews();
				queChooses.addView(judgeGroup);
				break;

			case 3:

				queTitle.setText( (position + 1) + " 【填空题】" + title);

				LinearLayout blankLayout = new LinearLayout(mContext);
				blankLayout.setLayoutParams(lp);
				blankLayout.setOrientation(LinearLayout.VERTICAL);
				// tvLp is one params object shared by every TextView built for this row, so the 20
				// px top margin applies to each of them.
				tvLp.topMargin = 20;
				for (int k = 0; k < optionArray.length; k++) {
					TextView textView = new TextView(mContext);
					String label = (String) UnitEditActivity.parseN(k);
					String op = optionArray[k];
					// A blank may accept several answers joined by "#or#"; they are shown joined
					// by 或 instead.
					textView.setText(label+":"+op.replace("#or#", "或"));
					textView.setLayoutParams(tvLp);
					blankLayout.addView(textView);
				}
				queChooses.removeAllViews();
				queChooses.addView(blankLayout);

				break;

			case 4:

				queTitle.setText( (position + 1) + " 【简答题】" + title);

				TextView answerText = new TextView(mContext);

				tvLp.topMargin = 20;

				answerText.setLayoutParams(tvLp);

				// Short-answer text is stored as HTML and shown as plain text.
				answerText.setText(HtmlUtil.getTextFromHtml(answers));

				queChooses.removeAllViews();
				queChooses.addView(answerText);

				break;

		}

		// A type outside 0 to 4 skips every case and leaves title and choices as inflated, but the
		// buttons below are still shown and wired.
		editBtn.setVisibility(View.VISIBLE);

		editBtn.setOnClickListener(this.listener);

		deleteBtn.setVisibility(View.VISIBLE);

		deleteBtn.setOnClickListener(this.listener);

		return convertView;
	}
}
