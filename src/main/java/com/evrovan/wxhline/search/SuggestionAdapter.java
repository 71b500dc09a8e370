/*
 * Backs the list under the search box, which shows either recent history or remote suggestions.
 * setList records which kind is shown, and that choice sets the text colour of each row and
 * whether the clear-history footer is visible. Each row's arrow button passes its text to the
 * OnUpArrowClickListener.
 */
package com.evrovan.wxhline.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.adapter.EasyListAdapter;
import com.evrovan.wxhline.base.adapter.ViewHolder;
import com.evrovan.wxhline.base.adapter.AdapterBinder;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends EasyListAdapter<String, AdapterBinder> {

	private View mViewClearHistory;
	private OnUpArrowClickListener mListener;
	/**
	 * True while the list holds suggestions, false for history. It is read by every row bind.
	 */
	private boolean mIsSugg = false;

	public SuggestionAdapter(Context context, List<String> list,
			OnUpArrowClickListener listener, View viewClear) {
		super(context, list);
		mListener = listener;
		mViewClearHistory = viewClear;
	}

	@Override
	protected AdapterBinder onCreateAdapterBinder() {
		return null;
	}

	@Override
	protected ViewHolder<AdapterBinder> onCreateViewHolder(Context context,
			ViewGroup parent, int viewType) {
		return new ViewHolder<AdapterBinder>(
				context, parent, R.layout.adapter_search_sugg) {

			@Override
			public void onBind(final int position, AdapterBinder binder) {
				final String query = SuggestionAdapter.this.getItem(position);

				setText(R.id.tv_search_sugg_item, query);

				// Suggestions use the normal text colour and history rows use the history colour.
				setTextColor(
						R.id.tv_search_sugg_item,
						getContext().getResources().getColor(
								mIsSugg ? R.color.generic_text_normal
										: R.color.text_history));

				// The arrow button passes the row text captured at bind time, not the row
				// position.
				setOnClickListener(R.id.btn_search_sugg_item,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mListener != null) {
									mListener.onUpArrowClick(query);
								}
							}
						});
			}
		};
	}

	public void setList(List<String> list, boolean isSugg) {
		mIsSugg = isSugg;

		// The footer is shown only for a non-empty history list. Three history entries show it,
		// while suggestions of any size or an empty history hide it.
		boolean hasHistory = (!isSugg) && list.size() > 0;
		mViewClearHistory.setVisibility(hasHistory ? View.VISIBLE : View.GONE);
		super.setList(list);
	}

	public void clear() {
		// Clearing counts as an empty history list, so the footer is already hidden before the
		// explicit call.
		setList(new ArrayList<String>(), false);
		mViewClearHistory.setVisibility(View.GONE);
	}

	public interface OnUpArrowClickListener {
		void onUpArrowClick(String content);
	}
}
