/*
 * A ListView that keeps its own selected position, separate from ListView's, and drives it by
 * arrow keys, paging keys, digit keys on some devices, swipes and flings, with spoken and sound
 * feedback through SpeechManager. Selecting an item swaps its view's background, notifies the
 * adapter and the selection listener, and reports the item by speech. Flings run as an AsyncTask
 * that posts scroll steps to the UI thread. A token guarded by scrollLock lets key events, swipes,
 * adapter changes and new flings stop a running fling at its next step. Page size is worked out in
 * onDraw after setAdapter resets it.
 */
package com.elvator.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import app.hardware.LongPressHandler;

import com.elvator.common.AppContextHolder;
import com.elvator.common.AppUtils;
import com.elvator.common.ColorRes;
import com.elvator.common.CommonListItem;
import com.elvator.common.DensityUtil;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.OnRangeChangedListener;
import com.elvator.common.SettingItem;
import com.elvator.common.SpeechManager;
import com.elvator.common.StringRes;
import com.elvator.common.StyleableRes;
import com.elvator.common.TouchFormActivity;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements LongPressHandler.KeyCallback so keyEventHelper can hand short key presses back
 * through onKeyShortPress.
 */
public class CommonListView extends ListView implements LongPressHandler.KeyCallback {
    /**
     * Shared transparent drawable saved in place of a missing background, so restoring a view's
     * background never sets null.
     */
    private static final Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);

    public static final boolean isSpecialDevice;
    static {
        // Computed once when the class loads, from a fixed set of device-name strings or a keypad
        // device; when true, digit keys select items and the spoken hints name keys instead of
        // taps.
        isSpecialDevice = AppContextHolder.getDeviceName().equals("NOAIN_NOAIN X7-C_NOAIN_X7-C")
                || AppContextHolder.getDeviceName().equals("N11_N11_N11")
                || AppContextHolder.getDeviceName().equals("alps_HT-F8_HT-F8")
                || AppContextHolder.getDeviceName().equals("alps_HT-F8_full_nx35asm")
                || AppContextHolder.getDeviceName().equals("alps_MY-2016_MY-2016")
                || AppContextHolder.getDeviceName().equals("alps_DM-2016_DM-2016")
                || AppContextHolder.getDeviceName().equals("SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc")
                || AppContextHolder.isKeypadDevice();
    }

    /**
     * The constructor's context; selectItem hands it to AppContextHolder.setContext on each
     * selection.
     */
    private Context context;

    /**
     * Returning null from getScrollHint leaves only the edge chime, with no speech.
     */
    public interface OnScrollToEndListener {
        /**
         * 定制到底部时播报内容
         *
         * @param view
         * @param isDown     是否为向下方向
         * @param totalCount 列表项总数目
         */
        String getScrollHint(CommonListView view, boolean isDown,
                             int totalCount);
    }

    public interface OnListFlingListener {
        /**
         * Called from commitPendingScroll and finishFling with the visible range once a fling
         * ends.
         */
        void onFlingStopped(int firstVisibleItem, int lastVisibleItem);
    }

    public interface OnSelectionStateListener {
        /**
         * The fling flag is isFlinging as it was when the selection change began.
         */
        void onItemSelected(CommonListView view, int position, View selectedView, boolean fling);

        void onItemDeselected(CommonListView view, int position, View deselectedView, boolean fling);
    }

    public interface OnItemShowingListener {
        /**
         * @param position
         * @param showing
         *            列表项进入或离开视图时调用此方法
         */
        void onItemShowing(int position, boolean showing);
    }

    /**
     * Scrolls the list in fixed steps from a worker thread, one step every 10 ms, until its time
     * runs out, an edge is reached or its token goes stale.
     */
    private class FlingScrollTask extends AsyncTask<Integer, Integer, Boolean> {

        Object token;

        public FlingScrollTask() {
            // Taking a new token here also makes any earlier fling task stale, so only the newest
            // fling keeps scrolling.
            token = newScrollToken();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            int delta = params[0];
            int unit = delta > 0 ? 1 : -1;
            // extra goes negative for short flings, which shortens the run below 500 ms.
            int extra = Math.abs(delta) - 2000;
            int maxTime = 2000;
            // Example: delta 6400 gives extra 4400 and time 500 + 1100 = 1600 ms; any delta of
            // 8000 or more reaches the 2000 ms cap.
            int time = 500 + (extra) / 4;
            time = time > maxTime ? maxTime : time;

            int step = Math.min(8, 5 + extra / 1100);
            // Step grows with speed and is squared: delta 6400 gives min(8, 5 + 4) = 8, so 64 px
            // per tick. Delta 1000 gives -1000 / 1100 = 0 in int division, so 5 and 25 px per
            // tick.
            step = (int) Math.pow(step, 2);
            int i = 0;
            while (i < time) {
                // 触屏等行为打断滚动动画
                synchronized (scrollLock) {
                    if (token != scrollToken) {
                        // A stale task returns true only if it is still flingTask, so an
                        // interrupted fling still settles its selection in onPostExecute, but one
                        // replaced by a newer fling does not.
                        return flingTask == this;
                    }
                }
                // Checked before each step so the fling stops as soon as the top or bottom is
                // showing.
                int overscroll = checkEdgeOverscroll(delta);
                if (overscroll != 0) {
                    // The edge hint touches the list and its gate flags, so it is posted to the UI
                    // thread, where it runs before onPostExecute.
                    final boolean isDown = overscroll == 1;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            scrollWithPrompt(isDown, true);
                        }
                    });
                    return true; // 仍需收尾操作
                }
                // onProgressUpdate applies the signed step on the UI thread.
                publishProgress(step * unit);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged; the loop goes on.
                    e.printStackTrace();
                }
                i += 10;
            }
            return true;
        }

        /**
         * 本次fling完成的收尾操作
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // finishFling runs only for a fling that was not replaced by a newer one.
                finishFling();
            }
            // Lets the next fling speak its edge hint again; playScrollFeedback clears this flag
            // after one hint during a fling.
            flingReady = true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            synchronized (scrollLock) {
                // The token is checked again here because steps queued before a cancel still
                // arrive after it.
                if (token == scrollToken) {
                    int distance = values[0];
                    scrollListByDistance(distance);
                    // After each step the first fully visible item becomes the selection, so the
                    // selection follows the scroll.
                    scheduleSelectionCheck(false);
                }
            }
        }
    }

    private class KeyLongPressHandler implements KeyLongPressHelper.OnKeyLongPressListener {
        @Override
        public boolean onKeyLongPress(int keyCode, KeyEvent event) {
            // An outside long-press listener gets the key first; if it consumes it, nothing else
            // runs.
            if (keyLongPressListener != null
                    && keyLongPressListener.onKeyLongPress(keyCode, event)) {
                return true;
            }

            if ((keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                    && selectedPosition != -1) {
                // Enter or center held on a selected item runs the item long-click listener, yet
                // false is still returned.
                performItemLongClick();
            }
            return false;
        }

    }

    /**
     * -1 means no selection; set by selectItem, and reset directly by finishFling, setAdapter and
     * the adapter observer.
     */
    private int selectedPosition = -1;

    /** 当FlingScrollTask需要结束时需要新的token */
    private Object scrollToken;

    /**
     * Background the selected view had before setToSelectedView replaced it; setToUnselectedView
     * puts it back.
     */
    private Drawable savedItemBackground;

    /**
     * Background from before the pressed highlight; null means no highlight is active, which
     * highlightSelectedView relies on.
     */
    private Drawable savedSelectedBackground;

    /**
     * Theme colour set by loadSelectedBackground.
     */
    private Drawable selectedBackground;

    /**
     * Set only when the view is built with attributes.
     */
    private Drawable pressedBackground;

    private FlingScrollTask flingTask;

    /**
     * Lock object guarding scrollToken, which the fling worker thread and the UI thread both read.
     */
    private final Object scrollLock = new byte[0];

    private OnListFlingListener flingListener;

    private OnScrollToEndListener scrollEndListener;

    private OnSelectionStateListener selectionStateListener;

    private OnItemLongClickListener itemLongClickListener;

    private OnItemShowingListener itemShowingListener;

    private boolean keyPressed = false;

    /**
     * With keyPressed, used by isRecentKeyPress to block touch gestures while a key is held.
     */
    private long keyPressTime = 0;

    /** 是否处于快速滚动状态 */
    private boolean isFlinging = false;

    /**
     * Arrow key-downs since the last key-up; above 1 means the key is auto-repeating, which turns
     * on fling mode in countKeyPress.
     */
    private int keyRepeatCount = 0;

    private KeyLongPressHelper.OnKeyLongPressListener keyLongPressListener;

    /**
     * Result of the item long-click listener; when true, the next Enter or center key-up clears
     * the highlight instead of activating.
     */
    private boolean longPressConsumed = false;

    /**
     * Gets each key event first in onKeyDownEvent and onKeyUpEvent; when it returns true the
     * list's own key handling is skipped.
     */
    private KeyLongPressHelper keyDispatcher = new KeyLongPressHelper();

    private LongPressHandler keyEventHelper = new LongPressHandler();

    /**
     * Default 10, set to -1 by setAdapter and recomputed in onDraw as the number of visible
     * children.
     */
    private int itemsPerPage = 10;

    /**
     * Index of the last page; lastPageBoundary is that page's first position.
     */
    private int pageCount = 10;

    private int lastPageBoundary = 10;

    /**
     * While true, onKeyDown and onKeyUp ignore keys, so key navigation only happens when
     * onKeyDownEvent and onKeyUpEvent are called directly.
     */
    private boolean extendsTouchForm = true;

    /**
     * Bound to the thread that built the view; every posted selection, visibility and activation
     * step runs there.
     */
    private final Handler handler = new Handler();

    public CommonListView(Context context) {
        super(context);
        initView(context, null);
    }

    public CommonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CommonListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * When false, reportSelectedItem speaks only the item text, with no operating hint.
     */
    private boolean enterPromptEnabled = true;

    /**
     * Shows the item's detailed intro as a toast; reportSelectedItem posts it 1 s after a level-2
     * report, and cancelPendingSpeech removes it.
     */
    private final Runnable speakDetailRunnable = new Runnable() {

        @Override
        public void run() {
            CommonListItem item = getSelectedListItem();
            if (item != null) {
                showToast(item.getDetailedIntro());
            }
        }
    };

    /**
     * Matches "[k<key>,<true|false>]<yes text>；<no text>" with a full-width semicolon.
     */
    private Pattern speakRulePattern = Pattern.compile("^\\[k(.+),(true|false)\\](.+)；(.+)$");

    /**
     * For "[kfoo,true]A；B", reads boolean setting foo with default true and returns "A" if it is
     * set, else "B". Empty or unmatched text comes back unchanged.
     */
    private String applySpeakRule(String respeak) {
        String result = respeak;
        if (!TextUtils.isEmpty(result)) {
            Matcher m = speakRulePattern.matcher(result);
            if (m.find()) {
                String key = m.group(1);
                boolean defaultValue = Boolean.valueOf(m.group(2));
                String yesText = m.group(3);
                String noText = m.group(4);
                boolean enable = SpeechManager.getInstance().getBooleanSetting(key, defaultValue );
                result = enable ? yesText : noText;
            }
        }
        return result;
    }

    /**
     * Static, so cancelPendingSpeech on any list instance cancels the last toast any of them
     * showed.
     */
    private static Toast toast;

    private void showToast(String msg) {
        // Cancels the previous toast and any pending detail before an empty message returns early.
        cancelPendingSpeech();
        if (TextUtils.isEmpty(msg)) return;
        toast = Toast.makeText(getContext(), applySpeakRule(msg),
                Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Attributes and the selected background are read only when attrs is non-null.
     */
    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        keyDispatcher.setLongPressListener(new KeyLongPressHandler());
        keyEventHelper.setListener(this);
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs,
                    StyleableRes.CommonListView);
            Resources res = getResources();
            loadSelectedBackground();
            Drawable d = attributes.getDrawable(StyleableRes.CommonListView_pressed_item_bg);
            if (d == null) {
                d = new ColorDrawable(res.getColor(ColorRes.common_list_item_bg_pressed));
            }
            pressedBackground = d;
            attributes.recycle();
        }
        // A transparent selector hides ListView's own highlight, since selection is shown by
        // swapping item backgrounds.
        setSelector(new ColorDrawable(getResources().getColor(ColorRes.transparent)));
    }

    /**
     * Posted so it measures after the scroll just applied. playScrollTone runs before selectItem,
     * so the pitch uses the position being left. Report is true, but selectItem skips it while
     * flinging.
     */
    private void scheduleSelectionCheck(final boolean needEnsureVisible) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Returns -1 when nothing is selected, which then equals selectedPosition and
                // changes nothing.
                int selectionCandidate = getFirstFullyVisiblePosition();
                if (selectionCandidate != selectedPosition) {
                    playScrollTone();
                    selectItem(selectionCandidate, selectionCandidate != selectedPosition, false);
                }
            }

        });
    }

    /**
     * Replaces the token so any running FlingScrollTask sees a mismatch at its next check and
     * stops. The new token is returned for a new task to hold.
     */
    private Object newScrollToken() {
        synchronized (scrollLock) {
            scrollToken = new byte[0];
            return scrollToken;
        }
    }

    /**
     * Asks scrollEndListener for the hint with the item count, then plays the chime and, if
     * allowed, the hint.
     */
    private void scrollWithPrompt(boolean isDown, boolean fromFling) {
        if (getAdapter() == null) return;
        String scrollHint = null;
        if (scrollEndListener != null) {
            scrollHint = scrollEndListener.getScrollHint(this, isDown, getAdapter().getCount());
        }
        playScrollFeedback(isDown, fromFling, scrollHint);
    }

    /**
     * Cleared after one edge hint during a fling, so repeated edge hits in the same fling stay
     * silent.
     */
    private boolean flingReady = true;

    /**
     * False while a hint is being spoken; the speakThenRun callback sets it back.
     */
    private boolean scrollUnlocked = true;

    private void playScrollFeedback(boolean isDown, boolean fromFling, String label) {
        if (isDown) {
            SpeechManager.getInstance().sendEffect(
                    AppUtils.EffectType.EFFECT_TYPE_TB_CHIME_UP,
                    true);
        } else {
            SpeechManager.getInstance().sendEffect(
                    AppUtils.EffectType.EFFECT_TYPE_TB_CHIME_DOWN,
                    true);
        }
        // The chime above always plays; only the spoken hint is gated.
        if (!flingReady || !scrollUnlocked) return;
        scrollUnlocked = false;
        if (label != null) {
            SpeechManager.getInstance().speakThenRun(label, new Runnable() {

                @Override
                public void run() {
                    scrollUnlocked = true;

                }
            });
        } else {
            scrollUnlocked = true;
        }
        if (isFlinging) {
            // In fling mode the gate stays shut until onPostExecute or commitPendingScroll reopens
            // it.
            flingReady = false;
        }
    }

    protected void scrollListByDistance(int distance) {
        // Anchors on the first visible item when moving content down and on the last when moving
        // it up, so the anchor's view exists.
        int anchorPosition = distance > 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
        if (getChildViewAt(anchorPosition) != null) {
            int top = getChildViewAt(anchorPosition).getTop();
            // Example: first visible 4 with top -20 and distance 25 puts position 4 at top 5. With
            // no anchor view, nothing moves.
            setSelectionFromTop(anchorPosition, top + distance);
        }
    }

    private final OnRangeChangedListener speakDoneCallback = new OnRangeChangedListener() {

        @Override
        public void onRangeChanged(int queueId, int range) {
            // Any range callback from the hint utterance ends the pending state.
            speakPending = false;
        }
    };

    private final OnRangeChangedListener speakCallback = new OnRangeChangedListener() {

        @Override
        public void onRangeChanged(int queueId, int range) {
            // Only the item-text utterance queued under speakTaskId starts the hint, when it
            // reports range 0.
            if (speakTaskId == queueId && range == 0 && !TextUtils.isEmpty(reportText)) {
                speakPending = true;
                SpeechManager.getInstance().speakWithListener(0, reportText, speakDoneCallback);
            }
        }
    };
    /**
     * Operating hint built by reportSelectedItem and spoken after the item text.
     */
    private String reportText;

    /**
     * -1 when no hint follows, so speakCallback ignores every callback.
     */
    private int speakTaskId = -1;

    /**
     * A SettingItem with a listener gets onChanged in place of any speech. Otherwise the item text
     * is spoken, and with a non-zero ReportOperateTipLevel, a clickable item and prompts enabled,
     * it gets a "[p500]" suffix with the hint chained after it through speakCallback.
     */
    public void reportSelectedItem() {
        CommonListItem item = getSelectedListItem();
        boolean invoked = false;
        if (item != null && item instanceof SettingItem) {
            SettingItem settingItem = (SettingItem) item;
            if (settingItem.listener != null) {
                settingItem.listener.onChanged(settingItem);
                invoked = true;
            }
        }
        // Runs even when the listener was invoked, so an old toast or delayed detail never
        // outlives a new report.
        cancelPendingSpeech();
        String toSpeak = null;
        if (!invoked && (toSpeak = getSelectedItemSpeakString()) != null) {
            int level = SpeechManager.getInstance().getIntSetting(
                    "ReportOperateTipLevel", 0);
            if (level == 0 || !isEnterPromptEnabled()
                    || item == null || !item.isClickable()) {
                speakTaskId = -1;
                SpeechManager.getInstance().speak(toSpeak);
            } else {
                StringBuilder sb = new StringBuilder();
                String appendix;
                if (isSpecialDevice) {
                    if (selectedPosition < 10) {
                        // Positions 0 to 8 name digits 1 to 9 and position 9 names 0, the same
                        // mapping onKeyShortPress uses; for example, position 9 gives 10, which
                        // becomes 0.
                        int number = selectedPosition + 1;
                        if (number == 10) number = 0;
                        sb.append("按数字");
                        sb.append(number);
                        appendix = "键或确认键";
                    } else appendix  = "按确认键";
                } else {
                    // Other devices name a single or a double tap, per the pref_single_tap
                    // setting.
                    appendix = SpeechManager.getInstance().getBooleanSetting(
                            "pref_single_tap", false) ? "点击" : "双击";
                }
                sb.append(appendix);
                if (item.isSwitchOnOff()) {
                    // A switch item's hint says off when it is selected and on otherwise.
                    sb.append(item.isSelected() ? "关闭" : "打开");
                } else {
                    appendix = "激活";
                    // Switchable wins over selectable; any other item gets the activate wording.
                    if (item.isSwitchable()) {
                        appendix = "切换";
                    } else if (item.isSelectable()) {
                        appendix = item.isSelected() ?
                                "取消选中" : "选中";
                    }
                    sb.append(appendix);
                }
                if (item.isLongClickable()) {
                    // Keypad devices hint at holding the confirm key instead of a long press.
                    sb.append(isSpecialDevice ? "，按住确认键" : "，长按");
                    appendix = "弹出更多操作";
                    if (item.isMultiSelectable()) {
                        appendix = item.isInMultiMode() ? "退出多选模式"
                                : "进入多选模式";
                    }
                    sb.append(appendix);
                }
                if (level == 2) {
                    // 附加列表项的详细说明
                    String respeak = applySpeakRule(item.getDetailedIntro());
                    if (!TextUtils.isEmpty(respeak)) {
                        sb.append(",");
                        sb.append(respeak);
                        // The same detail is also shown as a toast 1 s later.
                        handler.postDelayed(speakDetailRunnable, 1000);
                    }
                }
                reportText = sb.toString();
                // The returned queue id is kept so speakCallback can match the callback for this
                // utterance.
                speakTaskId = SpeechManager.getInstance().speakWithListener(0,
                        toSpeak + "[p500]", speakCallback);
            }
        }
    }

    /**
     * True from queuing the hint until speakDoneCallback fires.
     */
    private boolean speakPending = false;

    public void stopReport() {
        // If a hint is pending, clears the flag and speaks "[p50]" through SpeechManager.
        if (speakPending) {
            speakPending = false;
            SpeechManager.getInstance().speak("[p50]");
        }
        cancelPendingSpeech();
    }

    /**
     * Removes the delayed detail toast and cancels the shared toast.
     */
    private void cancelPendingSpeech() {
        handler.removeCallbacks(speakDetailRunnable); // 取消延迟显示的详细说明
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public void startFling(float velocity) {
        if (getAdapter() == null) return;
        // A list with items but no selection gets position 0 first, so the fling has a selection
        // to move.
        if (selectedPosition == -1 && getAdapter().getCount() > 0) {
            selectPosition(0);
        }
        // Ignored while a key has been held for under 2 s.
        if (isRecentKeyPress()) return;
        isFlinging = true;
        SpeechManager.getInstance().stopSpeak();
        // Velocity goes through DensityUtil.pxToDp before the task sizes its run from it.
        int distance = DensityUtil.pxToDp(getContext(), (int) velocity);
        // The new task's constructor stales any fling still running.
        flingTask = new FlingScrollTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // From this level on, execute() runs tasks one at a time on a shared serial executor;
            // a fresh cached pool keeps this fling from waiting behind other tasks.
            flingTask.executeOnExecutor(Executors.newCachedThreadPool(), distance);
        } else {
            flingTask.execute(distance);
        }
    }

    /**
     * Ends key-driven fling mode on key-up. Paged ends snap to the page holding the selection;
     * others reselect the current item, and because isFlinging is now false, selectItem speaks the
     * item that went unreported during the fling.
     */
    private void commitPendingScroll(boolean paged) {
        if (isFlinging) {
            isFlinging = false;
            flingReady = true;
            if (paged) {
                scrollToPage(selectedPosition / itemsPerPage);
            } else {
                setSelectedPosition(selectedPosition);
            }
            if (flingListener != null) {
                flingListener.onFlingStopped(getFirstVisiblePosition(),
                        getLastVisiblePosition());
            }
        }
        // Reset on every call so the next press counts from zero.
        keyRepeatCount = 0;
    }

    /**
     * Returns true only when the list scrolled; a swipe with dy 0 does nothing. The new token
     * stops a running fling before the swipe moves the list.
     */
    public boolean handleSwipe(int dx, int dy) {
        if (getAdapter() == null) return false;
        if (selectedPosition == -1 && getAdapter().getCount() > 0) {
            selectPosition(0);
        }
        if (isRecentKeyPress()) return false;
        boolean result = false;
        if (dy != 0) {
            newScrollToken();
            result = scrollByDistance(dx, dy);
            scheduleSelectionCheck(true);
        }
        return result;
    }

    @Override
    public boolean onKeyShortPress(int keyCode) {
        int position = -1;
        if (isSpecialDevice && keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Example: KEYCODE_3 gives 3 - 1 = 2, the third item; KEYCODE_0 gives position 9.
            position = keyCode == KeyEvent.KEYCODE_0 ? 9 : keyCode - KeyEvent.KEYCODE_1;
            selectAndActivate(position);
        }
        // True only for digit keys on these devices.
        return position != -1;
    }

    private void selectAndActivate(int position) {
        selectPosition(position);
        // selectItem ignores a position past the end, so activation happens only if the requested
        // item really got selected.
        if (selectedPosition == position) activateSelected();
    }

    /**
     * Returns false at an edge. The edge hint plays only when the swipe is mostly vertical.
     */
    protected boolean scrollByDistance(int dx, int dy) {
        boolean handled = false;
        int overscroll = checkEdgeOverscroll(dy);
        if (overscroll != 0) {
            // 只播放垂直方向
            if (Math.abs(dy) > Math.abs(dx)) {
                scrollWithPrompt(overscroll == 1, true);
            }
        } else {
            scrollListByDistance(dy);
            handled = true;
        }
        return handled;
    }

    public final boolean onKeyUpEvent(int keyCode, final KeyEvent event) {
        // Any key-up stops a running fling first.
        newScrollToken();
        // keyEventHelper sees every key-up, even ones keyDispatcher then consumes.
        keyEventHelper.onKeyUp(keyCode, event);
        if (keyDispatcher.onKeyUp(this, keyCode, event)) {
            return true;
        }
        keyPressed = false;
        if (keyCode == TouchFormActivity.getUpKeyCode() || keyCode == TouchFormActivity.getDownKeyCode()) {
            commitPendingScroll(false);
        } else if (keyCode == TouchFormActivity.getLeftKeyCode() || keyCode == TouchFormActivity.getRightKeyCode()) {
            commitPendingScroll(true);
        } else if (keyCode == TouchFormActivity.getEnterKeyCode() || keyCode == TouchFormActivity.getCenterKeyCode()) {
            if (selectedPosition != -1) {
                if (!longPressConsumed) {
                    // A normal Enter release activates the item; after a consumed long press it
                    // only clears the highlight.
                    delayedActivate();
                } else {
                    clearHighlight();
                }
            }
            // Reset on each release, so a consumed long press affects only that one press.
            longPressConsumed = false;
        } else { return false; }
        return true;
    }

    public final boolean onKeyDownEvent(int keyCode, final KeyEvent event) {
        newScrollToken();
        keyEventHelper.onKeyDown(keyCode, event);
        if (keyDispatcher.onKeyDown(this, keyCode, event)) { return true; }
        keyPressed = true;
        // Recorded so isRecentKeyPress can block touch gestures while the key is down.
        keyPressTime = System.currentTimeMillis();
        if (keyCode == TouchFormActivity.getUpKeyCode()) {
            countKeyPress();
            selectPrevious();
        } else if (keyCode == TouchFormActivity.getDownKeyCode()) {
            countKeyPress();
            selectNext();
        } else if (keyCode == TouchFormActivity.getLeftKeyCode()) {
            countKeyPress();
            pageUp();
        } else if (keyCode == TouchFormActivity.getRightKeyCode()) {
            countKeyPress();
            pageDown();
        } else if (keyCode == TouchFormActivity.getEnterKeyCode() || keyCode == TouchFormActivity.getCenterKeyCode()) {
            if (hasItems()) {
                // Enter ends fling mode and shows the pressed background; activation waits for the
                // key-up.
                commitPendingScroll(false);
                highlightSelectedView();
            }
        } else { return false; }
        return true;
    }

    /**
     * @return 是否此时包含有列表项
     */
    private boolean hasItems() {
        if (getAdapter() == null) {
            return false;
        }
        if (getAdapter().getCount() <= 0) {
            setSelectedPosition(-1);
            return false;
        }
        return true;
    }

    private void countKeyPress() {
        // With nothing selected, presses are not counted.
        if (selectedPosition == -1) return;
        keyRepeatCount++;
        // The second key-down without a key-up turns on fling mode and cuts speech; selections are
        // not reported until the key-up commit.
        if (!isFlinging && isRepeatedKey()) {
            isFlinging = true;
            SpeechManager.getInstance().stopSpeak();
        }
    }

    private boolean isRepeatedKey() {
        return keyRepeatCount > 1;
    }

    /**
     * 按键是否仍处于按下状态且按下不超过2秒
     */
    private boolean isRecentKeyPress() {
        // Math.abs keeps a clock that moved backwards from counting as a long hold.
        return keyPressed
                && Math.abs(System.currentTimeMillis() - keyPressTime) < 2000;
    }

    /**
     * Touch activation: shows the pressed background, then after 100 ms delayedActivate restores
     * it and posts the click. Skipped while a key is held, while flinging, or when empty.
     */
    public void scheduleActivate() {
        if (isRecentKeyPress() || isFlinging || !hasItems()) return;
        highlightSelectedView();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                delayedActivate();
            }
        }, 100);
    }

    /**
     * Touch long-press path: clears any highlight and runs the long click on the next message.
     */
    public void scheduleLongClick() {
        if (isRecentKeyPress() || isFlinging || !hasItems()) return;
        clearHighlight();
        handler.post(new Runnable() {

            @Override
            public void run() {
                performItemLongClick();
            }

        });
    }

    private void performItemLongClick() {
        if (itemLongClickListener != null) {
            // The result decides what the next Enter key-up does; with no listener the flag is
            // left as it was.
            longPressConsumed = itemLongClickListener.onItemLongClick(CommonListView.this,
                    getMySelectedView(), selectedPosition, getAdapter().getItemId(selectedPosition));
        }
    }

    /**
     * 清除高亮后激活当前项
     */
    private void delayedActivate() {
        // The background comes back at once, while the click runs in a later message.
        clearHighlight();
        handler.post(new Runnable() {

            @Override
            public void run() {
                activateSelected();
            }
        });
    }

    /**
     * 返回第一个完整可见的列表项位置
     */
    private int getFirstFullyVisiblePosition() {
        if (selectedPosition == -1) return -1;
        int firstVisible = getFirstVisiblePosition();
        View v = getChildViewAt(firstVisible);
        // If the first child is partly above the top it is skipped. Example: first visible 7 with
        // top -12 returns 8.
        return (v == null || v.getTop() < 0) ? firstVisible + 1 : firstVisible;
    }

    /**
     * Defers to a later message on the handler's thread, after the current selection change has
     * run.
     */
    public void ensureVisibleLater(final int position) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                ensureVisible(position);
            }
        });
    }

    private void ensureVisible(final int position) {
        int firstVisiblePosition = getFirstVisiblePosition();
        int lastVisiblePosition = getLastVisiblePosition();
        // Items strictly between the first and last visible ones need no move; the first and last
        // may be cut off, so they are checked.
        if (!isValidPosition(position) || (position > firstVisiblePosition && position < lastVisiblePosition)) {
            return;
        }
        View selectedView = getChildViewAt(position);
        int selectionTop = getPaddingTop() + 3;
        // Keeps a 3 px margin inside the padding. Example: height 800 with no padding gives top 3
        // and bottom 797.
        int selectionBottom = getHeight() - 3 - getPaddingBottom();
        if (position < firstVisiblePosition
                || (selectedView != null && (selectedView.getTop() < selectionTop || selectedView.getHeight() > (selectionBottom - getPaddingTop())))) {
            // Above the view, cut off at the top, or taller than the area: the item's top goes to
            // the top margin.
            setSelectionFromTop(position, selectionTop);
        } else if (position > lastVisiblePosition) {
            setSelectionFromTop(position, selectionBottom);
            // Below the view: its top is placed at the bottom margin, then a later pass sees it as
            // last visible and aligns its bottom.
            ensureVisibleLater(position);
        } else if (selectedView.getBottom() > selectionBottom) {
            // Example: a 100 px view ending at 820 with bottom margin 797 gets top 697.
            setSelectionFromTop(position, selectionBottom - selectedView.getHeight());
        }
    }

    /**
     * @param position 项索引
     * @return 当前视图中给定索引所对应的View
     */
    private View getChildViewAt(int position) {
        // Converts an adapter position to a child index; null when the item is off screen.
        return getChildAt(position - getFirstVisiblePosition());
    }

    /**
     * @return 1 表示已到顶部仍向下滑，2 表示已到底部仍向上滑，否则为 0
     */
    private int checkEdgeOverscroll(int dy) {
        if (getAdapter() == null) return 0;
        int overscroll = 0;
        // Both checks can hold when all items fit, but the sign of dy lets only one set a value.
        // Callers pass a result of 1 as isDown.
        if (getLastVisiblePosition() == getAdapter().getCount() - 1) {
            View lastView = getChildAt(getChildCount() - 1);
            if (lastView != null && lastView.getBottom() <= getHeight()) {
                if (dy < 0) {
                    overscroll = 2;
                }
            }
        }
        if (getFirstVisiblePosition() == 0) {
            View firstView = getChildAt(0);
            if (firstView != null && firstView.getTop() >= 0) {
                if (dy > 0) {
                    overscroll = 1;
                }
            }
        }
        return overscroll;
    }

    /**
     * 选中指定的项并确保其位于视野内
     */
    private void selectPosition(final int position) {
        setSelectedPosition(position);
        // Uses the resulting selectedPosition, so a rejected request re-shows the current item.
        ensureVisibleLater(selectedPosition);
    }

    private boolean selectPrevious() {
        if (!hasItems()) return false;
        if (getAdapter() == null) return false;
        int count = getAdapter().getCount();
        // With no selection this gives 0.
        int toPosition = selectedPosition > 0 ? selectedPosition - 1 : 0; // 支持循环
        // Example: 5 items at position 0 moves to 4.
        selectPosition(selectedPosition == 0 ? count - 1 : toPosition);
        return true;
    }

    private boolean selectNext() {
        if (!hasItems()) return false;
        if (getAdapter() == null) return false;
        int count = getAdapter().getCount();
        // Example: 5 items at position 4 gives 5 % 5 = 0; from -1 it gives 0.
        int toPosition = (selectedPosition + 1) % count;
        if (selectedPosition == count - 1) {
            // Wrapping past the last item plays the edge hint first.
            scrollWithPrompt(true, false);
        }
        selectPosition(toPosition);
        return true;
    }

    private void scrollToPage(int index) {
        // Example: 8 per page and page 2 select position 16 with report and effect, then place it
        // 3 px from the top.
        selectItem(index * itemsPerPage, true, true);
        setSelectionFromTop(selectedPosition, 3);
    }

    private void finishFling() {
        if (isFlinging) {
            // Cleared first so the selection below is reported and gets the selected background.
            isFlinging = false;
            int newSelection = getFirstFullyVisiblePosition();
            if (newSelection == selectedPosition) {// 此时视图不会改变，需要强制改变选中效果
                setToUnselectedView(getMySelectedView());
                selectedPosition = -1;
            }
            // Sent through the full select path even when the position is unchanged, thanks to the
            // reset above.
            setSelectedPosition(newSelection);
            if (flingListener != null) {
                flingListener.onFlingStopped(getFirstVisiblePosition(), getLastVisiblePosition());
            }
        }
    }

    private void pageDown() {
        // Example with 26 items and 8 per page: pageCount 3, boundary 24. From 20 it goes to page
        // 3 (24). From 25 the target 4 is past the end, so it plays the hint and falls back to
        // page 3.
        int targetPage = selectedPosition / itemsPerPage + 1;
        if (targetPage > pageCount) {
            scrollWithPrompt(true, false);
            // At the boundary itself the target stays past pageCount, so the list does not move.
            targetPage = selectedPosition != lastPageBoundary ? pageCount : targetPage;
        }
        if (targetPage <= pageCount) {
            scrollToPage(targetPage);
        }
    }

    private void pageUp() {
        int targetPage = selectedPosition / itemsPerPage - 1;
        if (targetPage < 0) {
            scrollWithPrompt(true, false);
            // Within the first page but not at 0, it jumps to 0; already at 0, it stays.
            targetPage = selectedPosition != 0 ? 0 : targetPage;
        }
        if (targetPage >= 0) {
            scrollToPage(targetPage);
        }
    }

    private void playScrollTone() {
        if (getAdapter() == null) return;
        float progress = (selectedPosition + 0f) / getAdapter().getCount();
        // Pitch goes from 0.5 up to under 1.5 across the list; position 5 of 20 gives 0.75.
        float pitch = 0.5f + progress * 1;
        SpeechManager.getInstance().sendTouchEvent(
                AppUtils.EffectType.EFFECT_TYPE_TB_VIEW_SCROLLED_TONE, 1, pitch, true);
    }

    private void activateSelected() {
        if (selectedPosition == -1) {
            // Speaks a fixed "no selection" phrase.
            SpeechManager.getInstance().speak("没有选中项");
            return;
        }
        // Cuts any pending hint or toast before the click effect and listener.
        stopReport();
        AppUtils.playEffect(AppUtils.EffectType.EFFECT_TYPE_TB_VIEW_CLICKED);
        OnItemClickListener listener = getOnItemClickListener();
        if (listener != null) {
            listener.onItemClick(this, getMySelectedView(), selectedPosition, getAdapter().getItemId(selectedPosition));
            // After the click, the selection is brought back into view on a later message.
            ensureVisibleLater(selectedPosition);
        }
    }

    /** 恢复按下高亮前的背景 */
    private void clearHighlight() {
        View v = getMySelectedView();
        if (v != null && savedSelectedBackground != null) {
            v.setBackgroundDrawable(savedSelectedBackground);
        }
        // Cleared even when nothing was restored, so the next highlight saves a fresh background.
        savedSelectedBackground = null;
    }

    private void highlightSelectedView() {
        View v = getMySelectedView();
        // Only when no highlight is active, so auto-repeated Enter key-downs never save the
        // pressed drawable as the original.
        if (v != null && savedSelectedBackground == null) {
            savedSelectedBackground = v.getBackground();
            savedSelectedBackground = savedSelectedBackground != null ? savedSelectedBackground : transparentDrawable;
            v.setBackgroundDrawable(pressedBackground);
        }
    }

    /**
     * Public restore for touch release; skipped while a key is held or during a fling.
     */
    public void restoreSelectedBackground() {
        if (!isRecentKeyPress() && !isFlinging && selectedPosition != -1) {
            clearHighlight();
        }
    }

    /**
     * Central selection path. The old view is unselected before selectedPosition changes, because
     * both view helpers read it. Reselecting the same position calls no listener, but still plays
     * the effect and reports. Reports are skipped while flinging.
     */
    public void selectItem(int position, boolean report, boolean playEffect) {
        int oldPos = selectedPosition;
        boolean fling = isFlinging;
        OnSelectionStateListener listener = selectionStateListener;
        AppContextHolder.setContext(context);
        // -1 counts as valid only with no adapter or an empty one; with items, -1 drops to the
        // last branch, which deselects with no effect or report.
        if (isValidPosition(position)) {
            if (oldPos != position) {
                if (oldPos != -1) {
                    View v = getMySelectedView();
                    setToUnselectedView(v);
                    if (listener != null) {
                        listener.onItemDeselected(this, oldPos, v, fling);
                    }
                }
                selectedPosition = position;
                if (position != -1) {
                    View v = getMySelectedView();
                    // During a touch fling the background is left alone until finishFling; during
                    // a key fling, where keyRepeatCount is above 1, it follows each step.
                    if (!fling || isRepeatedKey()) {
                        setToSelectedView(v);
                    }
                    if (listener != null) {
                        listener.onItemSelected(this, position, v, fling);
                    }
                }
            } else {
                position = oldPos;
            }
            if (playEffect && position != -1) {
                AppUtils.playEffect(AppUtils.EffectType.EFFECT_TYPE_LINE_SWITCH);
            }
            if (report && !isFlinging) {
                reportSelectedItem();
            }
        } else if (position == -1) {
            if (oldPos != -1) {
                View v = getMySelectedView();
                setToUnselectedView(v);
                if (listener != null) {
                    listener.onItemDeselected(this, oldPos, v, fling);
                }
            }
            selectedPosition = position;
        }
    }

    private boolean isValidPosition(int position) {
        Adapter adapter = getAdapter();
        // Positions 0 to count-1 are valid; -1 is valid only with no adapter or an empty one.
        return (adapter == null && position == -1)
                || (adapter != null && position >= 0 && position < adapter.getCount())
                || (adapter != null && adapter.getCount() == 0 && position == -1);
    }

    public CommonListItem getSelectedListItem() {
        // The cast relies on setAdapter accepting only CommonListAdapter.
        CommonListAdapter adapter = (CommonListAdapter) getAdapter();
        if (adapter == null) return null;
        if (selectedPosition < 0 || selectedPosition >= adapter.getCount()) return null;
        return (CommonListItem) adapter.getItem(selectedPosition);
    }

    public int getSelectedHelperId() {
        CommonListAdapter adapter = (CommonListAdapter) getAdapter();
        if (selectedPosition < 0 || selectedPosition >= adapter.getCount()) return 0;
        CommonListItem item = (CommonListItem) adapter.getItem(selectedPosition);
        // A SettingItem's index, or 0 for other items or no selection.
        return item instanceof SettingItem ? ((SettingItem) item).index : 0;
    }

    /**
     * Returns "" with no selection and null when the item gives no text. The serial number uses a
     * 1-based position, so position 2 of 10 formats 3 and 10, and goes before or after the item
     * text per the setting unless the item opts out.
     */
    public String getSelectedItemSpeakString() {
        String speakString = "";
        if (selectedPosition != -1) {
            boolean isSerialNumPrompt = SpeechManager.getInstance().isSerialNumberPromptEnabled();
            boolean prefix = SpeechManager.getInstance().isSerialNumberPromptAtFirst();
            int number = selectedPosition;
            CommonListAdapter adapter = (CommonListAdapter) getAdapter();
            int size = adapter.getCount();
            SpeakStringProvider item = adapter.getItem(selectedPosition);
            Resources res = getContext().getResources();
            String serialNum = String.format(res.getString(StringRes.clv_serial_num_report),
                    number + 1, size);
            String serialPrompt = res.getString(StringRes.num_report_mode_value);
            serialPrompt += serialNum;
            if (item.notToReportSerialNum()) isSerialNumPrompt = false;
            speakString = item.getCommonSpeakString(getContext());
            if (speakString == null) {
                return speakString;
            }
            String auto = res.getString(StringRes.num_report_mode_auto);
            if (isSerialNumPrompt) {
                StringBuilder sb = new StringBuilder();
                if (prefix) {
                    speakString = sb.append(serialPrompt).append(auto).append(speakString).toString();
                } else {
                    speakString = sb.append(auto).append(speakString).append(serialPrompt).toString();
                }
            }
        }
        return speakString;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public View getSelectedView() {
        // Returns this class's selected view, not ListView's own; null when it is off screen.
        return getChildViewAt(selectedPosition);
    }

    void setToSelectedView(View selectedView) {
        CommonListAdapter adapter = (CommonListAdapter) getAdapter();
        // The adapter is told even when the view is off screen and null.
        adapter.onItemSelected(getContext(), selectedPosition, selectedView);
        if (selectedView != null) {
            savedItemBackground = selectedView.getBackground();
            // A missing background is saved as transparent, so setToUnselectedView still restores
            // something.
            savedItemBackground = savedItemBackground != null ? savedItemBackground : transparentDrawable;
            selectedView.setBackgroundDrawable(selectedBackground);
        }
    }

    void setToUnselectedView(View selectedView) {
        if (selectedView != null && savedItemBackground != null) {
            selectedView.setBackgroundDrawable(savedItemBackground);
        }
        savedItemBackground = null;

        CommonListAdapter adapter = (CommonListAdapter) getAdapter();
        // Reads selectedPosition, so callers must unselect before changing it.
        adapter.onItemDeselected(getContext(), selectedPosition, selectedView);
    }

    public void loadSelectedBackground() {
        Drawable d = null;
        // An unknown theme returns early and keeps the previous selectedBackground.
        if (ListTouchFormActivity.currentTheme == ListTouchFormActivity.THEME_DEFAULT) {
            d = new ColorDrawable(getResources().getColor(ColorRes.common_list_item_bg_selected));
        } else if (ListTouchFormActivity.currentTheme == ListTouchFormActivity.THEME_ALTERNATE) {
            d = new ColorDrawable(getResources().getColor(ColorRes.common_list_item_bg_selected_2));
        } else {
            return;
        }
        selectedBackground = d;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The first draw with children after setAdapter sets the page size. Example: 26 items with
        // 8 visible give pageCount 25 / 8 = 3 and boundary 24.
        if (itemsPerPage < 0 && getChildCount() > 0) {
            itemsPerPage = getChildCount();
            pageCount = (getAdapter().getCount() - 1) / itemsPerPage;
            lastPageBoundary = pageCount * itemsPerPage;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys reach the list logic here only when extendsTouchForm is false.
        if (!extendsTouchForm) {
            return onKeyDownEvent(keyCode, event);
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!extendsTouchForm) {
            return onKeyUpEvent(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && "SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc".equals(AppContextHolder.getDeviceName())) {
            if (context instanceof ListTouchFormActivity) {
                ((ListTouchFormActivity) context).onKeyUp(keyCode, event);
            } else {
                return onKeyUpEvent(keyCode, event);
            }
        }
        return false;
    }

    private DataSetObserver itemsObserver;

    @Override
    public final void setAdapter(final ListAdapter adapter) {
        // Any adapter other than a CommonListAdapter throws IllegalArgumentException; null is
        // allowed.
        if (adapter != null && !(adapter instanceof CommonListAdapter)) {
            throw new IllegalArgumentException();
        }
        // A running fling stops before the adapter changes.
        newScrollToken();
        // The old adapter's observer goes, so it no longer resets this list's paging and selection.
        if (itemsObserver != null) {
            // Called before super.setAdapter, so getAdapter still returns the old adapter.
            getAdapter().unregisterDataSetObserver(itemsObserver);
            itemsObserver = null;
        }
        super.setAdapter(adapter);
        // Page size stays unknown until the next draw with children.
        itemsPerPage = -1; // recalculate in onDraw
        // Cleared directly first, so setSelectedPosition(-1) has no old view to unselect against
        // the new adapter.
        selectedPosition = -1;
        setSelectedPosition(-1);
        if (adapter != null) {
            adapter.registerDataSetObserver(itemsObserver = new DataSetObserver() {

                @Override
                public void onChanged() {
                    int count = adapter.getCount();
                    // Example: a drop to 10 items with 8 per page gives pageCount 1 and boundary
                    // 8.
                    pageCount = (count - 1) / itemsPerPage;
                    lastPageBoundary = pageCount * itemsPerPage;
                    if (count == 0) {
                        selectedPosition = -1;
                        setSelectedPosition(-1);
                    } else if (selectedPosition > count - 1) {
                        // Cleared first so selectItem does not try to unselect a position past the
                        // new end; position 0 is selected without report or effect.
                        selectedPosition = -1;
                        selectItem(0, false, false);
                    }
                }
            });
        }
    }

    public void setEnterPromtEnabled(boolean enabled) {
        this.enterPromptEnabled = enabled;
    }

    public boolean isEnterPromptEnabled() {
        return enterPromptEnabled;
    }

    public void setExtendsTouchFormActivity(boolean extendsTouchForm) {
        this.extendsTouchForm = extendsTouchForm;
    }

    /**
     * Replaces the adapter through setAdapter, so the selection and paging reset.
     */
    public void setItemsData(List<? extends CommonListItem> items) {
        setAdapter(new CommonItemAdapter(getContext(), items));
    }

    public void selectPositionIfIdle(int position) {
        // Ignored while a key is held or during a fling, so touch does not fight key navigation.
        if (isRecentKeyPress() || isFlinging) return;
        selectPosition(position);
    }

    public boolean tryPrevious() {
        // False when busy, as well as when the list is empty.
        return isRecentKeyPress() || isFlinging ? false : selectPrevious();
    }

    public boolean tryNext() {
        return isRecentKeyPress() || isFlinging ? false : selectNext();
    }

    public boolean isPendingScroll() {
        return isFlinging;
    }

    public void setItemsData(int[] resIds) {
        setAdapter(new CommonItemAdapter(getContext(), resIds));
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        // Kept here rather than passed to ListView, so long presses go only through
        // performItemLongClick.
        itemLongClickListener = listener;
    }

    public void setOnItemShowingListener(OnItemShowingListener listener) {
        itemShowingListener = listener;
    }

    public OnItemShowingListener getOnItemShowingListener() {
        return itemShowingListener;
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener l) {
        // Handed to keyDispatcher instead of View, which sees keys before the list logic.
        keyDispatcher.setKeyListener(l);
    }

    public void setOnKeyLongPressedListener(KeyLongPressHelper.OnKeyLongPressListener listener) {
        this.keyLongPressListener = listener;
    }

    public void setOnListFlingStopedListener(OnListFlingListener listener) {
        this.flingListener = listener;
    }

    public void setOnScrollToEndListener(OnScrollToEndListener listener) {
        this.scrollEndListener = listener;
    }

    public void setOnSelectionStateListener(OnSelectionStateListener listener) {
        selectionStateListener = listener;
    }

    public View getMySelectedView() {
        return getChildViewAt(selectedPosition);
    }

    public void setSelectedPosition(int position) {
        // Selects with report and effect; an invalid position other than -1 is ignored.
        selectItem(position, true, true);
    }
}
