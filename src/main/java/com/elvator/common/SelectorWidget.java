/*
 * Runs a full-screen picker in which the user sets several integers one after another, each kept
 * within its own start–end range, by dragging vertically or pressing the menu and next keys, with
 * each value spoken through SpeechManager. Index 0 of the parallel value arrays is the working
 * copy of the active selector, and indexes 1 to 3 store each selector's own state; values are
 * copied in and out whenever the user advances or steps back. onCreate reads ranges, prompts and
 * mode flags from the launching Intent, and the final confirm returns the values as SelectResult
 * extras. Mode flags make each change also preview as speech rate, volume, pitch or a stream
 * volume with a ringtone.
 */
package com.elvator.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class SelectorWidget extends TouchFormActivity {
  /**
   * Vertical drag distance per one-step change; a 200 px drag gives 200 / 80 = 2 steps.
   */
  private static final int SCROLL_STEP_PIXELS = 80;

  /**
   * currentSelector is 1-based and indexes the value arrays directly; it moves between 1 and
   * selectorCount.
   */
  private int selectorCount, currentSelector;
  private TextView displayView;
  /**
   * Created only when the cursor effect is enabled; it reads aloud every change to displayView's
   * text.
   */
  private TextToSpeech textToSpeech;

  public interface ValueChangeListener {
    public void onValueChanged(int value);
  }

  /**
   * Static, so it is shared by every instance; announceCurrentValue calls it when non-null and
   * onDestroy clears it.
   */
  private static ValueChangeListener resultListener;

  /**
   * valueAtDown lets ACTION_UP tell whether a drag changed the value; downY is moved forward after
   * each step so later steps count from there.
   */
  private int downX, downY, moveX, moveY, valueAtDown;
  private int scrollDelta;

  /**
   * Points of the current stroke, cleared on ACTION_DOWN and passed to gesture detection on
   * ACTION_UP.
   */
  protected List<TouchPoint> strokePoints = new ArrayList<TouchPoint>();
  /**
   * Index 0 is the active selector's working range and value; indexes 1 to 3 hold the saved state
   * of selectors 1 to 3.
   */
  private int startValues[] = new int[4];
  private int endValues[] = new int[4];
  private int currentValues[] = new int[4];
  private String[] counterPrompts = new String[4];
  private String[] promptSuffixes = new String[4];
  /**
   * Preview modes read from Intent extras; announceCurrentValue checks them in a fixed order and
   * acts only on the first one that is true.
   */
  private boolean specialVoiceSpeed = false;
  private boolean specialVoiceSpeedB = false;
  private boolean specialVoiceSize = false;
  /**
   * When true, steps stop at the range ends; when false they wrap around to the other end.
   */
  private boolean nextValueWithLimit = false;
  private boolean specialVoiceVolume = false;
  private boolean specialVoicePitch = false;
  private boolean specialDate = false;
  private boolean specialVoiceVolumeInCall = false;
  /**
   * Stream type from the Intent, -1 if absent; it chooses which default sound URI is previewed.
   */
  private int streamType;

  /**
   * Stream whose volume is changed: streamType in voice-size mode, STREAM_MUSIC in in-call mode.
   */
  private int volumeStream;
  private AudioManager audioManager;
  private Ringtone ringtone;


  /**
   * Saves the working value into the active selector's slot, then either loads the next selector
   * or, after the last one, returns all values and finishes.
   */
  private void advanceOrFinish() {
    if (currentSelector < selectorCount) {
      currentValues[currentSelector] = currentValues[0];
      ++currentSelector;
      // In date mode the third selector is the day, so its upper bound is the month length taken
      // from the year in slot 1 and the 1-based month in slot 2; the day is set to 1 so the
      // calendar cannot roll over while measuring. For month 2 in a leap year the bound becomes
      // 29, and a saved day of 31 is lowered to 29.
      if (specialDate && currentSelector == 3) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(currentValues[1], currentValues[2] - 1, 1);
        endValues[0] = calendar.getActualMaximum(Calendar.DATE);
        currentValues[0] = Math.min(currentValues[currentSelector], endValues[0]);
        startValues[0] = Math.min(startValues[currentSelector], endValues[0]);
      } else {
        currentValues[0] = currentValues[currentSelector];
        startValues[0] = startValues[currentSelector];
        endValues[0] = endValues[currentSelector];
      }
      displayView.setText(currentValues[0] + (promptSuffixes[currentSelector] != null ? promptSuffixes[currentSelector] : ""));
      // The spoken prompt is the optional counter prompt, then the tagged number, then the
      // optional suffix.
      String prompt = "[n2]" + currentValues[0];
      if (counterPrompts[currentSelector] != null) {
        prompt = counterPrompts[currentSelector] + prompt;
      }
      if (promptSuffixes[currentSelector] != null) {
        prompt = prompt + promptSuffixes[currentSelector];
      }

      SpeechManager.getInstance().speak(prompt);
    } else {
      Intent intent = new Intent();
      AppContextHolder.log("UtilBug","currentSelector:"+currentSelector+", 0:"+currentValues[0]+", 1:"+currentValues[1]);
      // Stores the last selector's working value so its slot is current before the results are
      // read.
      currentValues[currentSelector] = currentValues[0];
      intent.putExtra("SelectResult1", currentValues[1]);
      // Result extras 2 and 3 are added only when that many selectors exist.
      if (selectorCount > 1)
        intent.putExtra("SelectResult2", currentValues[2]);
      if (selectorCount > 2)
        intent.putExtra("SelectResult3", currentValues[3]);
      setResult(RESULT_OK, intent);
      finish();
    }
  }

  private void stopRingtone() {
    if (ringtone != null) {
      ringtone.stop();
      ringtone = null;
    }
  }

  /**
   * The value is captured before the music-stream clamp below, so the listener receives the
   * unclamped value. Speed modes send a rate command, while volume and pitch modes speak a fixed
   * test sentence with a tag carrying the value.
   */
  private void announceCurrentValue() {
    int value = currentValues[0];
    if (specialVoiceSpeed) {
      SpeechManager.getInstance().sendCommand(0, "[s" + value + "]");
    } else if (specialVoiceSpeedB) {
      SpeechManager.getInstance().sendCommand(0, "[s" + value + "]");
    } else if (specialVoiceVolume) {
      SpeechManager.getInstance().speak("[v" + value + "]" + "这是一段语音的测试");
    } else if (specialVoicePitch) {
      SpeechManager.getInstance().speak("[t" + value + "]" + "这是一段语音的测试");
    } else if (specialVoiceSize) {
      Uri currentUri = null;
      switch (streamType) {
        case AudioManager.STREAM_ALARM:
          currentUri = Settings.System.DEFAULT_ALARM_ALERT_URI;
          break;
        case AudioManager.STREAM_MUSIC:
          // The music stream also previews the default alarm sound and forces the working value to
          // at least 1, so this path never sets the volume to 0.
          currentUri = Settings.System.DEFAULT_ALARM_ALERT_URI;
          if (currentValues[0] < 1)
            currentValues[0] = 1;
          break;
        case AudioManager.STREAM_NOTIFICATION:
          currentUri = Settings.System.DEFAULT_NOTIFICATION_URI;
          break;
        case AudioManager.STREAM_RING:
          currentUri = Settings.System.DEFAULT_RINGTONE_URI;
          break;
        default:
          break;
      }
      
      AppContextHolder.log("Util_", "valuechange:: " + volumeStream);
      // The stream volume is set straight to the working value, with no flags.
      audioManager.setStreamVolume(volumeStream, currentValues[0], 0);
      if (currentUri != null) {
      	// A new ringtone starts only when none is playing, so repeated steps do not stack sounds;
      	// ACTION_DOWN stops it before the next drag.
      	if(ringtone == null || !ringtone.isPlaying()) {
	      	ringtone = RingtoneManager.getRingtone(context, currentUri);
	      	if (ringtone != null) {
	      	  ringtone.setStreamType(volumeStream);
	      	  ringtone.play();
	      	}
      	}
      }
    } else if (specialVoiceVolumeInCall) {
      // In-call mode sets the music volume to the value and then speaks the test sentence at a
      // fixed tag level.
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
      SpeechManager.getInstance().speak("[v10]" + "这是一段语音的测试");
    }
    
    if (resultListener != null) {
    	resultListener.onValueChanged(value);
    }
  }

  /**
   * Wrapping step from a key press. Example with range 0–9: value 9 plus 1 gives 10, which becomes
   * 0 + (10 - 9) - 1 = 0; value 0 minus 1 gives -1, which becomes 9 + (-1 - 0) + 1 = 9. The final
   * clamps keep large deltas inside the range. It returns -1 for a zero delta, and callers ignore
   * any negative result.
   */
  int stepValueWrapped(int delta) {
    scrollDelta = delta;
    if (scrollDelta != 0) {
      int value = currentValues[0] + scrollDelta;
      if (scrollDelta > 0 && value > endValues[0]) {
        value = startValues[0] + (value - endValues[0]) - 1;
        if (value < startValues[0])
          value = startValues[0];
        if (value > endValues[0])
          value = endValues[0];
      } else if (scrollDelta < 0 && value < startValues[0]) {
        value = endValues[0] + (value - startValues[0]) + 1;
        if (value < startValues[0])
          value = startValues[0];
        if (value > endValues[0])
          value = endValues[0];
      }
      return value;
    }
    return -1;
  }

  /**
   * Clamping step: with value 8, end 9 and delta +3, the sum 11 is cut to 9. A zero delta returns
   * -1, which callers ignore.
   */
  int stepValueLimited(int delta) {
    scrollDelta = delta;
    if (scrollDelta != 0) {
      int value = currentValues[0] + scrollDelta;
      if (scrollDelta > 0 && value > endValues[0]) {
        value = endValues[0];
      } else if (scrollDelta < 0 && value < startValues[0]) {
        value = startValues[0];
      }
      return value;
    }
    return -1;
  }

  /**
   * Same wrapping rule, but the delta comes from the drag distance since downY, so a downward drag
   * raises the value. Integer division truncates toward zero, so a 79 px drag is 0 steps and
   * returns -1.
   */
  int wrappedValueFromSwipe() {
    scrollDelta = (moveY - downY) / SCROLL_STEP_PIXELS;
    if (scrollDelta != 0) {
      int value = currentValues[0] + scrollDelta;
      if (scrollDelta > 0 && value > endValues[0]) {
        value = startValues[0] + (value - endValues[0]) - 1;
        if (value < startValues[0])
          value = startValues[0];
        if (value > endValues[0])
          value = endValues[0];
      } else if (scrollDelta < 0 && value < startValues[0]) {
        value = endValues[0] + (value - startValues[0]) + 1;
        if (value < startValues[0])
          value = startValues[0];
        if (value > endValues[0])
          value = endValues[0];
      }
      return value;
    }
    return -1;
  }

  /**
   * Clamping counterpart of wrappedValueFromSwipe, using the same pixel-based delta.
   */
  int limitedValueFromSwipe() {
    scrollDelta = (moveY - downY) / SCROLL_STEP_PIXELS;
    if (scrollDelta != 0) {
      int value = currentValues[0] + scrollDelta;
      if (scrollDelta > 0 && value > endValues[0]) {
        value = endValues[0];
      } else if (scrollDelta < 0 && value < startValues[0]) {
        value = startValues[0];
      }
      return value;
    }
    return -1;
  }

  @Override
  public void onBackPressed() {
    // This matches the left-swipe handling: past the first selector, save the working value and
    // load the previous selector's range and value.
    if (currentSelector > 1) {
      currentValues[currentSelector] = currentValues[0];
      --currentSelector;
      currentValues[0] = currentValues[currentSelector];
      startValues[0] = startValues[currentSelector];
      endValues[0] = endValues[currentSelector];
      displayView.setText(currentValues[0] + (promptSuffixes[currentSelector] != null ? promptSuffixes[currentSelector] : ""));
      String prompt = "[n2]" + currentValues[0];
      if (counterPrompts[currentSelector] != null) {
        prompt = counterPrompts[currentSelector] + prompt;
      }
      if (promptSuffixes[currentSelector] != null) {
        prompt = prompt + promptSuffixes[currentSelector];
      }
      SpeechManager.getInstance().speak(prompt);
    } else {
      // On the first selector in voice-size mode, the volume is restored to slot 1, which holds
      // the Intent's CurrentValue1 unless the user advanced past selector 1 earlier; then the
      // ringtone is stopped before cancelling.
      if (specialVoiceSize) {
        audioManager.setStreamVolume(volumeStream, currentValues[1], 0);
        stopRingtone();
      }
      setResult(RESULT_CANCELED);
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutRes.selectwidget);
    Intent intent = getIntent();
    specialVoiceSpeed = intent.getBooleanExtra("SpecialForVoiceSpeed", false);
    specialVoiceSpeedB = intent.getBooleanExtra("SpecialForVoiceSpeed_b", false);
    specialVoiceSize = intent.getBooleanExtra("SpecialForVoiceSize", false);
    streamType = intent.getIntExtra("SpecialForStreamType", -1);
    nextValueWithLimit = intent.getBooleanExtra("NextValueWithLimit", false);
    specialVoiceVolume = intent.getBooleanExtra("SpecialForVoiceVolume", false);
    specialVoicePitch = intent.getBooleanExtra("SpecialForVoicePitch", false);
    specialDate = intent.getBooleanExtra("SpecialForDate", false);
    specialVoiceVolumeInCall = intent.getBooleanExtra("specialForVoiceVolumeInCall", false);
    
    // The audio service is obtained only in the two modes that change stream volume, which are the
    // only paths that use audioManager.
    if(specialVoiceSize) {
    	audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    	volumeStream = streamType;
    }
    else if (specialVoiceVolumeInCall) {
      audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
      volumeStream = AudioManager.STREAM_MUSIC;
    }

    selectorCount = intent.getIntExtra("Selectors", 1);
    currentSelector = 1;
    // Slots 0 and 1 are both filled so that selector 1 is active at once.
    startValues[0] = startValues[1] = intent.getIntExtra("StartValue1", 0);
    endValues[0] = endValues[1] = intent.getIntExtra("EndValue1", 9);
    // Speed modes ignore EndValue1 and set the upper bound to 25 or 10, depending on whether the
    // version code of the named package exceeds 4230.
    if (specialVoiceSpeed || specialVoiceSpeedB) {
      int versionCode = AppUtils.getAppVersionCode(this, "com.elvator.phoneapp");
      if (versionCode > 4230) {
        endValues[1] = endValues[0] = 25;
      } else {
        endValues[1] = endValues[0] = 10;
      }
    }
    currentValues[0] = currentValues[1] = intent.getIntExtra("CurrentValue1", startValues[0]);
    counterPrompts[0] = counterPrompts[1] = intent.getStringExtra("CounterPrompt1");
    promptSuffixes[0] = promptSuffixes[1] = intent.getStringExtra("PromptSuffix1");
    // The opening announcement is spoken only when a counter prompt is given; a usage hint is
    // added when the ReportOperateTipLevel setting is 2.
    if (counterPrompts[1] != null) {
      StringBuilder builder = new StringBuilder();
      builder.append(counterPrompts[0]).append("[n2]").append(currentValues[0]);
      if (promptSuffixes[0] != null) {
        builder.append(promptSuffixes[0]);
      }
      if (SpeechManager.getInstance().getIntSetting("ReportOperateTipLevel", 0) == 2) {
        builder.append(",").append("单指上下拖动调节，右滑确认保存修改。");
      }
      SpeechManager.getInstance().speakNow(this, builder.toString());
    }

    // Selectors 2 and 3 are read only when selectorCount needs them, with default ranges of 0–9.
    if (selectorCount > 1) {
      startValues[2] = intent.getIntExtra("StartValue2", 0);
      endValues[2] = intent.getIntExtra("EndValue2", 9);
      currentValues[2] = intent.getIntExtra("CurrentValue2", startValues[2]);
      counterPrompts[2] = intent.getStringExtra("CounterPrompt2");
      promptSuffixes[2] = intent.getStringExtra("PromptSuffix2");
    }
    if (selectorCount > 2) {
      startValues[3] = intent.getIntExtra("StartValue3", 0);
      endValues[3] = intent.getIntExtra("EndValue3", 9);
      currentValues[3] = intent.getIntExtra("CurrentValue3", startValues[3]);
      counterPrompts[3] = intent.getStringExtra("CounterPrompt3");
      promptSuffixes[3] = intent.getStringExtra("PromptSuffix3");
    }

    displayView = (TextView) findViewById(IdRes.displayedtext);
    if(CursorModeConfig.isEffectEnabled()) {
    	 textToSpeech = new TextToSpeech(this, null);
    	 displayView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				textToSpeech.speak(s.toString(), TextToSpeech.QUEUE_FLUSH, null);
			}
		});
    }
   
    // Shows the working value of selector 1 with its suffix, if any.
    displayView.setText(currentValues[0] + (promptSuffixes[currentSelector] != null ? promptSuffixes[currentSelector] : ""));

    final View linearLayout = findViewById(IdRes.linearlayout);
    final View.OnTouchListener touchListener = new View.OnTouchListener() {
      @SuppressLint("ClickableViewAccessibility")
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            // A new stroke starts here: clear the points, record the origin, remember the starting
            // value and silence any preview ringtone.
            strokePoints.clear();
            strokePoints.add(new TouchPoint((int) event.getX(), (int) event.getY(), event.getEventTime()));
            downX = (int) event.getX();
            downY = (int) event.getY();
            valueAtDown = currentValues[0];
            if (specialVoiceSize) {
              stopRingtone();
            }
            break;
          case MotionEvent.ACTION_UP:
            strokePoints.add(new TouchPoint((int) event.getX(), (int) event.getY(), event.getEventTime()));
            // A right swipe confirms the current selector, a left swipe steps back
            int result = AppContextHolder.detectGesture(strokePoints, null);
            if (result == AppHelper.GESTURE_RIGHT) {
              advanceOrFinish();
            } else if (result == AppHelper.GESTURE_LEFT) {
              if (currentSelector > 1) {
                currentValues[currentSelector] = currentValues[0];
                --currentSelector;
                currentValues[0] = currentValues[currentSelector];
                startValues[0] = startValues[currentSelector];
                endValues[0] = endValues[currentSelector];
                displayView.setText(currentValues[0] + (promptSuffixes[currentSelector] != null ? promptSuffixes[currentSelector] : ""));
                String prompt = "[n2]" + currentValues[0];
                if (counterPrompts[currentSelector] != null) {
                  prompt = counterPrompts[currentSelector] + prompt;
                }
                if (promptSuffixes[currentSelector] != null) {
                  prompt = prompt + promptSuffixes[currentSelector];
                }
                SpeechManager.getInstance().speak(prompt);
              } else {
                if (specialVoiceSize) {
                  audioManager.setStreamVolume(volumeStream, currentValues[1], 0);
                  stopRingtone();
                }
                setResult(RESULT_CANCELED);
                SpeechManager.getInstance().speakToEnd("返回");
                finish();
              }
            } else {
              if (valueAtDown != currentValues[0]) {
                announceCurrentValue();
              }
            }
            break;
          case MotionEvent.ACTION_MOVE:
            strokePoints.add(new TouchPoint((int) event.getX(), (int) event.getY(), event.getEventTime()));
            moveX = (int) event.getX();
            moveY = (int) event.getY();
            // Moves that are at least as horizontal as they are vertical are skipped, so left and
            // right swipes do not change the value.
            if (Math.abs(moveY - downY) <= Math.abs(moveX - downX))
              break;
            int value = nextValueWithLimit ? limitedValueFromSwipe() : wrappedValueFromSwipe();
            // A negative result means less than one step of travel; an unchanged value needs no
            // feedback.
            if (value < 0 || value == currentValues[0])
              break;

            currentValues[0] = value;
            displayView.setText(value + (promptSuffixes[currentSelector] != null ? promptSuffixes[currentSelector] : ""));
            SpeechManager.getInstance().speak("[n2]" + value + (promptSuffixes[currentSelector] != null ? promptSuffixes[currentSelector] : ""));
            AppContextHolder.vibrate(context);
            AppUtils.playEffect(AppUtils.EffectType.EFFECT_TYPE_LINE_SWITCH);
            // Moving the base to the current point makes later steps count from here; leftover
            // pixels are dropped, so a 170 px move gives 2 steps and the extra 10 px are lost.
            downY = moveY;
            break;
        }
        return true;
      }
    };
    linearLayout.setOnTouchListener(touchListener);
    // When touch exploration is on, hover events are converted and passed to the same touch
    // handler, and the converted copy is recycled after use; otherwise hover is consumed with no
    // action.
    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    	linearLayout.setOnHoverListener(new View.OnHoverListener() {
			@Override
			public boolean onHover(View v, MotionEvent event) {
				if(SpeechManager.getInstance().isTouchExplorationOn()) {
					MotionEvent converted = MotionEventHelper.fixMotionEvent(event);
					boolean handled = touchListener.onTouch(v, converted);
					converted.recycle();
					return handled;
				}
				return true;
			}
		});
    }
  }
  
  @Override
  protected void onDestroy() {
  	super.onDestroy();
  	// Clears the static listener so it is not called from a later picker.
  	resultListener = null;
  	if (textToSpeech != null) {
  		textToSpeech.shutdown();
  	}
  }

  /**
   * Confirm or submit advances; menu steps down by one and next steps up by one, each then running
   * the preview. The superclass result is returned in every case.
   */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (keyCode == getConfirmKeyCode() || keyCode == getSubmitKeyCode()) {
      advanceOrFinish();
    } else if (keyCode == getMenuKeyCode()) {
      int value = nextValueWithLimit ? stepValueLimited(-1) : stepValueWrapped(-1);
      if (value < 0 || value == currentValues[0])
        return super.onKeyUp(keyCode, event);
      currentValues[0] = value;
      displayView.setText(value + (promptSuffixes[currentSelector] != null ? promptSuffixes[currentSelector] : ""));
      SpeechManager.getInstance().speak("[n2]" + value + (promptSuffixes[currentSelector] != null ? promptSuffixes[currentSelector] : ""));
      AppContextHolder.vibrate(context);
      AppUtils.playEffect(AppUtils.EffectType.EFFECT_TYPE_LINE_SWITCH);
      announceCurrentValue();
    } else if (keyCode == getNextKeyCode()) {
      int value = nextValueWithLimit ? stepValueLimited(1) : stepValueWrapped(1);
      if (value < 0 || value == currentValues[0])
        return super.onKeyUp(keyCode, event);
      currentValues[0] = value;
      displayView.setText(value + (promptSuffixes[currentSelector] != null ? promptSuffixes[currentSelector] : ""));
      SpeechManager.getInstance().speak("[n2]" + value + (promptSuffixes[currentSelector] != null ? promptSuffixes[currentSelector] : ""));
      AppContextHolder.vibrate(context);
      AppUtils.playEffect(AppUtils.EffectType.EFFECT_TYPE_LINE_SWITCH);
      announceCurrentValue();
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  protected void onStop() {
    // Stops any preview ringtone once the activity is no longer visible.
    super.onStop();
    if(ringtone != null) {
    	ringtone.stop();
    	ringtone = null;
    }
  }
}
