/*
 * Shows a list of setting items arranged as a stack of nested menu levels, and speaks titles and
 * selections. CursorModeConfig.isEffectEnabled() picks one of two modes. When it is enabled, a
 * plain CommonNormalListView is used with no speech, sound, saved scroll position or theme.
 * Otherwise a CommonGestureListView also gets fling, hover, key and speech handling. enterLevel
 * pushes a Level and refills the list through setItemsWithCallback, and goBackLevels pops levels
 * and rebuilds the list from the new top. onCreate must run first because it binds the list view
 * that the other methods use.
 */
package com.elvator.common;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elvator.common.view.CommonGestureListView;
import com.elvator.common.view.CommonListView;
import com.elvator.common.view.CommonNormalListView;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public abstract class ListTouchFormActivity extends TouchFormActivity {
	public static int THEME_DEFAULT = 1;
	public static int THEME_ALTERNATE = 2;

	/**
	 * Static, so every instance shares it; applyTheme overwrites it on each resume.
	 */
	public static int currentTheme = THEME_DEFAULT;

	/**
	 * The provider's update() count is used as the theme number. For example, a count of 2 gives
	 * THEME_ALTERNATE. A count of 0, or an exception, defers to the "ListTouchFormSet" system
	 * setting, which gives 1 if the setting is absent.
	 */
	public static int getListTheme(Context context) {
		ContentResolver resolver = context.getContentResolver();
		int theme = THEME_DEFAULT;
		try {
			// Any exception from the provider is logged and swallowed, leaving theme at
			// THEME_DEFAULT, so the Settings fallback below decides the theme.
			theme = resolver.update(Uri.parse("content://com.elvator.phoneapp/get_list_theme"), new ContentValues(), "1=1", null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A zero or negative count also falls through to the system setting, not only an
		// exception.
		if (theme > 0) {
			return theme;
		} else {
			return android.provider.Settings.System.getInt(resolver, "ListTouchFormSet", THEME_DEFAULT);
		}
	}

	/**
	 * A no-argument hook that a Level runs when it is entered, or when it becomes the top level
	 * after going back.
	 */
	public interface Callback {
		void run();
	}

	/**
	 * One menu screen: string resource ids, optional description ids, a click listener, and enter
	 * and exit hooks. savedPosition and savedTop hold the scroll state to restore on return, and
	 * -1 means nothing is saved. descIds is not set by the constructor and stays null unless
	 * assigned directly.
	 */
	public static class Level {
		int[] ids;
		int[] descIds;
		AdapterView.OnItemClickListener clickListener;
		Callback enterCallback;
		Callback exitCallback;
		int savedPosition;
		int savedTop;
		public String speakPrefix;
		String helpText;

		public Level(int[] ids, AdapterView.OnItemClickListener listener, Callback enter, Callback exit) {
			this.ids = ids;
			this.clickListener = listener;
			this.enterCallback = enter;
			this.exitCallback = exit;
			savedPosition = -1;
			savedTop = -1;
		}

		public void setTexts(String speak, String help) {
			this.speakPrefix = speak;
			this.helpText = help;
		}

		/**
		 * The title becomes the speech prefix and is also prepended to the help text, so title "A"
		 * with help "B" gives speakPrefix "A" and helpText "AB".
		 */
		public void setHelp(String title, String help) {
			setTexts(title, title + help);
		}
	}

	/**
	 * The same list object is handed to the list views, and setItemsWithCallback clears and
	 * refills it in place.
	 */
	public List<CommonListItem> items = new ArrayList<>();
	public BaseAdapter listAdapter;
	public CommonGestureListView gestureListView;
	public CommonNormalListView normalListView;
	public boolean refreshOnResume = true;

	CommonListView.OnItemShowingListener itemShowingListener = new CommonListView.OnItemShowingListener() {
		@Override
		public void onItemShowing(int index, boolean isShow) {
			// Called as a row is drawn; the flag is whether the list is flinging, so a dummy item
			// is loaded as it appears, and rows passed in a fling when it stops. The second
			// argument is always index+1.
			if (isShow == false && items.get(index).isDummy) {
				onDummyItemShown(index, index+1);
			}
		}
	};

	/**
	 * After a fling, walks start..end inclusive and skips indices outside items. It loads each
	 * dummy row, then refreshes the adapter once. For example, start 3 and end 5 with only item 4
	 * a dummy calls onDummyItemShown(4, 5) and one notifyDataSetChanged.
	 */
	CommonListView.OnListFlingListener flingStopListener = new CommonListView.OnListFlingListener() {
		@Override
		public void onFlingStopped(int start, int end) {
			boolean needUpdateVisible = false;
			for (int i = start; i <= end; i++) {
				if (i >= 0 && i < items.size() && items.get(i).isDummy) {
					onDummyItemShown(i, i + 1);
					needUpdateVisible = true;
				}
			}

			if (needUpdateVisible) {
				listAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * The number of levels entered; the current level is levelStack.get(levelDepth - 1), and both
	 * change together on each push and pop.
	 */
	public int levelDepth = 0;
	protected ArrayList<String> pathTitles = new ArrayList<>();
	protected ArrayList<String> pathSpeeches = new ArrayList<>();

	protected ArrayList<Level> levelStack = new ArrayList<>();

	/**
	 * Subclass hook for replacing placeholder rows; it does nothing by default.
	 */
	protected void onDummyItemShown(int firstVisibleItem, int visibleCount) {}

	/**
	 * Uses none of its arguments. It speaks the current level's prefix followed by the selected
	 * item, or else hintText, a comma and the selected item. In cursor mode it says nothing.
	 */
	protected void speakTitleAndSelection(int oldPosition, int count, int adjust) {
		if(!CursorModeConfig.isEffectEnabled()) {
			boolean speaked = false;

			if (levelStack.size() > 0) {
				// Relies on levelDepth being at least 1 whenever the stack is non-empty.
				Level currentLevel = levelStack.get(levelDepth - 1);
				if (currentLevel.speakPrefix != null && currentLevel.speakPrefix.length() > 0) {
					String selectedItem = gestureListView.getSelectedItemSpeakString();
					SpeechManager.getInstance().speakNow(this, currentLevel.speakPrefix + selectedItem);
					speaked = true;
				}
			}

			if (!speaked && hintText != null && hintText.length() > 0) {
				SpeechManager.getInstance().speakNow(this, hintText + "," + gestureListView.getSelectedItemSpeakString());
			}
		}
	}

	protected void setItems(Context context, int[] ids, int[] descIds, AdapterView.OnItemClickListener listener) {
		setItemsWithCallback(context, ids, descIds, listener, null);
	}

	/**
	 * Builds one SettingItem per id, reading titles from string resources. A shorter descIds
	 * leaves the extra items without a description; for example, 3 ids and 2 descIds give item 2 a
	 * title only. A null ids keeps the current items but still rebinds the view, adapter and click
	 * listener. cb, when non-null, is attached to every item.
	 */
	protected void setItemsWithCallback(Context context, int[] ids, int[] descIds, AdapterView.OnItemClickListener listener, SettingItem.ItemListener cb) {
		if (ids != null) {
			items.clear();
			if (descIds != null) {
				for (int i = 0; i < ids.length; i++) {
					int descLen = descIds.length;
					if (cb == null) {
						if (i < descLen) {
							items.add(new SettingItem(ids[i], context.getString(ids[i]), context.getString(descIds[i])));
						} else {
							items.add(new SettingItem(ids[i], context.getString(ids[i])));
						}
					} else {
						SettingItem item;
						if (i < descLen) {
							item = new SettingItem(ids[i], context.getString(ids[i]), context.getString(descIds[i]));
						} else {
							item = new SettingItem(ids[i], context.getString(ids[i]));
						}
						item.listener = cb;
						items.add(item);
					}
				}
			} else {
				if (cb == null) {
					for (int i = 0; i < ids.length; i++) {
						items.add(new SettingItem(ids[i], context.getString(ids[i])));
					}
				} else {
					for (int i = 0; i < ids.length; i++) {
						SettingItem item = new SettingItem(ids[i], context.getString(ids[i]));
						item.listener = cb;
						items.add(item);
					}
				}
			}
		}

		// Only the gesture list gets the row-showing listener, and listAdapter is replaced on each
		// call to match the active view.
		ListView activeList;
		if (!CursorModeConfig.isEffectEnabled()) {
			gestureListView.setItemsData(items);
			gestureListView.setOnItemShowingListener(itemShowingListener);

			listAdapter = (BaseAdapter) gestureListView.getAdapter();
			activeList = gestureListView;
		} else {
			normalListView.setItemsData(items);

			listAdapter = (BaseAdapter) normalListView.getAdapter();
			activeList = normalListView;
		}

		activeList.setOnItemClickListener(listener);
	}

	public void goBack(ListTouchFormActivity parent) {
		goBackLevels(parent, 1);
	}

	/**
	 * Does nothing unless at least one level would remain. Depth 3 with levels 2 pops indices 2
	 * and 1 and rebuilds from levelStack[0]; depth 2 with levels 2 returns unchanged. The
	 * exitCallback that runs belongs to the level left on top, not to the ones removed.
	 */
	public void goBackLevels(ListTouchFormActivity parent, int levels) {
		if (CursorModeConfig.isEffectEnabled()) {
			if (levelDepth < levels + 1) {
				return;
			}
			// After the decrement, levelDepth is the last index, so each pass removes the top
			// level.
			for (int i = 0; i < levels; ++i) {
				--levelDepth;
				levelStack.remove(levelDepth);
			}

			Level currLevel = levelStack.get(levelDepth - 1);
			if (currLevel.exitCallback != null)
				currLevel.exitCallback.run();
			if (currLevel.ids != null)
				parent.setItems(parent.context, currLevel.ids, currLevel.descIds, currLevel.clickListener);
			else
				parent.setItems(parent.context, null, null,currLevel.clickListener);
			return;
		}

		if (levelDepth < levels + 1) return;
		// Stops the list's ongoing report before the items are swapped.
		gestureListView.stopReport();
		AppUtils.playEffect(AppUtils.EffectType.EFFECT_TYPE_BACK_TO_PREVIOUS_LEVEL);
		//这里调层数
		for (int i = 0; i < levels; ++i) {
			--levelDepth;
			levelStack.remove(levelDepth);
		}
		Level currLevel = levelStack.get(levelDepth - 1);
		if (currLevel.exitCallback != null)
			currLevel.exitCallback.run();
		if (currLevel.ids != null)
			parent.setItems(parent.context, currLevel.ids, currLevel.descIds, currLevel.clickListener);
		else
			parent.setItems(parent.context, null, null,currLevel.clickListener);
		// A position is restored only if enterLevel saved it with its top, which is negative
		// when the row was partly scrolled above the list top. A position of -1 means no
		// selected view was found, so the position is not restored.
		if (currLevel.savedPosition >= 0) {
			gestureListView.selectItem(currLevel.savedPosition, false, false);
			gestureListView.setSelectionFromTop(currLevel.savedPosition, currLevel.savedTop);
		}
		// A level with a prefix announces it together with the selection. A root level without one
		// repeats the full title speech.
		String prefix = currLevel.speakPrefix;
		if (prefix != null) {
			SpeechManager.getInstance().speak(prefix + gestureListView.getSelectedItemSpeakString());
		} else if (levelDepth == 1) {
			refreshSpeech();
		}
	}

	public void enterLevel(ListTouchFormActivity parent, Level level) {
		enterLevelWithCallback(parent, level, null);
	}

	/**
	 * The enter hook runs before the list is filled, so any change it makes to level.ids is used.
	 */
	public void enterLevelWithCallback(ListTouchFormActivity parent, Level level, SettingItem.ItemListener cb) {
		if (CursorModeConfig.isEffectEnabled()) {
			levelDepth++;
			levelStack.add(level);

			if (level.enterCallback != null)
				level.enterCallback.run();

			if (level.ids != null)
				parent.setItemsWithCallback(parent.context, level.ids, level.descIds, level.clickListener, cb);
			else
				parent.setItemsWithCallback(parent.context, null, null, level.clickListener, cb);
			return;
		}

		gestureListView.stopReport();

		// Stores the current selection and its row offset on the level being left, so that
		// goBackLevels can scroll back to it.
		if (levelDepth > 0) {
			Level topPredecessor = levelStack.get(levelDepth - 1);
			topPredecessor.savedPosition = gestureListView.getSelectedPosition();
			View v = gestureListView.getMySelectedView();
			if (v != null) {
				topPredecessor.savedTop = v.getTop();
			} else {
				topPredecessor.savedPosition = -1;
			}
		}
		levelDepth++;
		levelStack.add(level);
		if (level.enterCallback != null) {
			level.enterCallback.run();
		}
		if (level.ids != null)
			parent.setItemsWithCallback(parent.context, level.ids, level.descIds, level.clickListener, cb);
		else
			parent.setItemsWithCallback(parent.context, null, null, level.clickListener, cb);
		String prefix = level.speakPrefix;
		// The first level is entered silently; deeper levels play the effect and speak their
		// prefix.
		if (levelDepth != 1 && prefix != null) {
			AppUtils.playEffect(AppUtils.EffectType.EFFECT_TYPE_BACK_TO_PREVIOUS_LEVEL);
			SpeechManager.getInstance().speak(prefix);
		}
	}

	/**
	 * Looks for help text in this order: the top level, then the root level, then the activity's
	 * own helpText, then a fixed fallback message. Cursor mode always returns an empty string.
	 */
	@Override
	protected String getHelpText() {
		if (CursorModeConfig.isEffectEnabled()) {
			return "";
		}

		if (levelDepth > 0) {
			// Guards the read at levelDepth - 1 against a stack smaller than the depth.
			if (levelStack.size() > levelDepth - 1) {
				if (levelStack.get(levelDepth - 1).helpText != null) {
					return levelStack.get(levelDepth - 1).helpText;
				}
			}
			if (levelStack.size() > 0) {
				if (levelStack.get(0).helpText != null) {
					return levelStack.get(0).helpText;
				}
			}
		}
		if (this.helpText != null)
			return this.helpText;
		return "此界面尚未提供帮助信息";
	}

	/**
	 * Only the two known theme values change the background and divider. Any other value keeps the
	 * current look but still resets the item backgrounds and reloads the selection background.
	 */
	public void applyTheme() {
		if (CursorModeConfig.isEffectEnabled()) {
			return;
		}

		this.currentTheme = getListTheme(this);
		if (this.currentTheme == THEME_DEFAULT) {
			this.gestureListView.setBackgroundResource(ColorRes.common_list_bg);
			this.gestureListView.setDivider(getResources().getDrawable(ColorRes.common_list_divider));
			this.gestureListView.setDividerHeight(1);
		} else if (this.currentTheme == THEME_ALTERNATE) {
			this.gestureListView.setBackgroundResource(ColorRes.common_list_bg_2);
			this.gestureListView.setDivider(getResources().getDrawable(ColorRes.common_list_divider_2));
			this.gestureListView.setDividerHeight(1);
		}
		CommonListItem.resetDefBackground();
		this.gestureListView.loadSelectedBackground();
		if (this.listAdapter != null) {
			this.listAdapter.notifyDataSetChanged();
		}

	}

	protected void refreshSpeech() {
		speakTitleAndSelection(0, 0, 0);
	}

	/**
	 * The gesture-mode layout; cursor mode always uses normal_list instead.
	 */
	private int layoutId = LayoutRes.list;

	/**
	 * Both layouts must hold a view with IdRes.list of the type the mode expects, or the cast
	 * fails. Depth and paths are reset here, but levelStack is not.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(CursorModeConfig.isEffectEnabled() ? LayoutRes.normal_list : layoutId);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		levelDepth = 0;
		pathTitles.clear();
		pathSpeeches.clear();
		if (CursorModeConfig.isEffectEnabled()) {
			normalListView = (CommonNormalListView) findViewById(IdRes.list);
			normalListView.setFadingEdgeLength(0);
			normalListView.setVerticalFadingEdgeEnabled(true);
		} else {
			gestureListView = (CommonGestureListView) findViewById(IdRes.list);
			gestureListView.setFadingEdgeLength(0);
			gestureListView.setVerticalFadingEdgeEnabled(true);
			gestureListView.setOnListFlingStopedListener(flingStopListener);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				gestureListView.setOnHoverListener(new View.OnHoverListener() {

					@Override
					public boolean onHover(View view, MotionEvent event) {
						if (SpeechManager.getInstance().isTouchExplorationOn()) {
							// With touch exploration on, hover events are turned into touch events
							// and dispatched as touches. The converted copy is recycled
							// afterwards. Without exploration, hovers are consumed and ignored.
							MotionEvent fixMotionEvent = MotionEventHelper.fixMotionEvent(event);
							boolean ret = dispatchTouchEvent(fixMotionEvent);
							fixMotionEvent.recycle();
							return ret;
						}
						return true;
					}
				});
			}
		}
	}

	/**
	 * The gesture list sees each key first and its result is not used; the superclass still
	 * decides the return value.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!CursorModeConfig.isEffectEnabled()) {
			this.gestureListView.onKeyDownEvent(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!CursorModeConfig.isEffectEnabled()) {
			this.gestureListView.onKeyUpEvent(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A null check is needed because cursor mode never assigns gestureListView.
		if (this.gestureListView != null)
			this.gestureListView.stopReport();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Speech runs before applyTheme, so it is not held up by the provider query.
		if (this.refreshOnResume) {
			this.refreshSpeech();
		}

		applyTheme();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Fullscreen is applied again each time the window gains focus, in gesture mode only.
		if (!CursorModeConfig.isEffectEnabled() && hasFocus) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

}
