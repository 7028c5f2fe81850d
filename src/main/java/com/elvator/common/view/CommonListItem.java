/*
 * Data for one list row: an id, a title, up to two descriptions, an icon given as a Drawable or a
 * resource id, and interaction flags. It builds its spoken text from the title and description.
 * The style getters return shared defaults read from resources and
 * ListTouchFormActivity.currentTheme, cached in static fields; subclasses override the getters to
 * style one row. The theme is only read while a cache is empty, so a theme change shows only after
 * resetDefBackground clears the background and font caches.
 */
package com.elvator.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.elvator.common.ColorRes;
import com.elvator.common.DimenRes;
import com.elvator.common.DrawableRes;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.StringRes;
import com.elvator.common.config.ItemConfig;

/**
 * 通用列表项数据类<br/>
 */
public class CommonListItem extends SpeakStringProvider {
	/**
	 * 文本字体的字号与颜色
	 */
	public static class TextFont {
		//字体大小
		protected float size;
		//颜色
		protected int color;
		
		/**
		 * CommonItemAdapter applies size in pixels and color as a color int.
		 */
		public TextFont(float size, int color) {
			this.size = size;
			this.color = color;
		}
	}
	
	//表示不设置图标
	public static final int ICON_ID_NOT_SET = -1;
	//表示不设置ID
	public static final int ID_NOT_SET = -1;
	//默认图标
	public static final int ICON_ID_DEFAULT = DrawableRes.ind_unread;
	//默认背景
	private static Drawable defBackground = null;
	//默认标题字体
	private static TextFont defTitleFont = null;
	//默认描述字体
	private static TextFont defDesFont = null;
	//默认图标大小
	private static Rect defIconSize = null;
	
	/*-------------------------------------property define----------------------------------------*/
	//列表项ID，开始的时候将其初始化为不设置状态
	public int itemId = ID_NOT_SET;
	//设置标题
	private Object title = null;
	//设置描述信息
	private Object description = null;
	//设置第二个描述信息
	private Object description2 = null;
	//设置图标（图标资源ID）
	private int iconId = ICON_ID_NOT_SET;
	//设置图标（通过图形对象）
	private Drawable icon = null;
	
	//设置列表项是否可切换
	private boolean switchable = false;
	//设置列表项是否已打开
	private boolean switchOnOff = false;
	//设置列表项是否可以触摸单击
	private boolean clickable = true;
	//设置列表项是否可以触摸长按
	private boolean longClickable = false;
	//设置列表项是否可单选
	private boolean selectable = false;
	//设置列表项是否是已选中状态
	private boolean selected = false;
	//设置列表项是否可多选
	private boolean multiSelectable = false;
	//设置列表项是否是多选选中状态
	private boolean isMultiSelected = false;
	
	/**
	 * Leaves title null, unlike the other constructors, which store "" through setCommonTitle;
	 * getTransFormedCommonTitle still yields "".
	 */
	public CommonListItem() {
	}
	
	public CommonListItem(int itemId, Object title) {
		this(itemId, title, null, ICON_ID_NOT_SET, null, null);
	}
	
	public CommonListItem(int itemId, Object title, Object description, int iconId, Drawable icon) {
		this(itemId, title, description, iconId, icon, null);
	}
	
	/**
	 * The title goes through setCommonTitle, so a null title is stored as "".
	 */
	public CommonListItem(int itemId, Object title, Object description, int iconId, Drawable icon, ItemConfig config) {
		super(config);
		this.itemId = itemId;
		setCommonTitle(title);
		this.description = description;
		this.iconId = iconId;
		this.icon = icon;
	}
	
	/**
	 * A non-empty description2 makes CommonItemAdapter use its two-description layout.
	 */
	public CommonListItem(int itemId, Object title, Object description, Object description2, int iconId, Drawable icon, ItemConfig config) {
		super(config);
		this.itemId = itemId;
		setCommonTitle(title);
		this.description = description;
		this.description2 = description2;
		this.iconId = iconId;
		this.icon = icon;
	}
	
	/*-----------------------------------------获取设置的样式------------------------------*/
	
	/**
	 * 方法功能：获取当前列表项的背景样式
	 */
	public Drawable getBackground(Context context) {
		// Always the shared default; subclasses override this to give one row its own background.
		return getDefBackground(context);
	}
	
	/**
	 * 方法功能：获取当前列表项的描述信息
	 */
	public Object getCommonDescription() {
		return description;
	}	
	
	/**
	 * 方法功能：获取当前列表项的第二个描述信息
	 */
	public Object getCommonDescription2() {
		return description2;
	}	
	
	/**
	 * 方法功能：获取当前列表项的图标
	 */
	public Drawable getCommonIcon(Context context) {
		// context is unused here and is available to overrides.
		return icon;
	}
	
