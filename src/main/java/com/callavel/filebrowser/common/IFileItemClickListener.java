/*
 * Callbacks that a file list row sends to its owner: a tap, a context menu choice after a long
 * press, and a tap on its delete button.
 */
package com.callavel.filebrowser.common;

import android.view.View;

/**
 * Row events of the file lists. Positions are adapter positions; menuId is the context menu item
 * id (1000 rename, 1001 copy, 1002 cut, 1003 delete).
 */
public interface IFileItemClickListener {
	void onClick(View view, int position);

	void onLongClick(int menuId, int position);

	void onDeleteBtnCilck(View view, int position);
}
