/*
 * Holds the five views of one video-list row, found by id once when the holder is created, so
 * binding code can fill a row without looking views up again. Getters hand back those views and
 * setters replace them.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;

public class VideoListViewHolder extends RecyclerView.ViewHolder {

    private ImageView video_pic;
    private TextView video_name;
    private TextView video_category;
    private TextView video_uptime;
    private TextView video_size;

    /**
     * itemView must contain all five ids. A missing id leaves its field null, and the matching
     * getter then returns null.
     */
    public VideoListViewHolder(View itemView) {
        super(itemView);
        this.video_pic = itemView.findViewById(R.id.video_pic);
        this.video_name = itemView.findViewById(R.id.video_name);
        this.video_category = itemView.findViewById(R.id.video_category);
        this.video_uptime = itemView.findViewById(R.id.video_uptime);
        this.video_size = itemView.findViewById(R.id.video_size);
    }

    /**
     * Replaces only the stored reference. It does not add the view to itemView or remove the old
     * one.
     */
    public void setVideo_pic(ImageView video_pic) {
        this.video_pic = video_pic;
    }

    public void setVideo_name(TextView video_name) {
        this.video_name = video_name;
    }

    public void setVideo_category(TextView video_category) {
        this.video_category = video_category;
    }

    public void setVideo_uptime(TextView video_uptime) {
        this.video_uptime = video_uptime;
    }

    public void setVideo_size(TextView video_size) {
        this.video_size = video_size;
    }

    public ImageView getVideo_pic() {
        return video_pic;
    }

    public TextView getVideo_name() {
        return video_name;
    }

    public TextView getVideo_category() {
        return video_category;
    }

    public TextView getVideo_uptime() {
        return video_uptime;
    }

    public TextView getVideo_size() {
        return video_size;
    }
}
