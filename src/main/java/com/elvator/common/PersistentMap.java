/*
 * Keeps one process-wide, string-keyed settings map that is loaded lazily from a serialized file
 * and written back whole. setStoragePath picks the file and drops the cached map. getInstance
 * loads the map on first use after that, or uses an empty map when reading fails. The typed get
 * and put helpers work on that shared map, path changes and loading are serialized on lock, and
 * entry access relies on Hashtable's own synchronized methods.
 */
package com.elvator.common;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Map;

public class PersistentMap extends Hashtable<String, Object> {
	private static PersistentMap instance = null;
	private static final Object lock = new Object();
	private static String storagePath = null;

	private PersistentMap() {
	}
	
	public static void setStoragePath(String path) {
		synchronized (lock) {
			// Setting the same path again does nothing. When the path changes and a map is loaded,
			// the map is saved while storagePath still names the old file, so its changes land
			// there. Clearing instance afterwards makes the next getInstance read from the new
			// path.
			if (storagePath != null) {
				if (storagePath.equals(path)) {
					return;
				}
				if (instance != null) { // 当前已有加载的配置，保存到旧路径，以免丢失变更
					instance.saveQuietly();
				}
			}
			storagePath = path;
			instance = null;
		}
	}
	
	public static String getStoragePath() {
		return storagePath;
	}

	public static PersistentMap getInstance() {
		synchronized (lock) {
			PersistentMap map = PersistentMap.instance;
			if (map != null) {
				return map;
			}
			// If loading fails, the instance will be null, create an empty
			// PersistentMap
			map = loadFromFile();

			// A failed read leaves an empty map as the shared instance; it reaches disk only when
			// saveToFile is called later.
			if (map == null) {
				instance = new PersistentMap();
			} else {
				instance = map;
				instance.putAll(map);
			}
			return instance;
		}
	}

	/**
	 * Reads one serialized object from the storage path; any failure, such as a missing file, a
	 * corrupt stream or a failed cast, is printed and turns into null.
	 */
	private static PersistentMap loadFromFile() {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = new FileInputStream(getStoragePath());
			ois = new ObjectInputStream(fis) {
				private boolean first = true;
				@Override
				protected java.io.ObjectStreamClass readClassDescriptor()
						throws java.io.IOException, ClassNotFoundException {
					java.io.ObjectStreamClass resultClassDescriptor = super
							.readClassDescriptor();
					String className = resultClassDescriptor.getName();
					
					// 第一个类描述按本类解析
					Class<?> localClass = first ? PersistentMap.class : java.lang.Class.forName(className);
					first = false;
					java.io.ObjectStreamClass localClassDescriptor = java.io.ObjectStreamClass
							.lookup(localClass);
					// When the local class has a different serialVersionUID than the stream, the
					// local descriptor is returned, so a UID change alone does not fail the read.
					if (localClassDescriptor != null && localClassDescriptor
							.getSerialVersionUID() != 
							resultClassDescriptor.getSerialVersionUID()) {
						return localClassDescriptor;
					}
					return resultClassDescriptor;
				}
			};
			return (PersistentMap) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Close the streams
			try {
				if (fis != null) {
					fis.close();
					fis = null;
				}
			} catch (Exception e) {
				fis = null;
			}

			try {
				if (ois != null) {
					ois.close();
				}
			} catch (Exception e) {
				ois = null;
			}
		}
		return null;
	}

	public Integer getInt(String key, Integer defaultValue) {
		return (Integer) getObject(key, defaultValue);
	}

	public Object getObject(String key, Object defaultValue) {
		Object result = null;
		try {
			result = get(key);
		} catch (NullPointerException npe) { // key为null时会抛出
			
		}
		if (result == null) {
			return defaultValue; // 没有值时使用默认值
		}
		return result;
	}

	public String getString(String key, String defaultValue) {
		return (String) getObject(key, defaultValue);
	}

	public void saveToFile() throws IOException {
		try (FileOutputStream fos = new FileOutputStream(getStoragePath());
				ObjectOutputStream out = new ObjectOutputStream(fos)) {
			out.writeObject(this);
		}
	}

	public boolean putAll(PersistentMap map) {
		if (map == null) {
			return false;
		}
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
		return true;
	}

	/**
	 * The result is unboxed to boolean, so defaultValue must be non-null whenever the key may be
	 * missing; a stored non-Boolean value throws ClassCastException.
	 */
	public boolean getBoolean(String key, Boolean defaultValue) {
		return (Boolean) getObject(key, defaultValue);
	}

	/**
	 * Saves the shared instance, not necessarily this object, to the current storage path and only
	 * prints failures.
	 */
	public void saveQuietly() {
		try {
			getInstance().saveToFile();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean putBoolean(String key, Boolean value) {
		return putIfChanged(key, value);
	}

	public boolean putInt(String key, Integer value) {
		return putIfChanged(key, value);
	}

	// 只在值有改变时写入并返回true，否则返回false
	// Note: 新旧值用==比较
	public boolean putIfChanged(String key, Object value) {
		if (key == null || value == null) {
			return false;
		}
		Object oldValue = null;
		try {
			oldValue = get(key);
		} catch (NullPointerException npe) { // key为null时会抛出
			
		}
		// Two distinct String objects with the same text count as a change here, so the value is
		// written again and true is returned.
		if (oldValue == value) {
			return false; // 要保存的值与原值相同，无需写入
		}
		put(key, value);
		return true;
	}

	public boolean putString(String key, String value) {
		return putIfChanged(key, value);
	}
}
