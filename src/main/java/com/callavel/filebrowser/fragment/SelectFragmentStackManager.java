/*
 * Runs the same navigation scheme as FragmentStackManager for the directory picker, building
 * DirSelectFragment instances that all receive the ISelectInfo given on first creation.
 * switchFragment pushes and commits one fragment per new path, removeTop and goHomeFragment pop
 * the internal stack and the FragmentManager back stack together, and IRefreshView hears each new
 * top path. Unlike the browsing manager, it forwards no file commands and does no re-sorting when
 * a fragment is revealed. The instance lives in sManager until clear.
 */
package com.callavel.filebrowser.fragment;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.callavel.filebrowser.R;
import com.callavel.filebrowser.common.IRefreshView;
import com.callavel.filebrowser.common.ISelectInfo;
import com.callavel.filebrowser.global.FilePath;

/**
 * fragment 管理类
 *
 */
public class SelectFragmentStackManager {
    private int mRootIndex; // 根目录ID
    private static SelectFragmentStackManager sManager; // SelectFragmentStackManager 实例
    private FragmentStack mFragmentStack = new FragmentStack(); // fragment 堆栈
    private FragmentManager mFragmentManager; // fragment 管理类
    private IRefreshView mRefreshView;
    private ISelectInfo mSelectInfo;

    /**
     * The constructor also stores itself in sManager when that field is empty; getInstance then
     * assigns the same object again.
     */
    private SelectFragmentStackManager(FragmentManager fm, IRefreshView refreshView, ISelectInfo selectInfo) {
        mFragmentManager = fm;
        mRefreshView = refreshView;
        mSelectInfo = selectInfo;
        if (null == sManager) {
            sManager = this;
        }
    }

    private SelectFragmentStackManager() {
        if (null == sManager) {
            sManager = this;
        }
    }

    /**
     * First call wins: later arguments are ignored until clear resets sManager.
     */
    public static synchronized SelectFragmentStackManager getInstance(FragmentManager fm,
                                    IRefreshView refresh, ISelectInfo selectInfo) {
        if (sManager == null) {
            sManager = new SelectFragmentStackManager(fm, refresh, selectInfo);
        }
        return sManager;
    }

    /**
     * An instance created here has no FragmentManager, listener or ISelectInfo, so the
     * three-argument getInstance must run first for navigation to work.
     */
    public static synchronized SelectFragmentStackManager getInstance() {
        if (sManager == null) {
            sManager = new SelectFragmentStackManager();
        }
        return sManager;
    }

    public void switchFragment(Activity activity, String strUri) {
        BaseFragment fragment = null;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        // Each path gets at most one fragment; revisiting a path only re-reports the current top.
        if (!mFragmentStack.hasFragment(strUri)) {
            fragment = new DirSelectFragment(activity, mSelectInfo, strUri);
            mFragmentStack.push(fragment);

            if (!strUri.equals(FilePath.ROOT_DIR)) {
                transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
                        R.anim.back_left_in, R.anim.back_right_out);
                transaction.replace(R.id.forldView, fragment, strUri);
                transaction.addToBackStack(null);
                transaction.commit();
            } else {
                transaction.replace(R.id.forldView, fragment, strUri);
                transaction.addToBackStack(null);
                // The root's commit id is kept so goHomeFragment can pop back to this entry.
                mRootIndex = transaction.commit();
            }
        }

        mFragmentStack.printData();

        String curUri = getPeek();
        mRefreshView.refreshInfo(curUri);
    }

    public void goHomeFragment() {

        String curUri = getPeek();
        // Unwinds to the root label, then keeps only the root fragment in the stack.
        while (!curUri.equals(FilePath.ROOT_DIR)) {
            mFragmentStack.pop();
            curUri = getPeek();
        }

        final BaseFragment lastFragment = mFragmentStack.peek();
        mFragmentStack.clear();
        mFragmentStack.push(lastFragment);
        mFragmentStack.printData();

        // Flag 0 pops down to the root transaction while keeping it.
        mFragmentManager.popBackStack(mRootIndex, 0);
        mRefreshView.refreshInfo(FilePath.ROOT_DIR);
    }

    public void clear() {
        mFragmentStack.clear();
        sManager = null;
    }

    public String getPeek() {
        return mFragmentStack.peek().getLabel();
    }

    public void removeTop() {
        // Pops the internal stack first so the label reported is the revealed directory's, then
        // pops one back stack entry if there is one.
        mFragmentStack.pop();
        BaseFragment lastFragment = mFragmentStack.peek();
        mRefreshView.refreshInfo(lastFragment.getLabel());

        if (mFragmentManager.getBackStackEntryCount() > 0)
            mFragmentManager.popBackStack();
    }

}
