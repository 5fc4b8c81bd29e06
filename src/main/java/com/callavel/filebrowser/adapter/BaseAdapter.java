/*
 * Shared base for the RecyclerView adapters that show a list of FileInfoData. It holds the
 * context, inflater, data list and click listener, and splits binding into two hooks that
 * subclasses fill in.
 */
package com.callavel.filebrowser.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.callavel.filebrowser.common.IFileItemClickListener;
import com.callavel.filebrowser.model.FileInfoData;

import java.util.List;

public abstract class BaseAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T>{
	protected LayoutInflater mInflater;
	protected Context mContext;
	protected List<FileInfoData> mData;
	protected IFileItemClickListener mFileItemClickListener;

	public BaseAdapter(Context context, List<FileInfoData> data) {
		mContext = context;
		mData = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void onBindViewHolder(T viewHolder, int position) {
		// The row content is filled first, then its listeners are attached, and both hooks receive
		// the position exactly as it is passed in.
		setContentView(viewHolder, position);
		initEvent(viewHolder, position);
	}

	/**
	 * Replaces any earlier listener, and subclasses read mFileItemClickListener when a row is
	 * tapped.
	 */
	public void setOnItemClickListener(IFileItemClickListener listener) {
		mFileItemClickListener = listener;
	}

	protected abstract void initEvent(T viewHolder, int position);

	protected abstract void setContentView(T viewHolder, int position);

	@Override
	public abstract T onCreateViewHolder(ViewGroup viewGroup, int viewType);

}
