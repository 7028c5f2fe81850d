/*
 * Maps each known app package name to a fixed integer ID and holds one current package name; all
 * members are static, so every caller shares the same values.
 */
package com.elvator.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用ID注册表<br>
 *
 */
public class AppRegistry {
	public static int defaultId;
	
	/**
	 * Double-brace initialization makes an anonymous HashMap subclass that is filled once when the
	 * class initializes; that subclass declares no serialVersionUID, hence the warning
	 * suppression.
	 */
	@SuppressWarnings("serial")
	public static final Map<String, Integer> appIds = new HashMap<String, Integer>() {{
		put("com.elvator.childacupoint", 0);
		put("com.elvator.gamezjh", 1);
		put("com.elvator.acupointreference", 2);
		put("com.elvator.calendar", 3);
		put("com.elvator.qq", 4);
		put("com.elvator.rmbread", 5);
		put("com.elvator.DMFightDZ", 6);
		put("com.elvator.phonepackage", 7);
		put("com.elvator.book", 8);
		put("com.elvator.calculator", 9);
		put("com.elvator.compass", 10);
		put("com.elvator.filemanager", 11);
		put("com.elvator.music", 12);
		put("com.elvator.news", 13);
		put("com.elvator.recorder", 14);
		put("com.elvator.weibo", 15);
		put("com.elvator.browser", 16);
		put("com.elvator.clock", 17);
		put("com.elvator.market", 18);
		put("com.elvator.dmnavigation", 19);
		put("com.elvator.notepad", 20);
		put("com.elvator.stock", 21);
		put("com.elvator.desktop", 22);
		put("com.elvator.lockscreen", 23);
		put("com.elvator.settings", 24);
		put("com.elvator.inputmethod", 25);
		put("com.elvator.xiangqi", 26);
		put("com.elvator.accounting", 27);
		put("com.elvator.remotecontroller", 28);
		put("com.elvator.group", 29);
		put("com.elvator.cloud", 30);
		put("com.elvator.dmrecognition", 31);
	}};
	
	public static String currentPackage = null;
	
	/**
	 * Looks the name up in appIds and unboxes a hit, so "com.elvator.music" gives 12, while any
	 * name not in the table, null included, gives -1.
	 */
	public static int getAppId(String pkg) {
		Integer val = appIds.get(pkg);
		if (val != null) {
			return val;
		}
		return -1;
	}
	
	/**
	 * 取得当前包名<br>
	 * 未设置时为""
	 * @return
	 */
	public static String getCurrentPackage() {
		return currentPackage == null ? "" : currentPackage;
	}
}
