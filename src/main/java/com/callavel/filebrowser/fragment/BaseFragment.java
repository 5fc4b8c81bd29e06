/*
 * Base for the folder fragments. Each carries a label that the stacks use to find it, builds its
 * view in initViews, and loads its content in initData. onActivityCreated calls initData only
 * after onCreateView has returned that view and the host activity exists, so initData may use
 * both.
 */
package com.callavel.filebrowser.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment labelled with the folder it shows. initViews makes its view; initData runs once that
 * view exists.
 */
@SuppressLint("ValidFragment")
public abstract class BaseFragment extends Fragment {
	/**
	 * Set at construction. FragmentStack compares labels with equals, so the label must not be
	 * null.
	 */
	private final String mLabel;
	protected Activity mActivity;

	public BaseFragment(String label) {
		mLabel = label;
	}

	public String getLabel() {
		return mLabel;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept so that subclasses reach the host activity without calling getActivity each time.
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initViews();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	public abstract View initViews();

	public void initData() {
	}
}
