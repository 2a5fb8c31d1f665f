/*
 * Backs a ListView of course files: each row shows the file type, title and a readable size, and
 * its download button carries the whole CourseFileBean as its tag. Row views are reused through a
 * CourseFileHolder stored in the view's tag, so the findViewById lookups happen only when a row is
 * first inflated. fileSzie turns the byte count into a GB, MB or KB string.
 */
package com.valmezo.itmooc.itmoocandroid.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.bean.CourseFileBean;

import java.math.BigDecimal;
import java.util.List;

public class CourseFileAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<CourseFileBean> courseFileBeanList;
    public CourseFileAdapter(Context mContext,List<CourseFileBean> courseFileBeanList) {
        this.inflater = LayoutInflater.from(mContext);
        this.courseFileBeanList = courseFileBeanList;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return courseFileBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return courseFileBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if(courseFileBeanList.size() == 0) return convertView;
        CourseFileHolder courseFileHolder = new CourseFileHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_course_file, null);
            courseFileHolder.fileType = convertView.findViewById(R.id.file_type);
            courseFileHolder.fileName = convertView.findViewById(R.id.file_name);
            courseFileHolder.fileSize = convertView.findViewById(R.id.file_size);
            courseFileHolder.downloadBtn = convertView.findViewById(R.id.download_btn);
            convertView.setTag(courseFileHolder);
        } else {
            // A recycled row already holds its holder from the inflate branch, so the holder built
            // above is replaced by it.
            courseFileHolder = (CourseFileHolder)convertView.getTag();
        }

        CourseFileBean courseFileBean = (CourseFileBean) getItem(i);
        courseFileHolder.fileType.setText(courseFileBean.getType());
        courseFileHolder.fileName.setText(courseFileBean.getTitle());
        courseFileHolder.fileSize.setText(fileSzie(String.valueOf(courseFileBean.getSize())));
        courseFileHolder.fileName.setText(courseFileBean.getTitle());
        courseFileHolder.downloadBtn.setTag(courseFileBean);
        return convertView;
    }

    /**
     * Divides the byte count by 1024³, then 1024², then 1024, each to two decimals rounded away
     * from zero, and takes the first unit whose value exceeds 1; KB is used whatever its value.
     * For 1536 bytes the GB and MB values round up to 0.01, so the result is 1.5KB. Exactly
     * 1073741824 bytes gives 1.00 in GB, which is not above 1, so it reads 1024.0MB. Input that is
     * not a whole number yields an empty string.
     */
    private static String fileSzie(String size) {
        try {
            long bytes = Long.parseLong(size);
            BigDecimal fileSize = new BigDecimal(bytes);
            BigDecimal gb = new BigDecimal(1024 * 1024 * 1024);
            float inGb = fileSize.divide(gb, 2, BigDecimal.ROUND_UP).floatValue();
            if (inGb > 1) {
                size = inGb + "GB";
            } else {
                BigDecimal mb = new BigDecimal(1024 * 1024);
                float inMb = fileSize.divide(mb, 2, BigDecimal.ROUND_UP).floatValue();
                if (inMb > 1) {
                    size = inMb + "MB";
                } else {
                    BigDecimal kb = new BigDecimal(1024);
                    float inKb = fileSize.divide(kb, 2, BigDecimal.ROUND_UP).floatValue();
                    size = inKb + "KB";
                }
            }
            return size;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }


    }

    private static class CourseFileHolder{
        Button fileType;
        TextView fileName;
        TextView fileSize;
        Button downloadBtn;
    }
}
