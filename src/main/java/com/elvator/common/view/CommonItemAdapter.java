/*
 * Binds a list of CommonListItem to row views for CommonListView. getItemViewType sorts each item
 * into one of five layouts by whether it has a second description, an icon and a description.
 * createView reuses a recycled view when its ItemViewHolder records the same type and otherwise
 * inflates the matching ITEM_LAYOUTS entry. It then fills the title, descriptions and icon,
 * falling back to CommonListItem's static defaults for background, fonts and icon size.
 * onItemSelected applies selected fonts and keeps the replaced ones in shared fields, which
 * onItemDeselected restores and clears, so the two calls are expected in pairs.
 */
package com.elvator.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.common.DrawableRes;
import com.elvator.common.LayoutRes;
import com.elvator.common.view.CommonListItem.TextFont;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用条目列表适配器<br/>
 */
public class CommonItemAdapter extends CommonListAdapter {
	//列表项数据列表
	protected List<? extends CommonListItem> items = null;
	//从配置xml文件创建View对象的LayoutInflater对象
	protected LayoutInflater inflater = null;
	/**
	 * Used for resources in createView, and in getItemViewType when asking an item for its icon.
	 */
	private Context context = null;
	//选中前的原字体，取消选中时恢复
	private TextFont savedTitleFont, savedDesFont;
	
	/**
	 * 五种显示列表：
	 * 0、无图标、无描述、单行文字；
	 * 1、有图标、无描述、单行文字；
	 * 2、无图标、有描述、双行文字；
	 * 3、有图标、有描述、双行文字；
	 * 4、有第二个描述
	 */
	protected static final int[] ITEM_LAYOUTS = new int[] {
		LayoutRes.common_list_item_base, LayoutRes.common_list_item_icon,
		LayoutRes.common_list_item_description, LayoutRes.common_list_item_icon_description,
		LayoutRes.common_list_item_icon_description2
	};
	
	public CommonItemAdapter(Context context, List<? extends CommonListItem> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}
	
	public CommonItemAdapter(Context context, int[] items) {
		this(context, toItems(context, items));
	}

	/**
	 * Each string resource id becomes both the item id and the title text, with no description or
	 * icon, so every such item is classified as type 0.
	 */
	private static List<CommonListItem> toItems(Context context, int[] items) {
		List<CommonListItem> itemList = new ArrayList<CommonListItem>();
		for(int i=0; i<items.length; i+=1) {
			itemList.add(new CommonListItem(items[i], context.getResources().getString(items[i]), null, CommonListItem.ICON_ID_NOT_SET, null));
		}
		return itemList;
	}
	
	@Override
	public View createView(int position, boolean selected, View convertView, ViewGroup parent, boolean animation) {
		// A position at or past the end returns convertView unchanged, which may be null.
		if(getCount()<=position) {
			return convertView;
		}
		
		CommonListItem item = items.get(position);
		//获取条目的样式
		int type = getItemViewType(position);
		ItemViewHolder holder = null;
		boolean needInflate = true;
		if(convertView !=null) { 
			// Assumes every recycled view carries an ItemViewHolder tag, as views built by this
			// method do.
			holder = (ItemViewHolder)convertView.getTag();
			//条目类型相同，不需要重新inflate，holder继续使用
			if(holder.getViewType() == type) {
				needInflate = false;
			}
		} 
		if(needInflate) {
			//重新创建呈现的条目
			convertView = inflater.inflate(ITEM_LAYOUTS[type], parent, false);
			holder = new ItemViewHolder(convertView);
			holder.setViewType(type);
			convertView.setTag(holder);
		}
		// The height is set on every bind because a recycled view keeps the height of the item it
		// last showed; inflating with a parent gives the view layout params to change.
		convertView.getLayoutParams().height = item.getItemHeight(context);
		
		Drawable bg = item.getBackground(context);
		convertView.setBackgroundDrawable(bg == null ? CommonListItem.getDefBackground(context) : bg);
		
		Object title = item.getTransFormedCommonTitle();
		TextView titleView = holder.getTitleView();
		titleView.setText(title.toString());
		//设置标题的字体
		TextFont titleFont = item.getTitleFont(context);
		if (titleFont == null) titleFont = CommonListItem.getDefTitleFont(context);
		applyFont(holder.getTitleView(), titleFont);
				
		// Type 4 is bound as type 3 after filling the second description, so the checks below also
		// fill the first description (3-2 leaves 1) and then the icon (1-1 leaves 0).
		if(type==4){//有第二个描述的条目，使用第二种高度
			convertView.getLayoutParams().height = item.getItemHeight2(context);
			type=3;	//之后按有图标、有描述处理
			Object des2 = item.getCommonDescription2();
			TextView descriptionView2 = holder.getDescription2View();
			descriptionView2.setText(des2.toString());
			//设置第二个描述的字体
			TextFont descriptionFont = item.getDesFont(context);
			if (descriptionFont == null)
				descriptionFont = CommonListItem.getDefDesFont(context);
			applyFont(holder.getDescription2View(), descriptionFont);
		}
		// Types 2 and 3 carry a description; subtracting 2 leaves 0 or 1, the icon bit checked
		// next. Example: type 2 fills the description and then skips the icon.
		if (type - 2 >= 0) {//描述信息在其中
			type -= 2;
			Object des = item.getCommonDescription();
			TextView descriptionView = holder.getDescriptionView();
			descriptionView.setText(des == null ? "" : des.toString());
			//设置描述的字体
			TextFont descriptionFont = item.getDesFont(context);
			if (descriptionFont == null)
				descriptionFont = CommonListItem.getDefDesFont(context);
			applyFont(holder.getDescriptionView(), descriptionFont);
		}
		if (type - 1 >= 0) {
			ImageView imageView = holder.getIconView();
			Drawable img = null;
			// A multi-selected item shows the multi_selected drawable in place of its own icon.
			if (item.isMultiSelected()) { 
				img = context.getResources().getDrawable(
						DrawableRes.multi_selected);
			} else {
				img = item.getCommonIcon(context);
			}
			// An icon resource id that isn't found falls back to no image, which also clears the
			// old drawable on a recycled view.
			if(img == null) {
				try {
					img = context.getResources().getDrawable(item.getCommonIconId());
				}catch (Resources.NotFoundException nfe) {
					img = null;
				}
			}
			imageView.setImageDrawable(img);
			// Only the width and height of the Rect are used, for the icon's layout size.
			Rect size = item.getIconSize(context);
			if (size == null) {
				size = CommonListItem.getDefIconSize(context);
			}
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			lp.width = size.width();
			lp.height = size.height();
		}
		return convertView;
	}
	
