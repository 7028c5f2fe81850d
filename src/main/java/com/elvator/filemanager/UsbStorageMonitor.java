/*
 * Tracks one USB storage volume, but only where AppContextHolder.isElvatorDevice holds; on other
 * devices register, refreshVolumes and unregister return at once. A broadcast receiver rescans
 * volumes immediately on volume state changes, and 2 s after a USB attach or detach, then notifies
 * the listener. The rescan calls hidden StorageManager methods by reflection and leaves its result
 * in the static usbRoot that isOnUsb reads. unregister stops the receiver and any pending
 * callbacks. Unless the system settings report music or book playback, it then deletes the hidden
 * folder FileCopyTask writes into, on a background thread.
 */
package com.elvator.filemanager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.elvator.common.AppContextHolder;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class UsbStorageMonitor {

	public interface VolumeStateListener {
		void onVolumeStateChanged(int volumeState);
	}

	/**
	 * The no-argument Handler uses the creating thread's Looper, so the delayed rescans and
	 * retries run on that thread.
	 */
	private final Handler handler = new Handler();

	private final BroadcastReceiver volumeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), "android.os.storage.action.VOLUME_STATE_CHANGED")) {
				// The state extra reaches the listener unchanged, and 0 is used when it is
				// missing.
				int volumeState = intent.getIntExtra("android.os.storage.extra.VOLUME_STATE", 0);
				refreshVolumes(context);
				if (listener != null) {
					listener.onVolumeStateChanged(volumeState);
				}
			} else if (TextUtils.equals(intent.getAction(), UsbManager.ACTION_USB_DEVICE_ATTACHED)
					|| TextUtils.equals(intent.getAction(), UsbManager.ACTION_USB_DEVICE_DETACHED)) {
				requestAllFileAccess(context);
				// After the delay the listener always gets 2, the same value refreshVolumes sends
				// when it finds a USB root.
				handler.postDelayed(() -> {
                    refreshVolumes(context);
                    if (listener != null) {
                        listener.onVolumeStateChanged(2);
                    }
                }, 2000);
			}
		}
	};

	private final IntentFilter filter;

	public UsbStorageMonitor() {
		filter = new IntentFilter("android.os.storage.action.VOLUME_STATE_CHANGED");
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
	}

	/**
	 * Static, so it is shared by every instance and by isOnUsb; each refresh clears it before
	 * scanning.
	 */
	public static File usbRoot;

	public static boolean isOnUsb(File file) {
		if (usbRoot == null) {
			return false;
		} else {
			// A plain prefix test on absolute paths: with usbRoot /mnt/media_rw/ABCD,
			// /mnt/media_rw/ABCD/music/a.mp3 counts as on USB.
			return file.getAbsolutePath().startsWith(usbRoot.getAbsolutePath());
		}
	}

	private VolumeStateListener listener;

	private String usbDescription;

	private void requestAllFileAccess(Context context) {
		// Sends the request only when AppContextHolder.isAllFileAccessOption is set; the broadcast
		// goes to one fixed package.
		if (AppContextHolder.isAllFileAccessOption()) {
			//允许全部文件访问权限
			Intent allowIntent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
			allowIntent.setPackage("com.elvator.dmoption");
			allowIntent.putExtra("so", "allowFileManagerAllFileAccess");
			context.sendBroadcast(allowIntent);
		}
	}

	public String getDescription() {
		return usbDescription;
	}

	@SuppressLint("NewApi")
	public void refreshVolumes(Context context) {
		// Both fields are cleared first, so a scan with no USB disk leaves them null. Only type 0
		// volumes are examined, and the first whose disk has a description and reports isUsb is
		// used. Any reflection failure is logged, which can leave usbDescription set while usbRoot
		// is still null.
		if (!AppContextHolder.isElvatorDevice()) {
			return;
		}

		usbRoot = null;
		usbDescription = null;

		StorageManager storageManager = context.getSystemService(StorageManager.class);
		try {
			// 通过反射读取隐藏的存储卷接口
			Method getVolumes = StorageManager.class.getMethod("getVolumes");

			List<Object> volumes = (List<Object>) getVolumes.invoke(storageManager);
			for (Object volume : volumes) {
				Class<?> volumeClass = volume.getClass();
				int type = (Integer) (volumeClass.getMethod("getType").invoke(volume));
				if (type == 0) {
					Object disk = volumeClass.getMethod("getDisk").invoke(volume);
					String description = (String) (disk.getClass().getMethod("getDescription").invoke(disk));
					boolean isUsb = (Boolean) (disk.getClass().getMethod("isUsb").invoke(disk));

					if (description != null && isUsb) {
						usbDescription = description;
						usbRoot = (File) (volumeClass.getMethod("getPath").invoke(volume));
						if (usbRoot == null) {
							File rwDir = new File("/mnt/media_rw/");

							File[] fileList = rwDir.listFiles();
							if (fileList != null) {
								for (int i = 0; i < fileList.length; i++) {
									// Each pass overwrites the previous one, so the last entry
									// listed under /mnt/media_rw becomes the root.
									usbRoot = fileList[i];
								}
							}
						}
						if (usbRoot == null) {
							// With no root found the whole scan repeats every second until one
							// appears or unregister clears the handler's queue.
							handler.postDelayed(() -> refreshVolumes(context), 1000);
							return;
						}
						if (listener != null) {
							listener.onVolumeStateChanged(2);
						}
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void register(Context context, VolumeStateListener listener) {
		if (!AppContextHolder.isElvatorDevice()) {
			return;
		}

		requestAllFileAccess(context);
		// The listener is stored before the receiver is registered, so the first broadcast already
		// finds it. No scan runs here, so usbRoot keeps whatever an earlier refresh left until a
		// broadcast arrives.
		this.listener = listener;
		context.registerReceiver(volumeReceiver, filter);
	}

	public File getUsbRoot() {
		return usbRoot;
	}

	public void unregister(final Context context) {
		if (!AppContextHolder.isElvatorDevice()) {
			return;
		}
		context.unregisterReceiver(volumeReceiver);
		// A pending delayed refresh or retry would otherwise run on, holding the context.
		handler.removeCallbacksAndMessages(null);

		// A missing setting reads as 0, which counts as not playing.
		boolean isMusicPlaying = Settings.System.getInt(context.getContentResolver(), "DMMusicPlaying", 0) == 1;
		boolean isBookPlaying = Settings.System.getInt(context.getContentResolver(), "DMBookPlaying", 0) == 1;
		if (!isBookPlaying && !isMusicPlaying) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					// The same hidden folder FileCopyTask copies into. The deletion runs on its
					// own thread and may finish after unregister has returned.
					File file = new File(Environment.getExternalStorageDirectory(), ".dmfilemanager/");
					FileOperations.deleteFileOrDir(context, file);
				}
			};
			thread.start();
		}
	}

	public boolean isUsbMounted() {
		return usbRoot != null;
	}
}
