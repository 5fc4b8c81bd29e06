/*
 * Static helpers shared by the file browser screens: API level checks, finding storage roots,
 * copying bundled assets to disk, a one-line text input dialog, opening a file in another app, and
 * the screen width. None of them keeps state between calls, and each Activity or Context argument
 * is used only during that call.
 */
package com.callavel.filebrowser.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class Utils {

	/**
	 * Receives the text from inputDialog when its positive button is pressed.
	 */
	public interface OnGetInputInfo {
		void getInputString(String text);
	}

	public static boolean hasKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean hasLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * The built-in storage is the external storage directory. A removable one is the root of a
	 * secondary app files folder (…/Android/data/…) on removable storage, or null when there is none.
	 */
	public static String getStoragePath(Context context, boolean removable) {
		if (!removable) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		// Index 0 is the primary storage's app folder, so the loop starts at 1. Entries can be
		// null for a volume that is not mounted, and those are skipped.
		File[] dirs = context.getExternalFilesDirs(null);
		for (int i = 1; i < dirs.length; i++) {
			if (dirs[i] != null && Environment.isExternalStorageRemovable(dirs[i])) {
				String path = dirs[i].getAbsolutePath();
				// Cuts off the app-specific tail: /storage/sdcard1/Android/data/pkg/files gives
				// /storage/sdcard1.
				return path.substring(0, path.indexOf("/Android/data"));
			}
		}
		return null;
	}

	/**
	 * 把应用的 assets 复制到 dir 下，子文件夹一并复制
	 */
	public static void copyAssets(Context context, String dir) {
		AssetManager assets = context.getAssets();
		try {
			// list("") gives the top-level asset names, and each is copied recursively. An
			// IOException stops the whole copy and is only logged, so files already written stay
			// on disk.
			for (String name : assets.list("")) {
				copyAsset(assets, name, new File(dir, name));
			}
		} catch (IOException e) {
			Log.e("Utils", "copyAssets: " + dir, e);
		}
	}

	/**
	 * A path that lists children is treated as a folder and recursed into. A file lists nothing,
	 * so it falls through to the stream copy below. Existing files at the target are overwritten.
	 */
	private static void copyAsset(AssetManager assets, String path, File target) throws IOException {
		String[] names = assets.list(path);
		if (names != null && names.length > 0) {
			target.mkdirs();
			for (String name : names) {
				copyAsset(assets, path + "/" + name, new File(target, name));
			}
			return;
		}
		// Parents are made first so the FileOutputStream can be created even when the folder does
		// not exist yet.
		target.getParentFile().mkdirs();
		InputStream in = assets.open(path);
		OutputStream out = new FileOutputStream(target);
		byte[] buffer = new byte[8192];
		int count;
		// Copies in 8 KB chunks until read returns -1 at the end of the asset.
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		out.close();
		in.close();
	}

	/**
	 * 单行输入框：text 为预置内容（null 为空），okText 按钮把输入交给 listener，取消按钮关闭
	 */
	public static void inputDialog(Activity activity, String title, String text, String okText,
			final OnGetInputInfo listener) {
		final EditText editText = new EditText(activity);
		editText.setSingleLine(true);
		if (text != null) {
			editText.setText(text);
			// Puts the cursor after the preset text, so typing adds to it.
			editText.setSelection(text.length());
		}
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setView(editText)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener gets the text exactly as typed, untrimmed and possibly
						// empty. AlertDialog closes itself after this.
						listener.getInputString(editText.getText().toString());
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * Opens the file with ACTION_VIEW through the FileProvider that the manifest declares, typed by
	 * its extension.
	 */
	public static void openFile(Activity activity, String path) {
		File file = new File(path);
		// The authority must match the manifest's provider as package name plus ".fileprovider",
		// and the file must lie under one of that provider's roots, or getUriForFile throws
		// IllegalArgumentException.
		Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
		String name = file.getName();
		// The text after the last dot, lower-cased: Photo.JPG gives jpg. A name without a dot
		// yields the whole name, which usually maps to no type.
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, type == null ? "*/*" : type);
		// Without this grant the receiving app could not read the content URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有可以打开" + name + "的应用", Toast.LENGTH_SHORT).show();
		}
	}

	public static int getScreenWidth(Context context) {
		// The width of the current display in pixels, which changes with rotation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
