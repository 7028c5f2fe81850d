/*
 * Provides a full-screen dialog base that is driven by touch gestures, key presses and speech
 * output. Touches go through onTouchEvent to a GestureDetector, whose onFling and onScroll
 * callbacks route to hooks such as onFlingLeft, onSwipeLeft, onSwipeRight and confirmAndDismiss.
 * Key presses go to a LongPressHandler, whose short-press callback maps confirm, menu and D-pad
 * keys onto the same hooks. Both exits, confirmAndDismiss and onBackPressed, speak a phrase,
 * notify the CloseListener with true or false, and then dismiss. onCreate must run before any
 * touch is handled, because it creates the detector and speaks the opening text.
 */
package app.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.hardware.LongPressHandler;
import app.util.DebugLog;
import app.util.SpeechUtils;
import app.util.ViewIds;
import com.elvator.common.MotionEventHelper;
import com.elvator.common.SpeechManager;

public abstract class BaseDialog extends Dialog implements GestureDetector.OnGestureListener, ViewSwitcher.ViewFactory,
        LongPressHandler.KeyCallback {

    /**
     * Receives how the dialog ended: confirmAndDismiss passes true and onBackPressed passes false.
     */
    public static interface CloseListener {
        public void onClose(boolean confirmed);
    }

    /**
     * These thresholds are static and shared by every instance. Each constructor overwrites them
     * from the current display, so these defaults apply only before the first dialog is built.
     */
    protected static float swipeVerticalThreshold = 100;
    protected static float swipeHorizontalThreshold = 240;

    private final DisplayMetrics metrics;

    protected GestureDetector gestureDetector;
    protected CloseListener closeListener = null;
    private final LongPressHandler keyTracker = new LongPressHandler();

    /**
     * Scroll distance accumulated across onScroll calls. It is reset after a swipe fires or when
     * horizontal motion dominates.
     */
    private float scrollDistanceY = 0, scrollDistanceX = 0;
    private String returnText;
    protected int textSize = 32;


    /**
     * Fills DisplayMetrics with the pixel size of the default display, obtained through the
     * context's WindowManager service.
     */
    protected DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public BaseDialog(Context context) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        setOwnerActivity((Activity)context);
        metrics = getDisplayMetrics(context);
        // The thresholds use integer division of the pixel size. For example, a 1920 by 1080
        // display gives a vertical threshold of 240 and a horizontal threshold of 270.
        swipeVerticalThreshold = metrics.heightPixels / 8;
        swipeHorizontalThreshold = metrics.widthPixels / 4;
        setCancelable(true);
    }

    protected abstract String getActionText();

    protected String getReturnText() {
        // Appends returnText to the fixed back phrase. When returnText is null or empty, the
        // phrase is spoken alone.
        return "返回" + (SpeechUtils.isNullOrEmpty(returnText) ? "" : returnText);
    }

    public void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }

    public void setReturnText(String text) {
        returnText = text;
    }

    @Override
    public boolean onKeyShortPress(int keyCode) {
        DebugLog.debug(" on key tap :  " + keyCode);
        // Any of the three confirm keys ends the dialog with a positive result.
        if (keyCode == KeyEvent.KEYCODE_SOFT_RIGHT
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            confirmAndDismiss();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key repeats the title and both gesture hints.
            SpeechUtils.speak(getTitle() + getLeftText() + "," + getRightText());
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // D-pad up and down mirror the vertical scroll directions and pass 1 as the x
            // position. The method returns false for every key.
            onSwipeRight(1);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            onSwipeLeft(1);
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void enableHover(int id) {
        // Hover listeners are installed only on API 14 and above. While touch exploration is on,
        // each hover event is converted by MotionEventHelper and fed to onTouchEvent, and the
        // returned event is recycled afterwards. While exploration is off, hover events are
        // consumed with no effect.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) findViewById(id).setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                if (SpeechManager.getInstance().isTouchExplorationOn()) {
                    MotionEvent motionEvent = MotionEventHelper.fixMotionEvent(event);
                    boolean result = onTouchEvent(motionEvent);
                    motionEvent.recycle();
                    return result;
                } else {
                    return true; //consumes the event
                }
            }
        });
    }

    public void onFlingLeft() {
        DebugLog.debug("onFlingLeft");
        // A left fling acts as back by default. InputDialog overrides it to delete a character
        // first.
        onBackPressed();
    }

    public void onSwipeRight(int x) {
        // do nothing
    }

    /**
     * The action text is spoken and the listener is told true before the dialog is dismissed.
     */
    public void confirmAndDismiss() {
        SpeechManager.getInstance().speak(getActionText());
        if (closeListener != null) closeListener.onClose(true);
        dismiss();
    }

    public void onSwipeLeft(int x) {
        // do nothing
    }
    public void onFlingUp() {
    }

    public void onFlingDown() {
    }

    public void onSpeakComplete() {
    }

    public abstract String getLeftText();

    public String getSpeechText() {
        return getTitle();
    }
    public abstract String getRightText();
    /**
     * When this returns true, onCreate speaks at once. When it returns false, onCreate uses
     * speakThenRun, and onSpeakComplete runs after the speech ends.
     */
    public boolean shouldSpeakImmediately() {
        return true;
    }

    public abstract String getTitle();

    protected void initTitle() {
        TextSwitcher title = (TextSwitcher)findViewById(ViewIds.title);
        // The factory has to be set before setText, because TextSwitcher builds its child views
        // through makeView.
        title.setFactory(this);
        title.setText(getTitle());
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        // The size is read at the moment makeView runs, so a subclass must set textSize before
        // calling initTitle.
        textView.setTextSize(textSize);
        return textView;
    }

    @Override
    public void onBackPressed() {
        SpeechManager.getInstance().speak(getReturnText());
        if (closeListener != null) closeListener.onClose(false);
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gestureDetector = new GestureDetector(getContext(), this);
        if(shouldSpeakImmediately()) {
            SpeechManager.getInstance().speak(getSpeechText());
        } else {
            SpeechManager.getInstance().speakThenRun(getSpeechText(), new Runnable() {
                @Override
                public void run() {
                    onSpeakComplete();
                }
            });
        }
        // Registers this dialog with the key tracker, so that its short presses reach
        // onKeyShortPress.
        keyTracker.setListener(this);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling counts only when its displacement along one axis is more than twice the other
        // and exceeds the threshold. Example with a threshold of 270: dx of -400 and dy of 100
        // gives 400 > 200 and 400 > 270, so onFlingLeft runs. A rightward fling confirms.
        float absX = Math.abs(e2.getX() - e1.getX());
        float absY = Math.abs(e2.getY() - e1.getY());

        if (absX > absY * 2 && absX > swipeHorizontalThreshold) {
            if (e2.getX() < e1.getX()) {
                onFlingLeft();
            } else {
                confirmAndDismiss();
            }
        } else if (absY > absX * 2 && absY > swipeHorizontalThreshold) {
            if (e2.getY() < e1.getY()) {
                onFlingUp();
            } else {
                // Vertical flings call the onFlingUp and onFlingDown hooks, which do nothing in
                // this class.
                onFlingDown();
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys are forwarded to the tracker first. Returning the super result keeps Dialog's
        // default handling, so the back key still reaches onBackPressed.
        keyTracker.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        keyTracker.onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The detector reports the previous position minus the current one, so an upward drag adds
        // positive distanceY.
        scrollDistanceY += distanceY;
        scrollDistanceX += distanceX;

        // Only near-vertical drags count. With an accumulated X of 30 and Y of 100, 60 <= 100 and
        // the drag continues. With an X of 60, 120 > 100, so both sums reset.
        if(Math.abs(scrollDistanceX) * 2 > Math.abs(scrollDistanceY)) {
            scrollDistanceY = scrollDistanceX = 0;
            return false;
        }

        // Example with a threshold of 240: once the upward total passes 240, onSwipeRight receives
        // the x where the drag started. A total below -240 calls onSwipeLeft. The reset that
        // follows makes a long drag fire again each time it covers another threshold distance.
        if (scrollDistanceY > swipeVerticalThreshold) {
            onSwipeRight((int)e1.getX());
        } else if (scrollDistanceY < (0 - swipeVerticalThreshold)) {
            onSwipeLeft((int)e1.getX());
        } else {
            // Below the threshold the sums are kept, so the next onScroll call continues
            // accumulating.
            return false;
        }
        scrollDistanceY = scrollDistanceX = 0;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Requires onCreate to have run, since gestureDetector is created there.
        return gestureDetector.onTouchEvent(e);
    }
}
