/*
 * Models a user-defined shortcut to a directory as a list item: setPath builds the File and counts
 * its visible entries once, and the label, description and spoken text are all derived from
 * remark, that File and the count.
 */
package com.elvator.filemanager.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.serializer.PropertyFilter;

import com.elvator.common.CommonListItem;
import com.elvator.filemanager.FileUtils;

import java.io.File;

public class CustomQuickAccess extends CommonListItem {
	
	/**
	 * fastjson keeps a property only when apply returns true, so just remark and path are written
	 * out; file and count can be rebuilt from path through setPath.
	 */
	public static final PropertyFilter PROPERTY_FILTER = new PropertyFilter() {
		
		@Override
		public boolean apply(Object object, String name, Object value) {
			if(TextUtils.equals(name, "remark") || TextUtils.equals(name, "path")) {
				return true;
			}
			return false;
		}
	};
	/**
	 * A snapshot taken in setPath; it is not refreshed when the directory's contents later change.
	 */
	private int count = 0;
	private String remark;
	private String path;
	private File file;
	
	
	public CustomQuickAccess() {
		super();
	}
	
	public CustomQuickAccess(String remark, String path) {
		super();
		this.remark = remark;
		this.setPath(path);
	}


	@Override
	protected String getDescription() {
		return count + "项";
	}

	public File getFile() {
		return file;
	}

	@Override
	protected String getItem() {
		if(TextUtils.isEmpty(remark)) {
			return file.getName();
		}
		return remark;
	}

	public String getPath() {
		return path;
	}

	public String getRemark() {
		return remark;
	}

	@Override
	protected String getSpeakString() {
		return getItem() + "，" + getDescription();
	}
	
	public void setPath(String path) {
		this.path = path;
		file = new File(path);
		// A path that is missing, unreadable or not a directory gives null here, and count is
		// then 0.
		File[] files = file.listFiles(FileUtils.visibleFilter);
        if(files != null) {
        	count = files.length;
        } else {
        	count = 0;
        }
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
