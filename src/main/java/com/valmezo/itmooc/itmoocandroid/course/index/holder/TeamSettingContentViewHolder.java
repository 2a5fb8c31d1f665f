/*
 * Caches two sets of views in one row, each made of an ImageView and two TextViews. The sets are
 * found under model_teacher_* ids with and without a trailing 2, which lets one row present two
 * entries. The constructor resolves all six once inside itemView, and the getters return them for
 * binding. The setters and getters appear out of order, but each touches exactly one field and
 * only swaps the cached reference.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;

public class TeamSettingContentViewHolder extends RecyclerView.ViewHolder {

    private ImageView model_teacher_pic;
    private TextView model_teacher_name;
    private TextView model_teacher_type;

    /**
     * The second set mirrors the first and uses the same ids with a 2 suffix. The layout must
     * define both sets, or the fields of the absent set stay null.
     */
    private ImageView model_teacher_pic2;
    private TextView model_teacher_name2;
    private TextView model_teacher_type2;

    public TeamSettingContentViewHolder(View itemView) {
        super(itemView);
        model_teacher_pic = itemView.findViewById(R.id.model_teacher_pic);
        model_teacher_name = itemView.findViewById(R.id.model_teacher_name);
        model_teacher_type = itemView.findViewById(R.id.model_teacher_type);

        // These lookups run independently of the first set's, so either set can resolve while the
        // other stays null.
        model_teacher_pic2 = itemView.findViewById(R.id.model_teacher_pic2);
        model_teacher_name2 = itemView.findViewById(R.id.model_teacher_name2);
        model_teacher_type2 = itemView.findViewById(R.id.model_teacher_type2);

    }

    public void setModel_teacher_pic2(ImageView model_teacher_pic2) {
        this.model_teacher_pic2 = model_teacher_pic2;
    }

    public void setModel_teacher_name2(TextView model_teacher_name2) {
        this.model_teacher_name2 = model_teacher_name2;
    }

    public void setModel_teacher_type2(TextView model_teacher_type2) {
        this.model_teacher_type2 = model_teacher_type2;
    }

    public ImageView getModel_teacher_pic2() {
        return model_teacher_pic2;
    }

    public TextView getModel_teacher_name2() {
        return model_teacher_name2;
    }

    public TextView getModel_teacher_type2() {
        return model_teacher_type2;
    }

    public void setModel_teacher_type(TextView model_teacher_type) {
        this.model_teacher_type = model_teacher_type;
    }

    public TextView getModel_teacher_type() {
        return model_teacher_type;
    }

    public void setModel_teacher_pic(ImageView model_teacher_pic) {
        this.model_teacher_pic = model_teacher_pic;
    }

    public void setModel_teacher_name(TextView model_teacher_name) {
        this.model_teacher_name = model_teacher_name;
    }

    public ImageView getModel_teacher_pic() {

        return model_teacher_pic;
    }

    public TextView getModel_teacher_name() {
        return model_teacher_name;
    }
}
