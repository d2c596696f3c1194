package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Core jobs of the start, the kill switch, logging, events, user id, variants/options and the worker. */
@RunWith(RobolectricTestRunner.class)
public class CoreStartJobsTest {

    @Before
    public void start() {
        Apptimize.initialized = false;
        Apptimize.experimentsProcessed.set(false);
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key");
    }

    /** Lets queued worker tasks run, then the main looper. */
    static void drain() {
        TaskQueue.execute(new NoOpTask(null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Variant {@code id} of an experiment; its one segment sets the variable "e" + experiment to the id. */
    static ConfigItem variant(long experiment, long id) {
        ConfigItem item = new ConfigItem(experiment, id, "v" + id);
        item.getChildren().add(new Segment(Collections.<Condition>emptyList(),
                Collections.<FilterRule>singletonList(new Variable("e" + experiment, id))));
        return item;
    }

    /** A config of experiments with two variants each: id * 10 + 1 and id * 10 + 2. */
    static Event2 experiments(long... ids) throws Exception {
        List<TriggerSpec> triggers = new ArrayList<>();
        for (long id : ids) {
            triggers.add(new TriggerSpec(id, Collections.<Condition>emptyList(),
                    Arrays.asList(variant(id, id * 10 + 1), variant(id, id * 10 + 2))));
        }
        return ConfigProcessingJobsTest.event(Collections.<FilterSpec>emptyList(), triggers);
    }

    /** Gives the config to the start's refresher as its record; storing it ends at the hidden tracker's name. */
    static void giveRecord(Event2 config) {
        Record record = new Record("device", "user", "info", "1", "2", config, new HashSet<Long>(), 5L, true);
        assertThrows(NullPointerException.class, () -> InitSequence.configRefresher.setState(record));
    }

    /** The variable values processing chose last, by name. */
    static String chosen(String name) {
        return String.valueOf(InitSequence.sdkClient.getSnapshot().variables.get(name).getValue());
    }

    // The start builds the parts, the kill switch is not tripped; a second call does no harm.
    @Test
    public void setupBuildsThePartsAndCanBeCalledTwice() {
        assertTrue(Apptimize.initialized);
        assertSame(InitSequence.gate, Apptimize.runState);
        assertFalse(Apptimize.runState.isReady());
        assertTrue(InitSequence.runtime.isRunning());
        assertTrue(InitSequence.runtime.getSettings().isEnabled());
        assertSame(InitSequence.controller, Apptimize.controller);
        Gate gate = Apptimize.runState;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key");
        assertSame(gate, Apptimize.runState);
    }

    // disable() trips the gate and stops the runtime; every host call then only logs.
    @Test
    public void disableTripsTheGateAndHostCallsOnlyLog() {
        ApptimizeVar<String> var = ApptimizeVar.create("off", "d");
        Apptimize.disable();
        assertTrue(Apptimize.runState.isReady());
        assertFalse(InitSequence.runtime.isRunning());
        Apptimize.setCustomerUserId("alice");
        Apptimize.setDynamicVariable(var, "v");
        Apptimize.forceVariant(7L);
        Apptimize.setOnExperimentRunListener((exp, variant, first) -> { });
        Apptimize.setOnTestEnrollmentChangedListener((info, reason) -> { });
        assertNull(InitSequence.controller.userState.userId);
        assertEquals("d", var.value());
        assertTrue(InitSequence.controller.variantStore().selected.isEmpty());
        assertNull(InitSequence.controller.runListener);
        assertNull(InitSequence.controller.enrollmentListener);
    }

    // The server's list naming this build trips the gate the same way.
    @Test
    public void serverListTripsTheGate() throws Exception {
        JSONObject remote = new JSONObject().put("", new JSONArray().put(ErrorUtils.getIdentifier()));
        Apptimize.runState.mergeRemote(remote);
        assertTrue(Apptimize.runState.isReady());
        assertFalse(InitSequence.runtime.isRunning());
    }

    // Tagged lines print at or above the level (under the hidden shared tag) and become events unless NoRecord.
    @Test
    public void loggingFiltersByLevelAndRecords() {
        ShadowLog.clear();
        InitSequence.sink.events.clear();
        SdkLogger.setLevel(ApptimizeOptions.LogLevel.WARNING);
        SdkLogger.infoTagged("T", "below");
        SdkLogger.warning("T", "untagged");
        SdkLogger.errorTaggedNoRecord("T", "norecord");
        assertFalse(InitSequence.sink.events.containsKey("ERROR"));
        SdkLogger.warningTagged("T", "shown");
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.equals("norecord") || item.msg.equals("shown") || item.msg.equals("below")) {
                lines.add(item.msg);
                assertEquals("", item.tag);
            }
        }
        assertEquals(Arrays.asList("norecord", "shown"), lines);
        assertTrue(InitSequence.sink.events.containsKey("INFO"));
        assertTrue(InitSequence.sink.events.get("WARNING").containsValue("shown"));
        assertNull(InitSequence.sink.events.get("ERROR"));
    }

    // The first event of each type reaches the sink; events before a sink are replayed on attach.
    @Test
    public void eventsReachTheSinkOncePerType() {
        InitSequence.environment.recordEvent(EventType.GATING, Collections.singletonMap("a", "1"));
        InitSequence.environment.recordEvent(EventType.GATING, Collections.singletonMap("a", "2"));
        assertEquals("1", InitSequence.sink.events.get("GATING").get("a"));
        Environment early = new Environment();
        early.recordError(EventType.JSON_ERROR, new IllegalStateException("bad"));
        EventSink other = new EventSink(InitSequence.controller);
        early.attachSink(other);
        assertTrue(other.events.get("JSON_ERROR").containsValue("bad"));
        // an event recorded while the earlier ones are handed to a new sink reaches it once, and the rest follow
        Environment busy = new Environment();
        busy.recordEvent(EventType.GATING);
        busy.recordEvent(EventType.LOG);
        List<String> seen = new ArrayList<>();
        busy.attachSink(new EventSink(InitSequence.controller) {
            @Override
            synchronized void record(String name, Map<String, Object> data) {
                seen.add(name);
                if (seen.size() == 1) {
                    busy.recordEvent(EventType.CONFIG_SNAPSHOT);
                }
            }
        });
        assertEquals(new HashSet<>(Arrays.asList("GATING", "LOG", "CONFIG_SNAPSHOT")), new HashSet<>(seen));
        assertEquals(3, seen.size());
    }

    // The app's listeners are told when the controller reports a saved config: run (first time),
    // processed once, unenrolled when gone.
    @Test
    public void savedConfigNotifiesTheAppListeners() throws Exception {
        final List<String> calls = new ArrayList<>();
        Apptimize.setOnExperimentRunListener((exp, variant, first) -> calls.add(exp + "/" + variant + "/" + first));
        Apptimize.setOnTestEnrollmentChangedListener((info, reason) -> calls.add("out " + info.getTestName()));
        InitSequence.sink.save(ConfigProcessingJobsTest.event(Collections.<FilterSpec>emptyList(), Collections.singletonList(
                new TriggerSpec(3, Collections.<Condition>emptyList(), Collections.singletonList(variant(3, 30))))),
                "user", null, true);
        drain();
        assertEquals(Arrays.asList("3/v30/true"), calls);
        assertTrue(Apptimize.experimentsProcessed.get());
        InitSequence.sink.save(experiments(), "user", null, true);
        drain();
        assertEquals(Arrays.asList("3/v30/true", "out 3"), calls);
    }

    // The customer user id names the user and the session; clearing it goes back to none.
    @Test
    public void customerUserIdNamesTheUserAndTheSession() {
        UserStateHandler h = InitSequence.controller.userState;
        Apptimize.setCustomerUserId("alice");
        assertEquals("alice", h.userId);
        Apptimize.setCustomerUserId("bob");
        assertEquals("bob", h.userId);
        assertEquals("bob", InitSequence.session.getLayerUserID());
        Apptimize.clearCustomerUserId();
        assertNull(h.userId);
        assertNull(InitSequence.session.getLayerUserID());
    }

    // Set while the runtime is off, the id is kept and taken up once ready; the barrier waits for the lock.
    @Test
    public void customerUserIdSetWhileOffIsKeptUntilReady() throws Exception {
        UserStateHandler h = InitSequence.controller.userState;
        FeatureToggle.setEnabled(InitSequence.runtime.getSettings(), false);
        Apptimize.setCustomerUserId("u2");
        assertNull(h.userId);
        TaskQueue.execute(new MarkReadyTask(h));
        assertEquals("u2", h.userId);
        assertTrue(h.ready);
        CountDownLatch latch = new CountDownLatch(1);
        TaskQueue.submit(new SyncLatchTask(h, latch));
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    // Processing runs from the controller on the start's record, with the forced variants as the ones asked
    // for, up to the hidden method name of the client's bridge; the observers are told on the main thread.
    @Test
    public void forcedVariantsAreProcessedFromTheController() throws Exception {
        giveRecord(experiments(7, 8));
        Apptimize.forceVariant(71L);
        Apptimize.forceVariant(82L);
        drain();
        assertEquals("71", chosen("e7"));
        assertEquals("82", chosen("e8"));
        assertEquals(new HashSet<>(Arrays.asList(7L, 8L)), InitSequence.sdkClient.getFlagIds());
        assertNotSame(Snapshot.empty(), InitSequence.viewFactory.getSnapshot()); // the view layer was told
    }

    // The user is bucketed by the customer user id, the same each time, independently in each experiment.
    @Test
    public void bucketingFollowsTheUserAndSpreadsAcrossExperiments() throws Exception {
        long[] ids = new long[16];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i + 1;
        }
        giveRecord(experiments(ids));
        List<String> alice = new ArrayList<>();
        List<String> bob = new ArrayList<>();
        for (String user : Arrays.asList("alice", "bob", "alice")) {
            Apptimize.setCustomerUserId(user);
            drain();
            List<String> choices = new ArrayList<>();
            for (long id : ids) {
                choices.add(chosen("e" + id).substring(String.valueOf(id).length()));
            }
            if (user.equals("bob")) {
                bob = choices;
            } else if (alice.isEmpty()) {
                alice = choices;
            } else {
                assertEquals(alice, choices);
            }
        }
        int same = 0;
        for (int i = 0; i < ids.length; i++) {
            same += alice.get(i).equals(bob.get(i)) ? 1 : 0;
        }
        assertNotEquals(0, same);
        assertNotEquals(ids.length, same);
    }

    // The lifecycle tracker's transitions resume and then start the session, which sends its update.
    @Test
    public void activityTransitionsResumeAndStartTheSession() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause().stop();
        assertNull(InitSequence.session.getId());
        LifecycleJobsTest.waitFor(() -> InitSequence.session.getId() != null);
        assertNotNull(InitSequence.session.getId());
        // eight values under eight hidden keys "": the last one, DebugMode's status (hidden too), is kept
        assertEquals(Collections.singletonMap("", ""), InitSequence.sink.events.get("SESSION_UPDATE"));
    }

