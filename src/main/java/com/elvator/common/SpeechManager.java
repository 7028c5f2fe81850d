/*
 * Process-wide entry point to a speech service in another package. It reads and writes settings,
 * speaks text, plays effects and stops speech over the SpeakService binder held by its
 * SpeakServiceProxy, and returns defaults or -1 when no service is bound. bindService stores the
 * service in the proxy, registers reloadCallback and reloads settings; each later onSpeakFinished
 * from the service reloads them again, refreshing cached fields, CursorModeConfig and the optional
 * ConfigListener. Spoken text is prefixed with a per-app tag from AppRegistry, and the speakNow
 * variants send an explicit intent instead of using the binder.
 */
package com.elvator.common;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.RemoteException;
import android.view.accessibility.AccessibilityManager;

import app.ipc.speech.ActionFinishedCallback;
import app.ipc.speech.SpeakService;
import app.ipc.speech.SpeakServiceCallback;

import java.lang.reflect.Method;

/**
 * 语音管理类，是语音服务的核心管理类。
 */
public class SpeechManager {

    private static SpeechManager instance;
    /**
     * Set by setMode and returned by getMode.
     */
    private int mode;

    private AccessibilityManager accessibilityManager = null;

    private TouchExplorationChecker touchExplorationChecker = null;

    private ConfigListener listener = null;

    /**
     * The cached values below keep these defaults until loadSettings reads them from a bound
     * service.
     */
    private int vibrateLevel = 0;
    private boolean serialNumberPromptEnabled = false;
    private boolean serialNumberPromptAtFirst = true;

    public interface ConfigListener {
        void onSettingsChanged();
    }

    /**
     * Calls AccessibilityManager.isTouchExplorationEnabled reflectively, through a Method looked
     * up once when the class loads; false is passed as the fallback value when the call cannot be
     * made.
     */
    public static class TouchExplorationChecker {
        private final AccessibilityManager manager;
        private static final Method isTouchExplorationMethod =
                ReflectUtil.findMethod(AccessibilityManager.class, "isTouchExplorationEnabled");

        public TouchExplorationChecker(AccessibilityManager manager) {
            this.manager = manager;
        }

        public boolean isEnabled() {
            return (boolean) ReflectUtil.invokeOrDefault(manager, false, isTouchExplorationMethod);
        }
    }

    private final SpeakServiceProxy bridge = new SpeakServiceProxy();

    private SpeechManager() {}

