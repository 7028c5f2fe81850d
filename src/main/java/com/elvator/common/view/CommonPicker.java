/*
 * A TextView used as a spoken numeric picker. Up and down keys step the value by one. Digit keys
 * build a typed number that is committed on a 3-second timeout, on '#', or as soon as no further
 * digit could fit; '*' negates the pending number. Every change goes through updateValue, which
 * wraps or clamps into the range, updates the text, asks the listeners for spoken text and speaks
 * it. setRange must be called first, since until then updateValue ignores every change.
 * Spoken-commit state is guarded by lock and typed-input state by inputLock.
 */
package com.elvator.common.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elvator.common.AppUtils;
import com.elvator.common.SpeechManager;

/**
 * 数值选择器：上下键改变数值，数字键直接输入数值，并朗读当前数值
 */
public class CommonPicker extends TextView {
	
	//循环取值的周期，-1表示未设置
	private int period;
	
	//当前数值
	private int value = 0;
	
	/**
	 * Inclusive bounds, assigned only by setRange.
	 */
	private int minValue;
	private int maxValue;
	
	//能否超越最大值到最小值或最小值到最大值
	private boolean circulation = false;
	//数值显示、语音文字集合
	private String[] values;
	
	//音频提示延时
	private int commitDelay;
	//音频提示定时器
	private Handler handler = new Handler();
	//提示语句Runnable
	private Runnable pendingCommit;
	//Runnable线程锁
	private Object lock = new byte[0];
	
	/**
	 * Tells cancelPendingSpeak whether pendingCommit is posted on handler and must be removed.
	 */
	private boolean hasPendingCommit = false;
	//按键及长按处理
	private KeyLongPressHelper keyHandler = new KeyLongPressHelper();
	
	//改变输出Listener
	private OnValueChangedListener valueChangedListener = null;
	//超过最大值或最小值提示
	private OnValueOverRangeListener overRangeListener = null;
	
	//用户键入数字
	private int inputValue = 0;
	//是否键入数字
	private boolean hasInput = false;
	//数字输入定时器
	private Handler inputHandler = new Handler();
	//数据输入触发Runnable
	private Runnable inputTimeoutTask = null;
	//键入数字线程锁
	private Object inputLock = new byte[0];
	
	public CommonPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CommonPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * With a pending commit task, speech finishes first and the task is then posted after
	 * commitDelay. This only happens if pendingCommit is still that same task, so a cancel in
	 * between makes the callback do nothing.
	 */
	private void speakValue(String valueString) {
		if(valueString == null) {
			valueString = getValueString();
		}
		if(pendingCommit!=null) {
			final Runnable task = pendingCommit;
			SpeechManager.getInstance().speakToEndThenRun(valueString, new Runnable() {
				
				@Override
				public void run() {
					synchronized(lock) {
						if(pendingCommit == task) {
							handler.postDelayed(pendingCommit, commitDelay);
							hasPendingCommit = true;
						}
					}
				}
			});
		}else{
			SpeechManager.getInstance().speak(valueString);
		}
	}
	
	//输入数字延时确认
	private class CommitTask implements Runnable {
		/**
		 * The identity check makes a task that has been replaced or cancelled do nothing if it
		 * still runs.
		 */
		@Override
		public void run() {
			synchronized(inputLock) {
				if(inputTimeoutTask == this) {
					commitInput();
					inputTimeoutTask = null;
				}
			}
		}
	}
	
	//输入1个数字
	private synchronized void inputDigit(int digit) {
		// A running timer means a number is being typed, so the digit is appended. Example: 1 then
		// 2 within 3 s gives 12; a digit after the timeout starts a new number.
		if(cancelInputTimeout()) {
			inputValue = inputValue*10 + digit;
		}else {
			inputValue = digit;
		}
		hasInput = true;
		// Commits at once when one more digit would leave the range. Example for 0..59: 6 gives 60
		// > 59 and -6 < 0, so 6 is committed; 5 waits, and 5 then 9 gives 59 and commits. If the
		// number is out of range, commitInput rejects it and no timer is left.
		if(inputValue*10 > maxValue && -inputValue < minValue /* 不可能再输入更多数时 */) {
			commitInput();
		} else {
			scheduleInputTimeout();
		}
	}
	
	//取消延迟输入定时器
	private boolean cancelInputTimeout() {
		synchronized(inputLock) {
			if(inputTimeoutTask!=null) {
				inputHandler.removeCallbacks(inputTimeoutTask);
				inputTimeoutTask = null;
				return true;
			}else{
				return false;
			}
		}
	}
	
	//***************************************************************************
	// 数据移动与确认
	//***************************************************************************
	
	private void init() {
		// period -1 blocks every value update until setRange sets the period.
		circulation = false;
		this.period = -1;
	}
	
