package com.elvator.filemanager;

import android.os.Handler;
import android.webkit.MimeTypeMap;

import com.elvator.common.CommonListItem;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 列表中的一个文件或目录（java.io.File），FileItem2 是它的 DocumentFile 版本
 */
public class BaseFileItem extends CommonListItem implements Runnable {

	/* 按名称排序用的比较器 */
	public static final Comparator<Object> NameComparator = Collator.getInstance(Locale.CHINA);

	private File file;
	private FileCategory category;
	/* 大小或子项数量，由 run() 填写 */
	protected String infoText;
	private boolean loaded = false;
	private boolean showCount = true;
	private boolean selectable = false;
	private boolean selected = false;
	private Handler handler;

	public BaseFileItem(File file) {
		// 大小和子项数量在列表显示到该项时由 startLoading 在后台读取
		isDummy = true;
		setFile(file);
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
		this.category = FileCategory.fromFile(file);
		if (file.isFile()) {
			infoText = FileUtils.formatSize(file.length());
		}
	}

	public String getName() {
		return file.getName();
	}

	public String getFileName() {
		return getName();
	}

	public String getDisplayName() {
		return getName();
	}

	public FileCategory getCategory() {
		return category;
	}

	public FileCategory getFileType() {
		return getCategory();
	}

	public String getMimeType() {
		return getMimeTypeOf(file);
	}

	public static String getMimeTypeOf(File file) {
		String name = file.getName();
		String ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.ENGLISH);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return mimeType == null ? "*/*" : mimeType;
	}

	public void startLoading(Handler handler) {
		if (!isDummy) {
			return;
		}
		this.handler = handler;
		new Thread(this).start();
		isDummy = false;
	}

	@Override
	public void run() {
		if (file.isFile()) {
			infoText = FileUtils.formatSize(file.length());
		} else {
			File[] files = file.listFiles(FileUtils.visibleFilter);
			infoText = files == null ? null : files.length + "项";
		}
		loaded = true;
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 目录页打开时，其标题项不显示目录内的子项数量
	 */
	public void setShowCount(boolean showCount) {
		this.showCount = showCount;
	}

	protected String getTimeDetail(boolean isSpeakString) {
		StringBuilder builder = new StringBuilder();
		if (showCount && infoText != null) {
			builder.append(infoText);
			if (file.isFile()) {
				builder.append(',');
			}
		}
		if (file.isFile()) {
			builder.append(FileUtils.formatDate(file.lastModified(), isSpeakString));
		}
		return builder.toString();
	}

	protected String getItemSuffix() {
		if (selectable) {
			return selected ? "  已选中" : "  未选中";
		}
		return "";
	}

	@Override
	protected String getItem() {
		return getName() + getItemSuffix();
	}

	@Override
	protected String getDescription() {
		return getTimeDetail(false);
	}

	@Override
	protected String getSpeakString() {
		if (!loaded) {
			run();
		}
		StringBuilder sb = new StringBuilder();
		boolean isSpeakTypeFirst = FileOperations.isSpeakOrderEnabled();
		if (isSpeakTypeFirst) {
			sb.append(category.getLabel());
		}
		if (FileOperations.isAllowEnglishFileNameTranslate()) {
			sb.append("[h1]");
		}
		sb.append(getItem());
		if (!isSpeakTypeFirst) {
			sb.append(category.getLabel());
		}
		return sb.append(",[n2]").append(getTimeDetail(true)).toString();
	}

	@Override
	protected int getIconResourceId() {
		return category.getIconRes();
	}

	public void setMultiMode(boolean multiMode) {
		this.selectable = multiMode;
		// 进入或退出多选模式都清除选中状态
		this.selected = false;
	}

	public boolean toggleSelected() {
		selected = !selected;
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public boolean isSelectable() {
		return selectable;
	}

	@Override
	public boolean isLongClickable() {
		return true;
	}

	@Override
	public boolean isMultiSelectable() {
		return true;
	}

	/**
	 * 目录在前，文件在后；同类按设置的排序方式（0 按名称，否则按修改时间从新到旧）
	 */
	@Override
	public int compareTo(Object another) {
		BaseFileItem other = (BaseFileItem) another;
		int order = (file.isDirectory() ? 1 : 2) - (other.file.isDirectory() ? 1 : 2);
		if (order != 0) {
			return order;
		} else if (FileOperations.getFileSortType() == 0) {
			return NameComparator.compare(getName(), other.getName());
		}
		return Long.compare(other.file.lastModified(), file.lastModified());
	}
}
