/*
 * Lets list rows ask about and change whether a file is selected, and check the selection limit.
 */
package com.callavel.filebrowser.common;

/**
 * Keeps the chooser's selection, keyed by full path.
 */
public interface ISelectInfo {
	boolean isSelected(String fullPath);

	boolean isMaxSelected();

	void setSelectedState(String fullPath, boolean isSelected);
}
