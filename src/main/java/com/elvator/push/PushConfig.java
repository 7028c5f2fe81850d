/*
 * Stores the push-polling state (last pull time, next poll interval, last message id and a silence
 * window of hours) in the system-wide Settings.System table and decides whether a new pull is due.
 * needToPull reads the values the setters write: the last pull time, the next interval, and the
 * silence start and end. A pull is due once enough time has passed since the last pull, unless the
 * current local hour falls inside a silence window whose bounds are both set.
 */
package com.elvator.push;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.elvator.a.b_2;

import java.util.Calendar;

public class PushConfig {  
	/**
	 * These keys name rows in the shared Settings.System table, not entries in app-private
	 * storage.
	 */
	private static String KEY_LAST_TIMESTAMP = "dmpush.last.timestamp";  
	private static String KEY_NEXT_INTERVAL = "dmpush.next.interval";  
	private static String KEY_LAST_ID = "dmpush.last.id";
	/**
	 * setLastPushId writes the id under both this key and KEY_LAST_ID, but getLastPushId reads
	 * only this one.
	 */
	private static String KEY_V2_LAST_ID = "v2_dmpush.last.id";
	private static String KEY_SILENCE_START = "dmpush.silence.start";  
	private static String KEY_SILENCE_END = "dmpush.silence.end";  
	
	/**
	 * MIN_INTERVAL is 120,000 ms (2 minutes), the floor that setLastNextInterval applies.
	 */
	public static final int MIN_INTERVAL = 2 * 60 * 1000;
	/**
	 * INTERVAL is 1,800,000 ms (30 minutes), returned by getNextInterval when no interval has been
	 * stored.
	 */
	public static final int INTERVAL = 30 * 60 * 1000;
	/**
	 * Slack in ms, so a pull due slightly in the future still counts as due.
	 */
	public static final int DELTA = 3000;
	
	public static final int MAX_RECORD = 20;
	
	public static String V2_PUSH_NOTIFY_KEY = "v2_dmpush.notify";
	
	/**
	 * Returns 0 when b_2.a() is true and 1 otherwise.
	 */
	public static int getDefaultValue() {
		if (b_2.a()) 
			return 0;
		
		return 1;
	}
	
	public static long getLastPullTime(Context context) {  
		return Settings.System.getLong(context.getContentResolver(),  
				KEY_LAST_TIMESTAMP, 0);  
	}  
	
	public static int getLastPushId(Context context) {  
		return Settings.System.getInt(context.getContentResolver(),  
				KEY_V2_LAST_ID, 0);  
	}  

	public static long getNextInterval(Context context) {  
		return Settings.System.getLong(context.getContentResolver(),  
				KEY_NEXT_INTERVAL, PushConfig.INTERVAL);
	}  
	
	/**
	 * A value of -1 means unset, and any negative bound turns off the silence check in needToPull.
	 */
	public static int getSilenceEnd(Context context) {  
		return Settings.System.getInt(context.getContentResolver(),  
				KEY_SILENCE_END, -1);
	}  
	
	public static int getSilenceStart(Context context) {  
		return Settings.System.getInt(context.getContentResolver(),  
				KEY_SILENCE_START, -1);
	}  
	
	/**
	 * Returns true only when the interval has elapsed and the current hour is outside any
	 * configured silence window.
	 */
	public static boolean needToPull(Context context) {    
		long now = System.currentTimeMillis();  
        long lastTime = getLastPullTime(context);  
        Log.d("DMPUSH", "now =" + now);  
        Log.d("DMPUSH", "lastTime =" + lastTime);  
        // Example: with the default 1,800,000 ms interval and a last pull 1,797,000 ms ago,
        // 1,797,000 + 3,000 reaches the interval, so the pull is due.
        if (now - lastTime + DELTA >= getNextInterval(context)) {
        	final Calendar calendar = Calendar.getInstance();
    		int hour = calendar.get(Calendar.HOUR_OF_DAY);
    		
    		int silenceStart = getSilenceStart(context);
    		int silenceEnd = getSilenceEnd(context);
    		// When both bounds are set, no pull for hours in [silenceStart, silenceEnd)
    		if (silenceStart >= 0 && silenceEnd >= 0) {
	    		// Example: start 22, end 7 gives start > end, a window across midnight that
	    		// silences 22:00 to 6:59.
	    		if (silenceStart <= silenceEnd ? hour >= silenceStart && hour < silenceEnd
	    				: hour >= silenceStart || hour < silenceEnd) {
	    			return false;
	    		}
    		}
    		// Either no window is configured or the hour lies outside it.
    		return true;
    	}
        // Not enough time has passed since the last pull.
        return false;
	}
	
	public static void setLastNextInterval(Context context, long interval) {
		// Example: a requested 60,000 ms is stored as 120,000 ms.
		if (interval < MIN_INTERVAL) interval = MIN_INTERVAL;
		Settings.System.putLong(context.getContentResolver(),  
				KEY_NEXT_INTERVAL, interval);
	}  
	
	public static void setLastPullTime(Context context, long timestamp) {  
		Settings.System.putLong(context.getContentResolver(),  
				KEY_LAST_TIMESTAMP, timestamp);
	} 
	
	public static void setLastPushId(Context context, int id) {  
		Settings.System.putInt(context.getContentResolver(),  
				KEY_V2_LAST_ID, id);
		Settings.System.putInt(context.getContentResolver(),  
				KEY_LAST_ID, id);
	} 
	  
	/**
	 * needToPull compares this value with HOUR_OF_DAY, so it should be an hour from 0 to 23; a
	 * negative value disables the silence window.
	 */
	public static void setSilenceEnd(Context context, int value) {  
		Settings.System.putInt(context.getContentResolver(),  
				KEY_SILENCE_END, value);
	}  
	
	public static void setSilenceStart(Context context, int value) {  
		Settings.System.putInt(context.getContentResolver(),  
				KEY_SILENCE_START, value);
	}  
}
