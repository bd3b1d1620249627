/*
 * Static helpers for cache folders: summing byte sizes by recursive walk, deleting recursively,
 * and formatting a size in steps of 1024.
 */
package com.fenbevel.util;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 缓存大小的计算与清除
 */
public class FileUtil {

	/**
	 * 文件夹（含子文件夹）的总大小，单位字节；文件夹不存在时为0
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		if (file == null || !file.exists())
			return 0;
		if (file.isFile())
			return file.length();
		File[] files = file.listFiles();
		// listFiles returns null when a directory cannot be listed, and such a directory then
		// counts as 0 bytes.
		if (files == null)
			return 0;
		for (File f : files) {
			size += getFolderSize(f);
		}
		return size;
	}

	/**
	 * 删除文件夹下的所有文件和子文件夹，deleteThisPath为true时连文件夹本身一起删除
	 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
		if (filePath == null || filePath.length() == 0)
			return;
		File file = new File(filePath);
		if (!file.exists())
			return;
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteFolderFile(f.getAbsolutePath(), true);
				}
			}
		}
		// Files are always deleted, but a directory only when deleteThisPath is true, so the top
		// folder can be emptied and kept while children, passed true, go entirely.
		if (deleteThisPath || !file.isDirectory())
			file.delete();
	}

	/**
	 * 格式化大小，如 0K、512.5K、1.2MB、2.05GB
	 */
	public static String getFormatSize(long size) {
		// Locale.US fixes the decimal point as a dot and 0.## keeps up to two decimals: 1,258,291
		// bytes is 1228.8K, shown as 1.2MB, and 512 bytes shows as 0.5K.
		DecimalFormat df = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
		double kiloByte = size / 1024.0;
		if (kiloByte < 1024)
			return df.format(kiloByte) + "K";
		double megaByte = kiloByte / 1024;
		if (megaByte < 1024)
			return df.format(megaByte) + "MB";
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1024)
			return df.format(gigaByte) + "GB";
		return df.format(gigaByte / 1024) + "TB";
	}
}
