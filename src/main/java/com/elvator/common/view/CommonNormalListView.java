/*
 * A plain ListView whose two setItemsData overloads install a new CommonListItemAdapter built from
 * this view's context and either an item list or an int array.
 */
package com.elvator.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.elvator.common.CommonListItem;

import java.util.List;

/**
 * 使用{@link CommonListItemAdapter}作为Adapter的普通列表
 */
public class CommonNormalListView extends ListView {

	public CommonNormalListView(Context context) {
		super(context);
	}
	
	public CommonNormalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CommonNormalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 设置列表项数据
	 */
	public void setItemsData(List<? extends CommonListItem> items) {
		// Each call replaces the adapter rather than updating the current one.
		setAdapter(new CommonListItemAdapter(getContext(), items));
	}
	
	public void setItemsData(int[] items) {
		setAdapter(new CommonListItemAdapter(getContext(), items));
	}
}
