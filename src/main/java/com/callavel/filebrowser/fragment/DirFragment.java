/*
 * Shows one directory as a list and carries out file actions on it: opening, renaming, copying,
 * deleting, creating folders, pasting and multi-select deletion. A FolderData for the path holds
 * the entries. Each successful change sends a "data_change_action" broadcast, and the RefreshData
 * receiver registered in the constructor reloads the list and the empty-folder view when that
 * broadcast arrives. Sorting follows the static gSorttype shared by all instances;
 * FragmentStackManager sets it, and each fragment applies it lazily through sortFiles. Paste
 * availability is announced to the header through a "header_change_action" broadcast.
 */
package com.callavel.filebrowser.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Toast;

import com.callavel.filebrowser.adapter.BaseAdapter;
import com.callavel.filebrowser.adapter.FolderAdapter;
import com.callavel.filebrowser.common.Utils;
import com.callavel.filebrowser.model.FileInfoData;
import com.callavel.filebrowser.model.FolderData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Suppresses the lint check that fragments have only a public no-argument constructor, since this
 * one takes an activity and a path.
 */
@SuppressLint("ValidFragment")
public class DirFragment extends ListFragment {
    private FolderData mFolder;
    private String mCurPath;

    /**
     * Sort type this fragment last loaded with; it is compared against gSorttype so the list is
     * only re-sorted when the shared value has moved.
     */
    private int mCurSortType = 0;

    public DirFragment(Activity activity, String strPath) {
        super(strPath);

        mCurPath = strPath;
        mFolder = new FolderData(strPath, false);
        mCurSortType = gSorttype;
        // Loads the entries up front so getData has a list to hand over when initViews builds the
        // view.
        mFolder.updateFolderInfos(mCurSortType, false);

        mRefreshData = new RefreshData();
        IntentFilter filter = new IntentFilter();
        filter.addAction("data_change_action");
        // The action is a plain string, so a refreshData broadcast from any fragment reaches every
        // DirFragment still registered, and each one reloads its own folder.
        activity.registerReceiver(mRefreshData, filter);

    }


    @Override
    protected void onItemClick(View v, int position) {
        final FileInfoData fileData = mFileInfoList.get(position);

        if (null == fileData) {
            return;
        }

        File file = new File(fileData.path);
        // Directories push a new fragment for that path through the stack manager; anything else
        // is handed to Utils.openFile.
        if (file.isDirectory()) {

            FragmentStackManager.getInstance().switchFragment(mActivity, fileData.path);

        } else {
            Utils.openFile(mActivity, fileData.path);
        }
    }

    /**
     * Builds a copy name by inserting the current time before the extension. At 14:05:09,
     * "photo.jpg" becomes "photo-14:05:09.jpg", "a.tar.gz" becomes "a.tar-14:05:09.gz" and "notes"
     * becomes "notes-14:05:09". For "file.", split drops the empty tail, so the time is appended
     * after the dot.
     */
    private String nameGenerator(String oldName) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        String sTime = simpleDateFormat.format(new Date());
        // 按最后一个点拆分出扩展名
        String[] strList = oldName.split("\\.(?=[^.]*$)");

        if (strList.length < 2)
            return oldName + "-" + sTime;

