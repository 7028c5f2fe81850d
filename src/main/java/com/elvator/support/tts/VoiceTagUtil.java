/*
 * Formats each of the eight voice preferences as a one-letter bracketed code, using the same
 * defaults as the settings page, and concatenates them in a fixed order.
 */
package com.elvator.support.tts;

import android.content.SharedPreferences;

public class VoiceTagUtil {

    public static void buildVoiceTag(SharedPreferences prefs) {
        // With nothing saved, the parts join to "[m4][s4][v8][t5][n0][h0][f1][e0]".
        String role = "[m" + prefs.getInt("role", 4) + "]";
        String speed = "[s" + prefs.getInt("speed", 4) + "]";
        String volume = "[v" + prefs.getInt("volume", 8) + "]";
        String pitch = "[t" + prefs.getInt("pitch", 5) + "]";
        String number = "[n" + prefs.getInt("number", 0) + "]";
        String word = "[h" + prefs.getInt("word", 0) + "]";
        String style = "[f" + prefs.getInt("style", 1) + "]";
        String effect = "[e" + prefs.getInt("effect", 0) + "]";

        // The combined tag is assembled but not used further
        String tag = role + speed + volume + pitch + number + word + style + effect;

    }
}
