/*
 * Base adapter whose getView sends every row to createItemView and works only inside a
 * CommonNormalListView.
 */
package com.elvator.common.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class CommonNormalListAdapter extends BaseAdapter{
	
	public abstract View createItemView(int position, boolean isSelected, View itemView, ViewGroup parent, boolean colorful);
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if(!(parent instanceof CommonNormalListView))
			throw new IllegalArgumentException("CommonNormalListAdapter can only used by CommonNormalListView!");
		// Always passes false for both isSelected and colorful.
		return 	createItemView(position, false, convertView, parent, false);
	}
}
