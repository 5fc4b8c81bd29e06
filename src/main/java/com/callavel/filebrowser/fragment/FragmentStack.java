/*
 * An ordered list of folder fragments used as a stack. pop and peek return null on an empty stack
 * instead of throwing, and hasFragment searches every entry, not only the top, by label.
 */
package com.callavel.filebrowser.fragment;

import android.util.Log;

import java.util.ArrayList;

/**
 * The folders open in a stack manager, the top last.
 */
public class FragmentStack {
	private final ArrayList<BaseFragment> mFragments = new ArrayList<BaseFragment>();

	public void push(BaseFragment fragment) {
		mFragments.add(fragment);
	}

	public BaseFragment pop() {
		return mFragments.isEmpty() ? null : mFragments.remove(mFragments.size() - 1);
	}

	public BaseFragment peek() {
		return mFragments.isEmpty() ? null : mFragments.get(mFragments.size() - 1);
	}

	public void clear() {
		mFragments.clear();
	}

	public boolean hasFragment(String label) {
		for (BaseFragment fragment : mFragments) {
			// Exact, case-sensitive match. Two entries with the same label both count.
			if (fragment.getLabel().equals(label)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Logs the labels from bottom to top.
	 */
	public void printData() {
		for (BaseFragment fragment : mFragments) {
			Log.d("FragmentStack", fragment.getLabel());
		}
	}
}
