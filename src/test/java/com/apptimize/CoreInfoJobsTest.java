package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Core jobs (crash-loop guard, preferences, device info, rollout bucket, method-hook fan-out and session update),
 * on the parts Apptimize.setup creates. Every key and file name of the library is hidden
 * (""), so the guard's files all point at the files directory itself and all its lists share the key "".
 */
@RunWith(RobolectricTestRunner.class)
public class CoreInfoJobsTest {
    private Application app;
    private ExperimentRuntime runtime;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        Apptimize.initialized = false;
        Apptimize.setup(app, "key");
        runtime = InitSequence.runtime;
    }

    private static void resetStatic(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    // The start's gate is open; its marker file can't be written (charset hidden)
    @Test
    public void startGateIsOpen() {
        Gate gate = InitSequence.gate;
        assertFalse(gate.isReady());
        assertTrue(gate.isUsable());
        assertNull(gate.readCache());
        assertFalse(gate.log(ApptimizeOptions.LogLevel.WARNING, "t", "m"));
    }

    // This build in the stored list (key "") trips the next start's gate; its flush records the gating
    @Test
    public void storedListTripsTheNextStartsGate() {
        String list = new JSONArray(Collections.singletonList(ErrorUtils.getIdentifier())).toString();
        PreferenceStore.getInstance().setValue(app, "", list);
        Apptimize.initialized = false;
        Apptimize.setup(app, "key");
        Gate gate = InitSequence.gate;
        assertTrue(gate.isReady());
        assertFalse(gate.isUsable());
        assertTrue(gate.log(ApptimizeOptions.LogLevel.WARNING, "t", "m"));
        assertNull(InitSequence.sink.events.get("GATING"));
        gate.flush(InitSequence.runtime);
        assertEquals(Collections.emptyMap(), InitSequence.sink.events.get("GATING"));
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

    // First run is seen once per process, and the version is stored under the hidden key ""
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

    // An install is in a state when the low 28 bits of its id, as a share of 2^28 - 1, lie below the
    // state's fraction. Hooks wanted: enabled (b), fully (i) if also below i's, else e. Not wanted: held out (d),
    // else i, else c. Ids just below and above each fraction that the rule reads are checked.
    @Test
    public void rolloutSplit() {
        for (RolloutStage edge : new RolloutStage[] {RolloutStage.b, RolloutStage.d, RolloutStage.i}) {
            for (long step = -1; step <= 1; step += 2) {
                long low = (long) (edge.getFraction() * 268435455L) + step;
                double share = low / 268435455d;
                String id = new UUID(7, (1L << 40) | low).toString();
                RolloutState.init(app, id, yes(true, false));
                RolloutStage wanted = share < RolloutStage.b.getFraction() ? (share < RolloutStage.i.getFraction() ? RolloutStage.i : RolloutStage.b) : RolloutStage.e;
                assertEquals(wanted.getValue(), RolloutState.getStateValue());
                RolloutState.init(app, id, yes(false, false));
                RolloutStage notWanted = share < RolloutStage.d.getFraction() ? RolloutStage.d : share < RolloutStage.i.getFraction() ? RolloutStage.i : RolloutStage.c;
                assertEquals(notWanted.getValue(), RolloutState.getStateValue());
                assertEquals(notWanted == RolloutStage.d, RolloutState.isBlocked());
            }
        }
        RolloutState.init(app, new UUID(0, 268435000L).toString(), yes(true, true));
        assertTrue("not rolled: enabled", RolloutState.isAllowed() && !RolloutState.isFullyEnabled());
        RolloutState.init(app, "not a uuid", yes(true, true));
        assertEquals(RolloutStage.c.getValue(), RolloutState.getStateValue());
    }

    private static RolloutOptions yes(boolean wanted, boolean decided) {
        ApptimizeOptions options = new ApptimizeOptions();
        options.hooksWanted = wanted;
        options.rolloutDecided = decided;
        return options;
    }

    // On SDK 35 the start's initialize declines, so public hooks are no-ops; registered ones fan out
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
}
