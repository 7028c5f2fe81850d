/*
 * Holds named int constants in a final class with only static fields, so callers just read them by
 * name. Each field is a static final int set from a literal, so Java copies the value into calling
 * classes when they compile. A changed value here only reaches those classes once they are
 * recompiled.
 */
package com.elvator.common;

public final class ColorRes {
	public static final int common_guide_bg=2131034150;
	public static final int common_guide_label=2131034151;
	public static final int common_guide_text=2131034152;
	public static final int common_list_bg = 2131034153;
	public static final int common_list_bg_2 = 2131034154;
	public static final int common_list_divider = 2131034155;
	public static final int common_list_divider_2 = 2131034156;
	public static final int common_list_item_bg_normal = 2131034157;
	public static final int common_list_item_bg_normal_2 = 2131034158;
	public static final int common_list_item_bg_pressed = 2131034159;
	public static final int common_list_item_bg_selected = 2131034160;
	public static final int common_list_item_bg_selected_2 = 2131034161;
	public static final int common_list_item_des_color_normal = 2131034162;
	public static final int common_list_item_des_color_normal_2 = 2131034163;
	public static final int common_list_item_title_color_normal = 2131034164;
	public static final int common_list_item_title_color_normal_2 = 2131034165;
	/**
	 * From common_guide_bg through common_list_item_title_color_normal_2 the values rise by
	 * exactly one per field, while this one jumps well past that run.
	 */
	public static final int transparent = 2131034212;
}
