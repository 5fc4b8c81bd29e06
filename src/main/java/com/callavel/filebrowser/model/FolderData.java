/*
 * Backs a directory listing and a recursive name search. In browse mode, curPath names the shown
 * folder, and updateFolderInfos or setPath fill contents with one entry per direct child. In
 * search mode, the constructor first walks the tree into files as path strings, and
 * searchFolderInfos filters them by name into contents. Copy, delete, paste and index-based rename
 * or delete run shell commands through ShellUtils, with each path single-quoted. Static cut state
 * shared across instances ties setOrgPathName, getPasteStatus and pasteFile together.
 */
package com.callavel.filebrowser.model;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FolderData {

	/**
	 * When true, setPath and the reload branch of updateFolderInfos return early, so contents
	 * keeps the search result.
	 */
	boolean isSearch;
	String curPath;
	File folder;

	/**
	 * Filled only by enumFileName in search mode and otherwise null, which is why the index-based
	 * rename and delete check it before editing.
	 */
	ArrayList<String> files; // 存储所有的文件路径名
	/**
	 * The list the UI indexes into; it stays null until the type constructor, updateFolderInfos or
	 * searchFolderInfos creates it.
	 */
	ArrayList<FileInfoData> contents; // 存储文件夹下所有的文件路径

	/**
	 * 0 sorts by name (full path in search results); any other order value sorts by modification
	 * date.
	 */
	private static final int FILE_ORDER = 0;

	/**
	 * 拷贝和剪切时，用到的两个全局变量
	 */
	static String gOrgPathname = null; // 原始路径文件名
	/**
	 * Static, so a cut recorded through one FolderData can be pasted from another instance.
	 */
	static int gOperateType = -1; // 操作类型（0为复制，1为剪切）

	public List<FileInfoData> getFolderInfos() {
		return contents;
	}

	/**
	 * 本机查找时，提前把所有的文件查询出来，以提高搜索的速度
	 * 
	 * 第二个参数，false，表示普通的查找，或者搜索条件为文件名称 为 null或 为空时；
	 * 
	 * 第二个参数，true，表示搜索时，提前存储所有的文件名，并为后续的搜索做准备
	 */
	public FolderData(String path, boolean isSearch) {
		// For a null, empty or missing path, every field keeps its default and no walk happens.
		if (path == null || path.length() == 0) {
			return;
		}
		File directory = new File(path);
		if (!directory.exists())
			return;

		folder = directory;
		this.isSearch = isSearch;
		// The trailing slash lets the create, rename, copy and delete methods append a bare name,
		// e.g. "/sdcard" becomes "/sdcard/" + "a.txt".
		curPath = path + "/";

		// 如果是搜索，则递归存储所有的文件路径名
		if (this.isSearch) {
			enumFileName(directory);
		}
	}

	/*
	 * 递归存储子文件的所有路径名
	 */
	private void enumFileName(File folder) {
		// Depth-first walk: hidden directories are skipped with all their contents, but hidden
		// files inside visible directories are still recorded.
		if (!folder.exists())
			return;

		if (folder.isFile()) {
			if (files == null) {
				files = new ArrayList<String>();
			}
			files.add(folder.getPath()); // 存储所有的文件路径名
			return;
		} else if (folder.isDirectory() && !folder.isHidden()) {
			// This local array shadows the field; listFiles gives null for a directory it cannot
			// read, hence the check.
			File[] files = folder.listFiles();
			if (files == null) {
				return;
			}
			for (File file : files) {
				if (!file.exists())
					continue;
				enumFileName(file);
			}
		}
	}

	/*
	 * 按各类型的文件搜索
	 * 
	 */
	public FolderData(String path, int nType) {
		if (path == null || path.length() == 0) {
			return;
		}
		File directory = new File(path);
		if (!directory.exists())
			return;

		folder = directory;
		isSearch = false;
		curPath = path + "/";

		// 存储搜索到的文件
		if (contents == null) {
			contents = new ArrayList<FileInfoData>();
		}

		enumFolderInfoData(directory, nType);

	}

	/**
	 * Same walk as enumFileName, but it builds entries and filters them. Hidden files are skipped
	 * here, and directories themselves are never added.
	 */
	private void enumFolderInfoData(File folder, int nType) {
		if (!folder.exists())
			return;

		if (folder.isFile() && !folder.isHidden()) {
			FileInfoData fi = getFileInfoObject(folder);
			// nType 0 keeps every file, PICTURANDEMOVIE keeps pictures and movies, and any other
			// code keeps exact matches; e.g. with nType 108, "clip.MP4" gets 104 from getType and
			// passes the first test.
			if (nType == FileInfoData.FileType_PICTURANDEMOVIE && (fi.type == FileInfoData.FileType_PICTURE || fi.type == FileInfoData.FileType_MOVIE))
				contents.add(fi);
			else if (fi.type == nType || nType == 0)
				contents.add(fi);
			return;
		} else if (folder.isDirectory() && !folder.isHidden()) {
			File[] files = folder.listFiles();
			if (files == null) {
				return;
			}
			for (File file : files) {
				if (!file.exists())
					continue;
				enumFolderInfoData(file, nType);
			}
		}
	}

	/*
	 * 根据制定的文件路径名称，生成文件信息
	 */
	private FileInfoData getFileInfoObject(File srcFile) {
		// Directories get isDir and a child count from list(), while files get a type from their
		// extension and a size; type stays 0 for directories because only the file branch sets it.
		FileInfoData fi = new FileInfoData();

		if (srcFile.isDirectory()) {
			fi.isDir = true;
			fi.name = srcFile.getName();
			if (srcFile.list() != null)
				fi.subCount = srcFile.list().length;
		} else {
			fi.isDir = false;
			fi.name = srcFile.getName();
			fi.subCount = 0;
			fi.type = getType(fi.name);
			fi.nSize = srcFile.length();
			fi.size = getSize(fi.nSize);
		}
		fi.path = srcFile.getPath(); // 用作存储节点的键值，文件重命名用
		long lValue = srcFile.lastModified();
		// No time zone is set on the format, so the text uses the device default.
		fi.strModDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lValue));
		fi.modDate = new Date(lValue);
		return fi;
	}

	/**
	 * Uses binary units with two decimals: 500 gives "500B", 1536 gives 1.5 and so "1.50KB",
	 * 3145728 gives "3.00MB"; anything from 1024³ upward is shown in GB.
	 */
	private static String getSize(long size) {
		if (size < 1024) { // 1K
			return size + "B";
		} else if (1024 <= size && size < Math.pow(1024, 2)) { // 1M
			return new DecimalFormat("##0.00").format(size / (float) 1024) + "KB";
		} else if (Math.pow(1024, 2) <= size && size < Math.pow(1024, 3)) { // 1G
			return new DecimalFormat("##0.00").format(size / (float) 1024 / 1024) + "MB";
		} else {
			float value = size / (float) 1024 / 1024 / 1024;
			return new DecimalFormat("##0.00").format(value) + "GB";
		}
	}

	public static int getType(String filename) {
		// Splits on a literal dot and takes the last piece: "archive.tar.gz" gives suffix "gz",
		// which is OTHER, while "README" yields itself as the suffix and is also OTHER; the array
		// is empty only for names made purely of dots, such as "...".
		String[] fileNameSet = filename.split("\\.");
		if (fileNameSet.length == 0)
			return FileInfoData.FileType_OTHER;

		String suffix = fileNameSet[fileNameSet.length - 1];
		// txt is grouped with DOC here, so this method never returns FileType_TXT.
		if (suffix.equalsIgnoreCase("txt") || suffix.equalsIgnoreCase("doc") || suffix.equalsIgnoreCase("c") || suffix.equalsIgnoreCase("java") || suffix.equalsIgnoreCase("html")
				|| suffix.equalsIgnoreCase("rc") || suffix.equalsIgnoreCase("py") || suffix.equalsIgnoreCase("ini") || suffix.equalsIgnoreCase("rtf") || suffix.equalsIgnoreCase("docx")
				|| suffix.equalsIgnoreCase("els"))
			return FileInfoData.FileType_DOC;
		else if (suffix.equalsIgnoreCase("mp3") || suffix.equalsIgnoreCase("wav") || suffix.equalsIgnoreCase("flac"))
			return FileInfoData.FileType_MUSIC;
		else if (suffix.equalsIgnoreCase("mp4") || suffix.equalsIgnoreCase("avi") || suffix.equalsIgnoreCase("3gp") || suffix.equalsIgnoreCase("wmv"))
			return FileInfoData.FileType_MOVIE;
		else if (suffix.equalsIgnoreCase("zip") || suffix.equalsIgnoreCase("gzip") || suffix.equalsIgnoreCase("rar") || suffix.equalsIgnoreCase("tar"))
			return FileInfoData.FileType_ZIP;
		else if (suffix.equalsIgnoreCase("jpg") || suffix.equalsIgnoreCase("png") || suffix.equalsIgnoreCase("jpeg") || suffix.equalsIgnoreCase("bmp") || suffix.equalsIgnoreCase("gif"))
			return FileInfoData.FileType_PICTURE;
		else if (suffix.equalsIgnoreCase("pdf"))
			return FileInfoData.FileType_PDF;

		return FileInfoData.FileType_OTHER;
	}

	/**
	 * Rebuilds contents only when asked or when it does not exist yet, then always re-sorts; in
	 * search mode a reload request returns before sorting.
	 */
	public void updateFolderInfos(int order, boolean isReloadContents) {
		if (isReloadContents || contents == null) {
			// 如果是搜索，就不用刷新列表了
			if (isSearch)
				return;

			if (contents == null) {
				contents = new ArrayList<FileInfoData>();
			} else {
				contents.clear();
			}

			// File normalizes the trailing slash that curPath carries.
			File f = new File(curPath);
			if (!f.exists()) {
				return;
			}

			File[] pathes = f.listFiles();
			if (pathes == null)
				return;

			for (File e : pathes) {
				FileInfoData entry = getFileInfoObject(e);
				contents.add(entry);
			}
		}

		// Both comparators put directories after files, then order by case-sensitive
		// String.compareTo (so "B" precedes "a") or by date, oldest first.
		if (order == FILE_ORDER) {
			Collections.sort(contents, new Comparator<FileInfoData>() {
				// List 自带的sort方法进行排序
				@Override
				public int compare(FileInfoData object1, FileInfoData object2) {
					if (object1.isDir && !object2.isDir)
						return 1;
					else if (!object1.isDir && object2.isDir)
						return -1;

					return object1.name.compareTo(object2.name);
				}
			});
		} else {
			Collections.sort(contents, new Comparator<FileInfoData>() {
				// List 自带的sort方法进行排序
				@Override
				public int compare(FileInfoData object1, FileInfoData object2) {
					if (object1.isDir && !object2.isDir)
						return 1;
					else if (!object1.isDir && object2.isDir)
						return -1;

					return object1.modDate.compareTo(object2.modDate);
				}

			});
		}
	}

	/*
	 * 根据传递进来的关键字进行搜索
	 */
	public void searchFolderInfos(String strKeyWord, int order) {
		// tag counts every path in files, including non-matches, so it maps a result back to its
		// position there: for files [a.txt, b.jpg, c.txt] and keyword "txt", the hits get tags 0
		// and 2.
		ArrayList<FileInfoData> arrTmp = new ArrayList<FileInfoData>();
		int tag = 0; // 索引
		// Returns without touching contents, so earlier results stay when nothing was indexed.
		if (files == null || files.size() == 0)
			return; // 没有数据可以搜索

		if (strKeyWord == null || strKeyWord.length() <= 0) {
			// 关键词为空，设置所有文件夹下面的文件
			for (String strPathName : files) {
				FileInfoData e = getFileInfoObject(new File(strPathName));
				e.tag = tag;
				arrTmp.add(e);
				tag++;
			}

		} else {
			for (String strPathName : files) {
				String strCompare = strPathName;
				// Only the last path segment is matched, case-insensitively, so a keyword found
				// only in a parent folder name does not match.
				int nPos = strCompare.lastIndexOf("/");
				strCompare = strCompare.substring(nPos + 1);
				if (strCompare.toLowerCase().contains(strKeyWord.toLowerCase())) {
					FileInfoData e = getFileInfoObject(new File(strPathName));
					e.tag = tag;
					arrTmp.add(e);
				}
				tag++;
			}
		}
		// 按照文件名进行排序
		if (order == FILE_ORDER) {
			Collections.sort(arrTmp, new Comparator<FileInfoData>() {
				// List 自带的sort方法进行排序
				@Override
				public int compare(FileInfoData object1, FileInfoData object2) {
					if (object1.isDir && !object2.isDir)
						return 1;
					else if (!object1.isDir && object2.isDir)
						return -1;

					// Name order in search compares full paths, which groups results by folder.
					return object1.path.compareTo(object2.path);
				}
			});
		} else {
			// 按照文件的修改时间排序
			Collections.sort(arrTmp, new Comparator<FileInfoData>() {
				// List 自带的sort方法进行排序
				@Override
				public int compare(FileInfoData object1, FileInfoData object2) {
					if (object1.isDir && !object2.isDir)
						return 1;
					else if (!object1.isDir && object2.isDir)
						return -1;

					return object1.modDate.compareTo(object2.modDate);
				}
			});
		}

		// The old list is emptied before being replaced, so any caller still holding it sees it
		// empty.
		if (contents != null) contents.clear();
		contents = arrTmp;

	}

	/****
	 * 设置当前路径
	 */
	public void setPath(String newPath) {
		// 如果是搜索，没有必要刷新列表
		if (isSearch)
			return;

		// A null or empty path is ignored; otherwise the folder is reloaded and sorted by name,
		// whatever order was used before.
		if (newPath != null && newPath.length() > 0) {
			curPath = newPath + "/";
			updateFolderInfos(FILE_ORDER, true);
		}
	}

	/*
	 * 获取指定索引的文件信息
	 */
	public FileInfoData getFileInfoOfIndex(int index) {
		if (contents == null) {
			return null;
		}
		// The index is not range-checked here; ArrayList throws IndexOutOfBoundsException when it
		// is out of range.
		return contents.get(index);
	}

	/*
	 * 获取指定索引的文件完整路径名称
	 */
	public String getPathNameOfIndex(int index) {
		if (contents == null) {
			return null;
		}
		return contents.get(index).path;
	}

	/*
	 * 获取当前文件夹内子文件的数量
	 */
	public int getFileCount() {
		return contents.size();
	}

	/*
	 * 检测一个文件或文件夹是否存在
	 */
	public boolean fileExistsAtPath(String path) {
		File f = new File(path);
		return f.exists();
	}

	/*
	 * 在当前文件夹下创建文件夹
	 */
	public boolean createDirectoryAtPath(String newName) {
		File f = new File(curPath + newName);
		// mkdir creates one level only and returns false if the parent is missing or the name
		// already exists.
		return f.mkdir(); // 如果文件已存在, false
	}

	/*
	 * 重命名一个文件
	 */
	public boolean renameFile(String oldFileName, String newFileName) {
		File f1 = new File(curPath + oldFileName);
		File f2 = new File(curPath + newFileName);
		// renameTo reports failure by returning false; contents is not updated, so callers must
		// reload.
		return f1.renameTo(f2);
	}

	/*
	 * 拷贝一个文件 oldName: 原始文件名 newPathName: 新文件名
	 */
	public boolean copyFile(String oldName, String newPathName) {
		String newSrcName = curPath + oldName; // 原始文件名
		String newDecName = curPath + newPathName; // 新文件名
		// cp -rf copies directories recursively and overwrites the target; success means the
		// command result is 0.
		String cmd = "cp -rf " + shellQuote(newSrcName) + " " + shellQuote(newDecName);
		return ShellUtils.execCommand(cmd, false).result == 0;
	}

	/*
	 * 将参数用单引号括起来，作为 shell 命令的单个参数
	 */
	private static String shellQuote(String arg) {
		// Rewrites each embedded quote as '\'' (close, escaped quote, reopen), so the shell sees
		// one literal argument: it's becomes 'it'\''s'.
		return "'" + arg.replace("'", "'\\''") + "'";
	}

	/*
	 * 设置全局变量
	 */
	public void setOrgPathName(String strPathName, int opType) {
		// A null path clears the pending operation, which makes getPasteStatus return false.
		if (strPathName != null) {
			gOrgPathname = strPathName;
			gOperateType = opType;
		} else {
			gOrgPathname = null;
			gOperateType = -1;
		}
	}

	/*
	 * 剪切文件或文件夹
	 */
	public int pasteFile() {
		// Needs a recorded source. Returns 0 on success or when the source is already in curPath,
		// 1 when the target lies inside the source directory, and -1 when mv fails.
		String strFileName = gOrgPathname.substring(gOrgPathname.lastIndexOf("/") + 1);
		String newPathName = curPath + strFileName; // 新
		if (gOrgPathname.equals(newPathName)) {
			// 如果剪切时，重复路径，则中断操作
			return 0;
		}

		File oldFile = new File(gOrgPathname);
		if (oldFile.isDirectory()) {
			// Example: source /A/B with curPath /A/B/C/ gives /A/B/C/B, which starts with "/A/B/"
			// and returns 1. The appended slash keeps /A/Bc from counting as inside /A/B.
			if (newPathName.length() > gOrgPathname.length()) {
				if (newPathName.startsWith(gOrgPathname + "/")) {
					// 同样的前缀，不是同样的文件路径名字, 目标路径为原始路径的子文件
					return 1;
				}
			}
		}

		// Always moves, whatever gOperateType holds; on success the pending state is cleared so
		// the same paste cannot repeat.
		String cmd = "mv " + shellQuote(gOrgPathname) + " " + shellQuote(newPathName); // 剪切
		if (ShellUtils.execCommand(cmd, false).result == 0) {
			gOrgPathname = null;
			gOperateType = -1;
			return 0;
		} else {
			return -1;
		}
	}

	/*
	 * 返回原始路径名称
	 */
	public String getOrgFileOperate(int opType) {
		return gOrgPathname;
	}

	/*
	 * 查看粘贴按钮是否可用
	 */
	public boolean getPasteStatus() {
		// Runs the same checks as pasteFile without side effects, so the enabled state of paste
		// matches what pasteFile will accept.
		boolean status = true;
		if (gOrgPathname == null || gOrgPathname.length() == 0) {
			status = false;
			return status;
		}
		// 如果是剪切，当前路径就不能相同
		// 例如：A文件夹为 /A
		// A下有一个B文件夹为： /A/B
		// 剪切时，不能把 /A/B 进行剪切，即不可复制
		String strFileName = gOrgPathname.substring(gOrgPathname.lastIndexOf("/") + 1);
		String newPathName = curPath + strFileName; // 新路径
		if (gOrgPathname.equals(newPathName)) {
			// 如果剪切时，重复路径，则中断操作
			status = false;
			return status;
		}

		File oldFile = new File(gOrgPathname);
		if (oldFile.isDirectory()) {
			if (newPathName.length() > gOrgPathname.length()) {
				if (newPathName.startsWith(gOrgPathname + "/")) {
					// 同样的前缀，不是同样的文件路径名字, 目标路径为原始路径的子文件
					status = false;
				}
			}
		}

		return status;
	}

	/*
	 * 删除文件或文件夹
	 */
	public boolean deleteFile(String name) {
		String newPathName = curPath + name;
		String cmd = "rm -rf " + shellQuote(newPathName);
		return ShellUtils.execCommand(cmd, false).result == 0;
	}

	/*
	 * 根据传递进来的索引，重命名当前路径下的文件名称
	 */
	public boolean renameFileByIndex(int index, String newName) {
		// The new path is the old path up to its last "/" plus newName, e.g. /sdcard/x/a.txt with
		// "b.txt" becomes /sdcard/x/b.txt; unlike renameFile, it does not depend on curPath, so it
		// works for search results in any folder.
		FileInfoData data = contents.get(index);
		String strName = data.path;
		int nPos = data.path.lastIndexOf("/");
		strName = strName.substring(0, nPos + 1) + newName;

		// 使用mv命令进行重命名
		String cmd = "mv " + shellQuote(data.path) + " " + shellQuote(strName);
		boolean result = ShellUtils.execCommand(cmd, false).result == 0;
		if (result == true) {
			// Keeps the search index in step so later searches find the new name; the new path is
			// appended at the end, which shifts the tag positions of later searches.
			if (files != null) {
				files.remove(data.path);
				files.add(strName);
			}
			data.path = strName; // 文件重命名
			data.name = newName; // 文件重命名
		}

		return result;
	}

	/*
	 * 根据传递进来的索引删除文件
	 */
	public boolean deleteFileByIndex(int index) {
		FileInfoData data = contents.get(index);
		String cmd = "rm -rf " + shellQuote(data.path);
		boolean result = ShellUtils.execCommand(cmd, false).result == 0;
		if (result == true) {
			if (files != null)
				files.remove(data.path);
			// The entry is removed only after rm succeeds; later indexes then shift down by one.
			contents.remove(index);
		}

		return result;
	}

	/**
	 * Empties both lists but leaves them non-null, and keeps curPath and the static paste state.
	 */
	public void clear() {
		if (contents != null)
			contents.clear();
		if (files != null)
			files.clear();
	}

}
