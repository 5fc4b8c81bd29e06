/*
 * Shared base for directory list screens. initViews asks the subclass for its entries through
 * getData and inflates a RecyclerView with an empty-folder placeholder. initData then builds the
 * subclass's adapter on that same list and routes clicks, long-press menu picks and delete-button
 * taps to the abstract hooks. updateView shows either the list or the placeholder, depending on
 * whether the list has entries.
 */
package com.callavel.filebrowser.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.callavel.filebrowser.R;
import com.callavel.filebrowser.adapter.BaseAdapter;
import com.callavel.filebrowser.common.IFileItemClickListener;
import com.callavel.filebrowser.model.FileInfoData;

import java.util.List;

@SuppressLint("ValidFragment")
public abstract class ListFragment extends BaseFragment {
    protected List<FileInfoData> mFileInfoList;
    protected BaseAdapter mAdapter;

    protected RecyclerView mRvRootDir;
    private ViewGroup mEmptyFolderView;


    public ListFragment(String curPath) {
        super(curPath);
    }

    @Override
    public View initViews() {
        // Data is read before the view exists so that updateView below can pick the right layout
        // straight away.
        mFileInfoList = getData();
        View view = View.inflate(mActivity, R.layout.fragment_recyler_view, null);
        mRvRootDir = view.findViewById(R.id.folder_recylerview);
        mEmptyFolderView = view.findViewById(R.id.emptyFolderLayout);
        updateView();

        return view;
    }

    protected abstract void onItemClick(View v, int position);
    protected abstract void onItemLongClick(int menuId, int position);
    protected abstract void onItemDeleteCilck(View view, int position);
    protected abstract  List<FileInfoData> getData();
    protected abstract BaseAdapter newAdapter(Activity activity, List<FileInfoData> dataSetList);

    @Override
    public void initData() {
        super.initData();

        // Adapter setup is skipped when initViews has not created the list view.
        if (null != mRvRootDir) {
            mAdapter = newAdapter(mActivity, mFileInfoList);
            mRvRootDir.setAdapter(mAdapter);
            mRvRootDir.setLayoutManager(new LinearLayoutManager(mActivity));

            // Each callback forwards its arguments unchanged, so subclasses receive adapter
            // positions as they come.
            mAdapter.setOnItemClickListener(new IFileItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    onItemClick(view, position);
                }

                @Override
                public void onLongClick(int menuId, int position) {
                    onItemLongClick(menuId, position);
                }

                @Override
                public void onDeleteBtnCilck(View view, int position) {
                    onItemDeleteCilck(view, position);
                }
            });
        }
    }

    public void updateView() {
        // Null or empty lists show the placeholder; initViews must already have assigned both
        // views.
        if (null == mFileInfoList || mFileInfoList.size() <= 0) {
            mRvRootDir.setVisibility(View.GONE);
            mEmptyFolderView.setVisibility(View.VISIBLE);
        } else {
            mRvRootDir.setVisibility(View.VISIBLE);
            mEmptyFolderView.setVisibility(View.GONE);
        }
    }

    protected  List<FileInfoData> getFileInfo() {
        return mFileInfoList;
    }
}
