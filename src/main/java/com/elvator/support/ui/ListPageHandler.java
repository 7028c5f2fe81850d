package com.elvator.support.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.util.SpeechUtils;

import com.elvator.common.CommonListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SettingItem;

import java.util.List;

/**
 * 列表页面处理器 - 处理列表项的加载、选择、操作等逻辑
 * 
 * <p>继承此类来创建自定义列表页面，需要实现：</p>
 * <ul>
 *   <li>{@link #getTitle()} - 返回页面标题</li>
 *   <li>{@link #loadItems(List)} - 加载列表项数据</li>
 * </ul>
 * 
 * <p>可选重写方法：</p>
 * <ul>
 *   <li>{@link #onItemSelected(CommonListItem)} - 处理项点击</li>
 *   <li>{@link #onMenuAction()} - 处理菜单键或手势</li>
 *   <li>{@link #shouldHandleMenu()} - 是否劫持菜单键</li>
 *   <li>{@link #hasUnsavedChanges()} - 检查是否有未保存修改</li>
 * </ul>
 * 
 * @see CommonListActivity 使用此处理器的Activity
 */
public abstract class ListPageHandler implements AdapterView.OnItemClickListener, ListTouchFormActivity.Callback {
	/**
	 * 回调接口
	 */
	public interface Callback {
		/**
		 * 回调方法
		 * @param data 回调数据
		 */
		public void onResult(Object data);
	}
	
	/**
	 * 所在Activity
	 */
	protected final CommonListActivity activity;
	/**
	 * 关联的回调
	 */
	protected final Callback callback;
	
	/**
	 * 构造函数 - 创建不带回调的处理器
	 * @param activity 所在Activity
	 */
	public ListPageHandler(CommonListActivity activity) {
		// No callback is attached; callback stays null.
		this.activity = activity;
		this.callback = null;
	}
		
	/**
	 * 构造函数 - 创建带回调的处理器
	 * @param activity 所在Activity
	 * @param callback 关联的回调
	 */
	public ListPageHandler(CommonListActivity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}
	
	/**
	 * 加载列表项（由ListTouchFormActivity调用）
	 * 子类通常不需要重写此方法，而是重写{@link #loadItems(List)}
	 */
	@Override
	public void run() {
		// The activity's shared item list is cleared before loadItems runs, so each page rebuilds
		// the whole list.
		List<CommonListItem> items = activity.getItems();
		items.clear();
		loadItems(items);
	}
	
	/**
	 * 处理Activity返回结果
	 * @param requestCode 请求码
	 * @param resultCode 结果码
	 * @param data 返回数据
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	
	/**
	 * 子类实现此方法来填充列表项
	 * @param items 待填充的列表
	 */
	public abstract void loadItems(List<CommonListItem> items);
	
	/**
	 * 获取所属Activity
	 * @return Activity实例
	 */
	public CommonListActivity getActivity() {
		return activity;
	}
	
	/**
	 * 获取页面标题（必须实现）
	 * @return 页面标题
	 */
	public abstract String getTitle();
	
	/**
	 * 获取退出时的提示信息
	 * @return 提示内容，null表示默认提示
	 */
	public String getExitMessage() {
		return null;
	}
	
	/**
	 * 获取显示名称
	 * @return 显示名称，默认返回页面标题
	 */
	public String getDisplayName() {
		return getTitle();
	}
	
	/**
	 * 获取列表项集合
	 * @return 列表项集合
	 */
	public List<CommonListItem> getItems() {
		return activity.getItems();
	}
	
	/**
	 * 检查是否有未保存的修改
	 * @return 如果有未保存修改返回true
	 */
	public boolean hasUnsavedChanges() {
		return false;
	}
	
	/**
	 * 是否需要劫持菜单键
	 * @return 默认返回false，表示不劫持菜单键
	 */
	public boolean shouldHandleMenu() {
		return false;
	}
	
	/**
	 * 是否可以直接退出（忽略未保存更改）
	 * @return 默认返回false
	 */
	public boolean canExitDirectly() {
		return false;
	}
	
	/**
	 * 菜单键或手势触发
	 */
	public void onMenuAction() {
		// 默认实现：子类可重写
	}
	
	/**
	 * 通知列表数据已变化
	 */
	public void refresh() {
		// Call after changing the item list so the adapter redraws it.
		activity.getAdapter().notifyDataSetChanged();
	}
	
	/**
	 * 列表项点击事件处理
	 * @param parent 父视图
	 * @param view 被点击的视图
	 * @param position 位置索引
	 * @param id 项ID
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the activity's shared item list, which run refilled for the
		// current page.
		CommonListItem item = activity.getItems().get(position);
		// The item is spoken before any click handling runs.
		SpeechUtils.speakIfEnabled(item.getCommonSpeakString(activity));
		// The first matching branch wins: ActionItem with a listener, then ExtraInfoItem that
		// intercepts, then any SettingItem, then onItemSelected.
		if (item instanceof ActionItem && ((ActionItem)item).getListener() != null) {
			((ActionItem)item).getListener().onAction((ActionItem)item);
		} else if (item instanceof ExtraInfoItem && ((ExtraInfoItem)item).interceptClick((ExtraInfoItem)item)
				) {
			// 不做任何处理
		} else if (item instanceof SettingItem) {
			onSubItemClick((SettingItem)item);
		} else {
			onItemSelected(item);
		}
	}

	/**
	 * 设置项点击事件（由onItemClick调用）
	 * @param subItem 被点击的设置项
	 */
	public void onSubItemClick(SettingItem subItem) {}
	
	/**
	 * 列表项选中事件
	 * @param item 被选中的项
	 */
	public void onItemSelected(CommonListItem item) {}
}
