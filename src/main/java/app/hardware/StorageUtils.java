/*
 * Finds storage roots on the device. Paths come first from StorageManager's volume list, reached
 * by reflection, keeping only those that exist. If that yields nothing, a fixed list of mount
 * paths is probed. getStorageRoot takes the first result, or falls back to the platform's external
 * storage directory. Two device helpers also read the telephony device id and match one fixed
 * model string.
 */
package app.hardware;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;

import com.elvator.common.AppContextHolder;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {

	private static final String[] candidatePaths = {
		"/mnt/sdcard",
		"/mnt/sdcard/sdcard2",
		"/mnt/sdcard2",
		"/mnt/extrasd_bind",
		"/mnt/sdcard/external_sd",
		"/mnt/extSdCard",
		"/mnt/extsd",
		"/mnt/usbhost1",
		"/storage/sdcard1"
	};
	
	public static String getDeviceId(Context context) {
		try {
			// Any exception, such as a SecurityException when the phone-state permission is
			// missing, gives null instead of propagating.
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}
	
	public static boolean isZteDevice() {
		// Exact, case-sensitive match of the model string from AppContextHolder against a single
		// value.
		return "ZTE_ZTE BA603_P809S10".equals(AppContextHolder.getDeviceModel());
	}
	
	public static String[] getExternalStoragePaths(Context context, boolean justForRead) {
		List<VolumeInfo> volumes = getVolumeInfos(context, justForRead);
		if (volumes != null) {
			String[] paths = new String[volumes.size()];
			for (int i = 0; i < paths.length; i ++) {
				paths[i] = volumes.get(i).path;
			}
			return paths;
		}
		// Fallback when the volume list gave nothing: keep each candidate path that exists, in
		// array order.
		List<String> validPaths = new ArrayList<String>();
		for (String path : candidatePaths) {
			File dir = new File(path);
			if (dir.exists()) {
				validPaths.add(path);
			}
		}
		if (validPaths.size() > 0) {
			String[] paths = new String[validPaths.size()];
			for (int i = 0; i < paths.length; i ++) {
				paths[i] = validPaths.get(i);
			}
			return paths;
		}
		// Returns null, not an empty array, when nothing was found; getStorageRoot relies on that
		// null check.
		return null;
	}
	
	public static File getStorageRoot(Context context) {
		String[] rootPaths = getExternalStoragePaths(context, true);
		if (rootPaths != null) {
			// The first path wins: either the first usable volume from the volume list or the
			// first existing candidate path.
			return new File(rootPaths[0]);
		}
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * Only the path is stored; the mount point and label passed to the constructor are discarded.
	 */
	public static class VolumeInfo {
		
		String path;
		
		public VolumeInfo(String mountPoint, String path, String label) {
			this.path = path;
		}
		
	}
	
	static List<VolumeInfo> getVolumeInfos(Context context, boolean justForRead) {
		if (context == null) {
			return null;
		}
		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		if (sm == null) {
			return null;
		}
		Object[] volumes;
		String[] mountPoints;
		List<VolumeInfo> infos = null;
		try {
			Method getVolumePathsMethod = sm.getClass().getMethod("getVolumePaths");
			if (getVolumePathsMethod != null) {
				mountPoints = (String[]) getVolumePathsMethod.invoke(sm);
			} else {
				mountPoints = null;
			}
			Method getVolumeListMethod = sm.getClass().getMethod("getVolumeList");
			if (getVolumeListMethod != null) {
				volumes = (Object[]) getVolumeListMethod.invoke(sm);
			} else {
				volumes = null;
			}
			if (volumes != null && volumes.length > 0 && mountPoints != null && mountPoints.length > 0) {
				Class<?> storageVolumeClass = Class.forName("android.os.storage.StorageVolume");
				Method getDescriptionMethod;
				try {
					getDescriptionMethod = storageVolumeClass.getMethod("getDescription");
				} catch (Exception e) {
					getDescriptionMethod = null;
				}
				Method getPathMethod;
				try {
					getPathMethod = storageVolumeClass.getMethod("getPath");
				} catch (Exception e) {
					getPathMethod = null;
				}
				// Both arrays are paired by index up to the shorter length. With three volumes and
				// two mount points, only the first two volumes are examined.
				int count = Math.min(volumes.length, mountPoints.length);
				for (int i = 0; i < count; i ++) {
					Object volume = volumes[i];
					if (infos == null) {
						infos = new ArrayList<VolumeInfo>();
					}
					String description;
					if (getDescriptionMethod != null) {
						description = (String) getDescriptionMethod.invoke(volume);
					} else {
						description = null;
					}
					String path;
					if (getPathMethod != null) {
						path = (String) getPathMethod.invoke(volume);
					} else {
						path = null;
					}
					// A volume whose path lookup failed, or whose path does not exist on disk, is
					// dropped.
					if (path != null && new File(path).exists()) {
						infos.add(new VolumeInfo(mountPoints[i], path, description));
					}
				}
			}
		} catch (Exception e) {
			// An exception partway through the loop keeps the volumes already collected, and those
			// are still returned below.
			e.printStackTrace();
		}
		if (infos != null && infos.size() > 0) {
			return infos;
		}
		return null;
	}
	
}
