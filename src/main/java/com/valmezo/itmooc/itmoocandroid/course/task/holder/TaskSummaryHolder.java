/*
 * Holds the child views of one outline row in a RecyclerView list, so an adapter can fill and wire
 * them without repeated lookups. The constructor finds every view once from the inflated row, and
 * the getters hand those references out. The setters only swap the stored reference and leave the
 * row's view tree unchanged. The row carries its own nested RecyclerView, so the entries under an
 * outline node are listed inside the row.
 */
package com.valmezo.itmooc.itmoocandroid.course.task.holder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;

public class TaskSummaryHolder extends RecyclerView.ViewHolder {

    private LinearLayout content;
    private RelativeLayout outlineBox;
    private View leftEmpty;
    private ImageButton toggleBtn;
    //  目录节点名称
    private TextView outlineName;
    private ImageButton outlineBtn;
    // 属于这个目录节点的章节
    private RecyclerView recyclerView;
    // 目录节点的一些操作
    private ImageButton outlineEdits;
    // 用具区分章节
    private View viewLine;
    private TextView taskName;

    private LinearLayout chapterBox;

    /**
     * The passed view must be inflated from a layout with these ids; an id it lacks leaves that
     * field null, and its getter then returns null.
     */
    public TaskSummaryHolder(View outlineView) {
        super(outlineView);
        this.content = outlineView.findViewById(R.id.outline);
        this.outlineBox = outlineView.findViewById(R.id.outline_box);
        this.leftEmpty = outlineView.findViewById(R.id.left_empty);
        this.toggleBtn = outlineView.findViewById(R.id.toggle_btn);
        this.outlineName = outlineView.findViewById(R.id.outline_name);
        // outlineBtn and outlineEdits are both looked up by outline_edit, so they hold the same
        // button, and a listener set through either lands on that one view.
        this.outlineBtn = outlineView.findViewById(R.id.outline_edit);
        // This nested list shows nothing until it is given an adapter and a layout manager.
        this.recyclerView = outlineView.findViewById(R.id.section_container);
        this.outlineEdits = outlineView.findViewById(R.id.outline_edit);
        this.viewLine = outlineView.findViewById(R.id.view_line);
        this.taskName = outlineView.findViewById(R.id.task_name);
        this.chapterBox = outlineView.findViewById(R.id.chapter_box);
    }

    public LinearLayout getContent() {
        return content;
    }

    /**
     * Setting a field does not touch itemView: the getter returns the new view while the row on
     * screen keeps the inflated one.
     */
    public void setContent(LinearLayout content) {
        this.content = content;
    }

    public RelativeLayout getOutlineBox() {
        return outlineBox;
    }

    public void setOutlineBox(RelativeLayout outlineBox) {
        this.outlineBox = outlineBox;
    }

    public View getLeftEmpty() {
        return leftEmpty;
    }

    public void setLeftEmpty(View leftEmpty) {
        this.leftEmpty = leftEmpty;
    }

    public ImageButton getToggleBtn() {
        return toggleBtn;
    }

    public void setToggleBtn(ImageButton toggleBtn) {
        this.toggleBtn = toggleBtn;
    }

    public TextView getOutlineName() {
        return outlineName;
    }

    public void setOutlineName(TextView outlineName) {
        this.outlineName = outlineName;
    }

    public ImageButton getOutlineBtn() {
        return outlineBtn;
    }

    public void setOutlineBtn(ImageButton outlineBtn) {
        this.outlineBtn = outlineBtn;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public ImageButton getOutlineEdits() {
        return outlineEdits;
    }

    public void setOutlineEdits(ImageButton outlineEdits) {
        this.outlineEdits = outlineEdits;
    }

    public View getViewLine() {
        return viewLine;
    }

    public void setViewLine(View viewLine) {
        this.viewLine = viewLine;
    }

    public TextView getTaskName() {
        return taskName;
    }

    public void setTaskName(TextView taskName) {
        this.taskName = taskName;
    }

    public LinearLayout getChapterBox() {
        return chapterBox;
    }

    /**
     * As with the other setters, only what getChapterBox returns changes.
     */
    public void setChapterBox(LinearLayout chapterBox) {
        this.chapterBox = chapterBox;
    }
}
