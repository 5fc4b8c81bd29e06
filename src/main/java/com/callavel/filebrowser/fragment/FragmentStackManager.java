/*
 * Keeps a navigation stack of DirFragment instances in step with the support FragmentManager's
 * back stack and tells an IRefreshView which path is now on top. switchFragment pushes a fragment
 * for a path not already in the stack and commits a replace into R.id.forldView; removeTop and
 * goHomeFragment pop both stacks back. Commands for new folders, sorting, selection, deletion and
 * pasting are forwarded to whichever DirFragment is on top. One shared instance is held in
 * sManager until clear drops it.
 */
package com.callavel.filebrowser.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.callavel.filebrowser.R;
import com.callavel.filebrowser.common.IRefreshView;
import com.callavel.filebrowser.global.FilePath;

/**
 * fragment 管理类
 *
 */
public class FragmentStackManager {
    /**
     * Commit id of the root directory's transaction, used by goHomeFragment to pop back to it.
     */
    private int mRootIndex; // 根目录ID
    private static FragmentStackManager sManager; // FragmentStackManager 实例
    private FragmentStack mFragmentStack = new FragmentStack(); // fragment 堆栈
    private FragmentManager mFragmentManager; // fragment 管理类
    private IRefreshView iRefreshView;

    private FragmentStackManager(FragmentManager fm, IRefreshView iRefreshView) {
        mFragmentManager = fm;
        this.iRefreshView = iRefreshView;
    }
    private FragmentStackManager(FragmentManager fm) {
        mFragmentManager = fm;
    }

    private FragmentStackManager() {
    }

    /**
     * Only the first call's arguments are kept; later calls return the existing instance unchanged
     * until clear resets it.
     */
    public static synchronized FragmentStackManager getInstance(FragmentManager fm, IRefreshView iRefreshView) {
        if (sManager == null) {
            sManager = new FragmentStackManager(fm, iRefreshView);
        }
        return sManager;
    }
    public static synchronized FragmentStackManager getInstance(FragmentManager fm) {
        if (sManager == null) {
            sManager = new FragmentStackManager(fm);
        }
        return sManager;
    }

    public static synchronized FragmentStackManager getInstance() {
        if (sManager == null) {
            sManager = new FragmentStackManager();
        }
        return sManager;
    }

    public void switchFragment(Activity activity, String strUri) {
        BaseFragment fragment = null;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        // If a fragment for this path is already on the stack nothing is committed, but the
        // listener is still told the current top path.
        if (!mFragmentStack.hasFragment(strUri)) {
            fragment = new DirFragment(activity, strUri);
            mFragmentStack.push(fragment);

            if (!strUri.equals(FilePath.ROOT_DIR)) {
                transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
                        R.anim.back_left_in, R.anim.back_right_out);
                // Non-root pushes slide in and are added to the back stack so the system back
                // action can reverse them.
                transaction.replace(R.id.forldView, fragment, strUri);
                transaction.addToBackStack(null);
                transaction.commit();
            } else {
                transaction.replace(R.id.forldView, fragment, strUri);
                transaction.addToBackStack(null);
                // The root's commit id is saved so goHomeFragment can return to exactly this
                // entry.
                mRootIndex = transaction.commit();
            }

        }

        mFragmentStack.printData();

