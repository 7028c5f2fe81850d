package com.elvator.common;

import com.elvator.common.view.CommonListView;

/**
 * 设备信息
 */
public class DeviceInfo {
	/**
	 * 厂商_型号_产品，例如"alps_HT-F8_HT-F8"
	 */
	public static String getDeviceSignature() {
		return AppContextHolder.getDeviceName();
	}

	/**
	 * 按键机等需要特殊操作提示的机型
	 */
	public static boolean isSpecialModel() {
		return CommonListView.isSpecialDevice;
	}
}
