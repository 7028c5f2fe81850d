/*
 * The default list entry for a file or folder: infoText plus a date for regular files as its
 * detail, spoken text built from the same pieces, and an order by file type, then by name or age.
 */
package com.elvator.filemanager;

import com.elvator.common.PersistentMap;

import java.io.File;

public class FileItem extends BaseFileItem {
	public FileItem(File f) {
		super(f);
	}
	
	@Override
	protected String getTimeDetail(boolean isSpeakString) {
		StringBuilder builder = new StringBuilder();
		builder.append(infoText);
		File file = getFile();
		if(file.isFile()) {
			builder.append(',');
			builder.append(FileUtils.formatDate(file.lastModified(), isSpeakString));
		}
		return builder.toString();
	}
	
	@Override
	public int compareTo(Object another)
	{
		// Sorts by file type ordinal first, so ordinals 1 and 3 give -2 and the first sorts ahead;
		// within a type, sort setting 0 compares names and any other value puts newer files first,
		// since a newer other file makes timeDiff positive and 1 places this one after it.
		BaseFileItem anotherDiskFileItem = (FileItem) another;
		int myFileType = getFileType().ordinal();
		int otherFileType = anotherDiskFileItem.getFileType().ordinal();
		if(myFileType != otherFileType) {
			return myFileType - otherFileType;
		} else {
			int classifyFileSortType = FileOperations.getClassifyFileSortType();
			if(classifyFileSortType == 0)
			{
				return BaseFileItem.NameComparator.compare(getFileName(), anotherDiskFileItem.getFileName());
			}
			else
			{
				long timeDiff = anotherDiskFileItem.getFile().lastModified() - this.getFile().lastModified();
				if(timeDiff > 0)
				{
					return 1;
				}
				else if(timeDiff < 0)
				{
					return -1;
				}
				else
				{
					return 0;
				}
			}
		}
	}

	@Override
	protected String getDescription() {
		return getTimeDetail(false);
	}

	@Override
	protected String getSpeakString() {
		StringBuilder builder = new StringBuilder();
		// The [h1] marker is added only when the AllowEnglishFileNameTranslate setting is on; [n2]
		// always separates the name from the detail.
		if(PersistentMap.getInstance().getBoolean("AllowEnglishFileNameTranslate", false)) {
			builder.append("[h1]");
		}
		return builder.append(getItem()).append(",[n2]").append(getTimeDetail(true)).toString();
	}
}
