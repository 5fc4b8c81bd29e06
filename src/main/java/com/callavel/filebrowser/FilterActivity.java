/*
 * Lists files under FilePath.ROOT_DIR that belong to one category, and lets the user open, rename
 * or delete them. onCreate turns the "filter_info" label into a FileInfoData type constant and
 * hands it to initViews. initViews builds a FolderData for that type and a FilesAdapter over the
 * list FolderData returns. Rename and delete act on the FolderData by list position, then update
 * the adapter and send a "data_change_action" broadcast so other screens can reload. updateView
 * swaps between the list and the empty-folder layout.
 */
package com.callavel.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callavel.filebrowser.adapter.FilesAdapter;
import com.callavel.filebrowser.common.IFileItemClickListener;
import com.callavel.filebrowser.common.Utils;
import com.callavel.filebrowser.global.FilePath;
import com.callavel.filebrowser.model.FileInfoData;
import com.callavel.filebrowser.model.FolderData;

import java.util.List;
import java.util.Locale;

public class FilterActivity extends AppCompatActivity {
	private Activity mActivity;
	private ImageView mIvBack;
	private TextView mTvInfo;
	private final String tag = "FilterActivity";
	protected FilesAdapter mAdapter;
	protected List<FileInfoData> mFileInfoList;

	private RecyclerView mRvFiles;

	private ViewGroup mEmptyFilesView;

	private FolderData folder;

	private int mCurSortType = 0;

	static int gSorttype = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);
		mActivity = this;

		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		mTvInfo = (TextView) findViewById(R.id.tvHeader);
		// If the label matches none of the five strings below, filterType stays 0. The "全部" item
		// sent by FolderManagerActivity is one such label.
		int filterType = 0;
		// The extra must be present, because info.equals is called on it right away. The label
		// must match a branch below exactly to select a type.
		String info = getIntent().getStringExtra("filter_info");
		mTvInfo.setText("\"企业文件中\"中的" + info + "文件");
		// 文档 图片 压缩包 音乐 视频
		if (info.equals("文档")) {
			filterType = FileInfoData.FileType_DOC;
		} else if (info.equals("图片")) {
			filterType = FileInfoData.FileType_PICTURE;
		} else if (info.equals("压缩包")) {
			filterType = FileInfoData.FileType_ZIP;
		} else if (info.equals("音乐")) {
			filterType = FileInfoData.FileType_MUSIC;
		} else if (info.equals("视频")) {
			filterType = FileInfoData.FileType_MOVIE;
		}

		mRvFiles = (RecyclerView) findViewById(R.id.folder_recylerview);
		mEmptyFilesView = (ViewGroup) findViewById(R.id.emptyFolderLayout);

		initViews(filterType);
		updateView();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	public void initViews(int filterType) {
		// The folder list is built once, when the screen is created. The adapter, the click
		// handlers and updateView all read this list and this FolderData.
		folder = new FolderData(FilePath.ROOT_DIR, filterType);
		mCurSortType = gSorttype;
		mFileInfoList = folder.getFolderInfos();
		mAdapter = new FilesAdapter(this, mFileInfoList);

		mRvFiles.setAdapter(mAdapter);
		mRvFiles.setLayoutManager(new LinearLayoutManager(this));

		mAdapter.setOnItemClickListener(new IFileItemClickListener() {
			public void onClick(View view, int position) {
				// Positions from the adapter index mFileInfoList directly, so the adapter must be
				// showing this same list.
				FileInfoData info = mFileInfoList.get(position);
				Utils.openFile(mActivity, info.path);
			}

			// 长按菜单项: 1000 重命名, 1003 删除
			public void onLongClick(int menuId, final int position) {
				final FileInfoData info = mFileInfoList.get(position);

				switch (menuId) {
				case 1000:
					// rename dialog
					int extIndex = info.name.lastIndexOf('.');
					String oldName = info.name;
					String ext = "";
					if (extIndex != -1) {
						ext = info.name.substring(extIndex).toLowerCase(Locale.US);
						oldName = info.name.substring(0, extIndex);
					}

					// rename file and update List
					final String fileext = ext;
					Utils.inputDialog(mActivity, "请输入新名称", oldName, "重命名", new Utils.OnGetInputInfo() {
						@Override
						public void getInputString(String name) {
							// The position captured at long-press time is the index passed to
							// FolderData. Only a successful rename refreshes the row and
							// broadcasts; a failure only shows a toast.
							if(folder.renameFileByIndex(position, name + fileext)){
								notifyChangeData(position);
							}else{
								Toast.makeText(mActivity, "重命名：" + name + "失败", Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
					break;
				case 1003:
					// Mirrors onDeleteBtnCilck. updateView runs after the removal notice, so
					// deleting the last file brings up the empty layout.
					if (folder.deleteFileByIndex(position)) {
						// update List
						mAdapter.notifyItemRemoved(position);
						updateView();

						// broadcast Data Change
						Intent intent = new Intent("data_change_action");
						mActivity.sendBroadcast(intent);
					} else {
						Toast.makeText(mActivity.getApplicationContext(),"删除失败！！", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				}
			}

			@Override
			public void onDeleteBtnCilck(View view, int position) {
				if (folder.deleteFileByIndex(position)) {
					// update List
					mAdapter.notifyItemRemoved(position);
					updateView();

					// broadcast Data Change
					Intent intent = new Intent("data_change_action");
					mActivity.sendBroadcast(intent);
				} else {
					Toast.makeText(mActivity.getApplicationContext(),"删除失败！！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

	}

	/**
	 * Refreshes a single row in place and tells other screens that the files changed.
	 */
	public void notifyChangeData(int position) {
		mAdapter.notifyItemChanged(position);
		// broadcast Data Change
		Intent intent = new Intent("data_change_action");
		mActivity.sendBroadcast(intent);
	}

	public void updateView() {
		// A null or empty list hides the RecyclerView and shows the empty-folder placeholder.
		if (mFileInfoList != null && mFileInfoList.size() > 0) {
			mRvFiles.setVisibility(View.VISIBLE);
			mEmptyFilesView.setVisibility(View.GONE);
		} else {
			mRvFiles.setVisibility(View.GONE);
			mEmptyFilesView.setVisibility(View.VISIBLE);
		}
	}
}
