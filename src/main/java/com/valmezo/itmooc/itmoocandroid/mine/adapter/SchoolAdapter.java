/*
 * Shows a list of SchoolVoBean objects as rows of the item_school layout, each row showing a
 * school name. A row view is inflated once and then reused, with a SchoolHolder kept as the view's
 * tag so that reuse skips the findViewById lookup.
 */
package com.valmezo.itmooc.itmoocandroid.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.mine.bean.SchoolVoBean;

import java.util.List;

public class SchoolAdapter extends BaseAdapter {

    /**
     * Holds the caller's list by reference and must be non-null, because getCount and getView read
     * it directly.
     */
    private List<SchoolVoBean> schoolList = null;
    private Context mContext;
    private LayoutInflater inflater;

    public SchoolAdapter(Context mContext, List<SchoolVoBean> schoolList) {
        this.mContext = mContext;
        this.schoolList = schoolList;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return schoolList.size();
    }

    @Override
    public Object getItem(int position) {
        return schoolList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SchoolHolder schoolHolder = new SchoolHolder();
        SchoolVoBean school = schoolList.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_school, null);
            schoolHolder.schoolName = convertView.findViewById(R.id.school_name);
            convertView.setTag(schoolHolder);
        } else {
            // A reused row carries the holder that was attached as its tag when it was first
            // inflated.
            schoolHolder = (SchoolHolder) convertView.getTag();
        }
        schoolHolder.schoolName.setText(school.getSchoolName());
        // The school id is stored as the name view's tag, so code that holds that view can recover
        // which school it shows.
        schoolHolder.schoolName.setTag(school.getSchoolId());
        return convertView;
    }


    private static class SchoolHolder {
        TextView schoolName;
    }
}