        final String curUri = getPeek();
        iRefreshView.refreshInfo(curUri);
    }

    public void goHomeFragment() {

        String curUri = getPeek();
        // Pops the internal stack until the top label equals ROOT_DIR.
        while (!curUri.equals(FilePath.ROOT_DIR)) {
            mFragmentStack.pop();
            curUri = getPeek();
        }

        final BaseFragment lastFragment = mFragmentStack.peek();
        // Rebuilds the stack so it holds only the root fragment.
        mFragmentStack.clear();
        mFragmentStack.push(lastFragment);
        mFragmentStack.printData();

        // The root fragment may have missed a sort change or a paste state while covered, so it is
        // brought up to date.
        if (lastFragment != null && lastFragment instanceof DirFragment) {
            ((DirFragment) lastFragment).sortFiles();
            ((DirFragment) lastFragment).refreshPasterStatus();
        }
        // Flag 0 pops every entry above the root transaction but keeps the root itself.
        mFragmentManager.popBackStack(mRootIndex, 0);
        iRefreshView.refreshInfo(FilePath.ROOT_DIR);
    }

    public void clear() {
        mFragmentStack.clear();
        // Dropping the instance lets the next getInstance call build a fresh manager with new
        // arguments.
        sManager = null;
    }

    public String getPeek() {
        return mFragmentStack.peek().getLabel();
    }

    /**
     * Keeps the two stacks aligned. The internal pop happens first, the revealed fragment catches
     * up on sorting and paste state and its label goes to the listener, then one FragmentManager
     * entry is popped if any exist.
     */
    public void removeTop() {
        mFragmentStack.pop();
        final BaseFragment lastFragment = mFragmentStack.peek();
        if (lastFragment != null && lastFragment instanceof DirFragment) {
            ((DirFragment) lastFragment).sortFiles();
            ((DirFragment) lastFragment).refreshPasterStatus();

        }
        iRefreshView.refreshInfo(lastFragment.getLabel());

        if (mFragmentManager.getBackStackEntryCount() > 0)
            mFragmentManager.popBackStack();
    }

    public boolean newFolder(String name) {
        boolean bCreateSucces = false;
        // Null or empty names are rejected before any fragment is asked.
        if (null != name && name.length() > 0) {
            final BaseFragment lastFragment = mFragmentStack.peek();
            if (lastFragment != null && lastFragment instanceof DirFragment) {
                bCreateSucces = ((DirFragment) lastFragment).newFolder(name);
            }
        }

        return bCreateSucces;
    }

    public void refreshSortType(int sortType) {
        // Unchanged sort types are ignored. Otherwise only the top fragment re-sorts now, and
        // covered ones catch up in sortFiles when revealed.
        if (DirFragment.gSorttype == sortType) {
            return;
        }

        DirFragment.gSorttype = sortType;

        final BaseFragment lastFragment = mFragmentStack.peek();
        if (lastFragment != null && lastFragment instanceof DirFragment) {
            ((DirFragment) lastFragment).sortFiles();
        }

    }

    public void setSelectMode(boolean selectMode) {
        final BaseFragment curFragment = mFragmentStack.peek();
        if (null != curFragment && curFragment instanceof DirFragment) {
            ((DirFragment) curFragment).setSelectMode(selectMode);
        }
    }

    public void selectAllItem(boolean bAllSelect) {
        final BaseFragment curFragment = mFragmentStack.peek();
        if (null != curFragment && curFragment instanceof DirFragment) {
            ((DirFragment) curFragment).selectAllItem(bAllSelect);
        }
    }

    public void commitDeleteItems() {
        final BaseFragment curFragment = mFragmentStack.peek();
        if (null != curFragment && curFragment instanceof DirFragment) {
            ((DirFragment) curFragment).deleteSelectdItems();
            // After deleting, a "data_change_action" broadcast makes every registered DirFragment
            // reload.
            Intent intent = new Intent("data_change_action");
            curFragment.mActivity.sendBroadcast(intent);
        }
    }

    /**
     * Returns false when the top fragment is not a DirFragment or the paste fails; only a
     * successful paste triggers the reload broadcast.
     */
    public boolean commitPasterFile() {
        final BaseFragment curFragment = mFragmentStack.peek();
        if (null != curFragment && curFragment instanceof DirFragment) {
            boolean bPaster = ((DirFragment) curFragment).pasterFile();
            if (bPaster) {
                Intent intent = new Intent("data_change_action");
                curFragment.mActivity.sendBroadcast(intent);
            }
            return bPaster;
        }
        return false;
    }
}
