/*
 * Shows a course outline for students as a two-level tree. Each chapter row (type 0) hosts a
 * nested RecyclerView whose adapter is a new instance of this class over that chapter's sections
 * (type 1). Tapping a chapter's toggle or name shows or hides its section list, then scrolls the
 * shared outer ScrollView to the chapter row's top plus a fixed offset. Tapping a section opens
 * StudyActivity with the section's id when its study date value is positive, and otherwise shows a
 * toast. The chapter whose id equals lastChapterId starts expanded, and that id, the scroll view
 * and the offset are handed down to every nested adapter.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.activity.StudyActivity;
import com.valmezo.itmooc.itmoocandroid.course.bean.OutlineBean;
import com.valmezo.itmooc.itmoocandroid.course.holder.OutlineHolder;

import java.util.List;

public class StudentCourseIndexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<OutlineBean> outlineBeanList;
    private Context context;
    private Toast toast;
    /**
     * Id of the chapter shown expanded when bound; section rows never read it.
     */
    private int lastChapterId = 0;
    /**
     * Outer scroll view holding the whole outline; chapter toggles scroll it.
     */
    private ScrollView scrollViews;
    /**
     * Extra vertical offset added to a chapter row's top when scrolling to it.
     */
    private int top;

    public StudentCourseIndexAdapter(List<OutlineBean> outlineBeanList, Context context, int lastChapterId,
                                     ScrollView scrollViews, int top) {
        this.outlineBeanList = outlineBeanList;
        this.context = context;
        this.lastChapterId = lastChapterId;
        this.scrollViews = scrollViews;
        this.top = top;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so a holder is reused only for the same row.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new OutlineHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_outline, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final OutlineHolder outlineHolder = (OutlineHolder) holder;
        final OutlineBean outlineBean = outlineBeanList.get(position);
        final LinearLayout content = outlineHolder.getContent();//外围线性布局
        final View leftEmpty = outlineHolder.getLeftEmpty();//左侧空白
        final ImageButton toggleBtn = outlineHolder.getToggleBtn();//收缩按钮
        final TextView outlineName = outlineHolder.getOutlineName();//小节名称
        final LinearLayout outlineAdd = outlineHolder.getOutlineAdd();
        final RecyclerView recyclerView = outlineHolder.getRecyclerView();//子目录
        ImageButton outlineEdits = outlineHolder.getOutlineEdits();
        View sectionDivider = outlineHolder.getSectionDivider();//小节蓝线
        View chapterDivider = outlineHolder.getChapterDivider();//章节蓝线
        final ImageButton outlineBtn = outlineHolder.getOutlineBtn();//小节学习按钮
        TextView outlineOpened = outlineHolder.getOutlineOpened();//不开放学习

        //取消编辑按钮的点击事件
        outlineEdits.setClickable(false);
        // Students get no edit action. The button is hidden for chapters; open sections enable
        // it below as their study button.
        outlineEdits.setEnabled(false);

        int type = outlineBean.getType();//目录层次 0：章  1：节
        content.setTag(outlineBean);
        // Shared by a chapter's toggle button and its name. It flips the child list between
        // visible and gone, swaps the arrow to match, and hides outlineAdd either way.
        View.OnClickListener toggleShow = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer status = recyclerView.getVisibility();
                outlineAdd.setVisibility(View.GONE);
                if(status == View.VISIBLE){
                    recyclerView.setVisibility(View.GONE);
                    toggleBtn.setBackgroundResource(R.mipmap.triangle_right);
                }else {
                    recyclerView.setVisibility(View.VISIBLE);
                    toggleBtn.setBackgroundResource(R.mipmap.triangle_down);
                }

                // Posted to the scroll view's queue rather than run at once, so the scroll happens
                // after this click handler has returned.
                scrollViews.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollViews.smoothScrollTo(0,content.getTop()+top);
                    }
                });

            }
        };
        if (type == 0){//章
            LinearLayout.LayoutParams lp =(LinearLayout.LayoutParams) outlineAdd.getLayoutParams();
            // Doubles whatever start margin the params hold at the time of binding.
            lp.setMarginStart(lp.getMarginStart()*2);
            outlineAdd.setLayoutParams(lp);
            //设置按钮点击事件
            toggleBtn.setOnClickListener(toggleShow);
            outlineName.setOnClickListener(toggleShow);
            //设置名称长度限制
            outlineName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            // Numbers come from the position and start at 1, so position 0 shows as chapter 1.
            // Sections start again at 1 in each nested list, because every nested adapter counts
            // its own positions from 0.
            outlineName.setText("第"+(position+1)+"章 "+outlineBean.getName());
            outlineName.setTextSize(13);
            outlineName.setTextColor(context.getResources().getColor(R.color.colorBlack));
            //判断是否需要显示下级菜单
            if(lastChapterId == outlineBean.getId()){
                recyclerView.setVisibility(View.VISIBLE);
                toggleBtn.setBackgroundResource(R.mipmap.triangle_down);
            }else {
                recyclerView.setVisibility(View.GONE);
                toggleBtn.setBackgroundResource(R.mipmap.triangle_right);
            }
            // 设置子章节
            sectionDivider.setVisibility(View.GONE);
            LinearLayout.LayoutParams lineHeight =(LinearLayout.LayoutParams) chapterDivider.getLayoutParams();
            // Half the layout's 8dp divider, set outright so a rebind keeps the same height.
            lineHeight.height = (int) (4 * context.getResources().getDisplayMetrics().density);
            chapterDivider.setLayoutParams(lineHeight);
            outlineEdits.setVisibility(View.GONE);
            List<OutlineBean> sectionBeanList =  outlineBean.getChapterSubs();
            // An empty section list sets no adapter, so the nested list has nothing to show when
            // expanded.
            if(sectionBeanList.size() > 0) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                // The child adapter gets this one's context, scroll view, offset and
                // lastChapterId.
                StudentCourseIndexAdapter adapter = new StudentCourseIndexAdapter(sectionBeanList, context,
                        lastChapterId, scrollViews, top);
                recyclerView.setAdapter(adapter);
            }
        }else if(type == 1){//设置节点
            //隐藏蓝线
            chapterDivider.setVisibility(View.GONE);
            //左侧空白增宽
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leftEmpty.getLayoutParams();
            // Sections indent 1.5 times the layout's 16dp, set outright so a rebind keeps the same
            // indent. Fractions are dropped by the int cast.
            params.width = (int) (24 * context.getResources().getDisplayMetrics().density);
            leftEmpty.setLayoutParams(params);
            toggleBtn.setVisibility(View.GONE);
            outlineName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            outlineName.setText("第"+(position+1)+"节 "+outlineBean.getName());
            // The section id is also kept as the name view's tag.
            outlineName.setTag(outlineBean.getId());
            outlineName.setTextSize(12);

            // A study date value of zero or less marks the section as closed: the study button is
            // hidden and the closed label is shown in its place.
            if (outlineBean.getStudyOpenDate() <= 0) {
                // 不开放学习
                outlineBtn.setVisibility(View.GONE);
                outlineOpened.setVisibility(View.VISIBLE);
            } else {
                // 开放学习
                outlineBtn.setVisibility(View.VISIBLE);
                outlineOpened.setVisibility(View.GONE);
            }
            outlineName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again at click time against the same bean, so a closed section shows
                    // a short centered toast instead of opening.
                    if (outlineBean.getStudyOpenDate() <= 0) {
                        // 未开放学习
                        toast = Toast.makeText(context, "未开放学习~~", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        // The cast below requires context to be an Activity; the section id is
                        // passed as the outlineId extra.
                        Intent it = new Intent();
                        it.setClass(context, StudyActivity.class);
                        it.putExtra("outlineId", outlineBean.getId());
                        context.startActivity(it);
                        ((Activity)context).overridePendingTransition(R.anim.anim_page_right_in, R.anim.anim_pop_exit);
                    }
                }
            });
            // The study button opens the section as its name does.
            outlineBtn.setEnabled(true);
            outlineBtn.setOnClickListener(v -> outlineName.performClick());
        }

    }

    @Override
    public int getItemCount() {
        // Counts only the rows at this level; each chapter's sections are counted by its own
        // nested adapter.
        return outlineBeanList == null ? 0 : outlineBeanList.size();
    }
}
