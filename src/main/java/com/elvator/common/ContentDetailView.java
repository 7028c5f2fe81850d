/*
 * Presents a block of text for non-visual reading on Android. Swipes, taps and hardware keys move
 * a character cursor or a line cursor, and every move is spoken aloud. Phone numbers, email
 * addresses and URLs under the cursor are found by pattern, auto-selected and painted green. A
 * long press either sets a red copy anchor or opens a context menu whose actions copy, append,
 * dial, text, mail or browse. The text arrives as an intent extra; inline pronunciation tags are
 * stripped for display and kept in charReplacements for speech. The cursor, line, selection and
 * anchor fields are shared by the touch path, the key path and the menu actions.
 */
package com.elvator.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.elvator.common.view.CommonGestureListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentDetailView extends TouchFormActivity {
	
	/**
	 * Static lists built once in the static block and shared by every instance. Each SettingItem
	 * index is an action code that showActionMenu dispatches on, and the order of the add calls is
	 * the order shown in the menu.
	 */
	public static final List<SettingItem> selectionMenuItems = new ArrayList<SettingItem>(4);
	public static final List<SettingItem> phoneMenuItems = new ArrayList<SettingItem>(6);
	public static final List<SettingItem> emailMenuItems = new ArrayList<SettingItem>(5);
	public static final List<SettingItem> webMenuItems = new ArrayList<SettingItem>(5);
	/**
	 * Action codes carried as SettingItem.index. They only need to be distinct, because
	 * showActionMenu switches on them and they are never compared with the gesture codes.
	 */
	private static final int ACTION_COPY_RANGE = 0;
	private static final int ACTION_APPEND_RANGE = 1;
	private static final int ACTION_CANCEL_SELECT = 2;
	private static final int ACTION_CANCEL = 3;
	private static final int ACTION_COPY = 4;
	private static final int ACTION_APPEND = 5;
	private static final int ACTION_MARK_START = 6;
	private static final int ACTION_CALL = 7;
	private static final int ACTION_EMAIL = 8;
	private static final int ACTION_WEB = 9;
	private static final int ACTION_CLEAR_ANCHOR = 10;
	private static final int ACTION_SMS = 11;
	private static final int ACTION_LINK = 12;
	private static final int ACTION_COPY_ALL = 13;
	/**
	 * Gesture codes returned by AppHelper.getGesture. GESTURE_LINK_MENU is also reused as a
	 * Handler message code, which serves as a timer for the double link gesture.
	 */
	private static final int GESTURE_READ_FROM_CURSOR = 257;
	private static final int GESTURE_EXIT = 258;
	private static final int GESTURE_TAP = 261;
	private static final int GESTURE_LINK_MENU = 266;
	private static final int GESTURE_LONG_PRESS = 267;
	static {
		selectionMenuItems.add(new SettingItem(ACTION_COPY_RANGE, "替换复制所选内容"));
		selectionMenuItems.add(new SettingItem(ACTION_APPEND_RANGE, "追加复制所选内容"));
		selectionMenuItems.add(new SettingItem(ACTION_CANCEL_SELECT, "取消选择"));
		selectionMenuItems.add(new SettingItem(ACTION_COPY_ALL, "全部复制"));
		selectionMenuItems.add(new SettingItem(ACTION_CANCEL, "取消"));

		phoneMenuItems.add(new SettingItem(ACTION_CALL, "拨打电话"));
		phoneMenuItems.add(new SettingItem(ACTION_SMS, "发送短信"));
		phoneMenuItems.add(new SettingItem(ACTION_COPY, "替换复制电话号码"));
		phoneMenuItems.add(new SettingItem(ACTION_APPEND, "追加复制电话号码"));
		phoneMenuItems.add(new SettingItem(ACTION_MARK_START, "设为起始点"));
		// ACTION_CLEAR_ANCHOR appears in the phone, email and web menus as their cancel entry. It
		// clears only the anchor, while ACTION_CANCEL in the selection menu just speaks.
		phoneMenuItems.add(new SettingItem(ACTION_CLEAR_ANCHOR, "取消"));

		emailMenuItems.add(new SettingItem(ACTION_EMAIL, "发送邮件"));
		emailMenuItems.add(new SettingItem(ACTION_COPY, "替换复制邮件地址"));
		emailMenuItems.add(new SettingItem(ACTION_APPEND, "追加复制邮件地址"));
		emailMenuItems.add(new SettingItem(ACTION_MARK_START, "设为起始点"));
		emailMenuItems.add(new SettingItem(ACTION_CLEAR_ANCHOR, "取消"));

		webMenuItems.add(new SettingItem(ACTION_WEB, "浏览网页"));
		webMenuItems.add(new SettingItem(ACTION_COPY, "替换复制网页地址"));
		webMenuItems.add(new SettingItem(ACTION_APPEND, "追加复制网页地址"));
		webMenuItems.add(new SettingItem(ACTION_MARK_START, "设为起始点"));
		webMenuItems.add(new SettingItem(ACTION_CLEAR_ANCHOR, "取消"));
	}

	/**
	 * Returns an empty string instead of throwing when start is outside [0, length]. For "abc", a
	 * start of 3 gives "" and a start of 4 also gives "".
	 */
	private String substringFrom(String s, int start) {
		return start < 0 || start > s.length() ? "" : s.substring(start);
	}

	/**
	 * Only bounds against the length are checked, so callers keep start <= end themselves, for
	 * example by passing min/max of anchor and cursor. Any bound outside [0, length] yields an
	 * empty string.
	 */
	private String substringRange(String s, int start, int end) {
		return start < 0 || start > s.length() || end < 0 || end > s.length() ? "" : s.substring(start,
				end);
	}

	private int touchStartX;
	private int touchStartY;
	private int touchCurrentX;
	private int touchCurrentY;
	private int cursorPos;
	private int selStart;
	private int selEnd;
	/**
	 * Two reusable span objects. Removing both before setting one keeps at most one highlight on
	 * the text. Green marks the cursor or an auto-selected token; red marks an anchored range.
	 */
	private final BackgroundColorSpan redSpan = new BackgroundColorSpan(Color.RED);
	private final BackgroundColorSpan greenSpan = new BackgroundColorSpan(0xff00cc00);
	/**
	 * Maps an ideograph to the full tagged text it had in rawContent, for example '长' to
	 * "长[=zhang3]". A character tagged more than once keeps its last tag, because put overwrites.
	 */
	private Map<Character, String> charReplacements = new HashMap<Character, String>();
	
	/**
	 * end is exclusive and the call also moves the text view's selection. Only the exact value
	 * 0xff00cc00 gives green; every other colour value, including Color.RED, gives red.
	 */
	private void highlightRange(int color, int start, int end) {
		textView.setSelection(start, end);
		textView.getText().removeSpan(redSpan);
		textView.getText().removeSpan(greenSpan);
		if(color == 0xff00cc00) {
			textView.getText().setSpan(greenSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			textView.getText().setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
	
	/**
	 * Opens a fullscreen dialog listing items and styles it by the list theme. A tap runs the
	 * action for the item's index. The dialog is dismissed after any item, because the early break
	 * in the tel branch leaves only the switch.
	 */
	private void showActionMenu(final List<SettingItem> items) {
		SpeechManager.getInstance().speak("快捷操作列表");
		final Dialog dialog = new Dialog(ContentDetailView.this, android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.setContentView(LayoutRes.list);
		CommonGestureListView listView = (CommonGestureListView) dialog.findViewById(IdRes.list);
    	int listTheme = ListTouchFormActivity.getListTheme(this);
    	if (listTheme == ListTouchFormActivity.THEME_DEFAULT) {
    		listView.setBackgroundResource(ColorRes.common_list_bg);
    		listView.setDivider(getResources().getDrawable(ColorRes.common_list_divider));
    		listView.setDividerHeight(1);
    	} else if (listTheme == ListTouchFormActivity.THEME_ALTERNATE) {
    		listView.setBackgroundResource(ColorRes.common_list_bg_2);
    		listView.setDivider(getResources().getDrawable(ColorRes.common_list_divider_2));
    		listView.setDividerHeight(1);
    	}
		listView.setExtendsTouchFormActivity(false);
		listView.setItemsData(items);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SettingItem item = items.get(position);
				switch (item.index) {
				case ContentDetailView.ACTION_COPY_RANGE:
					copyAnchorRange(context);
					break;
				case ContentDetailView.ACTION_APPEND_RANGE:
					appendAnchorRange(context);
					break;
				case ContentDetailView.ACTION_CANCEL_SELECT:
					cancelSelect(context);
					break;
				case ContentDetailView.ACTION_CANCEL:
					cancel(context);
					break;
				case ContentDetailView.ACTION_COPY:
					copySelection(context);
					break;
				case ContentDetailView.ACTION_APPEND:
					appendSelection(context);
					break;
				case ContentDetailView.ACTION_MARK_START:
					markStart(context);
					break;
				case ContentDetailView.ACTION_CALL:
					callSelection(context);
					break;
				case ContentDetailView.ACTION_EMAIL:
					sendEmail(context);
					break;
				case ContentDetailView.ACTION_WEB:
					openUrl(context);
					break;
				case ContentDetailView.ACTION_CLEAR_ANCHOR:
					clearAnchor(context);
					break;
				case ContentDetailView.ACTION_SMS:
					sendSms(context);
					break;
				case ContentDetailView.ACTION_LINK:
					// For link items, itemName is the full URL from the URLSpan, while getItem
					// (overridden in showLinkMenu) gives it without the tel: or mailto: prefix.
					String url = item.itemName;
					Intent intent;
					if(url.startsWith("tel:")) {
						String number = item.getItem();
						// If that dialer package is installed, the bare number is called directly.
						// Otherwise a standard ACTION_DIAL intent gets the full tel: URI.
						if(AppHelper.isAppInstalled(context, "com.elvator.phonepackage")) {
							AppHelper.callNumber(context, number);
							break;
						}	
						intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} else {
					    // Other links go to that browser package when it is installed, and to a
					    // system chooser otherwise.
					    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					    if(AppHelper.isAppInstalled(context, "com.elvator.browser")) {
					    	intent.setPackage("com.elvator.browser");
					    	startActivity(intent);
					    } else {
					    	startActivity(Intent.createChooser(intent, "请选择浏览应用"));
					    }
					}
					break;
				case ContentDetailView.ACTION_COPY_ALL:
					// Copies content, the tag-free text, so pronunciation tags never reach the
					// clipboard.
					AppUtils.setClipboardText(content, ContentDetailView.this);
					SpeechManager.getInstance().speak("已复制");
					break;
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Accepts three shapes. The first is an 11-digit mobile number starting with 1 and then 3–9,
	 * such as "13812345678". The second is a landline with an optional parenthesised area code and
	 * '-' or space separators, such as "(010) 1234-5678". The third is a 5–6 digit short number
	 * such as "10086". The patterns are compiled on every call.
	 */
	private boolean isPhoneNumber(String s) {
		Pattern cell = Pattern.compile("^(1[3-9][0-9])\\d{8}$");
		Matcher m1 = cell.matcher(s);
		Pattern tel = Pattern
				.compile("^(\\(?(\\d{3,4})\\)?[- ]?)?(\\d{3,4})[- ]?(\\d{4,5})$");
		Matcher m2 = tel.matcher(s);
		Pattern r = Pattern.compile("^\\d{5,6}$");
		Matcher m3 = r.matcher(s);
		return m1.matches() || m2.matches() || m3.matches();
	}
	
	private boolean isEmail(String s) {
		Pattern r = Pattern.compile("^([\\w-])+@([\\w-])+((\\.[\\w-]{2,3}){1,3})$");
		Matcher m = r.matcher(s);
		return m.matches();
	}
	
	private boolean isUrl(String s) {
		
		Pattern r = Pattern.compile("^(http://|https://|www\\.)([\\w-]+\\.)+[\\w-]+(/[\\w-./?%#&=+_]*)?$");
		Matcher m = r.matcher(s);
		return m.matches();
	}
	
	/**
	 * Returns the target line clamped to [0, lineCount-1], or -1 for a zero step. Callers treat a
	 * result equal to lineIndex as no move: with 10 lines, lineIndex 9 and nLines 1, newLineNo is
	 * 10 and 9 comes back.
	 */
	private int moveLineBy(int nLines) {
		int numLines = textView.getLayout().getLineCount();
		if (nLines == 0) {
			return -1;
		} else {
			int newLineNo = lineIndex + nLines;
			if (nLines > 0) {
				if (newLineNo > numLines - 1) {
					// The first time a gesture hits the edge, the cursor jumps to the same
					// horizontal spot on the edge line and that character is spoken. edgeNoticeV
					// then suppresses repeats until it is reset.
					if (edgeNoticeV) {
						edgeNoticeV = false;
						cursorPos = offsetOnLine(numLines - 1);
						SpeechManager.getInstance().speak(
								charReplacements.containsKey(content.charAt(cursorPos)) ? charReplacements.get(content
										.charAt(cursorPos)) : AppHelper.charToSpeech(content
										.charAt(cursorPos)));
					}
					return numLines - 1;
				}
			} else {
				if (newLineNo < 0) {
					if (edgeNoticeV) {
						edgeNoticeV = false;
						cursorPos = offsetOnLine(0);
						SpeechManager.getInstance().speak(
								charReplacements.containsKey(content.charAt(cursorPos)) ? charReplacements.get(content
										.charAt(cursorPos)) : AppHelper.charToSpeech(content
										.charAt(cursorPos)));
					}
					return 0;
				}
			}
			return newLineNo;
		}

	}
	
	/**
	 * Returns the new offset clamped to [0, length-1], or -1 for a zero step. atStart and atEnd
	 * make the first step back inward from an edge cancel out. At the end, with cursorPos = len-1
	 * and atEnd set, a step of -1 gives len-2, which is bumped back to len-1. Because atStart
	 * starts true, the first forward step from offset 0 also stays on 0.
	 */
	private int moveCursorBy(int nChars) {
		if (nChars == 0) {
			return -1;
		} else {
			int newPos = cursorPos + nChars;
			if (nChars > 0) {
				if (atStart) {
					--newPos;
					atStart = false;
				}
				if (newPos > content.length() - 1) {
					// The edge announcement and the atEnd flag are set only once per gesture or
					// key press. edgeNoticeH is re-armed on touch up and on the character keys.
					if (edgeNoticeH) {
						edgeNoticeH = false;
						SpeechManager
								.getInstance()
								.speak("已到航尾,"
										+ "共"
										+ content.length()
										+ "个字符");
						atEnd = true;
					}
					return content.length() - 1;
				}
			} else {
				if (atEnd) {
					++newPos;
					atEnd = false;
				}
				if (newPos < 0) {
					if (edgeNoticeH) {
						edgeNoticeH = false;
						SpeechManager.getInstance().speak("已到航首");
						atStart = true;
					}
					return 0;
				}
			}
			return newPos;
		}
	}
	
	/**
	 * Each match is one CJK ideograph (U+4E00–U+9FA5) followed by "[=", 1–6 letters, a digit 1–4
	 * and "]". The whole match is stored, keyed by that ideograph. onCreate strips the same
	 * bracket pattern from content.
	 */
	private void loadReplacements(String line) {
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]\\[=[A-Za-z]{1,6}[1-4]\\]");
		Matcher m = p.matcher(line);
		while (m.find()) {
			String match = m.group();
			charReplacements.put(match.charAt(0), match);
		}
	}
	
	/**
	 * Start offset of the layout line, clamped to [0, length-1] so the result can be used directly
	 * as a character index.
	 */
	private int clampLineStart(int line) {
		return Math.max(
				Math.min(
						content.length() - 1, 
						textView.getLayout().getLineStart(line)), 
				0);
	}
	
	private int clampLineEnd(int line) {
		return Math.min(
				textView.getLayout().getLineEnd(line) - 1, 
				content.length() - 1);
	}

	/**
	 * ASCII punctuation only, used to trim punctuation from the edges of detected tokens.
	 * Full-width CJK punctuation is never matched.
	 */
	public boolean isPunctuation(char c) {
		return "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~"
				.indexOf(c) >= 0;
	}
	
	/**
	 * Created while the activity is constructed, so its messages run on that thread's looper.
	 */
	private GestureHandler gestureHandler = new GestureHandler();
	
	@SuppressLint("HandlerLeak")
	class GestureHandler extends Handler {
		
		/**
		 * Message code 2 is the long-press timer (1000 ms) and code 1 is the single-tap timer (500
		 * ms).
		 */
		public void cancelLongPress() {
			removeMessages(2);
		}

		public void startLongPress() {
			sendMessageDelayed(obtainMessage(2), 1000);
		}

		public void cancelSingleTap() {
			removeMessages(1);
		}

		public void startSingleTap() {
			sendMessageDelayed(obtainMessage(1), 500);
		}

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// The 500 ms passed without a second tap, so the tap counts as a single tap and the
			// current character is spoken with its description.
			case 1: {
				tapCount = 0;
				speakChar(content.charAt(cursorPos));
				break;
			}

			// The finger stayed down and did not move 2 px for a second. longPressing stops the
			// ACTION_MOVE long-press path from opening a second menu during the same press.
			case 2: {
				if (longPressing) {
					return;
				}
				longPressing = true;
				openActionMenu();
				break;
			}
			
			}
		}

	}
	
	/**
	 * Uses AppHelper.describeChar when it returns text. Otherwise it hands the character to the
	 * speech service with an explanation request and gives feedback.
	 */
	private void speakChar(char ch) {
			String s = AppHelper.describeChar(ch, true, true, true);
			if (s != null) {
				SpeechManager.getInstance().speak(s);
				return;
			}
			Intent intent = SpeechManager.createServiceIntent();
			intent.putExtra("speakNowWithExplanation", String.valueOf(ch));
			startService(intent);
			AppHelper.giveFeedback(context);
	}
	
	/**
	 * Keeps the current cursor's x position and finds the offset at that x on the target line,
	 * capped at the last character. It reads cursorPos before the caller overwrites it.
	 */
	private int offsetOnLine(int line) {
		float primaryH = textView.getLayout().getPrimaryHorizontal(cursorPos);
		return Math.min(
				textView.getLayout().getOffsetForHorizontal(line, primaryH),
				content.length() - 1);
	}
	
	protected void speakFromCursor() {
		if (content != null) {
			final String s = substringFrom(content, cursorPos);
			// Empty when the cursor lies past the end, which substringFrom reports as "".
			if (s.length() > 0) {
				if (!charReplacements.isEmpty()) {
					String spoken = s;
					for (int i = 0; i < s.length(); ++i) {
						// Each character with a replacement is substituted throughout the spoken text, once at
						// its first occurrence, since the replacement holds the character again.
						// The character is used as a regex pattern, which is harmless only because
						// keys are always CJK ideographs (see loadReplacements).
						if (charReplacements.containsKey(s.charAt(i)) && s.indexOf(s.charAt(i)) == i) {
							spoken = spoken.replaceAll(s.charAt(i) + "",
									charReplacements.get(s.charAt(i)));
						}
					}
					SpeechManager.getInstance().speak(spoken);
				} else {
					SpeechManager.getInstance().speak(s);
				}
			}
		}
	}

	/**
	 * The first axis that passes the 50 px threshold locks the gesture. The other axis is ignored
	 * until the finger lifts.
	 */
	private boolean horizontalDrag = false;
	private boolean verticalDrag = false;
	
	/**
	 * Edge announcements happen once per gesture or key press; these flags are re-armed on touch
	 * up and on the character keys.
	 */
	private boolean edgeNoticeH = true;
	private boolean edgeNoticeV = true;
	private boolean longPressing = false;
	/**
	 * Layout line that holds the cursor. Only vertical moves update it, and moveLineBy and
	 * offsetOnLine depend on it.
	 */
	private int lineIndex = 0;
	/**
	 * Number of taps waiting for the 500 ms single-tap timer: 0 or 1.
	 */
	private int tapCount = 0;

	/**
	 * The base class's handleTouchEvent sees each event first. ACTION_DOWN starts the long-press
	 * timer, ACTION_MOVE drives cursor and line moves, and ACTION_UP classifies the finished
	 * stroke.
	 */
	final View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			if (handleTouchEvent(ev)) {
				return true;
			}
			switch(ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				resetTouch(ev);
				touchStartX = (int)ev.getX();
				touchStartY = (int)ev.getY();
				gestureHandler.startLongPress();
				return true;
			case MotionEvent.ACTION_UP:
				gestureHandler.cancelLongPress();
				recordTouch(ev, true);
				// The gesture is classified from every point recorded since ACTION_DOWN.
				int gesture = AppHelper.getGesture(touchPoints, extraTouchPoints);
				if (gesture == GESTURE_EXIT) {
					exitView();
				} else if (gesture == GESTURE_READ_FROM_CURSOR) {
					speakFromCursor();
				} else if (gesture == GESTURE_TAP) {
					// The first tap arms the 500 ms timer. A second tap before it fires cancels it
					// and speaks the selection instead. With no anchor, the selection is the
					// auto-selected token. With an anchor, it is the inclusive range from anchor
					// to cursor: anchor 3 and cursor 7 give substring(3, 8).
					if (tapCount == 0 && !longPressing) {
						gestureHandler.startSingleTap();
						++tapCount;
					} else if (tapCount >= 1) {
						gestureHandler.cancelSingleTap();
						tapCount = 0;
						if(anchor == -1) {
							if (selEnd - selStart > 0) {
								SpeechManager.getInstance().speak(getSelectedText());
							} else {
								SpeechManager.getInstance().speak("您没有选择任何内容");
							}
						} else {
							String s = substringRange(content, Math.min(anchor, cursorPos),
									Math.max(anchor, cursorPos) + 1);
							if (!charReplacements.isEmpty()) {
								String spoken = s;
								for (int i = 0; i < s.length(); ++i) {
									if (charReplacements.containsKey(s.charAt(i)) && s.indexOf(s.charAt(i)) == i) {
										spoken = spoken.replaceAll(s.charAt(i) + "",
												charReplacements.get(s.charAt(i)));
									}
								}
								SpeechManager.getInstance().speak("您已选中:" + spoken);
							} else {
								SpeechManager.getInstance().speak("您已选中:" + s);
							}
						}
					}
				} else if (gesture == GESTURE_LINK_MENU) {
					// Needs two link gestures within 1000 ms. The first posts a delayed marker
					// message, which handleMessage has no case for; the second finds it pending
					// and opens the menu.
					if(gestureHandler.hasMessages(GESTURE_LINK_MENU)) {
						showLinkMenu();
					} else {
						gestureHandler.sendEmptyMessageDelayed(GESTURE_LINK_MENU, 1000);
					}
				}
				// Reset after every stroke so the next one starts with fresh drag locks, edge
				// notices and long-press state.
				horizontalDrag = false;
				verticalDrag = false;
				edgeNoticeH = true;
				edgeNoticeV = true;
				longPressing = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				recordTouch(ev, false);
				touchCurrentX = (int)ev.getX();
				touchCurrentY = (int)ev.getY();
				gesture = AppHelper.getGesture(touchPoints, extraTouchPoints);
				// Moving 2 px or more from the first recorded point cancels the long-press timer.
				if(Math.abs(touchPoints.get(0)
						.getX() - touchCurrentX) >= 2
						|| Math.abs(touchPoints.get(0)
								.getY() - touchCurrentY) >= 2) {
					gestureHandler.cancelLongPress();
				}
				// The recognizer can also report a long press during a move. longPressing makes
				// sure only one menu opens per press.
				if(gesture == GESTURE_LONG_PRESS) {
					if(longPressing) {
						return true;
					}
					longPressing = true;
					if(gesture == GESTURE_LONG_PRESS) {
						openActionMenu();
					}
				}
				// Every 80 px of horizontal travel since touchStartX is one character, with a 50
				// px dead zone. Integer division truncates toward zero: dx = 170 moves 2, dx =
				// -170 moves -2, and dx = 60 gives 0, which is -1 from moveCursorBy and no move.
				// The origin moves only after a real move, so the 10 px left over from 170 is
				// dropped.
				if (Math.abs(touchCurrentY - touchStartY) < Math.abs(touchCurrentX - touchStartX) && 
						Math.abs(touchCurrentX - touchStartX) > 50) {
					if (verticalDrag) {
						break;
					}
					horizontalDrag = true;
					int newPos = moveCursorBy((touchCurrentX - touchStartX) / 80);
					if (newPos != -1 && newPos != cursorPos) {
						cursorPos = newPos;
						updateSelection();
						touchStartX = touchCurrentX;
					}
				} else if (Math.abs(touchCurrentY - touchStartY) > Math.abs(touchCurrentX - touchStartX) && 
						Math.abs(touchCurrentY - touchStartY) > 50) {
					if (horizontalDrag) {
						break;
					}
					verticalDrag = true;
					// The same 80 px step applied to lines. A line change re-derives the cursor
					// offset from the old x position and speaks the whole new line.
					int newLine = moveLineBy((touchCurrentY - touchStartY) / 80);
					if (newLine != -1 && newLine != lineIndex) {
						cursorPos = offsetOnLine(newLine);
						lineIndex = newLine;
						selectWordAtCursor();
						touchStartY = touchCurrentY;
					}
				}
				// updateSelection and selectWordAtCursor paint green, which removes the red span,
				// so the anchored range is repainted here. When the anchor equals the cursor and a
				// token is selected, the token is painted instead.
				if(anchor != -1) {
					if(anchor == cursorPos && selEnd - selStart > 0) {
						highlightRange(Color.RED, selStart, selEnd + 1);
					} else {
						highlightRange(Color.RED, Math.min(anchor, cursorPos), Math.max(anchor, cursorPos) + 1);
					}
				}
				return true;
			}
			return true;
		}
		
	};
	
	/**
	 * The confirm and submit keys open the menu after being held. Prev and back step one
	 * character, while menu and next step one line. ACTION_DOWN returns false for the movement
	 * keys, and ACTION_UP returns true for them.
	 */
	protected final View.OnKeyListener keyListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if(keyCode == getConfirmKeyCode() || keyCode == getSubmitKeyCode()) {
					if(!keyHeld) {
						// Each repeated ACTION_DOWN while the key is held increments the count.
						// The tenth opens the menu, and keyHeld keeps the release from also
						// speaking the character.
						longPressCount++;
						if(longPressCount >= 10) {
							keyHeld = true;
							openActionMenu();
						}
					}
					return true;
				}
				if (keyCode == getPrevKeyCode()) {
					boolean wasAtEdge = atEnd;
					int newPos = moveCursorBy(-1);
					// wasAtEdge records whether the cursor was parked at the far edge. In that case the
					// first step inward must still update the selection and speak, even though
					// moveCursorBy returns the unchanged offset.
					if(newPos != cursorPos || wasAtEdge) {
						cursorPos = newPos;
						updateSelection();
					}
					edgeNoticeV = true;
					edgeNoticeH = true;
				} else if(keyCode == getBackKeyCode()) {
					boolean wasAtEdge = atStart;
					int newPos = moveCursorBy(1);
					if(newPos != cursorPos || wasAtEdge) {
						cursorPos = newPos;
						updateSelection();
					}
					edgeNoticeV = true;
					edgeNoticeH = true;
				} else if(keyCode == getMenuKeyCode()) {
					int newLine = moveLineBy(-1);
					// The clamped result equals the current line at the top or bottom edge. The
					// anchor highlight is repainted and selectWordAtCursor is skipped, so the line
					// is not spoken again.
					if(newLine == lineIndex) {
						if(anchor != -1) {
							if(anchor == cursorPos && selEnd - selStart > 0) {
								highlightRange(Color.RED, selStart, selEnd + 1);
							} else {
								highlightRange(Color.RED, Math.min(anchor, cursorPos), Math.max(anchor, cursorPos) + 1);
							}
						}
						keyHeld = false;
						longPressCount = 0;
						return false;
					}
					cursorPos = offsetOnLine(newLine);
					lineIndex = newLine;
					selectWordAtCursor();
				} else if(keyCode == getNextKeyCode()) {
					int newLine = moveLineBy(1);
					if(newLine == lineIndex) {
						if(anchor != -1) {
							if(anchor == cursorPos && selEnd - selStart > 0) {
								highlightRange(Color.RED, selStart, selEnd + 1);
							} else {
								highlightRange(Color.RED, Math.min(anchor, cursorPos), Math.max(anchor, cursorPos) + 1);
							}
						}
						keyHeld = false;
						longPressCount = 0;
						return false;
					}
					cursorPos = offsetOnLine(newLine);
					lineIndex = newLine;
					selectWordAtCursor();
				}
				if(anchor != -1) {
					if(anchor == cursorPos && selEnd - selStart > 0) {
						highlightRange(Color.RED, selStart, selEnd + 1);
					} else {
						highlightRange(Color.RED, Math.min(anchor, cursorPos), Math.max(anchor, cursorPos) + 1);
					}
				}
				keyHeld = false;
				longPressCount = 0;
				return false;
			}
			if(event.getAction() == KeyEvent.ACTION_UP) {
				boolean handled = false;
				// A short press of confirm speaks the current character. After a hold has opened
				// the menu, the release only clears keyHeld.
				if(keyCode == getConfirmKeyCode() || keyCode == getSubmitKeyCode()){
					if(keyHeld) {
						keyHeld = false;
					} else {
						speakChar(content.charAt(cursorPos));
					}
					longPressCount = 0;
					return true;
				} else if (keyCode == getPrevKeyCode() || keyCode == getBackKeyCode() ||
						keyCode == getMenuKeyCode() || keyCode == getNextKeyCode()) {
					handled = true;
				}
				keyHeld = false;
				if(anchor != -1) {
					if(anchor == cursorPos && selEnd - selStart > 0) {
						highlightRange(Color.RED, selStart, selEnd + 1);
					} else {
						highlightRange(Color.RED, Math.min(anchor, cursorPos), Math.max(anchor, cursorPos) + 1);
					}
				}
				return handled;
			}
			return false;
		}
		
	};
	
	
	
	/**
	 * Set from the intent in onCreate; when true, onUserLeaveHint finishes the activity.
	 */
	private boolean quitOnLeave = false;
	/**
	 * Starts true so that the first forward step from offset 0 stays on the first character (see
	 * moveCursorBy).
	 */
	private boolean atStart = true;
	private boolean atEnd = false;
	/**
	 * -1 means no anchor. Otherwise it holds the copy start offset, and copyAnchor is set to the
	 * cursor at the moment the copy happens.
	 */
	private int anchor = -1;
	private int copyAnchor = -1;
	private int longPressCount = 0;
	private boolean keyHeld = false;
	
	/**
	 * Inclusive range between the two anchors in either order. anchor 7 and copyAnchor 3 give
	 * substring(3, 8), which is 5 characters.
	 */
	private String getAnchorText() {
		return substringRange(content,
				Math.min(anchor, copyAnchor),
				Math.max(anchor, copyAnchor) + 1);
	}

	/**
	 * selEnd is inclusive. selStart == selEnd == 0 is the no-token state, and callers test selEnd
	 * - selStart > 0 before relying on this text.
	 */
	private String getSelectedText() {
		return substringRange(content, selStart, selEnd + 1);
	}
	
	/**
	 * With no anchor and no token, this only sets the anchor at the cursor, paints it red and
	 * announces it. With no anchor and a token, it also sets the anchor and then picks the phone,
	 * email or web menu by the token's shape. With an anchor already set, it shows the range-copy
	 * menu.
	 */
	private void openActionMenu() {
		AppHelper.giveFeedback(context);
		AppUtils.playEffect(AppUtils.EffectType.EFFECT_TYPE_LINE_SWITCH);
		List<SettingItem> menuItems = null;
		if (anchor == -1) {
			anchor = cursorPos;
			if (selEnd - selStart <= 0) {
				highlightRange(Color.RED, cursorPos, cursorPos + 1);
				SpeechManager.getInstance().speak("设为复制起始点");
				return;
			} else {
				String s = getSelectedText();
				if (isPhoneNumber(s)) {
					menuItems = phoneMenuItems;
				} else if (isEmail(s)) {
					menuItems = emailMenuItems;
				} else  {
					menuItems = webMenuItems;
				} 
			}
		} else {
			menuItems = selectionMenuItems;
		}
		showActionMenu(menuItems);
	}
	
	/**
	 * Collects the URLSpans that Linkify.ALL created in setupTextView and skips mailto: links.
	 * Each entry speaks the URL without its tel: prefix.
	 */
	private void showLinkMenu() {
		URLSpan[] urls = textView.getUrls();
		List<SettingItem> list = new ArrayList<SettingItem>();
		if(urls != null) {
		for(final URLSpan s : urls) {
			String url = s.getURL();
			if(!url.startsWith("mailto:"))
				list.add(new SettingItem(ACTION_LINK, url) {
					@Override
					protected String getItem() {
						return itemName.replaceFirst("((tel)|(mailto)):", "");
					}
					
					@Override
					protected String getSpeakString() {
						return getItem();
					}
				});
		}
		}
		if(list.isEmpty()) {
			SpeechManager.getInstance().speak("没有找到链接或电话号码");
			return;
		} else {
			showActionMenu(list);
		}
	}

	public void cancel(Context context) {
		SpeechManager.getInstance().speak("已取消");
	}

	/**
	 * The range runs from anchor to the current cursor. It uses copyToClipboard where
	 * copyAnchorRange uses setClipboardText, matching the append and replace entries of the menu.
	 * Afterwards both anchors are cleared and the cursor is repainted green.
	 */
	public void appendAnchorRange(Context context) {
		copyAnchor = cursorPos;
		String s = getAnchorText();
		AppUtils.copyToClipboard(s, context);
		SpeechManager.getInstance().speak(
				"已追加复制:" + AppHelper.toSpeakText(s) + " 共"
						+ s.length() + "个字符");
		anchor = -1;
		copyAnchor = -1;
		highlightRange(0xff00cc00, cursorPos, cursorPos + 1);
	}

	public void cancelSelect(Context context) {
		anchor = -1;
		copyAnchor = -1;
		highlightRange(0xff00cc00, cursorPos, cursorPos + 1);
		SpeechManager.getInstance().speak("已取消选择");
	}
	
	public void copyAnchorRange(Context context) {
		copyAnchor = cursorPos;
		String s = getAnchorText();
		AppUtils.setClipboardText(s, context);
		SpeechManager.getInstance().speak("已复制:" + AppHelper.toSpeakText(s) + " 共" + s.length() + "个字符");
		anchor = -1;
		copyAnchor = -1;
		highlightRange(0xff00cc00, cursorPos, cursorPos + 1);
	}

	public void appendSelection(Context context) {
		String s = getSelectedText();
		AppUtils.copyToClipboard(s, context);
		SpeechManager.getInstance().speak(
				"已追加复制:" + AppHelper.toSpeakText(s) + " 共"
						+ s.length() + "个字符");
		anchor = -1;
		copyAnchor = -1;
		highlightRange(0xff00cc00, cursorPos, cursorPos + 1);
		
	}

	/**
	 * Moves the anchor to the cursor and paints it red without speaking.
	 */
	public void markStart(Context context) {
		anchor = cursorPos;
		highlightRange(Color.RED, cursorPos, cursorPos + 1);
	}

	/**
	 * Acts on the auto-selected token, which openActionMenu only offers when a phone-shaped token
	 * was selected.
	 */
	public void callSelection(Context context) {
		AppHelper.callNumber(context, getSelectedText());
	}

	public void sendSms(Context context) {
		AppHelper.sendSms(context, getSelectedText());
	}

	/**
	 * The token is set as the recipient through EXTRA_EMAIL. The message/rfc822 type narrows the
	 * chooser to mail-capable apps.
	 */
	public void sendEmail(Context context) {
		String s = getSelectedText();
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { s });
		startActivity(Intent.createChooser(intent, "请选择邮件应用"));
	}
	
	public void openUrl(Context context) {
		String s = getSelectedText();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
		startActivity(Intent.createChooser(intent, "请选择浏览应用"));
	}

	public void clearAnchor(Context context) {
		SpeechManager.getInstance().speak("已取消");
		anchor = -1;
	}
	
	public void copySelection(Context context) {
		String s = getSelectedText();
		AppUtils.setClipboardText(s, context);
		SpeechManager.getInstance().speak("已复制:" + AppHelper.toSpeakText(s) + " 共" + s.length() + "个字符");
		anchor = -1;
		copyAnchor = -1;
		highlightRange(0xff00cc00, cursorPos, cursorPos + 1);
		
	}
	
	/**
	 * Runs after a line change. It speaks the whole line, with pronunciation tags restored, paints
	 * the cursor, then looks for a token around the cursor. If nothing is found, selStart and
	 * selEnd are left at 0.
	 */
	private void selectWordAtCursor() {
		String line = substringRange(content, clampLineStart(lineIndex), clampLineEnd(lineIndex) + 1);
		if (!charReplacements.isEmpty()) {
			String spoken = line;
			for (int i = 0; i < line.length(); ++i) {
				if (charReplacements.containsKey(line.charAt(i)) && line.indexOf(line.charAt(i)) == i) {
					spoken = spoken.replaceAll(line.charAt(i) + "",
							charReplacements.get(line.charAt(i)));
				}
			}
			SpeechManager.getInstance().speak(spoken);
		} else {
			SpeechManager.getInstance().speak(line);
		}
		AppHelper.giveFeedback(context);
		AppUtils.playEffect(AppUtils.EffectType.EFFECT_TYPE_LINE_SWITCH);
		highlightRange(0xff00cc00, cursorPos, cursorPos + 1);
		char ch = content.charAt(cursorPos);
		// Token search starts only on printable ASCII (0x21–0x7E). The run of such characters
		// around the cursor is taken first.
		if ((ch > ' ' && ch < 127)) {
			if (cursorPos < 0) {
				return;
			}
			selStart = cursorPos;
			while ((selStart - 1) != -1
					&& (content.charAt(selStart - 1) > ' ' && content
							.charAt(selStart - 1) < 127)) {
				--selStart;
			}
			while (!(selStart >= contentLength || selStart == cursorPos || !isPunctuation(content.charAt(selStart)) || content
					.charAt(selStart) == '(')) {
				++selStart;
			}
			selEnd = cursorPos;
			while ((selEnd + 1) < contentLength
					&& content.charAt(selEnd + 1) != '\0'
					&& (content.charAt(selEnd + 1) > ' ' && content
							.charAt(selEnd + 1) < 127)) {
				++selEnd;
			}
			while (!(selEnd == cursorPos || !isPunctuation(content.charAt(selEnd)))) {
				--selEnd;
			}
			String s = getSelectedText();
			if (isPhoneNumber(s) || isEmail(s) || isUrl(s)) {
				highlightRange(0xff00cc00, selStart, selEnd + 1);
				return;
			}
			// 数字之间可能以单个空格分隔: 向两侧扩展后再判断是否为电话号码
			if (ch >= '1' && ch <= '9') {
				boolean space1 = false;
				boolean space2 = false;
				selStart = cursorPos - 1;
				while (selStart != -1
						&& ((content.charAt(selStart) >= '1' && content
								.charAt(selStart) <= '9')
						|| content.charAt(selStart) == ' ')) {
					if (content.charAt(selStart) == ' ') {
						if (space1) {
							break;
						} else {
							space1 = true;
						}
					} else {
						space1 = false;
					}
					--selStart;
				}
				++selStart;
				selEnd = cursorPos + 1;
				while (selEnd < contentLength
						&& ((content.charAt(selEnd) >= '1' && content
								.charAt(selEnd) <= '9')
						|| content.charAt(selEnd) == ' ')) {
					if (content.charAt(selEnd) == ' ') {
						if (space2) {
							break;
						} else {
							space2 = true;
						}
					} else {
						space2 = false;
					}
					++selEnd;
				}
				--selEnd;
				s = getSelectedText();
				if (isPhoneNumber(s)) {
					highlightRange(0xff00cc00, selStart, selEnd + 1);
					return;
				}
			}
		}
		// No token matched, so the no-token state is restored.
		selStart = selEnd = 0;
	}

	private void updateSelection() {
		if (contentLength < 1) {
			return;
		}
		highlightRange(0xff00cc00, cursorPos, cursorPos + 1);
		char ch = content.charAt(cursorPos);
		if ((ch > ' ' && ch < 127)) {
			selStart = cursorPos;
			while ((selStart - 1) != -1
					&& (content.charAt(selStart - 1) > ' ' && content
							.charAt(selStart - 1) < 127)) {
				--selStart;
			}
			while (!(selStart >= contentLength || selStart == cursorPos || !isPunctuation(content.charAt(selStart)) || content
					.charAt(selStart) == '(')) {
				++selStart;
			}
			selEnd = cursorPos;
			while ((selEnd + 1) < contentLength
					&& (content.charAt(selEnd + 1) > ' ' && content
							.charAt(selEnd + 1) < 127)) {
				++selEnd;
			}
			while (!(selEnd == cursorPos || !isPunctuation(content.charAt(selEnd)))) {
				--selEnd;
			}
			String s = getSelectedText();
			if (isPhoneNumber(s) || isEmail(s) || isUrl(s)) {
				highlightRange(0xff00cc00, selStart, selEnd + 1);
			} else if (ch >= '1' && ch <= '9') {
				boolean space1 = false;
				boolean space2 = false;
				selStart = cursorPos - 1;
				while (selStart != -1
						&& ((content.charAt(selStart) >= '1' && content
								.charAt(selStart) <= '9')
						|| content.charAt(selStart) == ' ')) {
					if (content.charAt(selStart) == ' ') {
						if (space1) {
							break;
						} else {
							space1 = true;
						}
					} else {
						space1 = false;
					}
					--selStart;
				}
				++selStart;
				selEnd = cursorPos + 1;
				while (selEnd < contentLength
						&& ((content.charAt(selEnd) >= '1' && content
								.charAt(selEnd) <= '9')
						|| content.charAt(selEnd) == ' ')) {
					if (content.charAt(selEnd) == ' ') {
						if (space2) {
							break;
						} else {
							space2 = true;
						}
					} else {
						space2 = false;
					}
					++selEnd;
				}
				--selEnd;
				s = getSelectedText();
				if (isPhoneNumber(s)) {
					highlightRange(0xff00cc00, selStart, selEnd + 1);
				} else {
					selStart = selEnd = 0;
				}
			} else {
				selStart = selEnd = 0;
			}

		} else {
			selStart = selEnd = 0;
		}
		// selEnd is inclusive, so cursorPos == selEnd means the cursor is on the token's last
		// character.
		if (selStart != selEnd
				&& (cursorPos == selStart || cursorPos == selEnd)) {
			String s = getSelectedText();
			if (s.length() > 0) {
				SpeechManager.getInstance().speak(s);
			}
		} else {
			SpeechManager.getInstance().speak(
					charReplacements.containsKey(content.charAt(cursorPos)) ? charReplacements.get(content
							.charAt(cursorPos)) : AppHelper.charToSpeech(content
							.charAt(cursorPos)));
		}
		AppHelper.giveFeedback(context);
		AppUtils.playEffect(AppUtils.EffectType.EFFECT_TYPE_LINE_SWITCH);
	}

	protected ContentTextView textView = null;

	protected LinearLayout linearLayout = null;

	/**
	 * content is the tag-free text shown and indexed by every offset; rawContent keeps the tags
	 * for speech.
	 */
	String content = null;
	String rawContent = null;
	/**
	 * Set in selectInitialWord, which must run before updateSelection or selectWordAtCursor read
	 * it.
	 */
	int contentLength = 0;

	float textSize = -1;
	
	/**
	 * Scans only forward from the cursor (offset 0 at start), so a token is found only if it
	 * begins at the cursor. Nothing is spoken here, because onCreate has already spoken the whole
	 * text.
	 */
	protected void selectInitialWord() {
		contentLength = content.length();
		if (contentLength < 1) {
			return;
		}
		highlightRange(0xff00cc00, cursorPos, cursorPos + 1);
		char ch = content.charAt(cursorPos);
		if ((ch > ' ' && ch < 127)) {
			selStart = cursorPos;
			selEnd = cursorPos;
			while (selEnd + 1 < contentLength
					&& (content.charAt(selEnd + 1) > ' ' && content
							.charAt(selEnd + 1) < 127)) {
				++selEnd;
			}
			while (!(selEnd == cursorPos || !isPunctuation(content.charAt(selEnd)))) {
				--selEnd;
			}
			String s = getSelectedText();
			if (isPhoneNumber(s) || isEmail(s) || isUrl(s)) {
				highlightRange(0xff00cc00, selStart, selEnd + 1);
			} else if (ch >= '1' && ch <= '9') {
				boolean space = false;
				selStart = cursorPos;
				selEnd = cursorPos + 1;
				while (selEnd < contentLength
						&& ((content.charAt(selEnd) >= '1' && content
								.charAt(selEnd) <= '9')
						|| content.charAt(selEnd) == ' ')) {
					if (content.charAt(selEnd) == ' ') {
						if (space) {
							break;
						} else {
							space = true;
						}
					} else {
						space = false;
					}
					++selEnd;
				}
				--selEnd;
				s = getSelectedText();
				if (isPhoneNumber(s)) {
					highlightRange(0xff00cc00, selStart, selEnd + 1);
				} else {
					selStart = selEnd = 0;
				}
			} else {
				selStart = selEnd = 0;
			}
		}
	}

	@SuppressLint("NewApi")
	protected void setupTextView() {
		textView.setCursorVisible(true);
		// Auto-linking fills textView.getUrls(), which showLinkMenu relies on. Making the view
		// unfocusable leaves key events to linearLayout's keyListener.
		textView.setAutoLinkMask(Linkify.ALL);
		textView.setClickable(false);
		textView.setText(content);
		textSize = getIntent().getIntExtra("TextSize", -1);
		if(textSize != -1) {
			textView.setTextSize(textSize);
		}
		textView.setOnTouchListener(touchListener);
		textView.setFocusable(false);
		textView.setFocusableInTouchMode(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { 
	        // While touch exploration is on, hover events are converted and sent through the same
	        // touch listener, and the converted copy is recycled afterwards. While it is off,
	        // hover events are consumed and ignored.
	        textView.setOnHoverListener(new View.OnHoverListener() {
				@Override
				public boolean onHover(View v, MotionEvent event) {
					if(SpeechManager.getInstance().isTouchExplorationOn()) {
					MotionEvent evt = MotionEventHelper.fixMotionEvent(event);
					boolean handled = touchListener.onTouch(v, evt);
					evt.recycle();
					return handled;
					}
					return true;
				}
			});
		}
	}
	
	/**
	 * Stops speech when the phone starts ringing or a call is dialled out. Other phone states and
	 * actions are ignored.
	 */
	private class CallStateReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String action = intent.getAction();
			if (action == null) {
				return;
			} else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				String state = bundle.getString(TelephonyManager.EXTRA_STATE);
				if (state == null) {
					return;
				} else if (!state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
					return;
				}
			} else if (!action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				return;
			}
			SpeechManager.getInstance().stopSpeak();
		}
	}
	
	private CallStateReceiver callReceiver = null;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.content_detail_view);
		// Registered before the empty-content check. A finish() on that path still reaches
		// onDestroy, which unregisters the receiver.
		IntentFilter filter = new IntentFilter();
		callReceiver = new CallStateReceiver();
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		registerReceiver(callReceiver, filter);
		Intent intent = getIntent();
		hintText = intent.getStringExtra("EnterString");
		helpText = (hintText == null ? getString(StringRes.contentdetailview_w) : hintText)
				+ getString(StringRes.content_detail_view_help);
		if(hintText != null) {
			SpeechManager.getInstance().speakToEnd(hintText);
		}
		quitOnLeave = intent.getBooleanExtra("QuitOnUserHintLeave", false);
		rawContent = intent.getStringExtra("ContentDetail");
		// Tags are removed wherever they appear, so "长[=zhang3]度" becomes "长度", whose length is 2.
		content = rawContent == null ? null : rawContent.replaceAll("\\[=[A-Za-z]{1,6}[1-4]\\]", "");
		if (content == null || content.length() <= 0) {
			SpeechManager.getInstance().speak(getString(StringRes.empty_content));
			finish();
		} else {
			// Speaks rawContent with its tags, but counts the characters of the stripped text.
			SpeechManager.getInstance().speak(rawContent + ",共" + content.length() + "个字符");
			loadReplacements(rawContent);
	        linearLayout = (LinearLayout) findViewById(IdRes.linearlayout);
	        linearLayout.setOnKeyListener(keyListener);
	        linearLayout.setFocusable(true);
	        linearLayout.setFocusableInTouchMode(true);
			textView = (ContentTextView) findViewById(IdRes.text);
			setupTextView();
			// Must come after setupTextView, because highlightRange needs the text view to have
			// content.
			selectInitialWord();
		}
	}

	@Override
	public void onBackPressed() {
		SpeechManager.getInstance().speakToEnd("返回");
		super.onBackPressed();
	}

	protected void exitView() {
		SpeechManager.getInstance().speakToEnd("返回");
		finish();
	}
	
	@Override
	protected void onPause() {
		// Removes pending long-press and single-tap messages so no menu opens and no character is
		// spoken after the activity leaves the foreground.
		gestureHandler.cancelLongPress();
		gestureHandler.cancelSingleTap();
		super.onPause();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		if(quitOnLeave) {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(callReceiver);
		super.onDestroy();
	}

}
