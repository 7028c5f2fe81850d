package com.elvator.support.ui;

import com.elvator.common.SettingItem;

/**
 * 动作项类 - 表示需要执行动作的列表项
 */
public class ActionItem extends SettingItem {
	/**
	 * Null when the item was built without a listener; ListPageHandler then falls through to its
	 * other click branches.
	 */
	private final OnActionListener listener;

	/**
	 * 默认构造函数
	 */
	public ActionItem() {
		super();
		this.listener = null;
	}

	/**
	 * 构造不带监听器的动作项
	 * @param index 序号
	 * @param item 标题
	 */
	public ActionItem(int index, String item) {
		// An item built this way has an empty description and no listener.
		super(index, item, "");
		this.listener = null;
	}


	/**
	 * 构造带监听器的动作项
	 * @param title 标题
	 * @param listener 动作监听器
	 */
	public ActionItem(String title, OnActionListener listener) {
		this(title, "", listener);
	}
	
	/**
	 * 构造带监听器和描述的动作项
	 * @param title 标题
	 * @param desc 描述
	 * @param listener 动作监听器
	 */
	public ActionItem(String title, String desc, OnActionListener listener) {
		// Items that carry a listener are always created with index 0.
		super(0, title, desc);
		this.listener = listener;
	}
	
	/**
	 * 获取动作监听器
	 * @return 监听器
	 */
	public OnActionListener getListener() {	
		return listener;
	}

	@Override
	protected String getSpeakString() {
		// Only null is tested, so an empty description still adds a trailing comma to the spoken
		// text.
		if (getDescription() != null) {
			return getItem() + "," + getDescription();
		} else {
			return getItem();
		}
	}
	
    /**
     * Called by ListPageHandler.onItemClick when a non-null listener is set on the clicked item.
     */
    public interface OnActionListener {
    	/**
    	 * 执行指定的动作
    	 * @param actionItem 动作项
    	 */ 
		public void onAction(ActionItem actionItem);
    }
}
