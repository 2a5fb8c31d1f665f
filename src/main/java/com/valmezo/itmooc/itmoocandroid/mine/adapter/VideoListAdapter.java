package com.valmezo.itmooc.itmoocandroid.mine.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.common.util.GlideRoundImage;
import com.valmezo.itmooc.itmoocandroid.common.util.ImgUtil;
import com.valmezo.itmooc.itmoocandroid.course.bean.VideoBean;
import com.valmezo.itmooc.itmoocandroid.mine.holder.VideoListViewHolder;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Binds VideoBean objects to rows of the item_video_content layout in a RecyclerView.
 * onCreateViewHolder inflates a row and wraps it in a VideoListViewHolder that caches its views.
 * onBindViewHolder then loads the cover with Glide and fills the title and category, plus the date
 * and size formatted by longToString and sizeString.
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<VideoBean> videoBeans;
    private Context context;

    public VideoListAdapter(List<VideoBean> videoBeans, Context context) {
        this.videoBeans = videoBeans;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the same position,
        // and onCreateViewHolder runs for every position not seen before.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View mView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_content,viewGroup,false);
        return new VideoListViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final VideoListViewHolder itemHolder = (VideoListViewHolder)viewHolder;
        VideoBean videoBean = videoBeans.get(position);
        Log.v("positionNum",""+position);
        String url = ImgUtil.getImgUrl(videoBean.getCoverUrl());
        // The cover is center-cropped and then given rounded corners, and the placeholder shows
        // until the image loads. A bound row's view still carries the video id Glide refuses to read.
        itemHolder.getVideo_pic().setTag(null);
        Glide.with(context).load(url)
                .placeholder(R.mipmap.live_view)//占位图
                .transform(new CenterCrop(context), new GlideRoundImage(context, 5))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(itemHolder.getVideo_pic());
        // The tag is set again only after the load has started, which puts the video id back on
        // the image view for code that reads it there.
        itemHolder.getVideo_pic().setTag(videoBean.getVideoId());
        itemHolder.getVideo_name().setText(videoBean.getTitle());
        itemHolder.getVideo_category().setText(videoBean.getCategory());
        itemHolder.getVideo_uptime().setText(longToString(videoBean.getUploadDate()));
        itemHolder.getVideo_size().setText(sizeString(videoBean.getSize()));
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return videoBeans==null?0:videoBeans.size();
    }

    public String longToString(long longTime){
        // Treats the value as epoch milliseconds in the device's default time zone; for example, 0
        // in UTC gives 1970-01-01.
        Date date=new Date(longTime);
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Picks the largest unit whose threshold the size reaches (1024, 1024², 1024³), so below GB
     * the quotient lies between 1 and 1024. The "#.00" pattern prints two decimals: 1536 gives
     * 1536/1024 = 1.5, shown as 1.50KB, and 512 gives 512.00B.
     */
    public String sizeString (long size){
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        String wrongSize = "0B";
        // Zero skips the formatter, which would print ".00", and returns 0B instead.
        if(size==0){
            return wrongSize;
        }
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "GB";
        }
        return fileSizeString;
    }

}
