/*
 * Shows a folder's contents, folders and files together, as swipeable rows with a delete button
 * and a long-press context menu of rename, copy, cut and delete. In normal mode a row tap goes to
 * the IFileItemClickListener. After setSelectMode(true), taps instead toggle the row in
 * mSelectedData, and the chevron changes from a folder arrow to a check mark shown only on
 * selected rows. Menu choices report their item id with the position saved at the last long press.
 * One open sliding menu is tracked in mMenu, so any tap first closes it.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 按文件夹显示.
 */
public class FolderAdapter extends BaseAdapter<FolderAdapter.FileViewHolder> implements SlidingButtonView.IonSlidingButtonListener {

	/**
	 * Row views for list_item, where the chevron serves as the folder arrow or the selection
	 * check.
	 */
	class FileViewHolder extends RecyclerView.ViewHolder implements
			View.OnCreateContextMenuListener {
		public ImageView mIvIcon;
		public TextView mTvName;
		public TextView mTvInfo;
		public SlidingButtonView mRlRoot;
		public TextView mBtnDelete;
		public ImageView mChevron;

		public View mLayoutContent;

		public FileViewHolder(View itemView) {
			super(itemView);
			mRlRoot = (SlidingButtonView) itemView
					.findViewById(R.id.list_item_root);
			mTvName = (TextView) itemView.findViewById(R.id.list_item_tv_name);
			mIvIcon = (ImageView) itemView.findViewById(R.id.list_item_icon);
			mTvInfo = (TextView) itemView.findViewById(R.id.list_item_tv_info);
			mChevron = (ImageView) itemView.findViewById(R.id.chevron);
			mLayoutContent = itemView
					.findViewById(R.id.layout_content);
			mBtnDelete = (TextView) itemView.findViewById(R.id.tv_delete);
			mRlRoot.setSlidingButtonListener(FolderAdapter.this);
			itemView.setOnCreateContextMenuListener(this);
		}

		/**
		 * true shows the chevron, and false hides it while keeping its space (INVISIBLE). It
		 * returns the holder.
		 */
		public RecyclerView.ViewHolder setChecked(boolean isChecked) {
			if (isChecked) {
				mChevron.setVisibility(View.VISIBLE);
			} else {
				mChevron.setVisibility(View.INVISIBLE);
			}
			return this;
		}

		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			// Ids 1000 rename, 1001 copy, 1002 cut and 1003 delete reach the listener as the first
			// argument of onLongClick.
			MenuItem menuItemRename = menu.add(0, 1000, 0, "重命名");
			// add成功后得到了加入到Menu中的MenuItem对象
			MenuItem menuItemCopy = menu.add(0, 1001, 0, "复制");
			// add成功后得到了加入到Menu中的MenuItem对象
			MenuItem menuItemCut = menu.add(0, 1002, 0, "剪切");
			MenuItem menuItemDelete = menu.add(0, 1003, 0, "删除");

			menuItemRename.setOnMenuItemClickListener(onEditMenu);
			menuItemCopy.setOnMenuItemClickListener(onEditMenu);
			menuItemCut.setOnMenuItemClickListener(onEditMenu);
			menuItemDelete.setOnMenuItemClickListener(onEditMenu);
		}
	}

	/**
	 * The row whose sliding menu is open, or null.
	 */
	private SlidingButtonView mMenu = null;
	private int mCurLongClickPosition;
	/**
	 * Decides whether taps open items or toggle selection, and whether directory rows show an
	 * arrow or a check.
	 */
	private boolean mSelectMode = false;

	private final MenuItem.OnMenuItemClickListener onEditMenu = new MenuItem.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			if (mFileItemClickListener != null) {
				mFileItemClickListener.onLongClick(item.getItemId(), mCurLongClickPosition);
			}
			return true;
		}
	};
	/**
	 * Items are matched by contains and remove, so selection depends on FileInfoData equality
	 * rather than on position.
	 */
	private ArrayList<FileInfoData> mSelectedData = new ArrayList<FileInfoData>();

	public FolderAdapter(Context context, List<FileInfoData> data) {
		super(context, data);
	}

	@Override
	public FileViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View layout = mInflater.inflate(R.layout.list_item, viewGroup, false);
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
						int pos = holder.getLayoutPosition();
						// The select-mode toggle sits inside the listener null check, so it only
						// runs when a listener is set.
						if (mSelectMode) {
							switchSelectedState(pos);
						} else {
							mFileItemClickListener.onClick(v, pos);
						}
					}
				}
			}
		});

		holder.mLayoutContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Log.i("FolderAdapter", "onLongClick");
				// When a menu is open, the long press is consumed to close it and no context menu
				// shows. Otherwise the position is saved for onEditMenu and false lets the menu be
				// built.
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
		// Binds by layout position, resets the background, reattaches listeners and stretches the
		// content to the screen width.
		setContentView(holder, holder.getLayoutPosition());
		holder.mLayoutContent
				.setBackgroundResource(R.drawable.recycler_bg);
		initEvent(holder, holder.getLayoutPosition());
		ViewGroup.LayoutParams lp = holder.mLayoutContent
				.getLayoutParams();
		lp.width = Utils.getScreenWidth(mContext);
	}

	@Override
	public int getItemCount() {
		// Needs a non-null mData.
		return mData.size();
	}

	@Override
	protected void setContentView(FileViewHolder holder, int position) {
		FileInfoData data = mData.get(position);
		holder.mTvName.setText(data.name);
		// Directory rows show the sub-item count and date. Their chevron is the arrow in normal
		// mode, and in select mode it is the check, visible only when selected.
		if (data.isDir) {
			holder.mTvInfo.setText(data.subCount + "项  " + data.strModDate);
			holder.mIvIcon.setImageResource(R.mipmap.ic_folder);
			if (!mSelectMode) {
				holder.mChevron.setImageResource(R.mipmap.ic_arrow);
				holder.mChevron.setVisibility(View.VISIBLE);
			} else {
				holder.mChevron.setImageResource(R.mipmap.ic_check);
				if (isSelected(position)) {
					holder.mChevron.setVisibility(View.VISIBLE);
				} else {
					holder.mChevron.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			// File rows use the check image in both modes and show it only for selected items.
			holder.mChevron.setImageResource(R.mipmap.ic_check);
			if (isSelected(position)) {
				holder.mChevron.setVisibility(View.VISIBLE);
			} else {
				holder.mChevron.setVisibility(View.INVISIBLE);
			}
			holder.mTvInfo.setText(data.size + " " + data.strModDate);
			// Uses the same type-to-icon mapping as FilesAdapter, with ic_default for OTHER and
			// unknown types.
			if (data.type == FileInfoData.FileType_DOC) {
				holder.mIvIcon
						.setImageResource(R.mipmap.ic_word);
			} else if (data.type == FileInfoData.FileType_OTHER) {
				holder.mIvIcon
						.setImageResource(R.mipmap.ic_default);
			} else if (data.type == FileInfoData.FileType_PICTURE) {
				holder.mIvIcon
						.setImageResource(R.mipmap.ic_picture);
			} else if (data.type == FileInfoData.FileType_MUSIC) {
				holder.mIvIcon
						.setImageResource(R.mipmap.ic_music);
			} else if (data.type == FileInfoData.FileType_MOVIE) {
				holder.mIvIcon
						.setImageResource(R.mipmap.ic_movie);
			} else {
				holder.mIvIcon
						.setImageResource(R.mipmap.ic_default);
			}
		}
	}

	/**
	 * 切换选择模式
	 * @param selectMode
	 */
	public void setSelectMode(boolean selectMode) {
		// Every switch, on or off, closes any open sliding menu, drops the current selection and
		// redraws all rows so the chevrons change between arrow and check.
		mSelectMode = selectMode;
		if (menuIsOpen()) {
			closeMenu();
		}
		clearSelectedState();
		notifyDataSetChanged();
	}

	/**
	 * 指定项是否已被选中
	 * @param position 位置序号
	 * @return 是否已选中
	 */
	public boolean isSelected(int position) {
		// The position must lie within mData, and membership is tested by equality.
		FileInfoData data = mData.get(position);
		return mSelectedData.contains(data);
	}

	/**
	 * 切换一个item的选中状态.
	 * @param position 位置序号
	 */
	public void switchSelectedState(int position) {
		// Does nothing outside select mode. Otherwise it adds or removes the item and redraws only
		// that row, so tapping row 2 twice selects it and then deselects it.
		if (!mSelectMode) {
			return;
		}
		FileInfoData data = mData.get(position);
		if (mSelectedData.contains(data)) {
			mSelectedData.remove(data);
		} else {
			mSelectedData.add(data);
		}
		notifyItemChanged(position);
	}

	/**
	 * 清除所有项的选中状态.
	 */
	public void clearSelectedState() {
		mSelectedData.clear();
		notifyDataSetChanged();
	}

	/**
	 * 选择全部项.
	 */
	public void selectAllItems() {
		if (!mSelectMode) {
			return;
		}
		mSelectedData.clear();
		// Replaces any previous selection with every current item; an empty list selects nothing.
		for (int i = 0; i < getItemCount(); i++) {
			mSelectedData.add(mData.get(i));
		}
		notifyDataSetChanged();
	}

	/**
	 * 返回已选中项的个数
	 * @return 已选中项的个数
	 */
	public int getSelectedItemCount() {
		// Outside select mode this also empties the selection before returning 0.
		if (!mSelectMode) {
			mSelectedData.clear();
			return 0;
		}
		return mSelectedData.size();
	}

	/**
	 * 返回已选中项的数据.
	 * @return 已选中项的数据列表
	 */
	public List<FileInfoData> getSelectedItems() {
		// Returns null outside select mode. In select mode it returns the internal list itself, so
		// later toggles show up in it.
		if (!mSelectMode) {
			return null;
		}
		return mSelectedData;
	}

	@Override
	public void onMenuIsOpen(View view) {
		mMenu = (SlidingButtonView) view;
	}

	@Override
	public void onDownOrMove(SlidingButtonView slidingButtonView) {
		if (menuIsOpen()) {
			// A touch on another row closes the open menu, while the open row keeps its own.
			if (mMenu != slidingButtonView) {
				closeMenu();
			}
		}
	}

	public void closeMenu() {
		// Dereferences mMenu, so a menu must be open; setSelectMode checks menuIsOpen before
		// calling.
		mMenu.closeMenu();
		mMenu = null;
	}

	public Boolean menuIsOpen() {
		if (mMenu != null)
			return true;
		return false;
	}
}
