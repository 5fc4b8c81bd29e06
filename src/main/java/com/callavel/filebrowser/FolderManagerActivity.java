/*
 * Runs the main file-browser screen. It wires the title-bar actions (home, filter, search, exit),
 * the sort and filter popups, a normal and a select-mode table header, and the new-folder, select,
 * delete and paste buttons. Folder navigation and file operations go to the FragmentStackManager
 * obtained in onCreate, starting at FilePath.ROOT_DIR. Path changes come back through refreshInfo,
 * which sets the title, the back text and the home icon. A receiver for "header_change_action"
 * shows or hides the paste button. Back first leaves select mode, then pops the fragment stack,
 * and closes the screen once the top of the stack is the root.
 */
package com.callavel.filebrowser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.callavel.filebrowser.adapter.ListPopupWindowAdapter;
import com.callavel.filebrowser.adapter.MyMenuItem;
import com.callavel.filebrowser.common.IRefreshView;
import com.callavel.filebrowser.common.Utils;
import com.callavel.filebrowser.fragment.FragmentStackManager;
import com.callavel.filebrowser.global.FilePath;
import com.callavel.filebrowser.view.TitleBar;

public class FolderManagerActivity extends AppCompatActivity implements
		IRefreshView {

	private Context mContext;
	private UpdateHeader mUpdateHeaderReceiver;
	/**
	 * Screen density, stored statically by onCreate. Until onCreate runs it is 0, so dip2px
	 * returns 0 and px2dip divides by zero.
	 */
	static float mScale = 0.0F;
	private FragmentManager mFragmentManager;
	public static final String COPY_CONFIRM_ACTION = "android.intent.action.home.copy.cancel";
	private Button mBtnPaster;

	private TitleBar mTitleBar;
	private ImageView mImageViewHome;
	private ImageView mImageViewFilter;
	private TextView mTvSelectDelete;
	private ViewGroup mLayoutTableHead; // 普通的表格头部
	private ViewGroup mLayoutTableSeletHead; // 选择模式下的表格头部
	private TextView mSelectTextViewSort;
	private TextView mTextViewSort;

	private ListPopupWindow mSortListPopupWindow;
	private ListPopupWindowAdapter mSortListPopupWindowAdapter;

	private ListPopupWindow mFilterListPopupWindow;
	private ListPopupWindowAdapter mFilterListPopupWindowAdapter;

	private long mExitTime = 0;
	private FragmentStackManager mFragStackManager;

	/**
	 * Array order matters, because the clicked index is passed straight to refreshSortType: 0 is
	 * name order and 1 is time order.
	 */
	private MyMenuItem[] mSortArrayList = new MyMenuItem[] {
			new MyMenuItem("名称排序", R.mipmap.ic_sort_letter),
			new MyMenuItem("时间排序", R.mipmap.ic_sort_time) };

	private boolean bSelectMode = false;

	/**
	 * Each item's text is sent unchanged as "filter_info" and must match the labels FilterActivity
	 * compares. "全部" matches none of them, so it reaches FilterActivity as type 0.
	 */
	private MyMenuItem[] mFilterArrayList = new MyMenuItem[] {
			new MyMenuItem("全部", R.mipmap.ic_text),
			new MyMenuItem("文档", R.mipmap.ic_word),
			new MyMenuItem("图片", R.mipmap.ic_picture),
			new MyMenuItem("压缩包", R.mipmap.ic_zip),
			new MyMenuItem("音乐", R.mipmap.ic_music),
			new MyMenuItem("视频", R.mipmap.ic_movie), };

	/**
	 * Adding 0.5 before truncation rounds to the nearest pixel. At density 2.0, 10 dip gives 20.5,
	 * which becomes 20.
	 */
	public static int dip2px(int dip) {
		return (int) (mScale * dip + 0.5F);
	}

	/**
	 * Reverse conversion with the same rounding. 15 px at density 2.0 gives 7.5 + 0.5, which
	 * becomes 8.
	 */
	public static int px2dip(int px) {
		return (int) (px / mScale + 0.5F);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filebrowser);

		mScale = this.getResources().getDisplayMetrics().density;
		mContext = this;

		// On KitKat only, the status bar is made translucent. On Lollipop and later, translucency
		// is cleared, the layout extends under the bars and the window draws the bar backgrounds
		// itself. Either way the title bar is told to be immersive; on older systems it is not.
		boolean lightStatusBar = false;
		if (Utils.hasKitKat() && !Utils.hasLollipop()) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			lightStatusBar = true;
		} else if (Utils.hasLollipop()) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			lightStatusBar = true;
		} else {
			lightStatusBar = false;
		}

		mTitleBar = (TitleBar) findViewById(R.id.defaultToolbar);
		mTitleBar.setImmersive(lightStatusBar);
		mTitleBar.setBackgroundColor(Color.parseColor("#ffffff"));
		mTitleBar.setLeftImageResource(R.mipmap.ic_back);
		mTitleBar.setLeftTextColor(Color.BLACK);
		// The back arrow starts hidden because browsing begins at the root. refreshInfo shows it
		// once the path leaves the root.
		mTitleBar.setLeftVisible(false);
		mTitleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		mTitleBar.setTitleColor(Color.BLACK);
		mTitleBar.setSubTitleColor(Color.BLACK);
		mTitleBar.setDividerColor(Color.GRAY);
		mTitleBar.setActionTextColor(Color.parseColor("#2196F3"));

		mImageViewHome = (ImageView) mTitleBar
				.addAction(new TitleBar.ImageAction(R.mipmap.ic_home) {
					@Override
					public void performAction(View view) {
						mFragStackManager.goHomeFragment();
					}
				});
		// Hidden at the root; refreshInfo shows it for any deeper path.
		mImageViewHome.setVisibility(View.GONE);

		mImageViewFilter = (ImageView) mTitleBar
				.addAction(new TitleBar.ImageAction(R.mipmap.ic_filter) {
					@Override
					public void performAction(View view) {

						// The popup is re-anchored to the tapped icon each time before it is
						// shown.
						mFilterListPopupWindow.setAnchorView(view);
						mFilterListPopupWindow.setVerticalOffset(-15);
						mFilterListPopupWindow.setHorizontalOffset(-60);
						mFilterListPopupWindow.setModal(true);
						mFilterListPopupWindow.show();
					}
				});

		mImageViewFilter.setBackgroundResource(R.drawable.recycler_bg);

		ImageView imageViewSearch = (ImageView) mTitleBar
				.addAction(new TitleBar.ImageAction(R.mipmap.ic_search) {
					@Override
					public void performAction(View view) {
						Intent intent = new Intent();
						intent.setClass(mContext, SearchActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				});
		imageViewSearch.setBackgroundResource(R.drawable.recycler_bg);

		View textViewExit = mTitleBar
				.addAction(new TitleBar.TextAction("退出") {
					@Override
					public void performAction(View view) {
						// Clears the fragment stack before finishing. onDestroy clears it again.
						mFragStackManager.clear();
						finish();
					}
				});
		textViewExit.setBackgroundResource(R.drawable.recycler_bg);

		// 为ListPopupWindow创建数据
		createSortMenu();

		createFilterMenu();

		// 普通的Header
		mLayoutTableHead = (ViewGroup) findViewById(R.id.header);
		// 选择模式下的Header
		mLayoutTableSeletHead = (ViewGroup) findViewById(R.id.selectheader);

		Button newBtn = (Button) findViewById(R.id.btnNew);
		newBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				createFolder();
			}
		});

		// 选择模式下点击删除所选文件
		mTvSelectDelete = (TextView) findViewById(R.id.tvDelete);
		mTvSelectDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mFragStackManager.commitDeleteItems();
			}
		});

		final Button btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
		btnSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button's own label holds the toggle state. Entering select mode resets it to
				// "全选", so the first tap selects all.
				if (btnSelectAll.getText().equals("全选")) {
					btnSelectAll.setText("全不选");
					mFragStackManager.selectAllItem(true);
				} else {
					btnSelectAll.setText("全选");
					mFragStackManager.selectAllItem(false);
				}

			}
		});

		// 选择按钮点击
		Button btnSelected = (Button) findViewById(R.id.btnSelected);
		btnSelected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Select mode swaps the headers. INVISIBLE keeps the hidden header's space in the
				// layout. Leaving select mode, here or in onBackPressed, undoes each of these
				// steps.
				mLayoutTableSeletHead.setVisibility(View.VISIBLE);
				mLayoutTableHead.setVisibility(View.INVISIBLE);
				mFragStackManager.setSelectMode(true);
				btnSelectAll.setText("全选");

				bSelectMode = true;
				mTvSelectDelete.setVisibility(View.VISIBLE);
			}
		});

		// 选择模式下退出按钮点击
		Button btnSelectRet = (Button) findViewById(R.id.btnSelectRet);
		btnSelectRet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mLayoutTableHead.setVisibility(View.VISIBLE);
				mLayoutTableSeletHead.setVisibility(View.INVISIBLE);
				mFragStackManager.setSelectMode(false);
				bSelectMode = false;
				mTvSelectDelete.setVisibility(View.GONE);
			}
		});

		// 复制文件时,显示该按钮
		mBtnPaster = (Button) findViewById(R.id.btnPaster);
		mBtnPaster.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The paste button is hidden only when the paste succeeds; otherwise it stays
				// visible so the user can retry.
				if (mFragStackManager.commitPasterFile()) {
					mBtnPaster.setVisibility(View.GONE);
				}
			}
		});

		mUpdateHeaderReceiver = new UpdateHeader();
		IntentFilter filter = new IntentFilter();
		filter.addAction("header_change_action");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		mContext.registerReceiver(mUpdateHeaderReceiver, filter);

		// Fragment 栈管理
		mFragmentManager = getSupportFragmentManager();
		// Creating the stack manager and opening the root listing come last, so every view and
		// popup the callbacks touch already exists.
		mFragStackManager = FragmentStackManager.getInstance(mFragmentManager,
				this);

		// 切换到第一个Fragment
		mFragStackManager.switchFragment(this, FilePath.ROOT_DIR);
	}

	/* 排序ListPopWindow */
	private void createSortMenu() {

		mSortListPopupWindow = new ListPopupWindow(this);
		mSortListPopupWindowAdapter = new ListPopupWindowAdapter(
				mSortArrayList, this);
		mSortListPopupWindow.setAdapter(mSortListPopupWindowAdapter);
		mSortListPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
		mSortListPopupWindow.setWidth(ListPopupWindow.MATCH_PARENT);

		mSortListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyMenuItem item = mSortArrayList[position];
				// Both headers' sort labels are updated so they agree when the user switches in or
				// out of select mode.
				mTextViewSort.setText(item.text);
				mSelectTextViewSort.setText(item.text);
				mSortListPopupWindow.dismiss();
				mFragStackManager.refreshSortType(position);
			}
		});

		ViewGroup layoutSort = (ViewGroup) findViewById(R.id.layoutSort);
		mTextViewSort = (TextView) findViewById(R.id.tvSort);
		layoutSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The normal and the select-mode header share one popup, anchored to whichever
				// header was tapped.
				mSortListPopupWindow.setAnchorView(view);
				mSortListPopupWindow.setVerticalOffset(-2);
				mSortListPopupWindow.setHorizontalOffset(-50);
				mSortListPopupWindow.setModal(true);
				mSortListPopupWindow.show();
			}
		});

		ViewGroup layoutSortSelect = (ViewGroup) findViewById(R.id.selectLayoutSort);
		mSelectTextViewSort = (TextView) findViewById(R.id.tvSelectSort);
		layoutSortSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mSortListPopupWindow.setAnchorView(view);
				mSortListPopupWindow.setVerticalOffset(-2);
				mSortListPopupWindow.setHorizontalOffset(-50);
				mSortListPopupWindow.setModal(true);
				mSortListPopupWindow.show();
			}
		});

	}

	/* 过滤条件菜单 */
	private void createFilterMenu() {

		mFilterListPopupWindow = new ListPopupWindow(this);
		mFilterListPopupWindowAdapter = new ListPopupWindowAdapter(
				mFilterArrayList, this);
		mFilterListPopupWindow.setAdapter(mFilterListPopupWindowAdapter);
		mFilterListPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
		mFilterListPopupWindow.setWidth(ListPopupWindow.MATCH_PARENT);

		mFilterListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyMenuItem item = mFilterArrayList[position];

				Intent intent = new Intent();
				intent.setClass(mContext, FilterActivity.class);
				intent.putExtra("filter_info", item.text);
				// The popup is dismissed only after FilterActivity has been started.
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				mFilterListPopupWindow.dismiss();
			}
		});

	}

	class UpdateHeader extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("header_change_action")) {
				// A missing "show_paser_button" extra counts as false and hides the paste button.
				if (intent.getBooleanExtra("show_paser_button", false)) {
					mBtnPaster.setVisibility(View.VISIBLE);
				} else {
					mBtnPaster.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// In select mode, Back only leaves select mode and does not navigate.
		if (bSelectMode) {
			mLayoutTableHead.setVisibility(View.VISIBLE);
			mLayoutTableSeletHead.setVisibility(View.INVISIBLE);
			mFragStackManager.setSelectMode(false);
			bSelectMode = false;
			mTvSelectDelete.setVisibility(View.GONE);
			return;
		}

		// At the root, Back clears the stack and finishes the activity; anywhere else it pops one
		// fragment.
		if (mFragStackManager.getPeek().equals(FilePath.ROOT_DIR)) {
			mFragStackManager.clear();
			finish();
		} else {
			mFragStackManager.removeTop();
		}
	}

	@Override
	protected void onDestroy() {
		mFragStackManager.clear();
		mContext.unregisterReceiver(mUpdateHeaderReceiver);
		super.onDestroy();
	}

	// Fragment传递当前路径到Activity的接口
	@Override
	public void refreshInfo(String path) {

		// mImageViewHome is null until onCreate has added the title actions. A path reported
		// before that is ignored.
		if (mImageViewHome == null) {
			return;
		}

		if (path.equals(FilePath.ROOT_DIR)) {
			mImageViewHome.setVisibility(View.GONE);

			mTitleBar.setTitle("");
			mTitleBar.setLeftVisible(false);
		} else {
			mImageViewHome.setVisibility(View.VISIBLE);

			// For ROOT_DIR + "/a/b" the title is "b" and the back text is "a". For ROOT_DIR + "/a"
			// the last slash sits at index ROOT_DIR.length(), so the back text becomes the root
			// label instead.
			int start = path.lastIndexOf('/');
			String title = path.substring(start + 1);
			mTitleBar.setTitle(title);

			mTitleBar.setLeftVisible(true);
			if (start != FilePath.ROOT_DIR.length()) {
				String tmp = path.substring(0, start);
				start = tmp.lastIndexOf('/');
				tmp = tmp.substring(start + 1);
				mTitleBar.setLeftText(tmp);
			} else {
				mTitleBar.setLeftText("根目录");
			}
		}
	}

	private void createFolder() {
		// The dialog opens with no preset text. If newFolder returns false, only a toast naming
		// the folder is shown.
		Utils.inputDialog(this, "创建文件夹", null, "创建", new Utils.OnGetInputInfo() {
			@Override
			public void getInputString(String name) {
				if (!mFragStackManager.newFolder(name)) {
					Toast.makeText(getApplicationContext(),
							"创建文件夹：" + name + "失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
