/*
 * Holds the views of one test summary row in a RecyclerView list, looked up once when the row is
 * created so that binding code reaches them through the getters without searching the layout
 * again. The constructor fills every field from the row view it is given; the setters only replace
 * the stored reference and leave the layout as it was inflated.
 */
package com.valmezo.itmooc.itmoocandroid.course.test.holder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;

/**
 * 习题概览
 */
public class TestSummaryHolder extends RecyclerView.ViewHolder {

    /**
     * Root container of the row, found under R.id.outline; findViewById gives null for any id the
     * inflated layout lacks, and the matching getter then returns that null.
     */
    private LinearLayout content;

    public RelativeLayout getOutlineBox() {
        return outlineBox;
    }

    public void setOutlineBox(RelativeLayout outlineBox) {
        this.outlineBox = outlineBox;
    }

    private RelativeLayout outlineBox;
    private View leftEmpty;
    private ImageButton toggleBtn;
    private TextView outlineName;
    private ImageButton outlineBtn;
    private RecyclerView recyclerView;
    private ImageButton outlineEdits;
    private View viewLine;
    private TextView testName;
    private TextView testScore;
    private TextView notOpened;

    /**
     * outlineView must be the inflated row layout; it is handed to the base holder, which keeps it
     * as the row's itemView.
     */
    public TestSummaryHolder(View outlineView) {
        super(outlineView);
        content=outlineView.findViewById(R.id.outline);
        outlineBox=outlineView.findViewById(R.id.outline_box);
        leftEmpty=outlineView.findViewById(R.id.left_empty);
        toggleBtn=outlineView.findViewById(R.id.toggle_btn);
        outlineName=outlineView.findViewById(R.id.outline_name);
        // outlineBtn and outlineEdits are both looked up by R.id.outline_edit, so both getters
        // return the same button until one of the setters replaces its field.
        outlineBtn=outlineView.findViewById(R.id.outline_edit);
        // The row's nested list is found under R.id.section_container; no adapter or layout
        // manager is given to it here.
        recyclerView=outlineView.findViewById(R.id.section_container);
        outlineEdits=outlineView.findViewById(R.id.outline_edit);
        viewLine=outlineView.findViewById(R.id.view_line);
        testName=outlineView.findViewById(R.id.test_name);
        testScore=outlineView.findViewById(R.id.test_score);
        notOpened=outlineView.findViewById(R.id.not_opened);
    }

    public LinearLayout getContent() {
        return content;
    }

    public void setContent(LinearLayout content) {
        this.content = content;
    }

    public View getLeftEmpty() { return leftEmpty; }

    public void setLeftEmpty(View leftEmpty) {this.leftEmpty = leftEmpty;}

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

    public void setOutlineBtn(ImageButton outlineBtn) {this.outlineBtn = outlineBtn;}

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {this.recyclerView = recyclerView;}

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

    public TextView getTestName() {
        return testName;
    }

    public void setTestName(TextView testName) {
        this.testName = testName;
    }

    public TextView getTestScore() {
        return testScore;
    }

    public void setTestScore(TextView testScore) {
        this.testScore = testScore;
    }

    public TextView getNotOpened() {
        return notOpened;
    }

    public void setNotOpened(TextView notOpened) {
        this.notOpened = notOpened;
    }
}
