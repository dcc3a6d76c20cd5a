package com.elbevel.createaccount.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

// GridView that asks for the next page when the user scrolls to the last item
public class AutoLoadGridView extends GridView implements AbsListView.OnScrollListener {

	public interface OnLoadNextListener {
		void onLoadNext();
	}

	private OnLoadNextListener mListener;

	public AutoLoadGridView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public AutoLoadGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnLoadNextListener(OnLoadNextListener listener) {
		mListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// scrolling stopped on the last item: load the next page
		if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			if (mListener != null) {
				mListener.onLoadNext();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
