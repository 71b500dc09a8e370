/*
 * Lists cities grouped by the first letter of their pinyin, with a letter header on the first city
 * of each group. A section is the character code of the uppercased first pinyin letter; for
 * example, "beijing" gives 66 ('B'). getPositionForSection scans from the top for the first city
 * with that code, and getView shows the header only when the row's own position equals that index.
 * Headers therefore appear once per group only if the list is already ordered by pinyin.
 */
package com.evrovan.wxhline.read.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.read.entity.CityEntity;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class ChooseCityListAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;
    /**
     * Null until setCityData is called. getCount and getItem treat null as empty, while getView
     * and the section methods index it directly.
     */
    private ArrayList<CityEntity> mCityLists;

    public ChooseCityListAdapter(Context context){
        mContext = context;
    }

    /**
     * Keeps the given list itself rather than a copy and refreshes the view, so later changes to
     * that list appear on the next redraw.
     */
    public void setCityData(ArrayList<CityEntity> cityLists){
        mCityLists = cityLists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCityLists != null ? mCityLists.size() : 0;
    }

    @Override
    public CityEntity getItem(int position) {
        // Out-of-range positions or missing data return null instead of throwing.
        if(mCityLists != null && position >= 0 && position < mCityLists.size()){
            return mCityLists.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_read_choose_city_list_item, null);
            holder = new CityViewHolder();
            holder.groupTitle = (TextView) convertView.findViewById(R.id.tv_read_city_item_group_title);
            holder.columnTitle = (TextView) convertView.findViewById(R.id.tv_read_city_item_column_title);
            holder.middleDivider = convertView.findViewById(R.id.view_read_city_item_middle_divider);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }
        // Reads the list directly rather than through getItem, so the position must be in range.
        CityEntity city = mCityLists.get(position);
        holder.columnTitle.setText(city.getName());
        // Worked case with pinyin [anshan, beijing, baoding]: position 2 maps to section 66, whose
        // first position is 1, so it shows the divider; position 1 shows the header "B".
        if(position == getPositionForSection(getSectionForPosition(position))){
            holder.groupTitle.setVisibility(View.VISIBLE);
            // An empty pinyin string makes charAt(0) throw here and in both section methods.
            holder.groupTitle.setText(city.getPinyin().toUpperCase().charAt(0) + "");
            holder.middleDivider.setVisibility(View.GONE);
        } else {
            holder.groupTitle.setVisibility(View.GONE);
            holder.middleDivider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class CityViewHolder{
        TextView groupTitle;
        TextView columnTitle;
        View middleDivider;
    }

    @Override
    public int getSectionForPosition(int position) {
        // 返回当前索引的拼音首字母 ASCLL码
        return (int)mCityLists.get(position).getPinyin().toUpperCase().charAt(0);
    }

    @Override
    @SuppressLint("DefaultLocale")
    public int getPositionForSection(int section) {
        // A linear scan, so each header check costs time proportional to the list size; it returns
        // -1 when no city starts with that character.
        for (int i = 0; i < getCount(); i++) {
            if ((int)mCityLists.get(i).getPinyin().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
