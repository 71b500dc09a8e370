package com.evrovan.wxhline.base.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.evrovan.widget.SListView;

/**
 * List whose adapter can mark view types as section headers to pin.
 */
public class PinnedSectionListView extends SListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
