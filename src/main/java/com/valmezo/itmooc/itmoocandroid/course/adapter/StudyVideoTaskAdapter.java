/*
 * Builds read-only list rows for course questions. Each ElementBean's content JSON is parsed in
 * getView into a title, an explanation and answer options. Its pattern picks single-choice,
 * multiple-choice, true/false or fill-in rendering. Option widgets are drawn only when the element
 * has a positive finish date; they show the correct answer pre-selected and disabled, the submit
 * button is hidden, and a line with that date is shown. Rows are recycled through a QuestionHolder
 * stored as the view tag, so each successful bind clears and rebuilds the option area.
 */
package com.valmezo.itmooc.itmoocandroid.course.adapter;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.common.util.EmojiExcludeFilter;
import com.valmezo.itmooc.itmoocandroid.course.activity.UnitEditActivity;
import com.valmezo.itmooc.itmoocandroid.course.bean.ElementBean;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程题目Adapter
 */
public class StudyVideoTaskAdapter extends BaseAdapter {
	private Context mContext;
    /**
     * The list is held by reference, not copied; getCount, getItem and getView read it directly,
     * so changes made to it show after notifyDataSetChanged.
     */
    private List<ElementBean> elementBeanList;
    private LayoutInflater inflater;
    private SimpleDateFormat dateTimeFormat;
	private SimpleDateFormat dateFormat;

