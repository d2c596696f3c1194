package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Core jobs 3 (crash-loop guard), 8 (preferences, device info), 9 (rollout bucket), 10 (method-hook fan-out) and
 * 11 (session update), on the parts Apptimize.setup creates. Every key and file name of the first commit is hidden
 * (""), so the guard's files all point at the files directory itself and all its lists share the key "".
 */
@RunWith(RobolectricTestRunner.class)
public class CoreInfoJobsTest {
    private Application app;
    private ExperimentRuntime runtime;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        Apptimize.setup(app, "key");
        runtime = InitSequence.runtime;
    }

    private static void resetStatic(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    // job 3: the start's gate is open; its marker file can't be written (charset hidden)
    @Test
    public void startGateIsOpen() {
        Gate gate = InitSequence.gate;
        assertFalse(gate.isReady());
        assertTrue(gate.isUsable());
        assertNull(gate.readCache());
        assertFalse(gate.log(ApptimizeOptions.LogLevel.WARNING, "t", "m"));
    }

    @Test
    public void gateTripsOnStoredListAndOnServerList() throws Exception {
        String id = ErrorUtils.getIdentifier();
        PreferenceStore.getInstance().setValue(app, "", new JSONArray(Collections.singletonList(id)).toString());
        Gate tripped = new Gate(app, runtime, true, false);
        assertTrue(tripped.isReady());
        assertFalse(tripped.isUsable());
        assertTrue(tripped.log(ApptimizeOptions.LogLevel.WARNING, "t", "m"));
        // a fresh environment: the start's one keeps only the first event of each type
        Environment events = new Environment();
        EventSink sink = new EventSink(null);
        events.attachSink(sink);
        tripped.flush(new ExperimentRuntime(events, new Repository(), InitSequence.scheduler));
        assertEquals(Collections.emptyMap(), sink.events.get("GATING"));

        PreferenceStore.getInstance().clear(app);
        Gate gate = new Gate(app, runtime, true, false);
        assertFalse(gate.isReady());
        gate.mergeRemote(new JSONObject().put("", new JSONArray().put("other")));
        assertFalse(gate.isReady());
        ExperimentRuntime saved = Apptimize.environment;
        ExperimentRuntime mine = new ExperimentRuntime(new Environment(), new Repository(), InitSequence.scheduler);
        mine.start();
        Apptimize.environment = mine;
        try {
            gate.mergeRemote(new JSONObject().put("", new JSONArray().put(id)));
        } finally {
            Apptimize.environment = saved;
        }
        assertTrue(gate.isReady());
        assertFalse("Apptimize.a() stopped the runtime", mine.isRunning());
        // without either flag the gate starts tripped
        assertTrue(new Gate(app, runtime, false, false).isReady());
    }

    @Test
    public void fileStoresReadTouchAndNeverDelete() throws Exception {
        assertNull(StorageUtils.openStore(app, runtime, "snap"));
        assertNull(StorageUtils.createStore(app, runtime, "snap"));
        File snap = StorageUtils.getFile(app, "snap");
        assertTrue(snap.exists());
        Files.write(snap.toPath(), "crash".getBytes("UTF-8"));
        FileStore store = StorageUtils.openStore(app, runtime, "snap");
        assertEquals("crash", store.getContent());
        assertEquals(snap.lastModified(), store.getDate().getTime());
        // the hidden name "" is the files directory itself: no store
        assertNull(StorageUtils.openStore(app, runtime, ""));
        assertNull(StorageUtils.createStore(app, runtime, ""));

        File other = StorageUtils.getFile(app, "app-data.txt");
        Files.write(other.toPath(), "keep".getBytes("UTF-8"));
        Gate.cleanOldFiles(app, runtime);
        assertEquals("keep", new String(Files.readAllBytes(other.toPath()), "UTF-8"));
        assertTrue(snap.exists());
    }

    // job 8: first run is seen once per process, and the version is stored under the hidden key ""
    @Test
    public void firstRunAndVersion() throws Exception {
        resetStatic(AppRuntimeInfo.class, "isFirstRun");
        resetStatic(AppRuntimeInfo.class, "versionChanged");
        assertTrue(AppRuntimeInfo.checkFirstRun(app, runtime));
        assertTrue(AppRuntimeInfo.hasVersionChanged(app, runtime));
        String stored = PreferenceStore.getInstance().getValue(app, "", null);
        assertEquals(AppRuntimeInfo.getVersionName(app) + " " + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode, stored);

        resetStatic(AppRuntimeInfo.class, "isFirstRun");
        resetStatic(AppRuntimeInfo.class, "versionChanged");
        assertFalse(AppRuntimeInfo.checkFirstRun(app, runtime));
        assertFalse(AppRuntimeInfo.hasVersionChanged(app, runtime));
    }

    @Test
    public void preferencesRoundTrip() {
        PreferenceStore prefs = PreferenceStore.getInstance();
        List<String> changed = new ArrayList<>();
        prefs.addListener(app, (p, k) -> changed.add(k));
        prefs.setValue(app, "a", "1");
        prefs.setLong(app, "n", 42L);
        assertEquals("1", prefs.getValue(app, "a", null));
        assertEquals(42L, prefs.getLong(app, "n", 0L));
        assertEquals(Arrays.asList("a", "n"), changed);
        prefs.clear(app);
        assertNull(prefs.getValue(app, "a", null));
        assertEquals(7L, prefs.getLong(app, "n", 7L));
    }

    @Test
    public void deviceInfo() throws Exception {
        ApptimizeOptions options = new ApptimizeOptions();
        assertEquals("robolectric abcdef", AppRuntimeInfo.getDeviceName(options, "abcdef99"));
        options.deviceName = "mine";
        assertEquals("mine", AppRuntimeInfo.getDeviceName(options, "abcdef99"));
        // all JSON keys are "": only the last put survives, the version name (null here) removes it
        assertEquals(0, AppRuntimeInfo.buildDeviceInfo(app, true).length());
        assertFalse(AppRuntimeInfo.isDebuggable(app, runtime));
        // the process name is looked up through a hidden service name: not found
        assertFalse(AppRuntimeInfo.isMainProcess(app));
    }

    // job 9
    @Test
    public void rolloutSplit() {
        int full = 0, enabled = 0, n = 1000;
        for (int i = 0; i < n; i++) {
            qb.a(app, new UUID(i, i * 268435L).toString(), yes(true, false));
            full += qb.d() ? 1 : 0;
            enabled += qb.b() ? 1 : 0;
            assertFalse(qb.a());
        }
        assertEquals(0.25, full / (double) n, 0.02);
        assertEquals(0.5, enabled / (double) n, 0.02);

        qb.a(app, new UUID(0, 1).toString(), yes(false, false));
        assertTrue("lowest bucket is held out", qb.a());
        qb.a(app, new UUID(0, 200000000L).toString(), yes(false, false));
        assertEquals(jf.c.getValue(), qb.c());
        qb.a(app, new UUID(0, 268435000L).toString(), yes(true, true));
        assertTrue("not rolled: enabled", qb.b() && !qb.d());
        qb.a(app, "not a uuid", yes(true, true));
        assertEquals(jf.c.getValue(), qb.c());
    }

    private static h3 yes(boolean wanted, boolean decided) {
        ApptimizeOptions options = new ApptimizeOptions();
        options.hooksWanted = wanted;
        options.rolloutDecided = decided;
        return options;
    }

    // job 10: on SDK 35 the start's initialize declines, so public hooks are no-ops; registered ones fan out
    @Test
    public void hookFanOut() throws Exception {
        assertFalse(DebugMode.isActive());
        assertEquals("", DebugMode.getDebugInfo());
        Method m = CoreInfoJobsTest.class.getDeclaredMethod("yes", boolean.class, boolean.class);
        List<Object> seen = new ArrayList<>();
        DebugMode.addHook(m, (method, self, args, fb) -> seen.add("public"));
        DebugMode.registerHook(m, (method, self, args, fb) -> seen.add(args[0]), 2, false);
        DebugMode.registerHook(m, (method, self, args, fb) -> seen.add(self), 2, false);
        int calls = DebugMode.invocationCount.get();
        assertEquals("fb", DebugMode.onInvoke(this, m, "fb", true, false));
        assertEquals(Arrays.asList(true, this), seen);
        assertEquals(calls + 1, DebugMode.invocationCount.get());
        assertFalse(DebugMode.hasPendingWork());

        DebugMode.registerHook(m, (method, self, args, fb) -> { throw new IllegalStateException(); }, 2, false);
        assertEquals("fb", DebugMode.onInvoke(this, m, "fb", true, false));
        DebugMode.setHandler(m, (method, self, fb) -> "handled");
        assertEquals("handled", DebugMode.onInvoke(this, m, "fb", true, false));
    }

    // job 11
    @Test
    public void sessionUpdate() {
        AppSession session = InitSequence.session;
        assertNotNull(session);
        session.start(1000L, 7L, true, false);
        assertNull(InitSequence.sink.events.get("SESSION_UPDATE"));
        session.resume(2000L);
        // eight values under eight hidden keys "": the last one, DebugMode's status (hidden too), is kept
        assertEquals(Collections.singletonMap("", ""), InitSequence.sink.events.get("SESSION_UPDATE"));
    }
}
