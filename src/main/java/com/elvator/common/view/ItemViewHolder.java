/*
 * Caches the child views of one list row, finding each by id on its first request and reusing it
 * afterwards. It also records which layout type the row was inflated from, which CommonItemAdapter
 * compares when deciding whether a recycled view can be reused.
 */
package com.elvator.common.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.common.IdRes;

/**
 * 通用条目View的持有者，按需查找并缓存条目中的子控件<br/>
 */
public class ItemViewHolder { 
	// 标题文本
	private TextView titleView = null;
	// 描述文本
	private TextView descriptionView = null;
	// 第二个描述文本
	private TextView description2View = null;
	// 小图标
	private ImageView iconView = null;
	// 条目View
	private View rootView;
	// 条目类型
	private int viewType;
	
	public ItemViewHolder(View baseView) {
		// A null root is rejected, because every getter searches inside it.
		if(baseView==null) {
			throw new IllegalArgumentException("Base view of view wrapper must not be null!");
		}
		rootView = baseView;
	}
	
	/**
	 * 方法功能：获取条目描述TextView对象<br/>
	 */
	public TextView getDescriptionView() {
		if(descriptionView==null) {
			// In a layout without this id, findViewById returns null, nothing is cached, and the
			// search runs again on each call.
			descriptionView = (TextView)rootView.findViewById(IdRes.tv_list_item_description);
		}
		return descriptionView;
	}
	
	/**
	 * 方法功能：设置条目的显示形式<br/>
	 * 输入参数：<br/>
	 * 	type<br/>类型
	 */
	public void setViewType(int type) {
		// Set once right after inflation and compared before the view is reused.
		viewType = type;
	}
	
	/**
	 * 方法功能：获取第二个条目描述TextView对象<br/>
	 */
	public TextView getDescription2View() {
		if(description2View==null) {
			description2View = (TextView)rootView.findViewById(IdRes.tv_list_item_description2);
		}
		return description2View;
	}

	/**
	 * 方法功能：获取条目图标ImageView对象<br/>
	 */
	public ImageView getIconView() {
		if(iconView==null) {
			iconView = (ImageView)rootView.findViewById(IdRes.iv_list_item_icon);
		}
		return iconView;
	}
	
	/**
	 * 方法功能：获取条目标题TextView对象<br/>
	 */
	public TextView getTitleView() {
		if(titleView==null) {
			titleView = (TextView)rootView.findViewById(IdRes.tv_list_item_title);
		}
		return titleView;
	}

	/**
	 * 方法功能：获取条目类型<br/>
	 */
	public int getViewType() {
		return viewType;
	}
}