	/**
	 * 方法功能：为TextView控件设置字体配置<br/>
	 * 输入参数：<br/>
	 * 	tv:要修改字体配置的TextView控件</br>
	 * 	font:字体配置对象</br>
	 * 返回值：修改之前的字体配置对象</br>
	 */
	public TextFont applyFont(TextView tv, TextFont font) {
		TextFont origFont = null;
		// With a null view or font nothing changes and null is returned, so a null selected font
		// saves null and a later restore does nothing.
		if(tv == null || font == null) {
			return null;
		}
		// getTextSize returns pixels, so the saved font is later reapplied with COMPLEX_UNIT_PX at
		// the same size.
		origFont = new TextFont(tv.getTextSize(), tv.getTextColors().getDefaultColor());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.size);
		tv.setTextColor(font.color);
		return origFont;
	}
	
	@Override
	public void onItemSelected(Context context, int position, View itemview) {
		if(itemview!=null) {
			ItemViewHolder holder = (ItemViewHolder) itemview.getTag();
			CommonListItem item = items.get(position);
			//应用选中字体并保存原字体
			TextFont selectedTitleFont = item.getSelectedTitleFont(context);
			// CommonListItem returns null selected fonts, so base items keep their fonts unless a
			// subclass overrides these getters.
			this.savedTitleFont = applyFont(holder.getTitleView(), selectedTitleFont);
			this.savedDesFont = applyFont(holder.getDescriptionView(), item.getSelectedDesFont(context));
			// The second description has the same font as the first, so only the first is saved and
			// both description views are restored from it.
			applyFont(holder.getDescription2View(), item.getSelectedDesFont(context));//两个描述中
		}
	}
	
	@Override
	public void onItemDeselected(Context context, int position, View itemview) {
		//恢复当前项的原字体
		if(itemview!=null) {
			ItemViewHolder holder = (ItemViewHolder) itemview.getTag();
			// Restores the fonts saved by the most recent onItemSelected; the second description
			// also gets savedDesFont.
			applyFont(holder.getTitleView(), savedTitleFont);
			applyFont(holder.getDescriptionView(), savedDesFont);
			applyFont(holder.getDescription2View(), savedDesFont);
		}
		//清空保存的字体
		savedTitleFont = null;
		savedDesFont = null;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return (items!=null) ? items.size() : 0;
	}
	
	@Override
	public SpeakStringProvider getItem(int position) {
		// No bounds check, so an out-of-range position throws from List.get.
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Returns -1, the same value as ID_NOT_SET, for a position past the end or a null entry.
		if(getCount()<=position || items.get(position)==null) {
			return -1;
		}else{
			return items.get(position).itemId;
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		// Example: an item with an icon and a non-empty description, no second description, gives
		// 1+2 = 3; a non-empty second description gives 4 whatever else is set. An empty string
		// counts as absent.
		CommonListItem item = items.get(position);
		int type = 0;
		//文字描述信息
		if (item.getCommonDescription2() != null&&item.getCommonDescription2().toString().length()!=0) {
			type = 4;
		} else {
			type += (item.getCommonIcon(context)==null && item.getCommonIconId() == CommonListItem.ICON_ID_NOT_SET) ? 0 : 1;//加1，图标信息
			type += (item.getCommonDescription()==null || item.getCommonDescription().toString().length()==0) ? 0 : 2;//加2，描述信息
		}
		
		return type;
	}
	
	@Override
	public int getViewTypeCount() {
		// Matches the five ITEM_LAYOUTS entries and the type range 0 to 4.
		return 5;
	}
}
