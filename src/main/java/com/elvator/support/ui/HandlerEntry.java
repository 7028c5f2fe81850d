package com.elvator.support.ui;

import android.content.Intent;
import android.widget.AdapterView;

import com.elvator.common.ListTouchFormActivity;

/**
 * 处理器入口 - Level与ListPageHandler的适配器
 * 
 * <p>将ListPageHandler包装为Level，使其能够被加入ListTouchFormActivity的层级栈。</p>
 * 
 * <p>关系示意：</p>
 * <pre>
 * CommonListActivity.pushPage(ListPageHandler)
 *   └─ 创建 HandlerEntry 并调用父类 enterLevel()
 * </pre>
 * 
 * @see ListPageHandler 实际业务逻辑处理器
 * @see ListTouchFormActivity.Level 层级基类
 */
public class HandlerEntry extends ListTouchFormActivity.Level {
	/**
	 * 列表页面处理器
	 */
	protected ListPageHandler handler = null;
	/**
	 * 构造方法
	 * @param handler 列表页面处理器
	 */
	public HandlerEntry(ListPageHandler handler) {
		// The handler serves as both the click listener and both callbacks of the base Level.
		this(null, handler, handler, handler);
		// The title gets a trailing comma before it is passed on with the display name.
		setTexts(handler.getTitle() + ",", handler.getDisplayName());
		// Set only after the delegating constructor returns, so handler is still null while the
		// base Level constructor runs.
		this.handler = handler;
	}
	
	/**
	 * 构造方法
	 * @param viewIds 视图ID数组
	 * @param listener 列表项点击监听器
	 * @param enter 回调
	 * @param exit 回调
	 */
	private HandlerEntry(int[] viewIds, AdapterView.OnItemClickListener listener, ListTouchFormActivity.Callback enter,
			ListTouchFormActivity.Callback exit) {
		super(viewIds, listener, enter, exit);
	}
	
	/**
	 * 获取退出提示信息
	 */
	public String getExitMessage() {
		// Each delegate below returns a neutral default when no handler is set.
		return handler != null ? handler.getExitMessage() : null;
	}
	
	/**
	 * 处理Activity返回结果
	 * @param requestCode 请求码
	 * @param resultCode 结果码
	 * @param data 返回数据
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (handler != null) {
			handler.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 获取列表页面处理器
	 * @return ListPageHandler实例
	 */
	public ListPageHandler getHandler() {
		return handler;
	}
	
	/**
	 * 检查是否有未保存的修改
	 * @return 如果有未保存修改返回true
	 */
	public boolean hasUnsavedChanges() {
		return handler != null ? handler.hasUnsavedChanges() : false;
	}
	
	/**
	 * 是否需要劫持菜单键
	 * @return 默认返回false，表示不劫持菜单键
	 */
	public boolean shouldHandleMenu() {
		return handler != null ? handler.shouldHandleMenu() : false;
	}
	
	/**
	 * 是否可以直接退出（忽略未保存更改）
	 */
	public boolean canExitDirectly() {
		return handler != null ? handler.canExitDirectly() : false;
	}
	
	/**
	 * 菜单键或手势触发
	 */
	protected void triggerMenuAction() {
		if (handler != null) {
			handler.onMenuAction();
		}
	}
}
