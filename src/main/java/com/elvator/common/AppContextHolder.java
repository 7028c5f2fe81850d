package com.elvator.common;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.util.List;

/**
 * 保存应用的Context并提供设备相关的信息
 */
public class AppContextHolder {
	public static Context context;

	public static void init(Context ctx) {
		setContext(ctx);
	}

	public static void setContext(Context ctx) {
		if (ctx != null) {
			context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		}
	}

	public static void attach(Activity activity) {
		setContext(activity);
	}

	public static void prepare(Context ctx) {
		setContext(ctx);
	}

	/**
	 * 厂商_型号_产品，不需要Context
	 */
	public static String getDeviceName() {
		return Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.PRODUCT;
	}

	public static String getDeviceModel() {
		return getDeviceName();
	}

	public static boolean isKeypadDevice() {
		return context != null
				&& context.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_12KEY;
	}

	public static boolean isElvatorDevice() {
		return "ElvaTor".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isDualSimDevice() {
		if (context == null) {
			return false;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getPhoneCount() >= 2;
	}

	public static boolean hasDualSim() {
		return isDualSimDevice();
	}

	/**
	 * 点明设备的系统服务可按卡槽设置铃声
	 */
	public static boolean isDualSimBroadcastSupported() {
		return isElvatorDevice() && isDualSimDevice();
	}

	/**
	 * 点明设备在Android 11及以上由系统服务授予全部文件访问权限
	 */
	public static boolean isAllFileAccessOption() {
		return isElvatorDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
	}

	/**
	 * 把文件设为铃声，type为RingtoneManager的铃声类型，notification表示作为通知音登记到媒体库
	 */
	public static void setRingtoneBySim(Context ctx, String path, int type, boolean notification) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(notification ? MediaStore.Audio.AudioColumns.IS_NOTIFICATION : MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
		Uri uri = null;
		try {
			uri = ctx.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(path), values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		RingtoneManager.setActualDefaultRingtoneUri(ctx, type, uri != null ? uri : Uri.fromFile(new File(path)));
	}

	public static boolean isPackageInstalled(Context ctx, String packageName) {
		try {
			ctx.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 短促的振动反馈
	 */
	public static void vibrate(Context ctx) {
		Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(30);
		}
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static int detectGesture(List<TouchPoint> points, List<TouchPoint> secondPoints) {
		return AppHelper.getGesture(points, secondPoints);
	}
}
