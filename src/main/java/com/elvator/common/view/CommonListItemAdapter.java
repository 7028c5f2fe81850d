/*
 * Binds a list of CommonListItem to rows, choosing one of five layouts per item. getItemViewType
 * encodes an item's parts as a number, and createItemView decodes that number step by step to
 * decide which views to fill. A recycled row is reused only when the view type stored in its
 * holder matches; otherwise a new row is inflated. Fonts, backgrounds and icon sizes come from the
 * item, with CommonListItem defaults when the item returns null.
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

public class CommonListItemAdapter extends CommonNormalListAdapter {
	/**
	 * Indexed by view type: 0 title only, 1 icon, 2 description, 3 icon and description, 4 the
	 * layout that adds a second description.
	 */
	protected static final int[] DEFAULT_LAYOUTS = {LayoutRes.normal_list_item_base, LayoutRes.normal_list_item_icon,
		LayoutRes.normal_list_item_description, LayoutRes.normal_list_item_icon_description, LayoutRes.common_list_item_icon_description2};
	protected List<? extends CommonListItem> items = null;
	protected LayoutInflater inflater = null;
	private Context context = null;

	/**
	 * Applies the size in pixels and the color, returning the previous font; returns null and
	 * changes nothing if either argument is null.
	 */
	private TextFont applyFont(TextView textView, TextFont newFont) {
		if (textView != null && newFont != null) {
			final float size = textView.getTextSize();
			final int color = textView.getTextColors().getDefaultColor();
			final TextFont oldFont = new TextFont(size, color);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newFont.size);
			textView.setTextColor(newFont.color);
			return oldFont;
		}
		return null;
	}

	/**
	 * Each resource id serves as both the item id and the string looked up for the title; no icon
	 * is set.
	 */
	private static List<CommonListItem> buildItemsFromIds(Context context, int[] itemNameIds) {
		List<CommonListItem> items = new ArrayList<CommonListItem>();
		for (int i = 0; i < itemNameIds.length; i++) {
			items.add(new CommonListItem(itemNameIds[i],
					context.getResources().getString(itemNameIds[i]), null, CommonListItem.ICON_ID_NOT_SET, null));
		}
		return items;
	}

	/*
	 * 创建一个item视图，定义了视图各元素的值
	 * 
	 */
	@Override
	public View createItemView(final int position,
			boolean isSelected, View itemView, ViewGroup parent, boolean colorful) {
		// Positions past the end return the given view unchanged.
		if (getCount() <= position)
			return itemView;
		ItemViewHolder viewHolder = null;
		boolean typeChanged = false;
		final CommonListItem item = items.get(position);
		int viewType = getItemViewType(position);
		
		if (itemView != null) {
			// Relies on the tag being the ItemViewHolder set when the row was inflated below.
			viewHolder = (ItemViewHolder) itemView.getTag();
			if (viewHolder.getViewType() != viewType) {
				typeChanged = true;
			}
		}
		if (itemView == null || typeChanged) {
			itemView = inflater.inflate(DEFAULT_LAYOUTS[viewType], parent, false);
			viewHolder = new ItemViewHolder(itemView);
			viewHolder.setViewType(viewType);
			itemView.setTag(viewHolder);
		}
		
		//1.设置背景
		Drawable bg = item.getBackground(context);
        itemView.setBackgroundDrawable(bg == null ? CommonListItem.getDefBackground(context) : bg);
		
		//2.设置第一行文字
		String title = item.getTransFormedCommonTitle().toString();
		viewHolder.getTitleView().setText(title);
		
		TextFont titleFont = item.getTitleFont(context);
		titleFont = titleFont == null ? CommonListItem.getDefTitleFont(context) : titleFont;
		applyFont(viewHolder.getTitleView(), titleFont);
		final ViewGroup.LayoutParams params = itemView.getLayoutParams();

		//3.设置第二行文字
		if (viewType == 4) {
			params.height = item.getItemHeight2(context);
			viewType = 3;

			String description2 = item.getCommonDescription2().toString();
			viewHolder.getDescription2View().setText(description2);
			TextFont desFont = item.getDesFont(context);
			desFont = desFont == null ? CommonListItem.getDefDesFont(context) : desFont;
			applyFont(viewHolder.getDescription2View(), desFont);
		}

		//4.设置第三行文字
		if (viewType - 2 >= 0) {
			viewType = viewType - 2;
			// set description view infos
			Object description = item.getCommonDescription();
			viewHolder.getDescriptionView().setText(description == null ? "" : description.toString());
			TextFont desFont = item.getDesFont(context);
			desFont = desFont == null ? CommonListItem.getDefDesFont(context) : desFont;
			applyFont(viewHolder.getDescriptionView(), desFont);
		}

		//5.设置图标
		--viewType;
		// Still non-negative only when the icon bit (+1) was set.
		if (viewType >= 0) {
			// set icon view infos
			final ImageView imgView = viewHolder.getIconView();
			Drawable iconDrawable = null;
			// A multi-selected item shows the fixed multi-select drawable in place of its own
			// icon.
			if (item.isMultiSelected()) {
				iconDrawable = context.getResources().getDrawable(DrawableRes.multi_selected);
			} else {
				iconDrawable = item.getCommonIcon(context);
			}
			if (iconDrawable == null) {
				// An icon id with no resource, e.g. -1, leaves the row without an icon, so a
				// recycled row does not keep the previously bound drawable.
				try {
					iconDrawable = context.getResources().getDrawable(item.getCommonIconId());
				} catch (Resources.NotFoundException e) {
				}
			}
			imgView.setImageDrawable(iconDrawable);
			// 规定图标的大小
			Rect rect = item.getIconSize(context);
			rect = rect == null ? CommonListItem.getDefIconSize(context) : rect;
			final ViewGroup.LayoutParams iconParams = imgView.getLayoutParams();
			iconParams.width = rect.width();
			iconParams.height = rect.height();
		}
		return itemView;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public SpeakStringProvider getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns -1 for a position past the end or for a null item.
		return (getCount() <= position || items.get(position) == null) ? -1 : items.get(position).itemId;
	}

	@Override
	public int getItemViewType(int position) {
		// A non-empty second description always gives 4; otherwise an icon adds 1 and a non-empty
		// description adds 2, so an item with both gives 3.
		int viewType = 0;
		CommonListItem item = items.get(position);
		if (item.getCommonDescription2() != null && item.getCommonDescription2().toString().length() != 0) {
			viewType = 4;
		} else {
			if (item.getCommonIcon(context) != null || item.getCommonIconId() != CommonListItem.ICON_ID_NOT_SET) {
				viewType = viewType + 1;
			}
			if (item.getCommonDescription() != null && item.getCommonDescription().toString().length() != 0) {
				viewType = viewType + 2;
			}
		}
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the five entries of DEFAULT_LAYOUTS.
		return 5;
	}

	public CommonListItemAdapter(Context context, int[] itemNames) {
		this(context, buildItemsFromIds(context, itemNames));
	}

	public CommonListItemAdapter(Context context, List<? extends CommonListItem> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

}
