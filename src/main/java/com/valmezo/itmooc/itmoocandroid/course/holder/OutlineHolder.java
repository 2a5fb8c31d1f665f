/*
 * Caches the views of one outline row: its content layout, left spacer, toggle and edit buttons,
 * name and opened texts, add area, two dividers and a nested RecyclerView. The constructor looks
 * each one up once, so binding code only uses the getters. No listeners or visibility are set
 * here, so the adapter decides what each view shows and does.
 */
package com.valmezo.itmooc.itmoocandroid.course.holder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;

public class OutlineHolder extends RecyclerView.ViewHolder{
    /**
     * Several fields share one declaration, but each is filled separately in the constructor.
     */
    private LinearLayout content,outlineAdd;
    private View leftEmpty,chapterDivider,sectionDivider;
    private ImageButton  toggleBtn,outlineBtn,outlineEdits;
    private TextView outlineName,outlineOpened;
    private RecyclerView recyclerView;


    /**
     * findViewById returns null for an id missing from the inflated layout, and the matching
     * getter then returns null.
     */
    public OutlineHolder(View outlineView) {
        super(outlineView);
        content = outlineView.findViewById(R.id.outline);
        leftEmpty = outlineView.findViewById(R.id.left_empty);
        toggleBtn = outlineView.findViewById(R.id.toggle_btn);
        outlineName = outlineView.findViewById(R.id.outline_name);
        // outlineBtn and outlineEdits both look up R.id.outline_edit. Both getters therefore
        // return the same button until a setter replaces one of them.
        outlineBtn = outlineView.findViewById(R.id.outline_edit);
        outlineAdd = outlineView.findViewById(R.id.outline_add);
        // This nested list needs its own layout manager and adapter from the binding code before
        // it shows any rows.
        recyclerView = outlineView.findViewById(R.id.section_container);
        outlineEdits = outlineView.findViewById(R.id.outline_edit);
        chapterDivider = outlineView.findViewById(R.id.chapter_divider);
        sectionDivider = outlineView.findViewById(R.id.section_divider);
        outlineOpened = outlineView.findViewById(R.id.outline_opened);
    }
    public LinearLayout getContent() {
        return content;
    }

    public void setContent(LinearLayout content) {
        this.content = content;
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

    public LinearLayout getOutlineAdd() {
        return outlineAdd;
    }

    public void setOutlineAdd(LinearLayout outlineAdd) {
        this.outlineAdd = outlineAdd;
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
        // Only this field changes; outlineBtn still refers to the button found in the constructor.
        this.outlineEdits = outlineEdits;
    }

    public View getChapterDivider() {
        return chapterDivider;
    }

    public void setChapterDivider(View chapterDivider) {
        this.chapterDivider = chapterDivider;
    }

    public View getSectionDivider() {
        return sectionDivider;
    }

    public void setSectionDivider(View sectionDivider) {
        this.sectionDivider = sectionDivider;
    }

    public TextView getOutlineOpened() {
        return outlineOpened;
    }

    public void setOutlineOpened(TextView outlineOpened) {
        this.outlineOpened = outlineOpened;
    }
}
