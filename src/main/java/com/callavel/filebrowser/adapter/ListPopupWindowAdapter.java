/*
 * Backs a popup list with one TextView row per MyMenuItem, showing its text with its imageId
 * drawable on the left. Rows are built once with padding and centring, then only rebound when the
 * list reuses them.
 */
package com.callavel.filebrowser.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Rows of the sort and filter popups: each item's icon beside its text.
 */
public class ListPopupWindowAdapter extends android.widget.BaseAdapter {
	/**
	 * The array passed in is kept as is, so its length fixes the row count and each position
	 * indexes straight into it.
	 */
	private final MyMenuItem[] mItems;
	private final Context mContext;

	public ListPopupWindowAdapter(MyMenuItem[] items, Context context) {
		mItems = items;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are always TextViews built below, so the cast holds and setup runs only
		// for new rows.
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(mContext);
			// 12 dp in pixels, truncated: at density 2.75 this is 33 px, and the same gap
			// separates icon and text.
			int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
			row.setPadding(padding, padding, padding, padding);
			row.setCompoundDrawablePadding(padding);
			row.setGravity(Gravity.CENTER_VERTICAL);
		}
		row.setText(mItems[position].text);
		row.setCompoundDrawablesWithIntrinsicBounds(mItems[position].imageId, 0, 0, 0);
		return row;
	}
}
