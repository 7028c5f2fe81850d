/*
 * Holds named int constants in a final class with only static fields. Callers compile in copies of
 * these literals, so changing one here takes effect only after dependent classes are rebuilt.
 */
package com.elvator.common;

public final class IdRes {
	public static final int RelativeLayout1 = 2131230725;
	public static final int description = 2131230803;
	public static final int displayedtext = 2131230806;
	public static final int drawview = 2131230808;
	public static final int frameId = 2131230815;
	public static final int icon = 2131230820;
	public static final int icon1 = 2131230821;
	public static final int imageView1 = 2131230826;
	public static final int item = 2131230830;
	public static final int iv_list_item_icon = 2131230831;
	public static final int linearlayout = 2131230834;
	public static final int list = 2131230835;
	public static final int text = 2131230893;
	public static final int textView1 = 2131230897;
	public static final int tv_cg_act_name = 2131230906;
	public static final int tv_cg_app_name = 2131230907;
	public static final int tv_cg_app_version = 2131230908;
	public static final int tv_list_item_description = 2131230909;
	public static final int tv_list_item_description2 = 2131230910;
	/**
	 * The three tv_list_item_* fields hold consecutive values, ending with this one as the highest
	 * in the class.
	 */
	public static final int tv_list_item_title = 2131230911;
}