        return strList[0] + "-" + sTime + "." + strList[1];
    }

    @Override
    protected void onItemLongClick(int menuId, final int position) {

        final FileInfoData fileData = mFileInfoList.get(position);

        // Menu ids: 1000 renames through an input dialog, 1001 copies beside the original under a
        // time-stamped name, 1002 records the item's path in mFolder through setOrgPathName with
        // argument 1 and reloads nothing, and 1003 deletes by list position.
        switch (menuId) {
            case 1000:
                Utils.inputDialog(mActivity, "请输入新名称", fileData.name, "重命名", new Utils.OnGetInputInfo() {
                    @Override
                    public void getInputString(String name) {
                        if (false == mFolder.renameFile(fileData.name, name)) {
                            Toast.makeText(mActivity, "重命名：" + name + "失败", Toast.LENGTH_SHORT).show();
                        } else {
                            // The rename callback runs after the dialog closes, which is why
                            // position is captured as final; the broadcast that follows reloads
                            // the whole list.
                            mAdapter.notifyItemChanged(position);
                            refreshData();
                        }
                    }
                });
                break;
            case 1001:
                String newName = nameGenerator(fileData.name);
                if (false == mFolder.copyFile(fileData.name, newName)) {
                    Toast.makeText(mActivity, "复制：" + fileData.name + "失败", Toast.LENGTH_SHORT).show();
                } else {
                    refreshData();
                }
                break;
            case 1002:

                mFolder.setOrgPathName(fileData.path, 1);
                break;
            case 1003:
                // Deleting by index relies on position matching the order of the entries that
                // getFolderInfos returned to the adapter.
                if (false == mFolder.deleteFileByIndex(position)) {
                    Toast.makeText(mActivity.getApplicationContext(), "删除失败！！", Toast.LENGTH_SHORT).show();
                } else {
                    mAdapter.notifyItemRemoved(position);
                    refreshData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onItemDeleteCilck(View view, int position) {
        if (false == mFolder.deleteFileByIndex(position)) {
            Toast.makeText(mActivity.getApplicationContext(), "删除失败！！", Toast.LENGTH_SHORT).show();
        } else {
            mAdapter.notifyItemRemoved(position);
            refreshData();
        }
    }

    @Override
    protected List<FileInfoData> getData() {
        return mFolder.getFolderInfos();
    }

    @Override
    protected BaseAdapter newAdapter(Activity activity, List<FileInfoData> dataSetList) {
        return new FolderAdapter(activity, dataSetList);
    }

    public String getPath() {
        return mCurPath;
    }

    RefreshData mRefreshData;

    /**
     * 接收数据变化消息，重新加载当前目录
     */
    class RefreshData extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only once initViews has created the list view; before that, initViews reads
            // the data itself.
            if (intent.getAction().equals("data_change_action")) {
                if (mRvRootDir != null) {
                    mFileInfoList.clear();
                    // Passes true here, while the constructor and sortFiles pass false.
                    mFolder.updateFolderInfos(mCurSortType,true);
                    mAdapter.notifyDataSetChanged();
                    updateView();
                }
            }
        }
    }

    private void refreshData() {
        Intent intent = new Intent("data_change_action");
        mActivity.sendBroadcast(intent);
    }

    @Override
    public void initData() {
        super.initData();
        // Tells the header whether a paste is currently possible each time the fragment
        // initialises its data.
        refreshPasterStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in the constructor so the receiver does not outlive the
        // fragment.
        mActivity.unregisterReceiver(mRefreshData);
        mFolder.clear();
    }

    public boolean newFolder(String name) {
        if (null != mFolder) {
            boolean bCreateSucced = mFolder.createDirectoryAtPath(name);
            if (bCreateSucced) {
                refreshData();
            }
            return bCreateSucced;
        }

        return false;
    }

    /**
     * Called when this fragment returns to the top or the shared sort type changes. For example,
     * with mCurSortType 0 and gSorttype 2 it reloads sorted by 2 and refreshes the adapter, while
     * equal values do nothing.
     */
    public void sortFiles() {
        if (mCurSortType == gSorttype) {
            return;
        }
        mCurSortType = gSorttype;
        mFolder.updateFolderInfos(mCurSortType,false);
        mAdapter.notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode) {
        ((FolderAdapter)mAdapter).setSelectMode(selectMode);
    }

    public void selectAllItem(boolean bAllSelect) {
        if (bAllSelect) {
            ((FolderAdapter)mAdapter).selectAllItems();
        } else {
            ((FolderAdapter)mAdapter).clearSelectedState();
        }
    }

    public void deleteSelectdItems() {
        // Deletes each selected entry by name, then clears the selection and broadcasts once so
        // the list reloads a single time.
        for (FileInfoData file : ((FolderAdapter)mAdapter).getSelectedItems()) {
            mFolder.deleteFile(file.name);
        }
        ((FolderAdapter)mAdapter).clearSelectedState();
        refreshData();
    }

    /**
     * Maps the code from FolderData.pasteFile to a boolean: 0 is success, 1 means the target is a
     * subfolder of the same path, and any other value is a general failure. Each failure shows its
     * own toast, and the caller handles the refresh.
     */
    public boolean pasterFile() {
        int iRes = mFolder.pasteFile();
        if (iRes == 0) {
            return true;
        } else if (iRes == 1){
            Toast.makeText(mActivity.getApplicationContext(), "不能移动到同路径的子文件夹中！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            Toast.makeText(mActivity.getApplicationContext(), "粘贴失败！", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public void refreshPasterStatus() {
        final boolean pasterButtonStatus = mFolder.getPasteStatus();

        Intent intent = new Intent("header_change_action");
        intent.putExtra("show_paser_button", pasterButtonStatus);
        mActivity.sendBroadcast(intent);
    }

    /**
     * Sort type shared by every DirFragment and written by FragmentStackManager.refreshSortType.
     */
    static int gSorttype;
}
