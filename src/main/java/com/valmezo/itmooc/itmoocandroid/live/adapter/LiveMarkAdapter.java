/*
 * Binds a list of live courses to rows that show the picture, unit, school, room and a status read
 * from each element's JSON content. A herald row shows its start date when the start is more than
 * a day off, and otherwise a per-second countdown that turns the row into a live one when it ends;
 * a live row shows its online count. Each countdown is stored on its holder so that a rebind or a
 * recycle cancels it, and all rows share one click listener that finds its course through the
 * position tag.
 */
package com.valmezo.itmooc.itmoocandroid.live.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.common.util.DateUtil;
import com.valmezo.itmooc.itmoocandroid.common.util.ImgUtil;
import com.valmezo.itmooc.itmoocandroid.live.bean.LiveMarkBean;
import com.valmezo.itmooc.itmoocandroid.live.holder.LiveMarkContentViewHolder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播课列表
 */
public class LiveMarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * 直播课集合
     * */
    private List<LiveMarkBean> liveMarkBeanList;

    /**
     * 直播课
     * */
    private LiveMarkBean liveMarkBean;

    private LiveMarkContentViewHolder liveMarkContentViewHolder;

    /**
     * One listener for all rows, set on each row root; it can read the clicked position from the
     * tag set in onBindViewHolder.
     */
    private View.OnClickListener liveClicks;

    public LiveMarkAdapter(List<LiveMarkBean> res, Context context,View.OnClickListener liveClicks) {
        liveMarkBeanList = res;
        this.context = context;
        this.liveClicks = liveClicks;
    }

    /**
     * 多条目类型支持,修改getItemViewType()方法,方便于多条目的ViewHolder
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, and RecyclerView reuses a holder only for the same
        // type, so a holder is not moved to another course; onCreateViewHolder ignores viewType
        // and inflates the same layout for each.
        return position;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LiveMarkContentViewHolder liveMarkContentViewHolder = new LiveMarkContentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_live_list, viewGroup, false));
        liveMarkContentViewHolder.getRootLiveList().setOnClickListener(liveClicks);
        return liveMarkContentViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both fields are overwritten on each bind; liveCountDown reads liveMarkBean, so it must
        // be called during the bind that set it.
        liveMarkContentViewHolder = (LiveMarkContentViewHolder)holder;
        liveMarkBean = liveMarkBeanList.get(position);

        // 课程图片
        ImgUtil.showImg(liveMarkContentViewHolder.getmLivePic(),liveMarkBean.getCoursePic());

        // 标记课程位置
        liveMarkContentViewHolder.getRootLiveList().setTag(position);

        liveMarkContentViewHolder.getmLiveUnit().setText(liveMarkBean.getElement().getUnit().getName());

        // 学校名
        liveMarkContentViewHolder.getmLiveSchoolName().setText(liveMarkBean.getSchoolName());

        // 教室名
        liveMarkContentViewHolder.getmLiveRoomName().setText(liveMarkBean.getRoomName());

        String content = liveMarkBean.getElement().getContent();

        // 获取直播状态
        try{
            JSONObject contentObj = new JSONObject(content);
            // 预告
            if(Integer.valueOf(String.valueOf(contentObj.get("status"))) == 1){
                // 直播类型 预告
                liveMarkContentViewHolder.getLiveType().setBackgroundResource(R.drawable.live_status_herald);
                // 直播状态 预告
                liveMarkContentViewHolder.getmLiveStatus().setText("预告");
                // DAY_IN_MILLIS is 24 hours. A start further away than that shows the start date; a
                // nearer one shows a countdown.
                long timeStamp = System.currentTimeMillis();
                long startTime = liveMarkBean.getElement().getStartTime();
                // 距离开始时间大于24小时，日期显示开始日期，隐藏热
                if(startTime - timeStamp > DateUtils.DAY_IN_MILLIS){
                    liveMarkContentViewHolder.getmLiveCreateDate().setText(DateUtil.stampToTime(liveMarkBean.getElement().getStartTime()));
                // 距离开始时间小于24小时，显示倒计时
                }else {
                    // Example: a start 3 hours away gives 10,800,000 ms, under DAY_IN_MILLIS, so a
                    // countdown runs. A start that has already passed gives zero or a negative
                    // time, and CountDownTimer.start then calls onFinish at once, switching the
                    // row to live.
                    long time = startTime - System.currentTimeMillis();
                    liveCountDown(liveMarkContentViewHolder,time);
                }
                liveMarkContentViewHolder.getLiveHot().setVisibility(View.GONE);
                // 直播
            }else if(Integer.valueOf(String.valueOf(contentObj.get("status"))) == 2){
                liveMarkContentViewHolder.getLiveType().setBackgroundResource(R.drawable.live_status_broadcast);
                liveMarkContentViewHolder.getmLiveStatus().setText("直播中");
                // 观看人数
                liveMarkContentViewHolder.getmLiveOnlineNum().setText(liveMarkBean.getOnlineNum()+"人学习");
                // 隐藏日期
                liveMarkContentViewHolder.getLiveTime().setVisibility(View.GONE);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }


    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // A recycled row, or each row when its page goes, stops its countdown.
        CountDownTimer countDownTimer = ((LiveMarkContentViewHolder) holder).getCountDownTimer();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound.
        return liveMarkBeanList == null ? 0 : liveMarkBeanList.size();
    }

    public void liveCountDown(LiveMarkContentViewHolder liveMarkContentViewHolder,long time){
        // Cancelling the earlier timer first keeps two timers from writing to the same row.
        if(liveMarkContentViewHolder.getCountDownTimer() != null){
            liveMarkContentViewHolder.getCountDownTimer().cancel();
        }
        // 倒计时所属的直播课
        final LiveMarkBean countDownBean = liveMarkBean;
        CountDownTimer countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into fields. Example: 3,725,000 ms is 3725 s, giving 0
                // days, 1 hour, 62 - 60 = 2 minutes and 3725 - 3600 - 120 = 5 seconds, shown as
                // 01:02:05. Days are not shown; a countdown starts only when the start is at most
                // a day away, so days stays 0 below one full day.
                long Days= millisUntilFinished/1000/60/60/24;
                long dayLong=(long)Math.floor(Days);
                long Hours=(millisUntilFinished/1000/60/60-24*dayLong);
                long hourLong=(long)Math.floor(Hours);
                long Minutes=millisUntilFinished/1000/60-24*60*dayLong-60*hourLong;
                long minuteLong=(long)Math.floor(Minutes);
                long Seconds=millisUntilFinished/1000-24*60*60*dayLong-60*60*hourLong-60*minuteLong;
                long secondLong=(long)Math.floor(Seconds);
                String countDownTime = "";
                // Each field is padded to two digits: below 1 gives 00, below 10 gets a leading 0
                // (7 becomes 07), and larger values are written as they are.
                if(hourLong < 1){
                    countDownTime +=  "00:";
                }else if(hourLong < 10){
                    countDownTime +=  "0" + hourLong + ":";
                }else {
                    countDownTime +=  hourLong + ":";
                }
                if(minuteLong < 1){
                    countDownTime +=  "00:";
                }else if(minuteLong < 10){
                    countDownTime +=  "0" + minuteLong + ":";
                }else {
                    countDownTime +=  minuteLong + ":";
                }
                if(secondLong < 1){
                    countDownTime +=  "00";
                }else if(secondLong < 10){
                    countDownTime +=  "0" + secondLong ;
                }else {
                    countDownTime +=  secondLong ;
                }
                liveMarkContentViewHolder.getmLiveCreateDate().setText(countDownTime);
            }

            @Override
            public void onFinish() {
                 // 直播中
                liveMarkContentViewHolder.getLiveType().setBackgroundResource(R.drawable.live_status_broadcast);
                liveMarkContentViewHolder.getmLiveStatus().setText("直播中");
                // 观看人数
                liveMarkContentViewHolder.getmLiveOnlineNum().setText(countDownBean.getOnlineNum()+"人学习");
                // 隐藏日期
                liveMarkContentViewHolder.getLiveTime().setVisibility(View.GONE);
                // 显示热
                liveMarkContentViewHolder.getLiveHot().setVisibility(View.VISIBLE);
            }
        };
        // Kept on the holder, so a rebind or recycle of the row cancels it.
        liveMarkContentViewHolder.setCountDownTimer(countDownTimer);
        countDownTimer.start();
    }
}
