/*
 * Holds named int constants in a final class with only static fields. Their literals are inlined
 * into callers at compile time, so edits need those callers rebuilt. Apart from a few gaps, values
 * climb by one in name order.
 */
package com.elvator.common;

public final class LayoutRes {
	public static final int common_guide_activity = 2131427357;
	public static final int common_list_item_base = 2131427358;
	public static final int common_list_item_description = 2131427359;
	public static final int common_list_item_icon = 2131427360;
	public static final int common_list_item_icon_description = 2131427361;
	public static final int common_list_item_icon_description2 =2131427362;
	public static final int content_detail_view = 2131427363;
	public static final int content_detail_view_popup_menu = 2131427364;
	public static final int dialog_activity = 2131427366;
	public static final int icon_list_row = 2131427371;
	public static final int list = 2131427373;
	public static final int listnewui = 2131427374;
	public static final int normal_list = 2131427375;
	public static final int normal_list_item_base = 2131427376;
	public static final int normal_list_item_description = 2131427377;
	public static final int normal_list_item_icon = 2131427378;
	public static final int normal_list_item_icon_description = 2131427379;
	public static final int selectwidget = 2131427389;
}
