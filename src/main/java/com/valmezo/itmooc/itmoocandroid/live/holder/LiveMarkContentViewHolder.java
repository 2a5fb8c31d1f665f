/*
 * Holds the views of one live-stream list row, looked up once from the row's item view so an
 * adapter can fill them without calling findViewById again. Each view has a getter and a setter.
 * The setters only replace the stored reference and never touch the layout. The holder also
 * carries a CountDownTimer slot that stays null until setCountDownTimer is called, and it never
 * starts or cancels that timer itself.
 */
package com.valmezo.itmooc.itmoocandroid.live.holder;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;

public class LiveMarkContentViewHolder extends RecyclerView.ViewHolder {
    private TextView mLiveCreateDate;
    private ImageView mLivePic;
    private TextView mLiveStatus;
    private TextView mLiveOnlineNum;
    private TextView mLiveUnit;
    private TextView mLiveSchoolName;
    private TextView mLiveRoomName;
    private LinearLayout rootLiveList;
    private LinearLayout liveHot;
    private LinearLayout liveTime;
    private LinearLayout liveType;
    /**
     * Null until setCountDownTimer stores one; nothing in this class starts, cancels or clears it.
     */
    private CountDownTimer countDownTimer;

    /**
     * The item view must contain every id below. For a missing id, findViewById returns null and
     * the matching field stays null.
     */
    public LiveMarkContentViewHolder(View itemView) {
        super(itemView);
        mLiveCreateDate = itemView.findViewById(R.id.live_createDate);
        mLivePic = itemView.findViewById(R.id.live_pic);
        mLiveStatus = itemView.findViewById(R.id.live_status);
        // Bound to the view with id live_studyNum, so getmLiveOnlineNum returns that view.
        mLiveOnlineNum = itemView.findViewById(R.id.live_studyNum);
        mLiveUnit = itemView.findViewById(R.id.live_unit);
        mLiveSchoolName = itemView.findViewById(R.id.live_schoolName);
        // Bound to the view with id live_chapter, so getmLiveRoomName returns that view.
        mLiveRoomName = itemView.findViewById(R.id.live_chapter);
        // Bound to item_livelist inside the item view, not to the item view itself.
        rootLiveList = itemView.findViewById(R.id.item_livelist);
        liveHot = itemView.findViewById(R.id.liveHot);
        liveTime = itemView.findViewById(R.id.liveTime);
        liveType = itemView.findViewById(R.id.liveType);
    }

    public TextView getmLiveCreateDate() {
        return mLiveCreateDate;
    }

    public void setmLiveCreateDate(TextView mLiveCreateDate) {
        this.mLiveCreateDate = mLiveCreateDate;
    }

    public ImageView getmLivePic() {
        return mLivePic;
    }

    public void setmLivePic(ImageView mLivePic) {
        this.mLivePic = mLivePic;
    }

    public TextView getmLiveStatus() {
        return mLiveStatus;
    }

    public void setmLiveStatus(TextView mLiveStatus) {
        this.mLiveStatus = mLiveStatus;
    }

    public TextView getmLiveOnlineNum() {
        return mLiveOnlineNum;
    }

    public void setmLiveOnlineNum(TextView mLiveOnlineNum) {
        this.mLiveOnlineNum = mLiveOnlineNum;
    }

    public TextView getmLiveUnit() {
        return mLiveUnit;
    }

    public void setmLiveUnit(TextView mLiveUnit) {
        this.mLiveUnit = mLiveUnit;
    }

    public TextView getmLiveSchoolName() {
        return mLiveSchoolName;
    }

    public void setmLiveSchoolName(TextView mLiveSchoolName) {
        this.mLiveSchoolName = mLiveSchoolName;
    }

    public TextView getmLiveRoomName() {
        return mLiveRoomName;
    }

    public void setmLiveRoomName(TextView mLiveRoomName) {
        this.mLiveRoomName = mLiveRoomName;
    }

    public LinearLayout getRootLiveList() {
        return rootLiveList;
    }

    public void setRootLiveList(LinearLayout rootLiveList) {
        this.rootLiveList = rootLiveList;
    }

    public LinearLayout getLiveHot() {
        return liveHot;
    }

    public void setLiveHot(LinearLayout liveHot) {
        this.liveHot = liveHot;
    }

    public LinearLayout getLiveTime() {
        return liveTime;
    }

    public void setLiveTime(LinearLayout liveTime) {
        this.liveTime = liveTime;
    }

    public LinearLayout getLiveType() {
        return liveType;
    }

    public void setLiveType(LinearLayout liveType) {
        this.liveType = liveType;
    }

    public CountDownTimer getCountDownTimer() {
        return countDownTimer;
    }

    /**
     * Overwrites the slot without cancelling a timer stored earlier, so a caller swapping timers
     * must cancel the old one itself.
     */
    public void setCountDownTimer(CountDownTimer countDownTimer) {
        this.countDownTimer = countDownTimer;
    }
}
