/*
 * A list row wrapping a DocumentFile starts as a placeholder and fills in its category, size text
 * and description later. startLoading runs run() once on a new thread and, when it finishes, posts
 * an empty message to the given Handler. getSpeakString runs the same load inline if description
 * is still null. Folders sort before files; within each group rows sort by locale-aware name or by
 * modification time, depending on the sort setting. Selection state is stored here and read by the
 * list pages.
 */
package com.elvator.filemanager;

import androidx.documentfile.provider.DocumentFile;

import android.os.Handler;

import com.elvator.common.CommonListItem;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * File item to be displayed on list view
 */
public class FileItem2 extends CommonListItem implements Runnable{

	private DocumentFile file;
	/**
	 * 1 for directories and 2 otherwise; compareTo subtracts these values, so directories come
	 * first.
	 */
	private final int sortOrder; //排序顺序：文件夹在前，文件在后
	private String name;
	/* Collator for sorting by name */
	static final Comparator<Object> collator = Collator.getInstance(Locale.CHINA);
	/**
	 * Set by setMultiMode; while it is true, getItem appends a selected or unselected suffix to
	 * the name.
	 */
	boolean selectable = false;
	private boolean selected = false;
	protected String sizeText;
	private boolean showCount = true;
	private FileCategory fileType;
	private Handler handler;
	/**
	 * run() writes this on the loader thread while the UI thread reads it; null means loading has
	 * not finished.
	 */
	private volatile String description = null;
	
	public FileItem2(final DocumentFile f){
		// isDummy marks a row whose details are not loaded; startLoading clears it so that each
		// row starts only one loader thread.
		isDummy = true;
		file = f;
		sortOrder = f.isDirectory() ? 1 : 2;
		name = f.getName();
	}
	
	public String getName() {
		return name;
	}
	
	public void setFile(final DocumentFile file) {
		this.file = file;
		this.name = file.getName();
	}
	
	public void startLoading(final Handler handler) {
		if (!isDummy) {
			return;
		}
		this.handler = handler;
		new Thread(this).start();
		isDummy = false;
	}
	
	protected int getSortOrder() {
		return sortOrder;
	}
	
	/**
	 * 设置对于目录，是否统计其内部子文件个数
	 */
	public void setShowCount(final boolean showCount) {
		this.showCount = showCount;
	}
	
	@Override
	public int compareTo(Object another) {
		final FileItem2 other = (FileItem2) another;
		int sortOrder1 = getSortOrder();
		int sortOrder2 = other.getSortOrder();
		if (sortOrder1 != sortOrder2) {
			return sortOrder1 - sortOrder2;
		} else if (FileOperations.getFileSortType() == 0) { // 按文件名排序
			return collator.compare(getName(), other.getName());
		} else {
			// The difference is taken as a long and mapped to -1, 0 or 1, which avoids the int
			// overflow of casting it. The argument is subtracted first, so a larger lastModified() sorts
			// earlier.
			final long diff = other.getFile().lastModified() - getFile().lastModified();
			if (diff > 0) {
				return 1;
			} else if (diff < 0) {
				return -1;
			} else {
				return 0;
			}
		}
	}
	
	@Override
	protected String getDescription() {
		return this.description;
	}
	
	/**
	 * verbose goes to the date formatter and is true for speech, false for the cached description.
	 * For example, a file row with showCount on yields its size, a comma, then the date; a folder
	 * row yields only its item count.
	 */
	protected String buildDescription(final boolean verbose) {
		StringBuilder desc = new StringBuilder();
		// With the count hidden, the description holds only the date, and only for entries where
		// isFile() holds.
		if (showCount && this.sizeText != null) {
			desc.append(this.sizeText);
			if (file.isFile()) {
				desc.append(',');
			}		
		}

		if (file.isFile()) {
			desc.append(FileUtils.formatDate(file.lastModified(), verbose));
		}
		return desc.toString();
	}

	public DocumentFile getFile() {
		return file;
	}

	@Override
	protected int getIconResourceId() {
		return fileType == null ? super.getIconResourceId() : fileType.getIconRes();
	}

	@Override
	protected String getItem() {
		return getName() + getSelectionText();
	}

	@Override
	protected String getSpeakString() {
		if(description == null) {
			// Loads the type and size synchronously if the background loader has not finished,
			// because getTypeLabel needs fileType and the description needs sizeText; run() sets
			// description last.
			run();
		}		
		final StringBuilder sb = new StringBuilder();
		final boolean isSpeakTypeFirst = FileOperations.isSpeakOrderEnabled();
		final boolean isEnNameTransEnabled = FileOperations.isAllowEnglishFileNameTranslate();
		if (isSpeakTypeFirst) {
			sb.append(getTypeLabel());
		}
		if (isEnNameTransEnabled) {
			sb.append("[h1]");
		}
		sb.append(getItem());
		if (!isSpeakTypeFirst) {
			sb.append(getTypeLabel());
		}
		sb.append(",[n2]");		
		sb.append(buildDescription(true));
		return sb.toString();
	}

	@Override
	public boolean isLongClickable() {
		return true;
	}

	@Override
	public boolean isMultiSelectable() {
		return true;
	}

	@Override
	public boolean isSelectable() {
		return selectable;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	/**
	 * fileType is set only by run(), so loading must have happened first, which getSpeakString
	 * makes sure of.
	 */
	protected String getTypeLabel() {
		return fileType.getLabel();
	}

	public String getMimeType() {
		return file.getType();
	}

	/**
	 * The leading spaces separate the state from the name when it is displayed and spoken.
	 */
	protected String getSelectionText() {
		if (selectable) {
			return selected ? "  已选中" : "  未选中";
		} else {
			return "";
		}	
	}

	@Override
	public void run() {
		// Entries that are neither a file nor a directory, and directories whose listing is null,
		// get no size text.
		fileType = FileCategory.fromItem(file);
		if(!file.isFile()) {
			if (!file.isDirectory()) {
				this.sizeText = null;
			} else {
				final DocumentFile[] list = file.listFiles();
				if (list != null) {
					int size = 0;
					for (final DocumentFile f : list) {
						// Counts with the same filter the folder listing uses; for example, a
						// folder holding "a", "b" and ".git" reads "2项" while hidden files are
						// off.
						if (FileFilter2.isFileVisible(f)) {
							size++;
						}
					}
					this.sizeText = size + "项";
				} else {
					this.sizeText = null;
				}
			}
		} else {
			this.sizeText = FileUtils.formatSize(file.length());
		}
		// Built before the handler is notified, so the handler observes a finished description.
		description = buildDescription(false);
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public FileCategory getFileType() {
		return fileType;
	}
	
	/**
	 * Entering or leaving multi mode also clears this item's selection.
	 */
	public void setMultiMode(final boolean multiMode) {
		this.selectable = multiMode;
		this.selected = false;
	}
	
	public boolean toggleSelected() {
		selected = !selected;
		return selected;
	}
}