	//更新数值
	private void updateValue(int newValue) {
		// period is -1 until setRange runs.
		if(period==-1)return;
		cancelPendingSpeak();
		
		// The sound plays only for a one-step move, not for typed jumps.
		if(Math.abs(newValue - value) == 1) /* 如果只有一个单位的移动 */ {
			//播放push音效
			AppUtils.playEffect(AppUtils.EffectType.EFFECT_TYPE_LINE_SWITCH);
		}
		int orig = value;
		
		int target;
		// 未越过边界或不能越过时保持原值，否则折回范围内
		if((newValue >= minValue && newValue <= maxValue) || !circulation) {
			target = newValue;
		}else {
			// 保证被除数为负数时，结果仍属于[0,period)
			target = minValue + ((newValue-minValue) % period + period) % period;
		}
		
		// Clamping also covers a period larger than the range.
		value = Math.max(minValue, Math.min(maxValue, target));
		
		updateText();
		String changedValueString = null;
		if(null!=valueChangedListener) {
			// Called even when the clamp leaves the value unchanged, such as stepping past the
			// maximum with wrapping off.
			changedValueString = valueChangedListener.onValueChanged(orig, value);
		}
		String overRangeValueString = null;
		if(null!=overRangeListener) {
			// Over-range is judged on newValue before wrapping, so a wrap is still reported, and
			// its text wins over the changed-value text.
			if( newValue < minValue ) {
				overRangeValueString = overRangeListener.onOverRange(false, circulation);
			}else if( newValue > maxValue ) {
				overRangeValueString = overRangeListener.onOverRange(true, circulation);
			}
		}
		
		String valueString = null;
		if(overRangeValueString!=null) {
			valueString = overRangeValueString;
		}else if(changedValueString!=null){
			valueString = changedValueString;
		}
		// A null string makes speakValue speak the current value.
		speakValue(valueString);
	}
	
	//取消语音播报
	private void cancelPendingSpeak() {
		// Any current speech is stopped before the new value is spoken.
		SpeechManager.getInstance().stopSpeak();
		synchronized(lock) {
			if(hasPendingCommit) {
				handler.removeCallbacks(pendingCommit);
			}
			pendingCommit = null;
			hasPendingCommit = false;
		}
	}
	
	/**
	 * Only acts while typing is in progress. Example: typing 5 then '*' commits -5 if it is within
	 * the range.
	 */
	private void toggleSign() {
		if(cancelInputTimeout()) { // 说明之前有数字正在输入
			inputValue = -inputValue;
			commitInput();
		}
	}
	
	/**
	 * An out-of-range number returns false and keeps hasInput set.
	 */
	private boolean commitInput() {
		if(hasInput && inputValue>=minValue && inputValue<=maxValue) { // 说明之前有数字正在输入
			updateValue(inputValue);
			hasInput = false;
			return true;
		}
		return false;
	}
	
	/**
	 * The commit fires after 3 s unless another digit, '*' or '#' cancels it first.
	 */
	private void scheduleInputTimeout() {
		inputTimeoutTask = new CommitTask();
	 	inputHandler.postDelayed(inputTimeoutTask, 3*1000);
	}
	
	//更新要显示的文本内容
	private void updateText() {
		// Without a values array the value is shown in decimal.
		setText((values==null?(""+value):values[value]));
	}
	
	//数字滚动
	public void scrollBy(int delta) {
		int newValue = value + delta;
		updateValue(newValue);
	}
	
	//确认输入数值
	public synchronized boolean confirmInput() {
		// Returns true when nothing was pending, otherwise whether the typed number was committed.
		return !cancelInputTimeout() || commitInput();
	}
	
	/**
	 * 方法功能：获取数值选择器当前选定的值<br/>
	 * 输入参数：无<br/>
	 * 返回值：数值选择器当前选定的值
	 */
	public int getValue() {
		return this.value;
	}
	
	/**
	 * 方法功能：获取与当前所选数值对应的文字表达<br/>
	 * 输入参数：无<br/>
	 * 返回值：与当前所选数值对应的文字表达
	 */
	public String getValueString() {
		return (values!=null ? values[value] : "" + value);
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// keyHandler sees each key first; if it consumes the key, the picker does nothing.
		if(keyHandler.onKeyDown(this, keyCode, event)) {
			return true;
		}
		switch(keyCode){
		case KeyEvent.KEYCODE_DPAD_UP:
			// Up lowers the value and down raises it.
			scrollBy(-1);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			scrollBy(+1);
			break;
		default: return false;
		}
		AppUtils.playEffect(AppUtils.EffectType.EFFECT_TYPE_LINE_SWITCH);
		return true;
	}

