/*
 * Keeps the latest configuration Record and serves a hash of it as this TaskTimer's delay value.
 * The constructor wires a ListenerRegistry with a load listener and an update listener, builds an
 * EventUploader through MethodRegistrar on the config's scheduler, and starts the registry last.
 * applyConfig turns a raw map into a Record, while setState stores a Record and pushes its map
 * plus hash through the uploader. Parse and serialization failures are logged and recorded as
 * CONFIG_ERROR rather than thrown.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;

public class ConfigRefresher implements TaskTimer {
    private final ListenerRegistry scheduler;
    /**
     * Null until applyConfig or setState stores a Record; read without locking by getDelay and
     * getState.
     */
    AtomicReference<Record> latestState = new AtomicReference<>();

    private ExperimentRuntime config;

    private EventUploader eventTracker;

    private boolean isTest;

    public ConfigRefresher(SettingsProvider settingsProvider, ExperimentRuntime config, final boolean isTest) {
        scheduler = new ListenerRegistry(this, settingsProvider, config);
        this.config = config;
        this.isTest = isTest;

        // Both listeners share one registry key and are added before start() below, so they are in
        // place when the registry begins running.
        scheduler.addListener(ListenerRegistry.listenerKey, new ConfigLoadListener(this, config));

        scheduler.addListener(ListenerRegistry.listenerKey, new ConfigUpdateListener(this, config));

        try {
            // The prefix depends on isTest, and the class name is always appended.
            String eventType = isTest ? STRINGS[6] + getClass().getName() : STRINGS[4] + getClass().getName();

            eventTracker = new MethodRegistrar(this).register(STRINGS[3], ConfigRefresher.class.getDeclaredMethod("", Map.class))
                    .withName(eventType)
                    .build(config.getScheduler());
        } catch( NoSuchMethodException e ) {
            // On lookup failure the error is logged and eventTracker is left unassigned.
            SdkLogger.errorTagged(TAG, STRINGS[5], e);
        }

        // Called last so the registry only runs once every field and listener above is set.
        start();
    }

    /** Encoded message strings, decoded when the class loads. */
    private static final String[] STRINGS;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", ""};
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    static final String TAG = ConfigRefresher.class.getSimpleName();

    /**
     * XORs each character with one of five keys picked by index mod 5, so the keys repeat every
     * five characters; for example index 7 gives 7 % 5 = 2 and key 11. The result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public long getDelay() {
        try {
            Record latest = latestState.get();
            // With no Record yet a fixed fallback is returned; otherwise the Record is serialized
            // to JSON, turned into a map and hashed with Codec.mapHash.
            return latest == null ? 334071097L : Codec.mapHash(JsonUtils.toMap(latest.toJson()));
        } catch (JSONException e) {
            SdkLogger.error(TAG, STRINGS[9], e);
            config.getEnvironment().recordError(EventType.CONFIG_ERROR, e);
            // A serialization failure yields 0 after the error is logged and recorded.
            return 0;
        }
    }

    @Override
    public void start() {
        scheduler.start();
    }

    @Override
    public void stop() {
        scheduler.stop();
    }

    @Override
    public void reset() {
        // Hands the hash of the current state to the uploader's refresh.
        eventTracker.refresh(getDelay());
    }

    void scheduleRefresh() {
        // Does nothing until the config's scheduler reports ready.
        if (config.getScheduler().isReady()) {
            scheduler.scheduleIn(50L);
        }
    }

    void requestSync() {
        scheduler.trigger(STRINGS[2]);
    }

    protected Record getState() {
        return latestState.get();
    }

    /**
     * Synchronized so concurrent calls store their Records one at a time; on either caught
     * exception latestState keeps its previous value.
     */
    synchronized void applyConfig(Map<Object, Object> fullConfig) {
        try {
            latestState.set(Record.fromJson(JsonUtils.toJsonObject(fullConfig), config));
        } catch (JSONException e) {
            SdkLogger.warningTagged(TAG, STRINGS[1], e);
            config.getEnvironment().recordError(EventType.CONFIG_ERROR, e);
        } catch (ConfigException e) {
            SdkLogger.warningTagged(TAG, STRINGS[0], e);
            config.getEnvironment().recordError(EventType.CONFIG_ERROR, e);
        }
    }

    /**
     * state must not be null, since toJson is called on it; it is stored first so getDelay below
     * hashes the new Record.
     */
    protected void setState(Record state) {
        latestState.set(state);
        try {
            Map map = JsonUtils.toMap(state.toJson());
            eventTracker.call(STRINGS[7], getDelay(), map);
        } catch (JSONException e) {
            SdkLogger.warningTagged(TAG, STRINGS[8], e);
            config.getEnvironment().recordError(EventType.CONFIG_ERROR, e);
        }
    }
}
