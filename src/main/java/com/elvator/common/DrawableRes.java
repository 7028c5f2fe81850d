/*
 * Holds named int constants in a final class with only static fields. As compile-time constants,
 * these values are copied into calling classes, so editing one needs a rebuild of its users. The
 * values rise with the order of the names but leave gaps.
 */
package com.elvator.common;

public final class DrawableRes {
	public static final int btnbackground = 2131165280;
	public static final int close_normal = 2131165281;
	public static final int close_press = 2131165282;
	public static final int close_selector = 2131165283;
	public static final int common_guide_bulb = 2131165284;
	public static final int dialog_bg = 2131165285;
	public static final int focused_application_background = 2131165291;
	public static final int grid_selector = 2131165292;
	public static final int ic_launcher_folder = 2131165299;
	public static final int ic_mp_song_playback = 2131165301;
	public static final int icon_book = 2131165307;
	public static final int ind_unread = 2131165308;
	public static final int multi_selected = 2131165309;
	public static final int quickcontact_slider_presence_active = 2131165322;
	public static final int round_corner = 2131165323;
}
