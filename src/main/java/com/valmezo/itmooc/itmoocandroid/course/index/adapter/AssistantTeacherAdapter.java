/*
 * Shows assistant teachers two to a row. getItemCount returns ceil(n/2) rows, and onBindViewHolder
 * maps row r to list entries 2r and 2r+1, filling the left column for each row and the right
 * column only when entry 2r+1 exists. Each avatar URL is a default image under the app root when
 * the user icon is empty, and otherwise ImgUtil's URL for the icon. Glide loads it center-cropped
 * and rounded.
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
import com.valmezo.itmooc.itmoocandroid.course.index.holder.TeamSettingContentViewHolder;
import com.valmezo.itmooc.itmoocandroid.mine.bean.UserBean;

import java.util.List;

public class AssistantTeacherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //全局共享变量
    private MyApplication myApplication;

    //上下文
    private Context context;

    //助教列表
    private List<UserBean> assistantTeacherBeanList;

    public AssistantTeacherAdapter(List<UserBean> assistantTeacherBeanList, Context context, MyApplication myApplication) {

        this.assistantTeacherBeanList = assistantTeacherBeanList;
        this.context = context;
        this.myApplication = myApplication;
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView only reuses a
     * holder for the same row. A holder's right column therefore never shows another row's
     * teacher.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each row inflates the same two-column layout, whatever the view type.
        return new TeamSettingContentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_teamsetting_content, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {


        // Row r starts at index 2r, whatever rows were bound before: for [A,B,C], row 0 shows A
        // and B and row 1 shows C.
        if(position > 0){
            position = position*2;
        }
        TeamSettingContentViewHolder teamSettingContentViewHolder = (TeamSettingContentViewHolder) viewHolder;


        String url = "";
        UserBean assistantTeacherBean = assistantTeacherBeanList.get(position);
        // equals is called on getUserIco(), so the icon must be non-null. Only an empty string
        // selects the default image.
        if (assistantTeacherBean.getUserIco().equals("")) {
            //添加appRoot
            url = myApplication.getAppRoot() + "/image/defaultUser.jpg";
        } else {
            //拼接空间，查找图片的网络地址
            url = ImgUtil.getImgUrl(assistantTeacherBean.getUserIco());
        }
        // DiskCacheStrategy.ALL caches both the source and the transformed image. The value 36 is
        // passed to GlideRoundImage after the center crop.
        Glide.with(context)// 传递当前上下文到Glide.with()方法中
                .load(url)// 加载一个图片的URL地址
                .transform(new CenterCrop(context), new GlideRoundImage(context, 36))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(teamSettingContentViewHolder.getModel_teacher_pic());// 指定让图片显示到哪个ImageView上面

        //进行赋值(第一列)
        //老师名字
        teamSettingContentViewHolder.getModel_teacher_name().setText(assistantTeacherBean.getTrueName());
        //老师类型
        teamSettingContentViewHolder.getModel_teacher_type().setText("助教");


        //进行赋值(第二列)
        if (assistantTeacherBeanList.size() > (position + 1)) {
            // Reached only when entry 2r+1 exists. For an odd count the last row's right column
            // keeps whatever the inflated layout shows.
            UserBean assistantTeacherBean2 = assistantTeacherBeanList.get((position + 1));
            String url2 = "";
            if (assistantTeacherBean2.getUserIco().equals("")) {
                //添加appRoot
                url2 = myApplication.getAppRoot() + "/image/defaultUser.jpg";
            } else {
                url2 = ImgUtil.getImgUrl(assistantTeacherBean2.getUserIco());
            }
            Glide.with(context)// 传递当前上下文到Glide.with()方法中
                    .load(url2)// 加载一个图片的URL地址
                    .transform(new CenterCrop(context), new GlideRoundImage(context, 36))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(teamSettingContentViewHolder.getModel_teacher_pic2());// 指定让图片显示到哪个ImageView上面

            //进行赋值
            //老师名字
            teamSettingContentViewHolder.getModel_teacher_name2().setText(assistantTeacherBean2.getTrueName());
            //老师类型
            teamSettingContentViewHolder.getModel_teacher_type2().setText("助教");
        }
    }

    @Override
    public int getItemCount() {
        // The row count is n/2 plus n%2, which is ceil(n/2): 5 teachers give 2+1 = 3 rows, 4 give
        // 2, and a null or empty list gives 0.
        return assistantTeacherBeanList == null ? 0 : assistantTeacherBeanList.size()/2 + assistantTeacherBeanList.size()%2;
    }
}
