/*
 * Works out a per-app working directory under the path returned by Utils.getStoragePath and
 * creates it on first run. The directory is named after the app's visible label, or after its
 * package name if that lookup throws. ROOT_DIR is a mutable static, so initRootDir must run before
 * other code reads it.
 */
package com.callavel.filebrowser.global;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.callavel.filebrowser.common.Utils;

import java.io.File;

public class FilePath {
	public static String ROOT_DIR = "/";
	public static String SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	/*
	 *  初始化应用程序  Root 文件夹
	 * 
	 */
	public static void initRootDir(Activity activity) {
		//获取安装应用程序的存储路径
		String strAppInstallPath = Utils.getStoragePath(activity,false);

		PackageManager pm = activity.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(activity.getApplication().getPackageName(), 0);
			// 当前应用的名称
			String curName = pi.applicationInfo.loadLabel(activity.getPackageManager()).toString();
			ROOT_DIR = strAppInstallPath + "/" + curName;			
		} catch (Exception e) {
			e.printStackTrace();
			ROOT_DIR = strAppInstallPath+"/"+activity.getPackageName();
		}
		File f = new File(ROOT_DIR);
		if(!f.exists()){
			if(f.mkdir()==false){
				Log.v("MainActivity","创建文件夹失败！");
			}
			else {
				// Assets are copied only when mkdir has just created the directory, so an existing
				// directory is never re-seeded.
				Utils.copyAssets(activity, ROOT_DIR);
			}
		}
		
	}
	
}