	/***
     * 接收用户输入
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
    	// Digit keys act on key-up: each digit is spoken and then appended to the typed number.
    	if(keyHandler.onKeyUp(this, keyCode, event)) {
    		return true;
    	}
    	Log.d("xw", "keyCode:" + keyCode);
        switch (keyCode) {
        case KeyEvent.KEYCODE_0:
            SpeechManager.getInstance().speak("0");
            inputDigit(0);
        	break;
        case KeyEvent.KEYCODE_1:
            SpeechManager.getInstance().speak("1");
            inputDigit(1);
        	break;
        case KeyEvent.KEYCODE_2:
            SpeechManager.getInstance().speak("2");
            inputDigit(2);
        	break;
		case KeyEvent.KEYCODE_3:
            SpeechManager.getInstance().speak("3");
            inputDigit(3);
        	break;
		case KeyEvent.KEYCODE_4:
            SpeechManager.getInstance().speak("4");
            inputDigit(4);
        	break;
		case KeyEvent.KEYCODE_5:
            SpeechManager.getInstance().speak("5");
            inputDigit(5);
        	break;
		case KeyEvent.KEYCODE_6:
            SpeechManager.getInstance().speak("6");
            inputDigit(6);
        	break;
		case KeyEvent.KEYCODE_7:
            SpeechManager.getInstance().speak("7");
            inputDigit(7);
        	break;
		case KeyEvent.KEYCODE_8:
            SpeechManager.getInstance().speak("8");
            inputDigit(8);
        	break;
		case KeyEvent.KEYCODE_9:
            SpeechManager.getInstance().speak("9");
            inputDigit(9);
        	break;
			case KeyEvent.KEYCODE_STAR:
        	toggleSign();
        	break;
			case KeyEvent.KEYCODE_POUND:
        	confirmInput();
        	break;
        default: return false;
        }
        return true;
    }
	
	//***************************************************************************
	// 配置
	//***************************************************************************
	
	/**
	 * 方法功能：设置当前数值选择器是否支持循环（达到最小值时按下减键自动跳至最大值，达到最大值时按下加键自动跳至最小值）<br/>
	 * 输入参数：
	 * 	circulation：当前数值选择器是否支持循环
	 * 返回值：无
	 */
	public void setCirculation(boolean circulation) {
		this.circulation = circulation;
	}
	
	/**
	 * 方法功能：设置数值选择器的取值范围（包含最小值和最大值），循环取值的周期随之确定<br/>
	 * 输入参数：
	 * 	minValue：最小值<br/>
	 * 	maxValue：最大值
	 * 返回值：无
	 */
	public void setRange(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		// The period is the count of values in the inclusive range, for example 0..59 gives 60.
		this.period = maxValue - minValue + 1;
	}
	
	
	/**
	 * 方法功能：设置上下键监听器<br/>
	 * 输入参数：
	 * 	listener：上下键监听器
	 * 返回值：无
	 */
	@Override
	public void setOnKeyListener(View.OnKeyListener listener) {
		// The listener is handed to keyHandler, which runs before the picker's own key handling.
		this.keyHandler.setKeyListener(listener);
	}
	
	/**
	 * 方法功能：设置上下键长按监听器<br/>
	 * 输入参数：
	 * 	listener：上下键长按监听器
	 * 返回值：无
	 */
	public void setOnKeyLongPressedListener(KeyLongPressHelper.OnKeyLongPressListener listener) {
		this.keyHandler.setLongPressListener(listener);
	}
	
	/**
	 * 方法功能：设置当前所选数值发生变化时将触发的监听事件<br/>
	 * 输入参数：
	 * 	listener：当前所选数值发生变化时将触发的监听器<br/>
	 * 返回值：无
	 */
	public void setOnValueChangedListener(OnValueChangedListener listener) {
		this.valueChangedListener = listener;
	}
	
	/**
	 * 方法功能：设置对数值选择器可选范围修改事件的监听器<br/>
	 * 输入参数：
	 * 	listener：对数值选择器可选范围修改事件的监听器
	 * 返回值：无
	 */
	public void setOnValueSetChangeListener(OnValueSetChangeListener listener) {
		
	}
	
	/**
	 * 方法功能：设置当前数值超出选择器范围（最小值或最大值）时触发的监听器<br/>
	 * 输入参数：
	 * 	listener：当前数值超出选择器范围（最小值或最大值）时触发的监听器
	 * 返回值：无
	 */
	public void setOnValueOverRangeListener(OnValueOverRangeListener listener) {
		this.overRangeListener = listener;
	}
	
	//***************************************************************************
	// 外部监听器
	//***************************************************************************
	
	
	/**
	 * 数字选择器当前选定的数值发生变化时将触发的监听事件，实现在数值改变时设置数值选择器的行为
	 */
	public interface OnValueChangedListener {
		/**
		 * 方法功能：数值选择器当前选定的数值改变时触发的事件<br/>
		 * 输入参数：
		 * 	oldValue：数值选择器改变之前的值；<br/>
		 * 	newValue：数值选择器改变之后的值<br/>
		 * 返回值：与数值改变后的值对应的文字表达
		 */
		String onValueChanged(int oldValue, int newValue);
	}
	
	/**
	 * 数字选择器选定的数值超过选择范围（最小值或最大值）时触发的监听事件
	 */
	public interface OnValueOverRangeListener {
		/**
		 * 方法功能：数字选择器选定的数值超过选择范围（最小值或最大值）时触发的监听事件<br/>
		 * 输入参数：
		 * 	overMax：当前数值是否超过最大值，true-当前数值超越最大值，false-当前数值超越最小值<br/>
		 * 	circulation：当前数字选择器是否支持循环跳转<br/>
		 * 返回值：超限提示
		 */
		String onOverRange(boolean overMax, boolean circulation);
	}
	
	public interface OnValueSetChangeListener {
		
	}
}
