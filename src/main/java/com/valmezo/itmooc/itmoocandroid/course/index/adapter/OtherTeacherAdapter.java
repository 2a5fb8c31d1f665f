/*
 * Lays out a list of teachers two to a row in a RecyclerView. Each row shows the teacher at an
 * even index on the left and the one after it, if any, on the right. getItemCount rounds half the
 * list size up, and onBindViewHolder maps a row back to its pair of list indices. Each slot loads
 * an avatar through Glide, and falls back to a default image under the app root when the bean's
 * image path is empty. It then fills the name and role text.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.common.util.GlideRoundImage;
import com.valmezo.itmooc.itmoocandroid.common.util.ImgUtil;
import com.valmezo.itmooc.itmoocandroid.course.index.bean.OtherTeacherBean;
import com.valmezo.itmooc.itmoocandroid.course.index.holder.TeamSettingContentViewHolder;

import java.util.List;

public class OtherTeacherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Teachers in display order, read two at a time by each row; the constructor keeps the
     * caller's list reference as it is.
     */
    private List<OtherTeacherBean> otherTeacherBeanList;
    /**
     * Supplies the app root used to build the default avatar URL.
     */
    private MyApplication myApplication;

    public OtherTeacherAdapter(List<OtherTeacherBean> otherTeacherBeanList, Context context, MyApplication myApplication) {
        this.otherTeacherBeanList = otherTeacherBeanList;
        this.context = context;
        this.myApplication = myApplication;
    }

    @Override
    public int getItemViewType(int position) {
        // Each row gets its own view type, so RecyclerView reuses a holder only for the same row
        // position.
        return position;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new TeamSettingContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teamsetting_content, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Row r starts at index 2r, so rows may bind in any order (scrolling back, a refresh).
        if(position > 0){
            position = position * 2;
        }
        final TeamSettingContentViewHolder teamSettingContentViewHolder = (TeamSettingContentViewHolder) holder;
        // With 5 teachers there are 3 rows: row 2 reads index 4 here, and its right slot stays
        // unfilled because index 5 is past the end.
        final OtherTeacherBean otherTeacherBean = otherTeacherBeanList.get(position);
        String imgUrl;
        // An empty image path falls back to the default avatar; any other path is turned into a
        // URL by ImgUtil.
        if(otherTeacherBean.getIoc().equals("")){
            imgUrl = myApplication.getAppRoot() + "/image/defaultUser.jpg";
        }else {
            imgUrl = ImgUtil.getImgUrl(otherTeacherBean.getIoc());
        }
        // Center-crops first and then rounds the avatar, with DiskCacheStrategy.ALL caching the
        // image on disk.
        Glide.with(context).load(imgUrl)
                .transform(new CenterCrop(context), new GlideRoundImage(context, 36))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade().into(teamSettingContentViewHolder.getModel_teacher_pic());//加载头像图片
        teamSettingContentViewHolder.getModel_teacher_name().setText(otherTeacherBean.getName());
        // Only the left slot checks the id: an id of 0 gets the first role label, and any other id
        // gets the second.
        if(otherTeacherBean.getId()==0){
            teamSettingContentViewHolder.getModel_teacher_type().setText("主讲讲师");
        }else {
            teamSettingContentViewHolder.getModel_teacher_type().setText("参与讲师");
        }

        //从下一个开始取，如果超过个数证明只有一个
        if (otherTeacherBeanList.size() > position + 1) {
            OtherTeacherBean otherTeacherBean2 = otherTeacherBeanList.get(position + 1);
            String imgUrl2;
            if(otherTeacherBean2.getIoc().equals("")){
                imgUrl2 = myApplication.getAppRoot() + "/image/defaultUser.jpg";
            }else {
                imgUrl2 = ImgUtil.getImgUrl(otherTeacherBean2.getIoc());
            }
            Glide.with(context).load(imgUrl2)
                    .transform(new CenterCrop(context), new GlideRoundImage(context, 36))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(teamSettingContentViewHolder.getModel_teacher_pic2());//加载图片
            teamSettingContentViewHolder.getModel_teacher_name2().setText(otherTeacherBean2.getName());
            // The right slot always takes the second role label, whatever its id.
            teamSettingContentViewHolder.getModel_teacher_type2().setText("参与讲师");
        }

    }


    @Override
    public int getItemCount() {
        // Half the list size rounded up: 5 teachers give 5/2 + 5%2 = 2 + 1 = 3 rows, and 4
        // teachers give 2 rows.
        return otherTeacherBeanList == null ? 0 : otherTeacherBeanList.size()/2+(otherTeacherBeanList.size()%2);
    }
}
