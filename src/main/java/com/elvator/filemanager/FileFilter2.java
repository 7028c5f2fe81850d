package com.elvator.filemanager;

import a.g.a.a_2;

import java.util.regex.Pattern;

/**
 * A simple file filter that applies on file
 */
public class FileFilter2 {
	public static boolean isFileVisible(final a_2 file) {
		if (!FileOperations.isShowHiddenFiles()) {
			final String fname = file.c();
			// Names starting with a dot are hidden unless hidden files are shown.
			if (fname.startsWith(".")) {
				return false;
			}
		}
		if (!FileOperations.isShowSmallTxtFiles() && 
				file.c().endsWith(".txt") && file.i() <= 200 << 10) {
			final String name = file.c();
			int index = name.lastIndexOf(".");
			if (index != -1) {
				final String baseName = name.substring(0, index);
				if (FileUtils.containsChinese(baseName) || Pattern.matches("^[0-9]+$", baseName)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}
}