    // Dynamic variables made by the host, their values; forced variants by the library's own tasks.
    @Test
    public void variablesVariantsOptionsAndToggle() {
        ApptimizeVar<String> color = ApptimizeVar.create("color", "red");
        ApptimizeVar<Integer> size = ApptimizeVar.create("size", 3);
        assertSame(color, ApptimizeVar.create("color", "blue"));
        Apptimize.setDynamicVariable(color, "green");
        assertEquals("green", color.value());
        assertEquals(Integer.valueOf(3), size.value());
        assertTrue(ApptimizeVarRegistry.getVariables().get("size").contains(size));
        ApptimizeVar<String> qualified = new ApptimizeVar<>("color", "String", "d", "q");
        assertSame(qualified, ApptimizeVarRegistry.findOrAdd(qualified));

        new VariantUpdateTask(6L).run();
        assertTrue(Apptimize.controller.variantStore().selected.contains(6L));

        ApptimizeOptions options = new ApptimizeOptions();
        options.logLevel = ApptimizeOptions.LogLevel.ERROR;
        new ReasonTask(options, SetupReason.SETUP).run();
        drain();
        assertSame(options, InitSequence.options);
    }

    // One worker in order, execute waits and rethrows, a failing task does not stop it; runtime lifecycle.
    @Test
    public void workerAndRuntimeLifecycle() {
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        final Thread[] ran = new Thread[1];
        for (int i = 0; i < 3; i++) {
            final int n = i;
            TaskQueue.submit(new Task() {
                @Override
                public void run() {
                    order.add(n);
                    if (n == 1) {
                        throw new IllegalStateException("fails");
                    }
                }
            });
        }
        TaskQueue.execute(new Task() {
            @Override
            public void run() {
                ran[0] = Thread.currentThread();
            }
        });
        assertEquals(Arrays.asList(0, 1, 2), order);
        assertSame(TaskQueue.getInstance().thread, ran[0]);
        try {
            TaskQueue.execute(new Task() {
                @Override
                public void run() {
                    throw new IllegalArgumentException("x");
                }
            });
            fail();
        } catch (IllegalArgumentException expected) {
        }

        ExperimentRuntime rt = InitSequence.runtime;
        try {
            rt.start();
            fail();
        } catch (IllegalStateException expected) {
        }
        final boolean[] stopped = new boolean[1];
        rt.addListener(new Task() {
            @Override
            public void run() {
                stopped[0] = true;
            }
        });
        rt.stop();
        assertTrue(stopped[0]);
        MainThreadPoster.post("T", new Task() {
            @Override
            public void run() {
                ran[0] = Thread.currentThread();
                throw new IllegalStateException("guarded");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), ran[0]);
    }
}
