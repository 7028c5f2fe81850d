/*
 * Reads the platform's maximum screen brightness by reflection. From it, derives a scale factor
 * against 255 and picks which brightness setting key name to use.
 */
package app.hardware;

import android.os.PowerManager;

import java.lang.reflect.Field;

public class BrightnessUtils {

	public static int getBrightnessOn() {
		try {
			Field brightnessOnField = PowerManager.class.getField("BRIGHTNESS_ON");
			brightnessOnField.setAccessible(true);
			// The field is static, so get takes null. Any failure, such as the field being absent,
			// prints the trace and returns -1.
			return (Integer) brightnessOnField.get(null);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public static float getBrightnessRatio() {
		// An unknown maximum (-1) scales like 255, as getBrightnessSettingKey treats it.
		int brightnessOn = getBrightnessOn();
		return brightnessOn < 0 ? 1f : Math.min(brightnessOn, 255) / 255f;
	}

	public static String getBrightnessSettingKey() {
		return getBrightnessOn() > 255 ? "ScreenBrightnessValue_V1" : "ScreenBrightnessValue";
	}
	
}
