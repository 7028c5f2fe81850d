/*
 * The shared shape of the voice choices: a stored integer code, a display label and a spoken tag.
 */
package com.elvator.support.tts;

public interface VoiceOption {
    String getTag();

    int getCode();

    String getLabel();
}
