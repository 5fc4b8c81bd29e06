/*
 * Holds one directory entry as public mutable fields: display name, full path, formatted and raw
 * size, a FileType_* category code, modification time as text and as a Date, a directory flag, a
 * child count and a search tag. FolderData fills these and reads them when sorting and filtering.
 */
package com.callavel.filebrowser.model;

import java.util.Date;

public class FileInfoData {
	
	public String name;
	public String path;
	public String size;
	public long nSize;
	public int type;
	public String strModDate;			//文件最后修改日期
	public Date modDate;

	//文件类型
	public final static int FileType_TXT = 100;
	public final static int FileType_DOC = 101;
	public final static int FileType_PDF = 102;
	public final static int FileType_PICTURE = 103;
	public final static int FileType_MOVIE = 104;
	public final static int FileType_MUSIC = 105;
	public final static int FileType_ZIP = 106;
	public final static int FileType_OTHER = 107;
	/**
	 * Used only as a filter code in FolderData, where it matches both PICTURE and MOVIE; getType
	 * never returns it for a file.
	 */
	public final static int FileType_PICTURANDEMOVIE = 108;
	
	public boolean isDir;			//是否是文件夹
	public int subCount;			//文件夹里的子文件数，或者说文件的数量
	public int tag;					//在 搜索时，用作索引标识
	
	public FileInfoData() {
		isDir = false;
		subCount = 0;
		path = "";
		name = "";
		size = "";
		nSize = 0;
		strModDate = "";
		modDate = new Date();
		tag = 0;
	}
	/**
	 * This constructor leaves nSize and tag at 0 and modDate null, unlike the no-arg constructor,
	 * which sets modDate to the current time.
	 */
	public FileInfoData(String name, String path, String size, int type, String strModDate, boolean isDir, int fileCount) {
		this.name = name;
		this.path = path;
		this.size = size;
		this.type = type;
		this.strModDate = strModDate;
		this.isDir = isDir;
		this.subCount = fileCount;
	}

	@Override
	public String toString() {
		return "FileInfo{" +
				"name='" + name + '\'' +
				", path='" + path + '\'' +
				", size='" + size + '\'' +
				", type=" + type +
				", date='" + strModDate + '\'' +
				", isDir=" + isDir +
				", fileCount=" + subCount +
				'}';
	}
}
