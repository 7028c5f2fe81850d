/*
 * Holds named int constants in a final class with only static fields. Because each is a
 * compile-time constant, callers hold copies of the values and must be recompiled after an edit
 * here.
 */
package com.elvator.common;

public final class DimenRes {
	public static final int common_guide_act_name_font=2131099726;
	public static final int common_guide_app_info_width=2131099727;
	public static final int common_guide_app_name_font=2131099728;
	public static final int common_guide_app_version_font=2131099729;
	public static final int common_guide_bg_size=2131099730;
	public static final int common_list_icon_margin_right = 2131099731;
	public static final int common_list_icon_size = 2131099732;
	public static final int common_list_item_des_size_normal = 2131099733;
	public static final int common_list_item_height = 2131099734;
	public static final int common_list_item_height2 = 2131099735;
	public static final int common_list_item_padding = 2131099736;
	public static final int common_list_item_title_size_normal = 2131099737;
	/**
	 * This value skips ahead of the run above it, where each field is one more than the last.
	 */
	public static final int config_viewConfigurationTouchSlop = 2131099745;
}