	/**
	 * 方法功能：获取列表项的图片Drawable对象的ID
	 */
	public int getCommonIconId() {
		return iconId;
	}

	/**
	 * 方法功能：获取列表项的标题
	 */
	public Object getCommonTitle() {
		return title;
	}
	
	/**
	 * 方法功能：获取当前列表项的描述文字的字体
	 */
	public TextFont getDesFont(Context context) {
		return getDefDesFont(context);
	}
	
	@Override
	protected String getDfCommonSpeakString(Context context) {
		// The result is the title, the short separator string, then the description or "" when it
		// is null.
		Resources r = context.getResources();
		Object description = getCommonDescription();
		return getTransFormedCommonTitle().toString() 
				+ r.getString(StringRes.speaker_separator_short) 
				+ (description==null ? "" : description);
	}
	
	/**
	 * 方法功能：获取当前列表项的图片大小
	 */
	public Rect getIconSize(Context context) {
		return getDefIconSize(context);
	}
	
	/**
	 * 方法功能：获取当前列表项的高度
	 */
	public int getItemHeight(Context context) {
		return getDefItemHeight(context);
	}	
	
	/**
	 * 方法功能：获取同时有二个描述时当前列表项的高度
	 */
	public int getItemHeight2(Context context) {
		// Read from resources on each call, not cached.
		return context.getResources().getDimensionPixelSize(DimenRes.common_list_item_height2);
	}
	
	/**
	 * 方法功能：获取当前所选列表项描述文字的字体
	 */
	public TextFont getSelectedDesFont(Context context) {
		// null means the adapter leaves description fonts unchanged on selection.
		return null;
	}
	
	/**
	 * 方法功能：获取当前所选列表项标题文字的字体
	 */
	public TextFont getSelectedTitleFont(Context context) {
		return null;
	}
	
	/**
	 * 方法功能：获取当前列表项的标题文字字体
	 */
	public TextFont getTitleFont(Context context) {
		return getDefTitleFont(context);
	}
	
	/**
	 * Covers the null title left by the no-argument constructor.
	 */
	public Object getTransFormedCommonTitle() {
		Object commonTitle = getCommonTitle();
		return commonTitle==null ? "" : commonTitle;
	}
	
	public static Drawable getDefBackground(Context context) {
		// When currentTheme matches neither constant, nothing is cached and null is returned.
		if(defBackground == null) {
			if(ListTouchFormActivity.currentTheme == ListTouchFormActivity.THEME_DEFAULT){
				defBackground = new ColorDrawable(context.getResources().getColor(ColorRes.common_list_item_bg_normal));
			} else if (ListTouchFormActivity.currentTheme == ListTouchFormActivity.THEME_ALTERNATE ) {
				defBackground = new ColorDrawable(context.getResources().getColor(ColorRes.common_list_item_bg_normal_2));
			}
		}
		return defBackground;
	}

	public static int getDefItemHeight(Context context) {
		return context.getResources().getDimensionPixelSize(DimenRes.common_list_item_height);
	}
	
	/**
	 * Both themes use the same size dimension; only the color resource differs.
	 */
	public static TextFont getDefTitleFont(Context context) {
		if(defTitleFont == null) {
			if(ListTouchFormActivity.currentTheme == ListTouchFormActivity.THEME_DEFAULT){
				float titleSize = context.getResources().getDimensionPixelSize(DimenRes.common_list_item_title_size_normal);
				int titleColor = context.getResources().getColor(ColorRes.common_list_item_title_color_normal);
				defTitleFont = new TextFont(titleSize, titleColor);
			} else if (ListTouchFormActivity.currentTheme == ListTouchFormActivity.THEME_ALTERNATE ) {
				float titleSize = context.getResources().getDimensionPixelSize(DimenRes.common_list_item_title_size_normal);
				int titleColor = context.getResources().getColor(ColorRes.common_list_item_title_color_normal_2);
				defTitleFont = new TextFont(titleSize, titleColor);
			}
		}
		return defTitleFont;
	}
	
	/**
	 * As for the title font, only the color differs between themes.
	 */
	public static TextFont getDefDesFont(Context context) {
		if(defDesFont == null) {
			if(ListTouchFormActivity.currentTheme == ListTouchFormActivity.THEME_DEFAULT){
				float desSize = context.getResources().getDimensionPixelSize(DimenRes.common_list_item_des_size_normal);
				int desColor = context.getResources().getColor(ColorRes.common_list_item_des_color_normal);
				defDesFont = new TextFont(desSize, desColor);
			} else if (ListTouchFormActivity.currentTheme == ListTouchFormActivity.THEME_ALTERNATE) {
				float desSize = context.getResources().getDimensionPixelSize(DimenRes.common_list_item_des_size_normal);
				int desColor = context.getResources().getColor(ColorRes.common_list_item_des_color_normal_2);
				defDesFont = new TextFont(desSize, desColor);
			}
		}
		return defDesFont;
	}
	
