/*
 * Shows a course outline as nested lists: each chapter row titles itself and hosts another
 * ExamMessageAdapter over its subsections, while section rows drop that inner list. Rows whose
 * exam range is 1 are hidden.
 */
package com.valmezo.itmooc.itmoocandroid.course.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.bean.OutlineBean;
import com.valmezo.itmooc.itmoocandroid.course.holder.ExamMessageHolder;

import java.util.List;

public class ExamMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<OutlineBean> outlineBeanList;
    private Context context;

    public ExamMessageAdapter(List<OutlineBean> list,Context context) {
        this.outlineBeanList = list;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a holder is never reused at
        // another position. This matters because section rows permanently remove their inner
        // RecyclerView.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ExamMessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam_message_outline, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExamMessageHolder outlineHolder = (ExamMessageHolder) holder;
        TextView mTvTitle = outlineHolder.getmTvTitle();
        RecyclerView mRvContainer = outlineHolder.getmRvContainer();
        LinearLayout mLlRoot = outlineHolder.getmLlRoot();

        OutlineBean outlineBean = outlineBeanList.get(position);
        int type = outlineBean.getType();
        // Hidden rows are still bound, so their titles and nested lists are built but not shown.
        if(outlineBean.getExamRange()==1){
            //examRange为1时隐藏该项
            mLlRoot.setVisibility(View.GONE);
        }

        //如果非空则根据testAchieve获得测试和成绩的Id
        if(outlineBean.getTestAchieve()!=null){
            String id = outlineBean.getTestAchieve().getId();
            Log.d("TestAchieve Id",id);
        }
        // Numbering uses the row's position within its own list, so sections restart at 1 inside
        // each chapter.
        if (type == 0) {
            mTvTitle.setText("第" + (position + 1) + "章 " + outlineBean.getName());
            List<OutlineBean> sectionBeanList = outlineBean.getChapterSubs();
            // A chapter with no subsections gets no layout manager or adapter, and its inner list
            // stays empty.
            if (sectionBeanList.size() > 0) {
                mRvContainer.setLayoutManager(new LinearLayoutManager(context));
                ExamMessageAdapter adapter = new ExamMessageAdapter(sectionBeanList,context);
                mRvContainer.setAdapter(adapter);
            }
        } else if (type == 1) {
            mTvTitle.setText("第" + (position + 1) + "节 " + outlineBean.getName());
            //移除节下面的小节列表
            mLlRoot.removeView(mRvContainer);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of failing.
        return outlineBeanList == null ? 0 : outlineBeanList.size();
    }
}
