/*
 * Lists exam answer sheets for marking. Each row shows a student's name, student id, creation time
 * and a status badge, and the adapter itself is the single click listener for every row.
 * onBindViewHolder stores each row's position as a view tag, and onClick reads it back to find the
 * sheet. Sheets with status 0 or 1 open MarkExamActivity through the hosting activity, passing the
 * sheet's details as strings. setExamMarkBeanList only swaps the list reference, so the caller
 * must notify the adapter afterwards.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.common.util.DateUtil;
import com.valmezo.itmooc.itmoocandroid.course.index.activity.MarkExamActivity;
import com.valmezo.itmooc.itmoocandroid.course.index.bean.ExamMarkBean;
import com.valmezo.itmooc.itmoocandroid.course.index.holder.ExamMarkContentViewHolder;

import java.util.List;

public class ExamMarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    //上下文
    private Context context;

    //获得当前的activity
    private Activity activity;

    //阅卷列表
    private List<ExamMarkBean> examMarkBeanList;

    /**
     * resultId through examTimes are written only in onClick, just before they are put into the
     * Intent, and they hold the values of the last sheet opened.
     */
    private String resultId;

    private String studentId;

    private String name;

    private String createDate;

    private String examTimes;

    public ExamMarkAdapter(List<ExamMarkBean> examMarkBeanList, Context context, Activity activity) {
        this.examMarkBeanList = examMarkBeanList;
        this.context = context;
        this.activity = activity;
    }

    public void setExamMarkBeanList(List<ExamMarkBean> examMarkBeanList) {
        this.examMarkBeanList = examMarkBeanList;
    }

    /**
     * Returning the position gives each row its own view type, so holders are never shared between
     * positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The listener is attached once for each created holder. Which sheet a click means comes
        // from the position tag set at bind time.
        ExamMarkContentViewHolder examMarkContentViewHolder = new ExamMarkContentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_exammark_content, viewGroup, false));
        //所有条目一个监听事件
        examMarkContentViewHolder.getRootLayout().setOnClickListener(this);
        return examMarkContentViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        ExamMarkContentViewHolder examMarkContentViewHolder = (ExamMarkContentViewHolder) viewHolder;

        //获取每份答卷的信息
        ExamMarkBean examMarkBean = examMarkBeanList.get(position);
        //学生姓名
        examMarkContentViewHolder.getmTvName().setText(examMarkBean.getName());
        //学生学号
        examMarkContentViewHolder.getmTvStudentId().setText(examMarkBean.getStudentId());
        //创建时间
        examMarkContentViewHolder.getmTvCreateDate().setText(DateUtil.stampToDate(examMarkBean.getCreateTime()));

        //传递position
        examMarkContentViewHolder.getRootLayout().setTag(R.string.item_tag_markexam,position);

        //考试状态
        int status = examMarkBean.getStatus();

        //获取当前时间
        long current = System.currentTimeMillis();

        //未交卷且创建时间在两小时以内，视为正在答卷
        if(status == -1 && (examMarkBean.getCreateTime() + 2 * 60 * 60 * 1000) > current){
            //正在答卷
            examMarkContentViewHolder.getmTvStatus().setText("学生正在答卷");
            // Status -1 counts as in progress only while createTime plus 7,200,000 ms (two hours)
            // is later than now. A -1 sheet viewed three hours after it was created matches no
            // branch, and its badge stays as inflated or as last bound.
            examMarkContentViewHolder.getmTvStatus().setTextColor(context.getResources().getColor(R.color.colorWhite));
            examMarkContentViewHolder.getmTvStatus().setBackground(context.getResources().getDrawable(R.drawable.tv_border_examing));
        }
        else if(status == 0){
            //未阅
            //考试状态
            examMarkContentViewHolder.getmTvStatus().setText("未阅");
            examMarkContentViewHolder.getmTvStatus().setTextColor(context.getResources().getColor(R.color.colorWhite));
            examMarkContentViewHolder.getmTvStatus().setBackground(context.getResources().getDrawable(R.drawable.tv_border_examunmark));
        }
        else if(status == 1){
            //已阅
            //考试状态
            examMarkContentViewHolder.getmTvStatus().setText("已阅");
            examMarkContentViewHolder.getmTvStatus().setTextColor(context.getResources().getColor(R.color.colorWhite));
            examMarkContentViewHolder.getmTvStatus().setBackground(context.getResources().getDrawable(R.drawable.tv_border_exammark));
        }

    }

    /**
     * A null list gives no rows, so the adapter can be built before any data arrives.
     */
    @Override
    public int getItemCount() {
        return examMarkBeanList == null ? 0 : examMarkBeanList.size();
    }

    @Override
    public void onClick(View v) {
        //获取position
            int position = (int) v.getTag(R.string.item_tag_markexam);
        //获取当前条目对应的答卷
        ExamMarkBean examMarkBean = examMarkBeanList.get(position);

        //如果当前为已阅和未阅的话，就跳转页面
        if(examMarkBean.getStatus() == 0 || examMarkBean.getStatus() == 1){

            //传递参数
            resultId = examMarkBean.getResultId();
            //学号
            studentId = examMarkBean.getStudentId();
            //学生姓名
            name = examMarkBean.getName();
            //答卷时间
            createDate = examMarkBean.getCreateTime()+"";
            //答卷次数
            examTimes = examMarkBean.getExamTimes()+"";

        // Only sheets with status 0 or 1 get here. Every extra is a String, the creation time as
        // its millisecond timestamp in decimal and examTimes as the attempt count.
        Intent it = new Intent();
        it.setClass(this.context, MarkExamActivity.class);
        it.putExtra("resultId", resultId);
        it.putExtra("studentId", studentId);
        it.putExtra("name", name);
        it.putExtra("createDate", createDate);
        it.putExtra("examTimes", examTimes);
        // Started from the hosting activity rather than the context, so that activity's
        // onActivityResult receives request code 666 when MarkExamActivity finishes.
        activity.startActivityForResult(it,666);

        }
    }
}
