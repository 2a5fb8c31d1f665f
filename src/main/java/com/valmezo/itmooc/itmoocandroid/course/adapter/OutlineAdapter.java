/*
 * Renders a course outline as nested RecyclerViews, one OutlineAdapter per level. A row's type
 * picks chapter (0), section (1) or unit (2) handling in onBindViewHolder. Chapter and section
 * rows build a child OutlineAdapter over their sub-list and attach it to the row's own
 * RecyclerView. Indentation grows by level in multiples of dp20px, and one click listener per row
 * folds its child list and add row together. Unit rows open UnitEditActivity, which needs the
 * context to be an Activity whose intent can carry "courseId".
 */
package com.valmezo.itmooc.itmoocandroid.course.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.activity.UnitEditActivity;
import com.valmezo.itmooc.itmoocandroid.course.bean.OutlineBean;
import com.valmezo.itmooc.itmoocandroid.course.holder.OutlineHolder;

import java.util.List;

public class OutlineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<OutlineBean> outlineBeanList;
    private Context context;
    /**
     * Base indent unit in pixels: rows offset their views by two or three times this value, and
     * the same value is handed to every nested adapter.
     */
    private int dp20px;

    public OutlineAdapter(List<OutlineBean> outlineBeanList, Context context, int dp20px) {
        super();
        this.outlineBeanList = outlineBeanList;
        this.context = context;
        this.dp20px = dp20px;
    }

    @Override
    public int getItemViewType(int position) {

        // Returning the position makes each position its own view type, so a holder is only
        // rebound to the position it was created for, and views removed or resized while binding
        // never carry over to another row of this adapter.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every view type inflates the same item layout; all per-type differences are applied in
        // onBindViewHolder.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_outline, viewGroup, false);

        return new OutlineHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        OutlineHolder holder = (OutlineHolder) viewHolder;
        OutlineBean outlineBean = outlineBeanList.get(i);
        LinearLayout content = holder.getContent();
        View leftEmpty = holder.getLeftEmpty();
        ImageButton toggleBtn = holder.getToggleBtn();
        TextView outlineName = holder.getOutlineName();
        LinearLayout outlineAdd = holder.getOutlineAdd();
        RecyclerView recyclerView = holder.getRecyclerView();
        View chapterDivider = holder.getChapterDivider();
        View sectionDivider = holder.getSectionDivider();
        final int type = outlineBean.getType();
        // Keeps the bean on the row's content view so code holding only that view can get back to
        // its data.
        content.setTag(outlineBean);
        // Flips the child list and the add row as a pair and swaps the arrow: a visible list
        // becomes hidden with a right arrow, any other state becomes visible with a down arrow.
        View.OnClickListener toggleShow = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int status = recyclerView.getVisibility();
                if (status == View.VISIBLE) {
                    recyclerView.setVisibility(View.GONE);

                    outlineAdd.setVisibility(View.GONE);
                    toggleBtn.setBackgroundResource(R.mipmap.triangle_right);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);


                    outlineAdd.setVisibility(View.VISIBLE);
                    toggleBtn.setBackgroundResource(R.mipmap.triangle_down);
                }
            }
        };
        if (type == 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) outlineAdd.getLayoutParams();
            // With dp20px = 60 the add row under a chapter starts 120 px in, the same offset given
            // to a section row's left spacer.
            lp.setMarginStart(dp20px * 2);
            outlineAdd.setLayoutParams(lp);
            toggleBtn.setOnClickListener(toggleShow);
            outlineName.setOnClickListener(toggleShow);
            // Numbers the chapter from its 1-based position, so position 0 is shown as chapter 1
            // followed by the name.
            outlineName.setText("第"+(i+1)+"章 "+outlineBean.getName());
            outlineName.setTextSize(16);
            outlineName.setTextColor(context.getResources().getColor(R.color.colorBlack));
            List<OutlineBean> sectionBeanList = outlineBean.getChapterSubs();
            // getChapterSubs must not be null. An empty list leaves the nested RecyclerView
            // without an adapter, also when this holder showed another chapter's sections before.
            if (sectionBeanList.size() > 0){
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                //创建适配器，并且设置
                OutlineAdapter adapter = new OutlineAdapter(sectionBeanList, context, dp20px);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setAdapter(null);
            }
            sectionDivider.setVisibility(View.GONE);

        } else if (type == 1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)leftEmpty.getLayoutParams();
            // Sections widen their left spacer by two units and units by three, one step deeper
            // per level.
            params.width = dp20px*2;
            leftEmpty.setLayoutParams(params);
            toggleBtn.setOnClickListener(toggleShow);
            outlineName.setOnClickListener(toggleShow);
            outlineName.setText("第"+(i+1)+"节 "+outlineBean.getName());
            // A positive open date drops the add row from this section entirely; otherwise it is
            // indented past the toggle button, e.g. dp20px = 60 and a 72 px button give 3*60+72 =
            // 252 px.
            if (outlineBean.getStudyOpenDate() > 0){
                content.removeView(outlineAdd);
            }else{

                RelativeLayout.LayoutParams tlp = (RelativeLayout.LayoutParams) toggleBtn.getLayoutParams();

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) outlineAdd.getLayoutParams();

                lp.setMarginStart(dp20px*3 + tlp.width);

                outlineAdd.setLayoutParams(lp);

                // Marks this section's add row with tag 1; the chapter branch sets no tag on its
                // add row.
                outlineAdd.setTag(1);
                TextView newText = outlineAdd.findViewById(R.id.new_text);
                newText.setText(R.string.new_unit);
            }

            List<OutlineBean> unitBeanList = outlineBean.getSectionSubs();
            // Same nesting as for chapters, one level down: a non-empty unit list gets its own
            // adapter, an empty one clears any adapter.
            if (unitBeanList.size() > 0){
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                //创建适配器，并且设置
                OutlineAdapter adapter = new OutlineAdapter(unitBeanList, context, dp20px);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setAdapter(null);
            }
            chapterDivider.setVisibility(View.GONE);
        }else if (type == 2){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)leftEmpty.getLayoutParams();

            params.width = dp20px*3;

            leftEmpty.setLayoutParams(params);
            // Units are leaves, so their toggle is hidden and only the name reacts to clicks.
            toggleBtn.setVisibility(View.GONE);
            outlineName.setText(outlineBean.getName());
            outlineName.setTextColor(context.getResources().getColor(R.color.colorGreen));
            // Clicking a unit opens UnitEditActivity, passing the unit id as "unitId" and the
            // outline editor's course as "courseId".
            outlineName.setOnClickListener(v -> {
                Intent it = new Intent();
                it.putExtra("unitId", outlineBean.getId());
                // The cast requires the adapter's context to be an Activity; a missing "courseId"
                // extra is passed on as 0.
                it.putExtra("courseId", ((Activity) context).getIntent().getLongExtra("courseId", 0));
                it.setClass(context, UnitEditActivity.class);
                context.startActivity(it);
            });
            // Units never offer an add row, so it is taken out of the content layout.
            content.removeView(outlineAdd);
            chapterDivider.setVisibility(View.GONE);

        }

    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return outlineBeanList==null?0:outlineBeanList.size();
    }
}