    public StudyVideoTaskAdapter(Context context, List<ElementBean> list) {
        mContext = context;
        elementBeanList = list;
        inflater = LayoutInflater.from(context);
        // dateFormat is date only; it formats the finish date shown in answer_result.
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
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
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return elementBeanList.get(position).getElementType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuestionHolder mHolder;
        ElementBean elementBean = elementBeanList.get(position);
        // Only a fresh row inflates the layout and looks up its child views; a recycled row reuses
        // the holder kept in its tag.
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.item_study_question, null);
            mHolder = new QuestionHolder();
            mHolder.ele_box = convertView.findViewById(R.id.ele_box);
            mHolder.ele_header = convertView.findViewById(R.id.ele_header);
            mHolder.que_title = convertView.findViewById(R.id.que_title);
            mHolder.que_chooses = convertView.findViewById(R.id.que_chooses);
            mHolder.que_explain = convertView.findViewById(R.id.que_explain);
            mHolder.submit_btn = convertView.findViewById(R.id.submit_btn);
            mHolder.answer_result = convertView.findViewById(R.id.answer_result);
            convertView.setTag(mHolder);
        } else {
            mHolder = (QuestionHolder) convertView.getTag();
        }

        String content = elementBean.getContent();
        // The header carries the bound ElementBean as its tag, so code holding the header view can
        // recover which element the row shows.
        mHolder.ele_header.setTag(elementBean);
        int pattern = elementBean.getPattern();
        
        // A missing question, explain, answer or options key raises JSONException. The catch below
        // only prints it, so the row keeps whatever was set before the failing read.
        try {
            JSONObject jsonObject = new JSONObject(content); // 实例化JSONObject
            String title = jsonObject.getString("question");
            mHolder.que_explain.setText(jsonObject.getString("explain")); // 题目解析
            // Cleared before rebuilding, because a recycled row still holds the option widgets of
            // the element it showed before.
            mHolder.que_chooses.removeAllViews();
            String answer = jsonObject.getString("answer");
            // options is read as text and then parsed as a JSONArray; its length sets how many
            // options are drawn for choice and fill-in questions.
            String options = jsonObject.getString("options");
            long finishDate = elementBean.getFinishDate();
            JSONArray optionAry = new JSONArray(options);
            ViewGroup.LayoutParams rg_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // pattern selects the question kind: 0 single choice, 1 multiple choice, 2 true/false,
            // 3 fill-in. Any other value sets no title and adds no options.
            switch (pattern) {
			case 0: //单选题
				mHolder.que_title.setText("【单选题】"+title);
				// Options are only drawn once the element has a positive finish date; at 0 only
				// the title and explanation are filled in.
				if(finishDate > 0){
					RadioGroup rg = new RadioGroup(mContext);
					rg.setLayoutParams(rg_params);
					for(int i=0;i < optionAry.length();i++){
						RadioButton rab = new RadioButton(mContext);
						rab.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.radio_btn_style));
						rab.setText(UnitEditActivity.parseN(i)+"："+optionAry.get(i));
						rab.setPadding(20, 8, 15, 12);
						// The button whose index equals the Integer that UnitEditActivity.parseN
						// returns for the answer text is checked. Every button is disabled, so the
						// group is display only.
						if(i == (Integer) UnitEditActivity.parseN(answer)){
							rab.setChecked(true);
						}
						rab.setEnabled(false);
						rg.addView(rab);
					}
					mHolder.que_chooses.addView(rg);
				}
				break;
			case 1: //多选题
				mHolder.que_title.setText("【多选题】"+title);
				if(finishDate > 0){
					LinearLayout ll = new LinearLayout(mContext);
					ll.setLayoutParams(rg_params);
					ll.setOrientation(LinearLayout.VERTICAL);
					for(int i=0;i < optionAry.length();i++){
						CheckBox cb = new CheckBox(mContext);
						cb.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.checkbox_btn_style));
						cb.setPadding(20, 8, 15, 12);
						String opt = (String) UnitEditActivity.parseN(i);
						cb.setText(opt+"："+optionAry.get(i));
						cb.setLayoutParams(ll_params);
						// Each option's parseN label is tested as a substring of the answer text,
						// so one answer string can check several boxes.
						if(answer.contains(opt)){
							cb.setChecked(true);
						}
						cb.setEnabled(false);
						ll.addView(cb);
					}
					mHolder.que_chooses.addView(ll);
				}
				break;
			case 2: //判断题
				mHolder.que_title.setText("【判断题】"+title);
				if(finishDate > 0){
					RadioGroup rg = new RadioGroup(mContext);
					rg.setLayoutParams(rg_params);
					rg.removeAllViews();
					RadioButton rab1 = new RadioButton(mContext);
					rab1.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.radio_btn_style));
					RadioButton rab2 = new RadioButton(mContext);
					rab2.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.radio_btn_style));
					rab1.setPadding(20, 8, 15, 12);
					rab2.setPadding(20, 8, 15, 12);
					rab1.setText("A：正确");
					rab2.setText("B：错误");
					// Only the exact text 正确 checks the first button; any other answer, including
					// an empty one, checks the second.
					if(answer.equals("正确")){
						rab1.setChecked(true);
					}else{
						rab2.setChecked(true);
					}
					rab1.setEnabled(false);
					rab2.setEnabled(false);
					rg.addView(rab1);
			        rg.addView(rab2);
					mHolder.que_chooses.addView(rg);
				}
				break;
			case 3: //填空题
				mHolder.que_title.setText("【填空题】"+title);
				if(finishDate > 0){
					LinearLayout bl = new LinearLayout(mContext);
					bl.setLayoutParams(rg_params);
					bl.setOrientation(LinearLayout.VERTICAL);
					for(int i=0;i < optionAry.length();i++){
						View bc = inflater.inflate(R.layout.item_study_blank_choice, null);
						TextView bc_text = bc.findViewById(R.id.choice_label);
						bc_text.setText(UnitEditActivity.parseN(i)+"：");
						EditText bc_input = bc.findViewById(R.id.choice_input);
						InputFilter[] filters = {new EmojiExcludeFilter()};
						bc_input.setFilters(filters);
						String opt = (String) optionAry.get(i);
						// Each option holds the accepted text for one blank; alternatives
						// separated by #or# are displayed separated by 或 instead.
						bc_input.setText(opt.replace("#or#", "或"));
						bc_input.setEnabled(false);
						bl.addView(bc);
					}
					mHolder.que_chooses.addView(bl);
				}
				break;
			default:
				break;
			}
            //判断是否已做题，填写结果
            if(finishDate > 0){
            	mHolder.submit_btn.setVisibility(View.GONE);
            	mHolder.answer_result.setVisibility(View.VISIBLE);
            	// SimpleDateFormat.format takes the boxed long as epoch milliseconds, and
            	// dateFormat prints only the day part.
            	mHolder.answer_result.setText("已于"+dateFormat.format(finishDate)+"答对该题目");
            }else{
            	mHolder.answer_result.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return convertView;
    }

    /**
     * Caches a row's child views so a recycled row skips repeated findViewById lookups.
     */
    private static class QuestionHolder {
        LinearLayout ele_box;
        RelativeLayout ele_header;
        TextView que_title;
        LinearLayout que_chooses;
        TextView que_explain;
        Button submit_btn;
        TextView answer_result;
    }

}
