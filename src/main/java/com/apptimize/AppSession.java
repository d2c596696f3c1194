/*
 * Tracks one app session and reports it as a session-update event. start records the session's
 * time, id and foreground and background flags, and resume records the latest resume time. Both
 * then call publishState, which sends an update only after each of them has run at least once, in
 * either order. After that, every further start or resume sends another update. Lifecycle
 * callbacks drive the two calls: a session start creates a session, and each activity start
 * resumes it. The mutable fields are written only inside synchronized methods.
 */
package com.apptimize;

import android.app.Activity;

/** The app's session: started and resumed by the lifecycle tracker's transitions, and sent as a session update. */
class AppSession implements LifecycleListener {
    private Long sessionId;
    private Boolean foreground;
    private Boolean background;
    private long sessionTime;
    /**
     * Set on each start to whether that call ran on the main thread.
     */
    private boolean sampled;
    /**
     * Both gates start false, so publishState stays silent until start and resume have each run
     * once.
     */
    private boolean hasConfig = false;

    private long resumeTime;
    private boolean hasTimestamp = false;

    // what the start knows of this run, sent with each session update
    private final String appKey;
    private final String envKey;
    private final String localUserId;
    /**
     * The only mutable identity field, so its accessors alone are synchronized; the final fields
     * are visible to any thread once construction ends.
     */
    private String layerUserId;
    private final String debugDataFormat;

    AppSession(final String appKey, final String envKey, final String localUserId, final String layerUserId, final String debugDataFormat) {
        this.appKey = appKey;
        this.envKey = envKey;
        this.localUserId = localUserId;
        this.layerUserId = layerUserId;
        this.debugDataFormat = debugDataFormat;
    }

    String getAppKey() { return appKey; }
    String getEnvKey() { return envKey; }
    String getLocalUserID() { return localUserId; }
    synchronized String getLayerUserID() { return layerUserId; }
    synchronized void setLayerUserID(String layerUserId) { this.layerUserId = layerUserId; }
    String getDebugDataFormat() { return debugDataFormat; }
    synchronized Long getId() { return sessionId; }

    public synchronized void start(final long now, final Long sessionId, final boolean foreground, final boolean background) {
        AgentHooks.log(messages[7] + now + messages[6] + foreground + messages[5] + background);
        sampled = AppRuntimeInfo.isOnMainThread();
        sessionTime = now;
        this.sessionId = sessionId;
        this.foreground = foreground;
        this.background = background;
        hasConfig = true;
        publishState();
    }

    /** The app completed its transition to the background: a new session starts, named by its start time. */
    @Override
    public void onSessionStart() {
        long now = System.currentTimeMillis();
        // The same timestamp serves as both the start time and the session id. For example, now =
        // 5000 gives a session at time 5000 with id 5000, flagged as background and not
        // foreground.
        start(now, now, false, true);
    }

    /** An activity started while the app was in the background: the session resumes. */
    @Override
    public void onActivityStart(Activity activity) {
        resume(System.currentTimeMillis());
    }

    public synchronized void resume(final long now) {
        AgentHooks.log(messages[4] + now + messages[3]);
        // Only the latest resume is kept; each call overwrites the previous time.
        resumeTime = now;
        hasTimestamp = true;
        publishState();
    }

    private synchronized void publishState() {
        if (!hasConfig || !hasTimestamp) {
            return;
        }

        // Picks one of three policy texts by the runtime threading mode: one for MAIN, one for
        // BACKGROUND, and the middle entry for any other mode.
        String refreshPolicy = RuntimeSettings.threadingMode == ThreadingMode.MAIN ? messages[0] : RuntimeSettings.threadingMode == ThreadingMode.BACKGROUND ? messages[2] : messages[1];
        // The session object itself is passed along with the chosen policy.
        Apptimize.environment.getEnvironment().recordEvent(EventType.SESSION_UPDATE,
                new ThreadingModelMap(this, refreshPolicy));
    }

    private static final String[] messages;
    // Message texts are stored XOR-masked and unmasked once at class load.
    static {
        String[] encoded = {"", "", "", "", "", "", "", ""};
        messages = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                // The mask repeats every five characters and is chosen by the character's position
                // in the string.
                switch (k % 5) {
                    case 0:
                        mask = 45;
                        break;
                    case 1:
                        mask = 60;
                        break;
                    case 2:
                        mask = 47;
                        break;
                    case 3:
                        mask = 19;
                        break;
                    default:
                        mask = 88;
                        break;
                }
                chars[k] = (char) (chars[k] ^ mask);
            }
            messages[n] = new String(chars).intern();
        }
    }
}
