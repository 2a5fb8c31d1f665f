/*
 * Lists videos for picking one. Each row shows a radio button plus the title and category of a
 * VideoBean. The radio is checked only for the video whose id equals the selected id given to the
 * constructor. It carries its VideoBean as tag, so a click handler can read which video the row
 * stands for. Rows are recycled through a holder stored as the view tag.
 */
package com.valmezo.itmooc.itmoocandroid.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.bean.VideoBean;

import java.util.List;

/**
 * 视频选择Adapter
 */
public class VideoChooseAdapter extends BaseAdapter {
	private Context mContext;
    private List<VideoBean> videoBeanList = null;
    private LayoutInflater inflater;
    /**
     * Set only in the constructor; no method here changes it.
     */
    private String selectVid;

    public VideoChooseAdapter(Context context, List<VideoBean> list, String select) {
        mContext = context;
        videoBeanList = list;
        inflater = LayoutInflater.from(context);
        selectVid = select;
    }

    @Override
    public int getCount() {
        return videoBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return videoBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The new holder is kept only for a freshly inflated row; a recycled row replaces it with
        // the holder from its tag.
        VideoChooseHolder mHolder = new VideoChooseHolder();
        VideoBean video = videoBeanList.get(position);
        if (convertView == null) {
    		convertView = inflater.inflate(R.layout.item_video_choose, null);
            mHolder.videoItem = convertView.findViewById(R.id.video_item);
            mHolder.videoRadio = convertView.findViewById(R.id.video_radio);
            mHolder.videoName = convertView.findViewById(R.id.video_name);
            mHolder.videoCate = convertView.findViewById(R.id.video_cate);
            convertView.setTag(mHolder);
        } else {
            mHolder = (VideoChooseHolder) convertView.getTag();
        }
        // Both branches set the state explicitly, because a recycled row may still be checked from
        // the video it showed before. A null selection leaves every radio unchecked.
        if(selectVid != null && selectVid.equals(video.getVideoId())){
        	mHolder.videoRadio.setChecked(true);
        }else{
        	mHolder.videoRadio.setChecked(false);
        }
        mHolder.videoRadio.setTag(video);
        mHolder.videoName.setText(video.getTitle());
        mHolder.videoCate.setText(video.getCategory());
        return convertView;
    }

    private static class VideoChooseHolder {
        LinearLayout videoItem;
        RadioButton videoRadio;
        TextView videoName;
        TextView videoCate;
    }

}
