/*
 * Shows a flat list of files as swipeable rows, each with a delete button and a long-press context
 * menu offering rename and delete. Row taps, delete taps and menu choices go to the
 * IFileItemClickListener with the row's layout position. A menu choice sends its item id together
 * with the position saved at the last long press. One open sliding menu is tracked in mMenu, and
 * while it is set, a tap or long press on any row only closes it.
 */
package com.callavel.filebrowser.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callavel.filebrowser.R;
import com.callavel.filebrowser.common.IFileItemClickListener;
import com.callavel.filebrowser.common.Utils;
import com.callavel.filebrowser.model.FileInfoData;
import com.callavel.filebrowser.view.SlidingButtonView;

import java.util.List;

public class FilesAdapter extends BaseAdapter<FilesAdapter.FileViewHolder> implements SlidingButtonView.IonSlidingButtonListener {

	/**
	 * Row views for list_item, with the chevron always hidden in this adapter.
	 */
	class FileViewHolder extends RecyclerView.ViewHolder implements
			View.OnCreateContextMenuListener {
		public ImageView mIvIcon;
		public TextView mTvName;
		public TextView mTvInfo;
		public SlidingButtonView mRlRoot;
		public TextView mBtnDelete;
		public View mLayoutContent;

		public FileViewHolder(View itemView) {
			super(itemView);

			mRlRoot = (SlidingButtonView) itemView
					.findViewById(R.id.list_item_root);
			mTvName = (TextView) itemView.findViewById(R.id.list_item_tv_name);
			mIvIcon = (ImageView) itemView.findViewById(R.id.list_item_icon);
			mTvInfo = (TextView) itemView.findViewById(R.id.list_item_tv_info);
			ImageView mChevron = (ImageView) itemView
					.findViewById(R.id.chevron);
			mChevron.setVisibility(View.GONE);
			mLayoutContent = itemView
					.findViewById(R.id.layout_content);
			mBtnDelete = (TextView) itemView.findViewById(R.id.tv_delete);

			// Makes the adapter receive this row's onMenuIsOpen and onDownOrMove callbacks.
			mRlRoot.setSlidingButtonListener(FilesAdapter.this);
			itemView.setOnCreateContextMenuListener(this);
		}

		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			// Ids 1000 (rename) and 1003 (delete) reach the listener as the first argument of
			// onLongClick, and FolderAdapter uses the same ids.
			MenuItem menuItemRename = menu.add(0, 1000, 0, "重命名");
			MenuItem menuItemDelete = menu.add(0, 1003, 0, "删除");

			menuItemRename.setOnMenuItemClickListener(onEditMenu);
			menuItemDelete.setOnMenuItemClickListener(onEditMenu);
		}
	}

	/**
	 * The row whose sliding menu is open, or null when none is; menuIsOpen tests only this field.
	 */
	private SlidingButtonView mMenu = null;
	/**
	 * Saved by the long-click handler before the context menu is built, so the menu callback knows
	 * which row was pressed.
	 */
	private int mCurLongClickPosition;

	private final MenuItem.OnMenuItemClickListener onEditMenu = new MenuItem.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			if (mFileItemClickListener != null) {
				// The first argument is the menu item id rather than a position, and the saved row
				// position comes second.
				mFileItemClickListener.onLongClick(item.getItemId(), mCurLongClickPosition);
			}
			return true;
		}
	};

	public FilesAdapter(Context context, List<FileInfoData> data) {
		super(context, data);
	}

	@Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View layout = mInflater.inflate(R.layout.list_item, parent, false);
		return new FileViewHolder(layout);
	}

	@Override
	protected void initEvent(final FileViewHolder holder, final int position) {
		holder.mLayoutContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("FolderAdapter", "onClick");
				if (menuIsOpen()) {
					closeMenu();
				} else {
					if (mFileItemClickListener != null) {
						// The position is read at tap time from getLayoutPosition rather than from
						// the captured bind position.
						final int pos = holder.getLayoutPosition();
						mFileItemClickListener.onClick(v, pos);
					}
				}
			}
		});

		holder.mLayoutContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Log.i("FolderAdapter", "onLongClick");
				// When a sliding menu is open, the long press is consumed (true) and only closes
				// it, so no context menu appears. Returning false lets Android go on to build the
				// context menu.
				if (menuIsOpen()) {
					closeMenu();
					return true;
				}
				mCurLongClickPosition = holder.getLayoutPosition();
				return false;
			}
		});

		holder.mBtnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("FolderAdapter", "onDeleteClick");
				closeMenu();
				if (mFileItemClickListener != null) {
					int pos = holder.getLayoutPosition();
					mFileItemClickListener.onDeleteBtnCilck(v, pos);
				}
			}
		});
	}

	@Override
	public void setOnItemClickListener(IFileItemClickListener listener) {
		mFileItemClickListener = listener;
	}

	@Override
	public void onBindViewHolder(FileViewHolder holder, int position) {
		// Binds by layout position rather than the argument, resets the background, reattaches
		// listeners and sets the content width to the screen width from Utils.
		setContentView(holder, holder.getLayoutPosition());
		holder.mLayoutContent
				.setBackgroundResource(R.drawable.recycler_bg);
		initEvent(holder, holder.getLayoutPosition());
		ViewGroup.LayoutParams lp = holder.mLayoutContent
				.getLayoutParams();
		lp.width = Utils.getScreenWidth(mContext);
	}

	/** 数据改变后，重新设置数据 */
	public void setData(List<FileInfoData> _data) {
		// Swaps in the new list reference and redraws every row; a null list gives zero items
		// through getItemCount.
		mData = _data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		if (mData == null) {
			return 0;
		}
		return mData.size();
	}

	@Override
	protected void setContentView(FileViewHolder mViewHolder, int position) {
		// The icon follows the type: DOC, PICTURE, MUSIC and MOVIE each have their own image, and
		// OTHER and any unknown type fall back to ic_default, so FileType_MUSIC, for example, gets
		// ic_music.
		FileInfoData data = mData.get(position);
		mViewHolder.mTvName.setText(data.name);
		mViewHolder.mTvInfo.setText(data.size + " " + data.strModDate);
		if (data.type == FileInfoData.FileType_DOC) {
			mViewHolder.mIvIcon
					.setImageResource(R.mipmap.ic_word);
		} else if (data.type == FileInfoData.FileType_OTHER) {
			mViewHolder.mIvIcon
					.setImageResource(R.mipmap.ic_default);
		} else if (data.type == FileInfoData.FileType_PICTURE) {
			mViewHolder.mIvIcon
					.setImageResource(R.mipmap.ic_picture);
		} else if (data.type == FileInfoData.FileType_MUSIC) {
			mViewHolder.mIvIcon
					.setImageResource(R.mipmap.ic_music);
		} else if (data.type == FileInfoData.FileType_MOVIE) {
			mViewHolder.mIvIcon
					.setImageResource(R.mipmap.ic_movie);
		} else {
			mViewHolder.mIvIcon
					.setImageResource(R.mipmap.ic_default);
		}
	}

	@Override
	public void onMenuIsOpen(View view) {
		// The view is cast, so the callback must pass the row's SlidingButtonView.
		mMenu = (SlidingButtonView) view;
	}

	@Override
	public void onDownOrMove(SlidingButtonView slidingButtonView) {
		// A touch starting on another row closes the open menu, while a touch on the open row
		// leaves it alone.
		if (menuIsOpen()) {
			if (mMenu != slidingButtonView) {
				closeMenu();
			}
		}
	}

	public void closeMenu() {
		// Dereferences mMenu, so a menu must be open. It closes that row's menu and clears the
		// tracking field.
		mMenu.closeMenu();
		mMenu = null;
	}

	public Boolean menuIsOpen() {
		if (mMenu != null)
			return true;
		return false;
	}
}
