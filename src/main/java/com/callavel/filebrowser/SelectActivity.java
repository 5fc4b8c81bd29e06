/*
 * Lets the user pick up to a set number of files under an app folder and returns their full paths
 * to the caller. onCreate reads "maxSelectCount" and "exitCaption" from the starting intent, sets
 * up the title bar, resolves FilePath.ROOT_DIR as storage path plus app label, creates that folder
 * with copied assets if it is missing, and opens it through SelectFragmentStackManager. The stack
 * manager calls back into this activity as IRefreshView to update the title on navigation, and as
 * ISelectInfo to read and change the shared mSelectFiles list. Cancel or backing out of the root
 * returns RESULT_CANCELED, while the confirm button returns RESULT_OK with "selectedfiles".
 */
package com.callavel.filebrowser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callavel.filebrowser.common.IRefreshView;
import com.callavel.filebrowser.common.ISelectInfo;
import com.callavel.filebrowser.common.Utils;
import com.callavel.filebrowser.fragment.SelectFragmentStackManager;
import com.callavel.filebrowser.global.FilePath;
import com.callavel.filebrowser.view.TitleBar;

import java.io.File;
import java.util.ArrayList;

public class SelectActivity extends AppCompatActivity implements IRefreshView, ISelectInfo {

    private final String tag = "SelectActivity";
    /**
     * Full paths in the order they were selected, returned under "selectedfiles".
     */
    protected ArrayList<String> mSelectFiles;
    private SelectFragmentStackManager mSelectFragStackManager;
    private FragmentManager mFragmentManager;
    private ImageView mImageViewHome;
    private TitleBar mTitleBar;
    private String mExitCaption;
    private TextView mTvOk;
    private int mMaxSelected;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);

        // Defaults to 9 when the intent has no "maxSelectCount" extra.
        mMaxSelected = 9;
        mContext = this;
        Intent intent = getIntent();
        if(intent.hasExtra("maxSelectCount")) {
        	mMaxSelected = intent.getIntExtra("maxSelectCount", 9);
        }

        mExitCaption = "完成";
        if(intent.hasExtra("exitCaption")) {
        	mExitCaption = intent.getStringExtra("exitCaption");
        }

        mSelectFiles = new ArrayList<String>();
        mTitleBar = (TitleBar) findViewById(R.id.defaultToolbar);
        boolean immersive = false;
        // On KitKat, but not Lollipop, the status bar is made translucent; on Lollipop and later
        // the layout extends under the system bars, which the window draws itself. In both cases
        // the title bar is told to pad for the status bar.
        if(Utils.hasKitKat() && !Utils.hasLollipop()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            immersive = true;
        } else if(Utils.hasLollipop()) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            immersive = true;
        }
        mTitleBar.setImmersive(immersive);
        mTitleBar.setBackgroundColor(Color.parseColor("#ffffff"));
        mTitleBar.setLeftImageResource(R.mipmap.ic_back);
        mTitleBar.setLeftTextColor(Color.BLACK);
        // Hidden at the root; refreshInfo shows it once the user enters a subfolder.
        mTitleBar.setLeftVisible(false);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mTitleBar.setTitleColor(Color.BLACK);
        mTitleBar.setSubTitleColor(Color.BLACK);
        mTitleBar.setDividerColor(Color.GRAY);

        // The home action's view is kept so refreshInfo can hide it at the root and show it in
        // subfolders.
        mImageViewHome = (ImageView) mTitleBar.addAction(new TitleBar.ImageAction(R.mipmap.ic_home) {
            @Override
            public void performAction(View view) {
                mSelectFragStackManager.goHomeFragment();
            }
        });

        mTitleBar.setActionTextColor(Color.parseColor("#2196F3"));
        mTitleBar.addAction(new TitleBar.TextAction("取消") {
            @Override
            public void performAction(View view) {
            	// Cancel empties both the fragment stack and the selection before returning
            	// RESULT_CANCELED.
            	mSelectFragStackManager.clear();
                mSelectFiles.clear();
                setResult(RESULT_CANCELED, null);
                finish();
            }
        }).setBackgroundResource(R.drawable.recycler_bg);

        mTvOk = (TextView) findViewById(R.id.tvOk);
        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The stack is cleared before the result intent is built and the activity
            	// finishes.
            	mSelectFragStackManager.clear();
                Intent intent = new Intent();
                intent.putExtra("selectedfiles", mSelectFiles);
                setResult(RESULT_OK, intent);
                finish();
                mSelectFiles.clear();
            }
        });

        mTvOk.setText(mExitCaption);
        // Stays disabled until setSelectedState records at least one file.
        mTvOk.setEnabled(false);
        mFragmentManager = getSupportFragmentManager();
        // This activity is passed twice, as the refresh target and as the selection source.
        mSelectFragStackManager = SelectFragmentStackManager.getInstance(mFragmentManager, this, this);

        String storagePath = Utils.getStoragePath(this, false);
        File dir = new File(storagePath);
        if (!dir.exists()) {
            Toast.makeText(getApplicationContext(), "路径不存在！！", Toast.LENGTH_SHORT).show();
        }
        // ROOT_DIR becomes storage path plus "/" plus the app's label; if looking up the label
        // throws, the package name is used instead.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
            FilePath.ROOT_DIR = storagePath + "/" + info.applicationInfo.loadLabel(getPackageManager()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            FilePath.ROOT_DIR = storagePath + "/" + getPackageName();
        }
        File file = new File(FilePath.ROOT_DIR);
        // mkdir creates only the last folder, so it fails if the storage path itself is missing;
        // assets are copied only when the folder was just created.
        if (!file.exists()) {
            boolean ret = file.mkdir();
            if (!ret) {
                Log.v("MainActivity", "创建文件夹失败！");
            } else {
                Utils.copyAssets(mContext, FilePath.ROOT_DIR);
            }
        }

        mSelectFragStackManager.switchFragment( this, FilePath.ROOT_DIR);
    }

    @Override
    public void onBackPressed() {
        // At the root, back works like cancel; deeper in, it only pops the top fragment.
        if (mSelectFragStackManager.getPeek().equals(FilePath.ROOT_DIR)) {
        	mSelectFragStackManager.clear();
            mSelectFiles.clear();
            setResult(RESULT_CANCELED, null);
            finish();
        } else {
        	mSelectFragStackManager.removeTop();
        }
    }



    @Override
    public void refreshInfo(String path) {
        // Returns early if the home action view has not been created yet.
        if (mImageViewHome == null)
            return;
        if (!path.equals(FilePath.ROOT_DIR)) {
            mImageViewHome.setVisibility(View.VISIBLE);
            String str = path;
            // The title is the last path segment.
            String name = str.substring(str.lastIndexOf('/') + 1);
            mTitleBar.setTitle(name);
            mTitleBar.setLeftVisible(true);

            int endIndex = str.lastIndexOf('/');
            // Checks whether the parent is the root: with ROOT_DIR "/sdcard/App" (length 11),
            // "/sdcard/App/docs" has its last '/' at 11, so the left text is the root label;
            // "/sdcard/App/docs/a" has it at 16, so the left text becomes "docs".
            if (endIndex == FilePath.ROOT_DIR.length()) {
                mTitleBar.setLeftText("根目录");
            } else {
                str = str.substring(0, endIndex);
                name = str.substring(str.lastIndexOf('/') + 1);
                mTitleBar.setLeftText(name);
            }
        } else {
            mImageViewHome.setVisibility(View.GONE);
            mTitleBar.setTitle("");
            mTitleBar.setLeftVisible(false);
        }
    }

	@Override
	public boolean isSelected(String fullPath) {
		return mSelectFiles.contains(fullPath);
	}

	@Override
	public boolean isMaxSelected() {
		// Uses >=, so with the default of 9 the limit is reached at the ninth selection.
		return (mSelectFiles.size() >= mMaxSelected);
	}

	@Override
	public void setSelectedState(String fullPath,
			boolean isSelected) {
		if(isSelected) {
			// The path is added without a duplicate check, so callers must not mark a path twice;
			// remove drops only the first match.
			mSelectFiles.add(fullPath);
		} else {
			mSelectFiles.remove(fullPath);
		}

        // The button shows the count against the limit, for example caption "(2/9)", and is
        // disabled again when the list becomes empty.
        if(mSelectFiles.size() > 0) {
        	mTvOk.setText(mExitCaption + "(" +mSelectFiles.size() + "/" + mMaxSelected + ")");
        	mTvOk.setEnabled(true);
        } else {
        	mTvOk.setText(mExitCaption);
        	mTvOk.setEnabled(false);
        }
    }
}
