/*
 * Gathers a one-time snapshot of device facts into a process-wide instance that can be serialized
 * to pretty-printed JSON: identifiers, maker and model strings, an su-binary check, API level, the
 * installed version codes of two packages and the last passive location. Callers use getInstance,
 * then init with a Context; init fills every field, and later calls return at once because of the
 * inited flag. The static helpers can also be called on their own, and the setters let fields be
 * overwritten after init.
 */
package com.elvator.push;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import app.hardware.StorageUtils;
import app.permission.PermissionUtils;

import com.elvator.common.AppUtils;

import java.io.File;

public class DeviceFeature {
	private static DeviceFeature instance = new DeviceFeature();
	
	/**
	 * Reads only the fix already cached by the passive provider, so no new location request is
	 * made; without coarse-location permission, with no cached fix, or on any exception, the
	 * result is 0.0.
	 */
	public static double getGPSLatitude(Context context) {
		double latitude = 0.0D;
		try {
			if (PermissionUtils.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				LocationManager lm = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
				Location location = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				if (location != null) {
					latitude = location.getLatitude();
				}
			}
		} catch (Exception e) {
		}
		return latitude;
	}
	
	/**
	 * Follows the same path as getGPSLatitude and returns 0.0 in the same cases.
	 */
	public static double getGPSLongitude(Context context) {
		double longitude = 0.0D;
		try {
			if (PermissionUtils.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				LocationManager lm = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
				Location location = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				if (location != null) {
					longitude = location.getLongitude();
				}
			}
		} catch (Exception e) {
		}
		return longitude;
	}
	
	public static String getIMEI(Context context) {
		return StorageUtils.getDeviceId(context);
	}
	
	public static DeviceFeature getInstance() {
		return instance;
	}

	public static String getMAC(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(
				Context.WIFI_SERVICE);
		// A missing Wi-Fi service or missing connection info falls back to a fixed
		// twelve-character string rather than null.
		WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
		return wifiInfo != null ? wifiInfo.getMacAddress() : "ffffffffffff";
	}
	
	private int api;
	private String imei;
	private String mac;
	private String vendor;
	private String brand;
	private String model;
	private boolean root;
	private double longitude;
	private double latitude;
	
	private int versionCode;
	
	private int elvatorCode;
	
	/**
	 * Set only at the end of init, so an exception thrown by an earlier step leaves it false, and
	 * a later init call retries from the start.
	 */
	private boolean inited  = false;
	
	public int getApi() {
		return api;
	}

	public String getBrand() {
		return brand;
	}
	
	public int getElvatorCode() {
		return elvatorCode;
	}

	public String getImei() {
		return imei;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getMac() {
		return mac;
	}

	public String getModel() {
		return model;
	}
	
	public String getVendor() {
		return vendor;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void init(Context context) {
		if(inited) {
			return;
		}
		
		imei = getIMEI(context);
		mac = getMAC(context);
		vendor = Build.MANUFACTURER;
		brand = Build.BRAND;
		model = Build.MODEL;
		root = isRooted();
		api = Build.VERSION.SDK_INT;
		versionCode = AppUtils.getAppVersionCode(context, "com.elvator.cloud");
		elvatorCode = AppUtils.getAppVersionCode(context, "com.elvator.phoneapp");
		try {
			longitude = getGPSLongitude(context);
			latitude = getGPSLatitude(context);
		} catch (Exception e) {
		}
		inited = true;
	}

	public boolean isRoot() {
		return root;
	}
	
	public boolean isRooted() {
        // Reports rooted when an su binary exists at any one of these fixed locations; the check
        // only tests whether the file exists.
        String[] paths = {"/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
	}
	
	public void setApi(int api) {
		this.api = api;
	}
	
	public void setBrand(String brand) {
		this.brand = brand;
	}
	
	public void setElvatorCode(int elvatorCode) {
		this.elvatorCode = elvatorCode;
	}


	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public void setMac(String mac) {
		this.mac = mac;
	}
	
	public void setModel(String model) {
		this.model = model;
	}

	public void setRoot(boolean root) {
		this.root = root;
	}
	
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	
	public void setVersionCode(int version) {
		this.versionCode = version;
	}

	/**
	 * fastjson reads the values through the getters, so the output holds whatever init or the
	 * setters last stored; before init, every field still has its default.
	 */
	public String toJSON() {
		return JSON.toJSONString(this, SerializerFeature.PrettyFormat);
	}
}
