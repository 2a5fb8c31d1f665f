/*
 * Shows a learner's scores along the course outline with nested RecyclerViews. Chapter rows (type
 * 0) hide their score line and host a child ScoreAdapter over their sections. Section rows (type
 * 1) show task and test scores and drop the nested list. A click on a row's toggle area expands or
 * collapses the nested list, reading the arrow drawable currently shown to decide which.
 */
package com.valmezo.itmooc.itmoocandroid.course.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.bean.OutlineBean;
import com.valmezo.itmooc.itmoocandroid.course.holder.ScoreHolder;

import java.util.List;

public class ScoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<OutlineBean> outlineBeanList;
	private Context context;

	public ScoreAdapter(List<OutlineBean> outlineBeanList, Context context) {
		super();
		this.outlineBeanList = outlineBeanList;
		this.context = context;
	}

	@Override
	public int getItemViewType(int position) {

		// Each position gets its own view type, so a holder whose container was removed is only
		// rebound to that same position.
		return position;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_score_outline, viewGroup, false);
		return new ScoreHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
		ScoreHolder scoreHolder = (ScoreHolder) viewHolder;
		TextView mTvTitle = scoreHolder.getmTvTitle();
		TextView mTvTtaskScore = scoreHolder.getmTvTaskScore();
		TextView mTvTestScore = scoreHolder.getmTvTestScore();
		LinearLayout mLlscoreContent = scoreHolder.getmLlScoreContent();
		RecyclerView mRvContainer = scoreHolder.getmRvContainer();
		LinearLayout mLlRoot = scoreHolder.getmLlRoot();
		LinearLayout mLlToggle = scoreHolder.getmLlToggle();
		ImageButton mIbToggle = scoreHolder.getmIbToggle();

		OutlineBean outlineBean = outlineBeanList.get(i);

		int type = outlineBean.getType();

		// Only logs the test result id; nothing on screen depends on it.
		if (outlineBean.getTestAchieve() != null) {
			String id = outlineBean.getTestAchieve().getId();
			Log.d("TestAchieve Id", id);
		}

		if (type == 0) {
			mLlscoreContent.setVisibility(View.GONE);
			mTvTitle.setText("第" + (i + 1) + "章 " + outlineBean.getName());
			List<OutlineBean> sectionBeanList = outlineBean.getChapterSubs();
			// An empty section list sets no adapter and leaves the container as inflated.
			if (sectionBeanList.size() > 0) {
				mRvContainer.setLayoutManager(new LinearLayoutManager(context));
				//创建适配器，并且设置
				ScoreAdapter adapter = new ScoreAdapter(sectionBeanList, context);
				mRvContainer.setAdapter(adapter);
			}

		} else if (type == 1) {
			mTvTtaskScore.setText("作业得分 : " + outlineBean.getTaskFinishSum());
			// Without a test result the test score shows "0"; otherwise the stored maximum score
			// string is shown as is.
			String testScore = "0";
			if (outlineBean.getTestAchieve() != null) {
				testScore = outlineBean.getTestAchieve().getMaxScore();
			}
			mTvTestScore.setText("测验得分 : " + testScore);


			mTvTitle.setText("第" + (i + 1) + "节 " + outlineBean.getName());

			// Sections have no nested list, so the container is taken out of the root layout and
			// the arrow is hidden.
			mLlRoot.removeView(mRvContainer);
			mIbToggle.setVisibility(View.GONE);


		}

		mLlToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Drawable collapsedIcon = context.getResources().getDrawable(R.mipmap.triangle_right);

				Drawable currentIcon = mIbToggle.getBackground();
				// Compares constant states because getDrawable returns a new Drawable object each
				// call; a right arrow means collapsed, so the click expands, and any other
				// background collapses.
				if (collapsedIcon.getConstantState().equals(currentIcon.getConstantState())) {
					mRvContainer.setVisibility(View.VISIBLE);

					mIbToggle.setBackground(context.getResources().getDrawable(R.mipmap.triangle_down));
				} else {
					mRvContainer.setVisibility(View.GONE);

					mIbToggle.setBackground(context.getResources().getDrawable(R.mipmap.triangle_right));
				}
			}
		});

	}

	@Override
	public int getItemCount() {
		// A null list shows no rows instead of failing.
		return outlineBeanList == null ? 0 : outlineBeanList.size();
	}
}