	/**
	 * Independent of the theme, so resetDefBackground leaves it cached; the same Rect instance is
	 * returned to every caller.
	 */
	public static Rect getDefIconSize(Context context) {
		if(defIconSize == null) {
			int side = context.getResources().getDimensionPixelSize(DimenRes.common_list_icon_size);
			defIconSize = new Rect(0, 0, side, side);
		}
		return defIconSize;
	}
	
	/**
	 * 方法功能：重置默认列表项背景及字体<br/>
	 */
	public static void resetDefBackground() {
		defBackground = null;
		defDesFont = null;
		defTitleFont = null;
	}

	/*-----------------------------------------判断列表项的状况------------------------------*/
	
	/**
	 * 方法功能：当前的条目是否处于可点击状态<br/>
	 */
	public boolean isClickable() {
		return clickable;
	}

	/**
	 * 方法功能：当前列表项是否属于列表所处多选模式<br/>
	 */
	public boolean isInMultiMode() {
		// Reports the single-select flag, not multiSelectable.
		return isSelectable();
	}

	/**
	 * 方法功能：当前的列表项是否处于可长按状态<br/>
	 */
	public boolean isLongClickable() {
		return longClickable;
	}
	
	/**
	 * 方法功能：当前列表是否可处于多选模式<br/>
	 */
	public boolean isMultiSelectable() {
		return multiSelectable;
	}
	
	/**
	 * 方法功能：当前列表项条目是否处于多选选中状态<br/>
	 */
	public boolean isMultiSelected() {
		return isMultiSelected;
	}
	
	/**
	 * 方法功能：当前列表项是否可以被选中<br/>
	 */
	public boolean isSelectable() {
		return selectable;
	}
	
	/**
	 * 方法功能：判断当前所选列表项的状态,是否处于已点选状态，或者是处于多选模式的选中状态<br/>
	 */
	public boolean isSelected() {
		// True when either the single-select or the multi-select flag is set.
		return selected || isMultiSelected;
	}
	
	/**
	 * 方法功能:获取开关按钮的状态<br/>
	 */
	public boolean isSwitchOnOff() {
		return switchOnOff;
	}
	
	/**
	 * 方法功能：判断列表项条目的前开关按钮的可开关状态<br/>
	 */
	public boolean isSwitchable() {
		return switchable;
	}

	/*-----------------------------------------设置列表项的样式----------------------------*/
	
	/**
	 * 方法功能：设置当前列表项是否可以点击<br/>
	 */
	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}
	
	/**
	 * 方法功能：设置当前列表项的描述信息<br/>
	 */
	public void setCommonDescription(Object description) {
		this.description = description;
	}	

	/**
	 * 方法功能：设置当前列表项的第二个描述信息<br/>
	 */
	public void setCommonDescription2(Object description2) {
		this.description2 = description2;
	}	
	
	
	/**
	 * 方法功能：设置当前列表项的图标<br/>
	 * 输入参数:drawable图片对象<br/>
	 */
	public void setCommonIcon(Drawable icon) {
		this.icon = icon;
	}
	
	/**
	 * 方法功能：设置当前列表项的图标<br/>
	 * 输入参数:图标资源ID<br/>
	 */
	public void setCommonIconId(int iconId) {
		this.iconId = iconId;
	}

	/**
	 * 方法功能：设置当前列表项的标题<br/>
	 */	
	public void setCommonTitle(Object title) {
		this.title = (title == null ? "" : title);
	}	
	
	/**
	 * 方法功能：设置当前列表项是否可长按<br/>
	 */	
	public void setLongClickable(boolean longClickable) {
		this.longClickable = longClickable;
	}
	
	/**
	 * 方法功能：设置当前列表项是否是可多选的项目<br/>
	 */
	public void setMultiSelectable(boolean multiSelectable) {
		this.multiSelectable = multiSelectable;
	}
	
	/**
	 * 方法功能：设置当前列表项是否是多选选项中<br/>
	 */
	public void setMultiSelected(boolean isMultiSelected) {
		this.isMultiSelected = isMultiSelected;
	}
	
	/**
	 * 方法功能：设置当前列表项是否可选择<br/>
	 */
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}
	
	/**
	 * 方法功能：设置当前列表项是否是已点选项<br/>
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	/**
	 * 方法功能：设置开关按钮目前是打开状态还是关闭状态<br/>
	 */
	public void setSwitchOnOff(boolean switchOnOff) {
		this.switchOnOff = switchOnOff;
	}
	
	/**
	 * 方法功能：设置列表项是否可切换<br/>
	 */
	public void setSwitchable(boolean switchable) {
		this.switchable = switchable;
	}
}
