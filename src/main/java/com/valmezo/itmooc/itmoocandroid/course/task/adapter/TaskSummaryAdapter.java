/*
 * Binds outline entries of type 0 (chapters) and type 1 (sections) into rows. A chapter row holds
 * a nested RecyclerView driven by a new TaskSummaryAdapter over that chapter's sections, and
 * tapping the chapter name shows or hides it. A section row is indented and made shorter, shows
 * finished and total task counts, and, only while some of its tasks are unfinished, opens
 * StudyActivity for its first sub-item when tapped. The given context must be an Activity, because
 * the jump casts it to one to set the transition.
 */
package com.valmezo.itmooc.itmoocandroid.course.task.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.activity.StudyActivity;
import com.valmezo.itmooc.itmoocandroid.course.bean.OutlineBean;
import com.valmezo.itmooc.itmoocandroid.course.task.holder.TaskSummaryHolder;

import java.util.List;

public class TaskSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared by every row of this adapter. It keeps the id from the last tapped section that had
     * sub-items, and the log line prints it.
     */
    private long sectionSubId = 0L;
    private List<OutlineBean> outlineBeanList;
    private Context context;

    public TaskSummaryAdapter(List<OutlineBean> outlineBeanList, Context context) {
        this.outlineBeanList = outlineBeanList;
        this.context = context;
    }

    /**
     * Giving each position its own view type means a holder is only reused for the row it was
     * first made for, never for a row of the other kind.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every row inflates the same layout. Chapter and section rows differ only in what
        // onBindViewHolder changes.
        return new TaskSummaryHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_task_summary, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TaskSummaryHolder taskSummaryHolder = (TaskSummaryHolder) holder;

        // Marked final because the click listener for this row reads it later.
        final OutlineBean outlineBean = outlineBeanList.get(position);

        LinearLayout content = taskSummaryHolder.getContent();
        View leftEmpty = taskSummaryHolder.getLeftEmpty();
        final ImageButton toggleBtn = taskSummaryHolder.getToggleBtn();
        TextView outlineName = taskSummaryHolder.getOutlineName();
        ImageButton outlineEdit = taskSummaryHolder.getOutlineBtn();
        final RecyclerView recyclerView = taskSummaryHolder.getRecyclerView();
        View viewLine = taskSummaryHolder.getViewLine();
        TextView taskName = taskSummaryHolder.getTaskName();
        LinearLayout chapterBox = taskSummaryHolder.getChapterBox();

        int type = outlineBean.getType();
        // Keeps the bound entry on the row view so other code can read it back from the view.
        content.setTag(outlineBean);

        // Hidden first so that chapter rows never show the edit button. The section branch turns
        // it back on.
        outlineEdit.setVisibility(View.GONE);

        // Flips the nested list between shown and hidden and swaps the arrow icon to match. It is
        // wired only on chapter rows.
        View.OnClickListener toggleShow = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当前状态
                Integer status = recyclerView.getVisibility();
                if (status == View.VISIBLE){
                    recyclerView.setVisibility(View.GONE);
                    toggleBtn.setBackgroundResource(R.mipmap.triangle_right);
                }else{
                    recyclerView.setVisibility(View.VISIBLE);
                    toggleBtn.setBackgroundResource(R.mipmap.triangle_down);
                }
            }
        };

        //章展示
        if (type == 0){
            // 15 raw pixels of background color, which acts as a gap between chapters.
            viewLine.getLayoutParams().height = 15;
            viewLine.setBackgroundResource(R.color.colorBackground);

            outlineName.setOnClickListener(toggleShow);
            //设置样式
            outlineName.setText("第"+(position+1)+"章 "+outlineBean.getName());
            outlineName.setTextColor(context.getResources().getColor(R.color.colorBlack));

            //获取子大纲
            List<OutlineBean> sectionBeanList = outlineBean.getChapterSubs();

            // getChapterSubs() must not be null. An empty list leaves the nested RecyclerView
            // without an adapter, so it shows nothing.
            if (sectionBeanList.size() > 0){
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                // The nested adapter gets the sections and the same context, so its rows take the
                // type 1 branch.
                TaskSummaryAdapter adapter = new TaskSummaryAdapter(sectionBeanList, context);
                recyclerView.setAdapter(adapter);
            }
        //节展示
        }else if (type == 1){

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leftEmpty.getLayoutParams();
            // Twice the layout's 12dp indent, so sections sit further in than chapters. Set
            // outright, so a rebind of the same holder gives the same indent.
            float density = context.getResources().getDisplayMetrics().density;
            params.width = 2 * (int) (12 * density + 0.5f);
            leftEmpty.setLayoutParams(params);

            LinearLayout.LayoutParams paramsHeight = (LinearLayout.LayoutParams) outlineName.getLayoutParams();
            // Two thirds of the layout's 48dp height, truncated (at 1x, 48 becomes 32). Also set
            // outright, so a rebind does not shrink it again.
            paramsHeight.height = (int) ((int) (48 * density + 0.5f)/1.5);
            outlineName.setLayoutParams(paramsHeight);

            // Inside a nested adapter, position counts within its own chapter, so section numbers
            // start again at 1 for each chapter.
            outlineName.setText("第"+(position+1)+"节 "+outlineBean.getName());
            outlineName.setTextSize(13);
            outlineName.setTextColor(context.getResources().getColor(R.color.colorVeryBlack));

            taskName.setVisibility(View.VISIBLE);
            // This is the same LayoutParams object as outlineName's, so the task text gets the
            // same reduced height.
            taskName.setLayoutParams(paramsHeight);
            // A section with no tasks shows "无" instead of a count such as 0/0.
            if (outlineBean.getTaskSum() == 0) {
                taskName.setText("无");
            }else{
                taskName.setText("作业完成数/总数："+outlineBean.getTaskFinishSum()+"/"+outlineBean.getTaskSum());
            }

            toggleBtn.setVisibility(View.GONE);
            outlineEdit.setVisibility(View.VISIBLE);

            // Finished sections, where finished is not less than total, get no click handler, and
            // the else branch hides the button again.
            if (outlineBean.getTaskFinishSum() < outlineBean.getTaskSum()){
                View.OnClickListener taskJump = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the first sub-item's id is passed on. A section with no sub-items
                        // does nothing when tapped except log the current sectionSubId.
                        List<OutlineBean> unitBeanList = outlineBean.getSectionSubs();
                        if (unitBeanList.size() > 0){
                            sectionSubId = unitBeanList.get(0).getId();
                            Intent it = new Intent();
                            //传递下一页要的参数
                            it.putExtra("outlineId", sectionSubId);
                            // StudyActivity reads this outline id. The cast on the next line needs
                            // context to be an Activity.
                            it.setClass(context, StudyActivity.class);
                            context.startActivity(it);
                            ((Activity)context).overridePendingTransition(R.anim.anim_page_right_in,  R.anim.anim_pop_exit);
                        }
                        Log.v("sectionSubId", String.valueOf(sectionSubId));
                    }
                };
                chapterBox.setOnClickListener(taskJump);
                outlineEdit.setOnClickListener(taskJump);
            }else {
                outlineEdit.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return outlineBeanList == null ? 0 : outlineBeanList.size();
    }
}
