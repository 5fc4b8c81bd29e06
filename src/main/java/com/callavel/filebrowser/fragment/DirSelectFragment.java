/*
 * Lists one directory for picking a location. Tapping a directory pushes a new fragment through
 * SelectFragmentStackManager, while files, long presses and delete buttons do nothing. Entries
 * come from a FolderData loaded once in the constructor, and the FolderSelectAdapter receives the
 * ISelectInfo passed in.
 */
package com.callavel.filebrowser.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import com.callavel.filebrowser.adapter.BaseAdapter;
import com.callavel.filebrowser.adapter.FolderSelectAdapter;
import com.callavel.filebrowser.common.ISelectInfo;
import com.callavel.filebrowser.model.FileInfoData;
import com.callavel.filebrowser.model.FolderData;

import java.io.File;
import java.util.List;

@SuppressLint("ValidFragment")
public class DirSelectFragment extends ListFragment {
    private FolderData mFolder;

    private int mCurSortType = 0;

    public DirSelectFragment(Activity activity, ISelectInfo info, String strPath) {
        super(strPath);
        mFolder = new FolderData(strPath, false);
        // Sort type stays 0 here; this fragment never reads the shared gSorttype.
        mFolder.updateFolderInfos(mCurSortType, false);
        mISelectInfo = info;
    }

    @Override
    protected void onItemClick(View v, int position) {
        final FileInfoData fileData = mFileInfoList.get(position);

        if (null == fileData) {
            return;
        }

        File file = new File(fileData.path);
        if (file.isDirectory()) {
            SelectFragmentStackManager.getInstance().switchFragment(mActivity, fileData.path);

        }
    }

    /**
     * Left empty so long presses have no effect while picking.
     */
    @Override
    protected void onItemLongClick(int menuId, final int position) {

    }

    @Override
    protected void onItemDeleteCilck(View view, int position) {

    }

    @Override
    protected List<FileInfoData> getData() {
        return mFolder.getFolderInfos();
    }

    @Override
    protected BaseAdapter newAdapter(Activity activity, List<FileInfoData> dataSetList) {
        return new FolderSelectAdapter(activity, dataSetList, mISelectInfo);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mFolder.clear();
    }

    /**
     * Set in the constructor, before initData builds the adapter that needs it.
     */
    ISelectInfo mISelectInfo;

}
