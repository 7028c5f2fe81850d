package com.elvator.stubs;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import app.ipc.speech.ActionFinishedCallback;
import app.ipc.speech.SpeakCallback;
import app.ipc.speech.SpeakService;
import app.ipc.speech.SpeakServiceCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the screen reader app com.elvator.phoneapp, another program on the phone: the
 * binder it hands out for the bind action com.elvator.phoneapp.SpeakServiceForApp
 * (descriptor com.elvator.phoneapp.ISpeakService). Speaking prints the text a user would hear
 * as a line "speak: <text>" (the reader's markup tags such as [dm11], [n2], [p500] are not
 * heard) and reports the end through the caller's callback (range 0). Settings are kept in
 * memory; a key never stored answers the caller's default. UI automation
 * (setActionCallback/setNamedActionCallback) is not done here and answers -1.
 */
public class SpeakServiceStandIn extends SpeakService.Stub {
    public static final String DESCRIPTOR = "com.elvator.phoneapp.ISpeakService";

    private final Map<String, String> values = new HashMap<>();
    private final List<String> spoken = new ArrayList<>();
    private int lastId = 0;

    public SpeakServiceStandIn() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** Says a text: prints it and keeps it for {@link #takeSpoken()}. Pure markup says nothing. */
    public synchronized void say(String text) {
        String heard = text == null ? "" : text.replaceAll("\\[[a-z]{1,2}\\d+\\]", "").trim();
        if (!heard.isEmpty()) {
            spoken.add(heard);
            System.out.println("speak: " + heard);
        }
    }

    /** The lines spoken since the last call. */
    public synchronized List<String> takeSpoken() {
        List<String> lines = new ArrayList<>(spoken);
        spoken.clear();
        return lines;
    }

    /**
     * The reader's service also takes started intents and broadcasts: speakNow/speakNowToEnd and the
     * character of speakNowWithExplanation (said as it is) are spoken, other commands (ExtraCommand)
     * are printed. Returns false for an intent it ignores.
     */
    public boolean onIntent(Intent intent) {
        String text = intent.getStringExtra("speakNow");
        if (text == null) {
            text = intent.getStringExtra("speakNowToEnd");
        }
        if (text == null) {
            text = intent.getStringExtra("speakNowWithExplanation");
        }
        if (text != null) {
            say(text);
            return true;
        }
        if (intent.hasExtra("ExtraCommand")) {
            System.out.println("service: " + intent.getComponent() + " " + intent.getExtras());
            return true;
        }
        return false;
    }

    @Override
    public int speak(int token, String text, int mode, SpeakCallback callback) throws RemoteException {
        int id;
        synchronized (this) {
            id = ++lastId;
        }
        say(text);
        if (callback != null) {
            callback.onSpeakProgress(id, 0);
        }
        return id;
    }

    @Override
    public void playText(int token, String text) {
        // An engine command such as a speed change "[s5]": nothing to hear.
    }

    @Override
    public void stop() {
        // Speaking ends at once here, so there is nothing to stop.
    }

    @Override
    public String getSpokenText(int token) {
        // Token 1 asks for the reader's version.
        return token == 1 ? "1.0" : "";
    }

    @Override
    public void registerCallback(SpeakServiceCallback callback) {
        // The reader's own settings screens are not part of this stand-in, so they never change.
    }

    @Override
    public synchronized String queryValue(String key, String defaultValue) {
        return values.containsKey(key) ? values.get(key) : defaultValue;
    }

    @Override
    public int queryIntValue(String key, int defaultValue) {
        String value = queryValue(key, null);
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    @Override
    public boolean applyOption(String key, boolean defaultValue) {
        String value = queryValue(key, null);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    @Override
    public synchronized void storeValue(String key, String value) {
        values.put(key, value);
    }

    @Override
    public int setActionCallback(int token, ActionFinishedCallback callback) {
        return -1;
    }

    @Override
    public int setNamedActionCallback(String key, ActionFinishedCallback callback) {
        return -1;
    }

    @Override
    public void setEnabled(int token, boolean enabled) {
        // Sound effects are not played here.
    }

    @Override
    public void setProsody(int token, float pitch, float rate, boolean queue) {
        // Sound effects are not played here.
    }
}
