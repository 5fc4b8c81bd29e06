/*
 * Callback through which a stack manager passes the path of the folder now shown.
 */
package com.callavel.filebrowser.common;

/**
 * Told by the fragment stack managers which folder is shown now.
 */
public interface IRefreshView {
	void refreshInfo(String path);
}
