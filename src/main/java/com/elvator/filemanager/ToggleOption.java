/*
 * A settings row bound to one PersistentMap key, holding either a boolean or an int that cycles
 * through a fixed list. The description shows the label for the stored value. toggleValue moves to
 * the next value, saves it, updates and speaks the label, refreshes the page and finally calls
 * FileOperations.loadSettings. Int options with exactly two values and booleans with custom labels
 * are switchable rows; a boolean with the default labels uses the on/off switch.
 */
package com.elvator.filemanager;

import android.content.Context;

import com.elvator.common.PersistentMap;
import com.elvator.common.SettingItem;
import com.elvator.common.SpeechManager;
import com.elvator.support.ui.ListPageHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ToggleOption extends SettingItem {

	private final Context context;

	public enum OptionType {
		BOOLEAN, INTERGER
	}

	private final OptionType valueType;

	private final String prefKey;

	private int defaultValue;

	private boolean defaultBoolean;

	/**
	 * values and labelIds run in parallel, so labelIds[i] names values[i]; booleans use index 0
	 * for true and 1 for false.
	 */
	private int[] values;

	private int[] labelIds;

	private String[] labels;

	private final String switchPrefix;

	public ToggleOption(Context context, String itemName, String prefKey, int defaultValue, int[] values, int[] labelIds) {
		this.context = context;
		this.itemName = itemName;
		this.prefKey = prefKey;
		this.valueType = OptionType.INTERGER;
		this.defaultValue = defaultValue;
		this.values = values;
		this.labelIds = labelIds;
		this.switchPrefix = "切换为";
		// Only an int option with exactly two values is shown as switchable.
		this.setSwitchable(values != null && values.length == 2);
		this.description = currentLabel();
	}

	public ToggleOption(Context context, String itemName, String prefKey, boolean defaultBoolean) {
		this.context = context;
		this.itemName = itemName;
		this.prefKey = prefKey;
		this.valueType = OptionType.BOOLEAN;
		this.defaultBoolean = defaultBoolean;
		this.labelIds = new int[]{R.string.open, R.string.close};
		this.switchPrefix = "已";
		this.setSwitchOnOff(true);
		this.description = currentLabel();
	}

	public ToggleOption(Context context, String itemName, String prefKey, boolean defaultBoolean, int[] labelIds) {
		this.context = context;
		this.itemName = itemName;
		this.prefKey = prefKey;
		this.valueType = OptionType.BOOLEAN;
		this.defaultBoolean = defaultBoolean;
		this.labelIds = labelIds;
		this.switchPrefix = "切换为";
		this.setSwitchable(true);
		this.description = currentLabel();
	}

	/**
	 * A stored int that is not in values falls back to index 0: with values {10,20,30} and 25
	 * stored, the label is labelIds[0]. Each constructor calls this once.
	 */
	private String currentLabel() {
		int index = 0;
		if (valueType != OptionType.BOOLEAN) {
			int currentValue = PersistentMap.getInstance().getInt(prefKey, defaultValue);
			for (int i = 0; i < values.length; i++) {
				if (values[i] == currentValue) {
					index = i;
					break;
				}
			}

		} else {
			boolean currentValue = PersistentMap.getInstance().getBoolean(prefKey, defaultBoolean);
			index = currentValue ? 0 : 1;

			// 名称格式为“名称：开启说明；关闭说明”
			Pattern pattern = Pattern.compile("^(.+)：(.+)；(.+)$");
			Matcher matcher = pattern.matcher(itemName);
			if (matcher.find()) {
				itemName = matcher.group(1);
				labels = new String[2];
				labels[0] = matcher.group(2);
				labels[1] = matcher.group(3);
				this.detailedIntro = labels[index];
			}
		}

		return this.context.getString(labelIds[index]);
	}

	public void toggleValue(ListPageHandler page) {
		int index = 0;
		if (valueType != OptionType.BOOLEAN) {
			index = 0;
			int currentValue = PersistentMap.getInstance().getInt(prefKey, defaultValue);
			for (int i = 0; i < values.length; i++) {
				if (values[i] == currentValue) {
					index = i;
					break;
				}
			}
			// Wraps to the first value: with three values and index 2 current, (2+1)%3 gives 0. An
			// unknown stored value counts as index 0 and so moves to values[1].
			index = (index+1)%values.length;

			PersistentMap.getInstance().putInt(prefKey, values[index]);
		} else {
			boolean currentValue = PersistentMap.getInstance().getBoolean(prefKey, defaultBoolean);
			// The index names the new value: a stored true becomes false and picks label index 1.
			index = currentValue ? 1 : 0;

			PersistentMap.getInstance().putBoolean(prefKey, !currentValue);
			if (labels != null) {
				this.detailedIntro = labels[index];
			}
		}
		// Saved before the label is spoken; FileOperations.loadSettings runs last, after the new
		// value has been stored.
		PersistentMap.getInstance().saveQuietly();
		this.description = this.context.getString(labelIds[index]);
		SpeechManager.getInstance().speakToEnd(switchPrefix + this.description);
		page.refresh();
		FileOperations.loadSettings();
	}
}
