/*
 * Decides whether a document entry is listed: dot-prefixed names are hidden unless hidden files
 * are enabled, and small .txt files are filtered unless that setting is on.
 */
package com.elvator.filemanager;

import androidx.documentfile.provider.DocumentFile;

import java.util.regex.Pattern;

/**
 * A simple file filter that applies on file
 */
public class FileFilter2 {
	public static boolean isFileVisible(final DocumentFile file) {
		if (!FileOperations.isShowHiddenFiles()) {
			final String fname = file.getName();
			if (fname.startsWith(".")) {
				return false;
			}
		}
		if (!FileOperations.isShowSmallTxtFiles() && 
				file.getName().endsWith(".txt") && file.length() <= 200 << 10) {
			final String name = file.getName();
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
