/*
 * Shows a live file-name search screen under FilePath.ROOT_DIR, with results in a RecyclerView
 * that can be opened, renamed or deleted. Each edit to the search box runs
 * FolderData.searchFolderInfos with the current sort type, reads the result back through
 * getFolderInfos and hands it to the FilesAdapter, or shows the empty panel instead. Item
 * callbacks index both mFileInfoList and folder by adapter position, so both must come from the
 * same latest search. A successful rename or delete sends a "data_change_action" broadcast for
 * other screens to pick up.
 */
package com.callavel.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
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

public class SearchActivity extends AppCompatActivity {

    /**
     * Sort type passed to every search; it is copied from gSorttype once in initViews.
     */
    private int mCurSortType = 0;
    private final String tag = "SearchActivity";
    private Activity mActivity;

    /**
     * Replaced with the folder's result after each search; click handlers look items up here by
     * adapter position.
     */
    protected List<FileInfoData> mFileInfoList;
    protected FilesAdapter mAdapter;
    private ImageView mIvBack;
    private EditText mEtSearch;
    private ImageView mIvDelete;
    private TextView mTvInfo;
    private ViewGroup mEmptyFilesView;
    private RecyclerView mRvFiles;

    /**
     * Created in initViews; every search, rename and delete goes through this one instance.
     */
    private FolderData folder;
    /**
     * Static, so it is shared by all instances; it is read only in initViews, so changing it does
     * not re-sort a search screen that is already open.
     */
    static int gSorttype = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mActivity = this;

        mIvBack = (ImageView) findViewById(R.id.search_iv_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mIvDelete = (ImageView) findViewById(R.id.search_iv_delete);

        mEtSearch = (EditText) findViewById(R.id.search_et_input);
        mIvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtSearch.setText("");
                mIvDelete.setVisibility(View.GONE);
            }
        });
        // The watcher uses mTvInfo, mEmptyFilesView, mRvFiles and folder, which are assigned
        // further down in onCreate; this works because afterTextChanged runs only on later edits.
        mEtSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.v("tag", "onTextChanged");
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.v("tag", "beforeTextChanged");
            }

            public void afterTextChanged(Editable s) {
                Log.v("tag", "afterTextChanged: " + s);
                // Clearing the text does not search for everything; it hides the list and shows
                // the start prompt again.
                if (s.length() == 0) {
                    mIvDelete.setVisibility(View.GONE);
                    mRvFiles.setVisibility(View.GONE);
                    mEmptyFilesView.setVisibility(View.VISIBLE);
                    mTvInfo.setText("点击键盘上的\"搜索\"开始");
                } else {
                    mIvDelete.setVisibility(View.VISIBLE);
                    String name = s.toString();
                    // The search runs again on every keystroke with the whole current text, not
                    // only the changed part.
                    folder.searchFolderInfos(name, mCurSortType);
                    mFileInfoList = folder.getFolderInfos();
                    // A null or empty result hides the list and shows the empty panel with a
                    // no-results message.
                    if (null != mFileInfoList && mFileInfoList.size() > 0) {
                        mAdapter.setData(mFileInfoList);
                        mRvFiles.setVisibility(View.VISIBLE);
                        mEmptyFilesView.setVisibility(View.GONE);
                    } else {
                        mRvFiles.setVisibility(View.GONE);
                        mEmptyFilesView.setVisibility(View.VISIBLE);
                        mTvInfo.setText("无搜索结果");
                    }
                }
            }
        });

        mEtSearch.setMaxLines(1);
        mEtSearch.setSingleLine(true);
        mEtSearch.setFocusable(true);

        // Clearing these flags lets the window take focus and talk to the input method, and
        // SOFT_INPUT_STATE_VISIBLE opens the keyboard as soon as the screen appears.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        mTvInfo = (TextView) findViewById(R.id.tvInfo);
        mTvInfo.setText("点击键盘上的\"搜索\"开始");

        mEmptyFilesView = (ViewGroup) findViewById(R.id.emptyFilesLayout);
        mRvFiles = (RecyclerView) findViewById(R.id.folder_recylerview);
        // Has to run after the view lookups above, because it sets the adapter and layout manager
        // on mRvFiles.
        initViews();

    }

    public void initViews() {

        folder = new FolderData(FilePath.ROOT_DIR, true);
        mCurSortType = gSorttype;
        // Loads the root folder's contents with the current sort type before any search has run.
        folder.updateFolderInfos(mCurSortType, false);
        mAdapter = new FilesAdapter(SearchActivity.this, mFileInfoList);
        mRvFiles.setAdapter(mAdapter);
        mRvFiles.setLayoutManager(new LinearLayoutManager(this));


        mAdapter.setOnItemClickListener(new IFileItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position refers to the latest search result held in mFileInfoList.
                final FileInfoData item = mFileInfoList.get(position);
                Utils.openFile(mActivity, item.path);
            }

            @Override
            public void onLongClick(int menuId, final int position) {
                final FileInfoData fileItem = mFileInfoList.get(position);
                switch (menuId) {
                    case 1000: {
                        // rename
                        Utils.inputDialog(mActivity, "请输入新名称", fileItem.name, "重命名", new Utils.OnGetInputInfo() {
                            @Override
                            public void getInputString(String input) {
                                // On success the current query is run again so the renamed entry
                                // shows up in the right place, or drops out if it no longer
                                // matches; on failure only a toast is shown.
                                if (folder.renameFileByIndex(position, input)) {
                                    /* recreate list */
                                    String name = mEtSearch.getText().toString();
                                    folder.searchFolderInfos(name, mCurSortType);
                                    mFileInfoList = folder.getFolderInfos();
                                    if (null != mFileInfoList && mFileInfoList.size() > 0) {
                                        mAdapter.setData(mFileInfoList);
                                        mRvFiles.setVisibility(View.VISIBLE);
                                        mEmptyFilesView.setVisibility(View.GONE);
                                    } else {
                                        mRvFiles.setVisibility(View.GONE);
                                        mEmptyFilesView.setVisibility(View.VISIBLE);
                                        mTvInfo.setText("无搜索结果");
                                    }
                                    // Runs after setData, refreshes the row at the old position
                                    // and broadcasts the change.
                                    notifyChangeData(position);
                                } else {
                                    Toast.makeText(
                                            mActivity,
                                            "重命名：" + input + "失败",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        break;
                    }
                    case 1003: {
                        // delete
                        if (folder.deleteFileByIndex(position)) {
                            mAdapter.notifyItemRemoved(position);
                            mActivity.sendBroadcast(new Intent("data_change_action"));
                        } else {
                            Toast.makeText(mActivity.getApplicationContext(), "删除失败！！", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onDeleteBtnCilck(View view, int position) {
                // Same delete path as the long-press menu: the row is removed from the adapter,
                // then the change is broadcast.
                if (folder.deleteFileByIndex(position)) {
                    mAdapter.notifyItemRemoved(position);
                    Intent intent = new Intent("data_change_action");
                    mActivity.sendBroadcast(intent);
                } else {
                    Toast.makeText(mActivity.getApplicationContext(), "删除失败！！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must follow super.onBackPressed so the closing transition uses these animations.
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);

    }

    /**
     * Refreshes one row and sends "data_change_action" so other screens can reload their data.
     */
    public void notifyChangeData(int position) {
        mAdapter.notifyItemChanged(position);
        Intent intent = new Intent("data_change_action");
        mActivity.sendBroadcast(intent);
    }

}
