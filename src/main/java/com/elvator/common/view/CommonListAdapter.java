/*
 * Base adapter that works only inside CommonListView. The final getView reads the selected
 * position and pending-scroll flag from the parent, tells the parent's item-showing listener,
 * delegates building to createView and reports the selected row's view back to the parent.
 * Subclasses supply createView and may override the selection hooks, which do nothing here.
 */
package com.elvator.common.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 通用列表适配器，只能用于{@link CommonListView}<br/>
 */
public abstract class CommonListAdapter extends BaseAdapter {

	/**
	 * 方法功能：根据项的信息创建项的View<br/>
	 * 输入参数：<br/>
	 * 	position:项的位置下标<br/>
	 * 	selected:该项是否被选中<br/>
	 * 	convertView:可重用的Item视图<br/>
	 * 	parent:父ViewGroup<br/>
	 * 	pendingAnimation:是否等待滚动<br/>
	 * 返回值:项目的视图<br/>
	 */
	public abstract View createView(int position, boolean selected, View convertView, ViewGroup parent, boolean pendingAnimation);
	
	/**
	 * Empty hooks; subclasses override them to restyle a row when it gains or loses selection.
	 */
	public void onItemSelected(Context context, int position, View itemview) {}
	
	public void onItemDeselected(Context context, int position, View itemview) {}
	
	@Override
	public SpeakStringProvider getItem(int position) {
		return null;
	}
	
	/**
	 * 方法功能：以给定的页的信息创建项的View<br/>
	 * 输入参数：<br/>
	 * 	position:项目在列表中的位置下标<br/>
	 * 	convertView:可重用的Item视图<br/>
	 * 	parent:所属的CommonListView<br/>
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Any other parent is rejected, because the casts below need CommonListView.
		if (!(parent instanceof CommonListView)) {
			throw new IllegalArgumentException("CommonListAdapter can only used by CommonListView!");
		}
		boolean selected = position == ((CommonListView) parent).getSelectedPosition();
		boolean pendingAnimation = ((CommonListView) parent).isPendingScroll();
		int viewType = getItemViewType(position);
		CommonListView.OnItemShowingListener listener = ((CommonListView) parent).getOnItemShowingListener();
		if (listener != null) {
			listener.onItemShowing(position, pendingAnimation);
		}
		// The type is read again after the listener runs; if the listener changed the data so that
		// the type differs, the recycled view is dropped and createView builds a new one.
		if(viewType!=getItemViewType(position)) {
			convertView = null;
		}
		View v = createView(position, selected, convertView, parent, pendingAnimation);
		// Only the selected position hands its view to the parent.
		if (selected) {
			((CommonListView) parent).setToSelectedView(v);//设置当前选中项
		}
		return v;
	}
}