    /**
     * Created on first call; the proxy and the cached settings live as long as this single
     * instance.
     */
    public static SpeechManager getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new SpeechManager();
        return instance;
    }

    /**
     * Explicit intent for the speech service's action and package, used by the proxy's rebinding
     * and by the intent-based speak and command calls.
     */
    public static Intent createServiceIntent() {
        Intent intent = new Intent();
        intent.setAction("com.elvator.phoneapp.SpeakServiceForApp");
        intent.setPackage("com.elvator.phoneapp");
        return intent;
    }

    /**
     * Each read goes through the service and returns the given default when no service is bound;
     * getInstance() here is this same singleton.
     */
    private void loadSettings() {
        vibrateLevel = getInstance().getIntSetting("VibrateWithVoiceLevel", 0);
        getInstance().getBooleanSetting("EffectPromptOn", true);
        serialNumberPromptEnabled = getInstance().getBooleanSetting("SerialNumberPromptEnabled", false);
        serialNumberPromptAtFirst = getInstance().getBooleanSetting("SerialNumberPromptAtFirst", true);
    }

    /**
     * Static, so every bindService call registers the same stub. The service calls it on a binder
     * thread, so reloadSettings can run off the main thread.
     */
    private static final SpeakServiceCallback reloadCallback = new SpeakServiceCallback.Stub() {
        @Override
        public void onSpeakFinished() {
            SpeechManager.getInstance().reloadSettings();
        }
    };

    public SpeakService getService() {
        return bridge.getService();
    }

    /**
     * Returns the service's result for the registered action callback, or -1 when no service is
     * bound or the remote call fails. The listener receives the id from each onActionFinished on
     * the binder thread.
     */
    public int speakWithCallback(int mode, final OnIndexChangedListener listener) {
        SpeakService service = getServiceOrNull();
        if (service != null) {
            try {
                return service.setActionCallback(mode, new ActionFinishedCallback.Stub() {
                    @Override
                    public void onActionFinished(int id) {
                        if (listener != null) {
                            listener.onIndexChanged(id);
                        }
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Same as the mode-based overload, but the action is identified by name.
     */
    public int speakWithCallback(String name, final OnIndexChangedListener listener) {
        SpeakService service = getServiceOrNull();
        if (service != null) {
            try {
                return service.setNamedActionCallback(name, new ActionFinishedCallback.Stub() {
                    @Override
                    public void onActionFinished(int id) {
                        if (listener != null) {
                            listener.onIndexChanged(id);
                        }
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Prepends the per-app tag from AppRegistry.getCurrentPackage() to the text and sends the
     * request with mode 2; progress reaches the listener on the main thread.
     */
    public int speakWithListener(int key, String text, final OnRangeChangedListener listener) {
        return bridge.sendRequestWithCallback(key, AppRegistry.getCurrentPackage() + text, listener);
    }

    /**
     * Key 0 and no listener, so only the request id, or -1, comes back.
     */
    public int speak(String text) {
        return speakWithListener(0, text, null);
    }

    /**
     * Returns defVal when no service is bound or on a RemoteException.
     */
    public int getIntSetting(String key, int defVal) {
        SpeakService service = getServiceOrNull();
        if (service != null) {
            try {
                return service.queryIntValue(key, defVal);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return defVal;
    }

    /**
     * Uses ordered mode 3, and the action runs on the main thread only when a report with range 0
     * arrives. Because the proxy drops the listener after its first report, a first report with
     * any other range, such as the failure range 10, means the action never runs.
     */
    public int speakThenRun(String text, final Runnable action) {
        return bridge.sendRequestWithOrder(0, AppRegistry.getCurrentPackage() + text, new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(int id, int range) {
                if (range == 0 && action != null) {
                    action.run();
                }
            }
        });
    }

    public String getStringSetting(String key, String defVal) {
        SpeakService service = getServiceOrNull();
        if (service != null) {
            try {
                return service.queryValue(key, defVal);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return defVal;
    }

    /**
     * Catches every exception, not just RemoteException, so a failed stop never reaches the
     * caller.
     */
    public void stopSpeak() {
        try {
            SpeakService service = getServiceOrNull();
            if (service != null) {
                service.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMode(int mode, int extra) {
        this.mode = mode;
    }

    public void sendCommand(int command, String extra) {
        bridge.sendCommand(command, extra);
    }

    public void initAccessibility(Context context) {
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        touchExplorationChecker = new TouchExplorationChecker(accessibilityManager);
    }

    /**
     * When AppRegistry has no tag yet, one is built from this app's id as "[dm" + id + "]"; for
     * example, id 5 gives "[dm5]". On Android 8 (O) and later the intent goes out as a broadcast,
     * and before that through startService, without needing the bound binder.
     */
    public void speakNow(Context context, String text) {
        if (context != null) {
            Intent intent = createServiceIntent();
            if (AppRegistry.currentPackage == null) {
                AppRegistry.defaultId = AppRegistry.getAppId(context.getPackageName());
                AppRegistry.currentPackage = "[dm" + AppRegistry.defaultId + "]";
            }
            intent.putExtra("speakNow", AppRegistry.getCurrentPackage() + text);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.sendBroadcast(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * Uses the context kept by AppContextHolder; when that is null, nothing is sent.
     */
    public void speakNow(String text) {
        speakNow(AppContextHolder.context, text);
    }

    public void announce(Context context, String text) {
        speakNow(context, text);
    }

    /**
     * The service is stored in the proxy first, so that reloadSettings, which queries through
     * getService, can reach it. debugMode is set true and then replaced by the service's
     * PhoneAppIsEvaluation option; it stays true if that call fails or no service was given. A
     * null service only stores the context and connection for tryBind.
     */
    public void bindService(SpeakService newService, Context context, ServiceConnection serviceConnection) {
        bridge.bind(newService, context, serviceConnection);

        TouchFormActivity.debugMode = true;
        if (context != null && AppRegistry.currentPackage == null) {
            AppRegistry.defaultId = AppRegistry.getAppId(context.getPackageName());
            AppRegistry.currentPackage = "[dm" + AppRegistry.defaultId + "]";
        }

        if (newService != null) {
            try {
                TouchFormActivity.debugMode = newService.applyOption("PhoneAppIsEvaluation", true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            try {
                newService.registerCallback(reloadCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            reloadSettings();
        }
    }

    /**
     * Sends the effect id with pitch, rate and the vibrate flag; when unbound, it only asks the
     * proxy to rebind, and this event is not delivered.
     */
    public void sendTouchEvent(AppUtils.EffectType type, float pitch, float rate, boolean vibrate) {
        if (bridge.isConnected()) {
            SpeakService service = getServiceOrNull();
            try {
                service.setProsody(type.id, pitch, rate, vibrate);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            bridge.tryBind();
        }
    }

    /**
     * Sends the effect id with the enabled flag through setEnabled; when unbound, it behaves like
     * sendTouchEvent and only asks the proxy to rebind.
     */
    public void sendEffect(AppUtils.EffectType type, boolean value) {
        if (bridge.isConnected()) {
            SpeakService service = getServiceOrNull();
            try {
                service.setEnabled(type.id, value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            bridge.tryBind();
        }
    }

    /**
     * Reads a boolean setting through applyOption, returning defVal when no service is bound or
     * the remote call fails.
     */
    public boolean getBooleanSetting(String key, boolean defVal) {
        SpeakService service = getServiceOrNull();
        if (service != null) {
            try {
                return service.applyOption(key, defVal);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return defVal;
    }

    public int speakWithOrder(int key, String text, final OnRangeChangedListener listener) {
        return bridge.sendRequestWithOrder(key, AppRegistry.getCurrentPackage() + text, listener);
    }

    public int speakToEnd(String text) {
        return speakWithOrder(0, text, null);
    }

    public int speakToEndThenRun(String text, final Runnable action) {
        return bridge.sendRequestWithCallback(0, AppRegistry.getCurrentPackage() + text, new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(int id, int range) {
                if (range == 0 && action != null) {
                    action.run();
                }
            }
        });
    }

    /**
     * Same tag setup and Android-version choice as speakNow, but the text travels under the
     * speakNowToEnd extra.
     */
    public void speakToEndNow(Context context, String text) {
        if (context != null) {
            if (AppRegistry.currentPackage == null) {
                AppRegistry.defaultId = AppRegistry.getAppId(context.getPackageName());
                AppRegistry.currentPackage = "[dm" + AppRegistry.defaultId + "]";
            }
            Intent intent = createServiceIntent();
            intent.putExtra("speakNowToEnd", AppRegistry.getCurrentPackage() + text);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.sendBroadcast(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    public void setStringSetting(String key, String value) {
        SpeakService service = getServiceOrNull();
        if (service != null) {
            try {
                service.storeValue(key, value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isSerialNumberPromptAtFirst() {
        return serialNumberPromptAtFirst;
    }

    /**
     * Fills in the accessibility manager and checker lazily. A true result needs both
     * accessibility and touch exploration to be enabled, and a null context with nothing cached
     * gives false.
     */
    public boolean isTouchExplorationOn(Context context) {
        if (context != null && accessibilityManager == null) {
            accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        }
        if (touchExplorationChecker == null && accessibilityManager != null) {
            touchExplorationChecker = new TouchExplorationChecker(accessibilityManager);
        }
        return accessibilityManager != null && touchExplorationChecker != null && accessibilityManager.isEnabled() && touchExplorationChecker.isEnabled();
    }


    /**
     * Always sent through startService, whatever the Android version, unlike speakNow.
     */
    public void removeExpiredUserKey(Context context) {
        if (context != null) {
            Intent intent = createServiceIntent();
            intent.putExtra("ExtraCommand", "removeUserKeyIfExpired");
            context.startService(intent);
        }
    }

    public boolean isSerialNumberPromptEnabled() {
        return serialNumberPromptEnabled;
    }

    public int getVibrateLevel() {
        return vibrateLevel;
    }

    /**
     * Only hands the context to the proxy; binding happens later in tryBind, and only once bind
     * has also supplied a connection.
     */
    public void bindIfNeeded(Context context) {
        bridge.setContext(context);
    }

    /**
     * Returns the service's getSpokenText(1) result, or an empty string when no service is bound
     * or the call fails.
     */
    public String getVersion() {
        SpeakService service = getServiceOrNull();
        if (service != null) {
            try {
                return service.getSpokenText(1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public int getMode() {
        return mode;
    }

    public SpeakService getServiceOrNull() {
        return getService();
    }

    /**
     * Same check as the Context overload, using the context kept by AppContextHolder.
     */
    public boolean isTouchExplorationOn() {
        if (AppContextHolder.context != null && accessibilityManager == null) {
            accessibilityManager = (AccessibilityManager) AppContextHolder.context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        }
        if (touchExplorationChecker == null && accessibilityManager != null) {
            touchExplorationChecker = new TouchExplorationChecker(accessibilityManager);
        }
        return accessibilityManager != null && touchExplorationChecker != null && accessibilityManager.isEnabled() && touchExplorationChecker.isEnabled();
    }

    /**
     * Called from bindService and reloadCallback. Cached fields and CursorModeConfig are refreshed
     * before the listener is told, so it sees the new values.
     */
    public void reloadSettings() {
        loadSettings();
        CursorModeConfig.getInstance().updateCursorMode();
        if (listener != null) {
            listener.onSettingsChanged();
        }
    }
}
