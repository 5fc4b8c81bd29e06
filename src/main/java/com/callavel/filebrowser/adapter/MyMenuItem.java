/*
 * Holds a text label and an image id for one menu entry.
 */
package com.callavel.filebrowser.adapter;

public class MyMenuItem {
	public MyMenuItem(String text, int image) {
		this.text = text;
		this.imageId = image;
	}

	public String text;
	public int imageId;

}
