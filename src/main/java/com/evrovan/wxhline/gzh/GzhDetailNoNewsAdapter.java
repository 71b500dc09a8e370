/*
 * List adapter for exactly one fixed, non-clickable row inflated from adapter_gzh_detail_no_news.
 * It has no data item, and a recycled view is returned as it is, because the row has nothing to
 * bind.
 */
package com.evrovan.wxhline.gzh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrovan.wxhline.R;

/**
 * The single "no recent articles" row under an account's header.
 */
public class GzhDetailNoNewsAdapter extends BaseAdapter {

    private final Context mContext;

    public GzhDetailNoNewsAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // Always one row, whatever the account has, so this adapter is only useful while there are
        // no articles to show.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // There is no data behind the row, so callers get null for any position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabled, so the list neither highlights the row nor reports clicks on it.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated once per list slot; the row has no content to fill in, so a reused
            // convertView needs no changes.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_gzh_detail_no_news, parent, false);
        }
        return convertView;
    }
}
