package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Core jobs of the start, the kill switch, logging, events, user id, variants/options and the worker. */
@RunWith(RobolectricTestRunner.class)
public class CoreStartJobsTest {

    @Before
    public void start() {
        Apptimize.initialized = false;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key");
    }

    /** Lets queued worker tasks run, then the main looper. */
    private static void drain() {
        TaskQueue.execute(new MarkReadyTask(InitSequence.controller.userState));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Event2 eventWith(final ConfigItem... items) {
        return new Event2() {
            @Override
            public List<ConfigItem> collectItems() {
                return Arrays.asList(items);
            }
        };
    }

    // Job 1 (issue 2 item 8): the start builds the parts, the kill switch is not tripped; a second call does no harm.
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

    // Job 2: disable() trips the gate and stops the runtime; guarded tasks then only log.
    @Test
    public void disableTripsTheGateAndSkipsGuardedCalls() {
        ApptimizeVar<String> var = new ApptimizeVar<>("k", "string", "d", null);
        Apptimize.disable();
        assertTrue(Apptimize.runState.isReady());
        assertFalse(InitSequence.runtime.isRunning());
        new SetDynamicVariableTask(var, "v").run();
        new SelectVariantTask(7L).run();
        assertFalse(Apptimize.dynamicVariables.containsKey(var));
        assertFalse(Apptimize.controller.variantStore().selected.contains(7L));
    }

    // Job 2: the server's list naming this build trips the gate the same way.
    @Test
    public void serverListTripsTheGate() throws Exception {
        JSONObject remote = new JSONObject().put("", new JSONArray().put(ErrorUtils.getIdentifier()));
        Apptimize.runState.mergeRemote(remote);
        assertTrue(Apptimize.runState.isReady());
        assertFalse(InitSequence.runtime.isRunning());
    }

    // Job 4: tagged lines print at or above the level (under the hidden shared tag) and become events unless NoRecord.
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

    // Job 5: the first event of each type reaches the sink; events before a sink are replayed on attach.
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
    }

    // Job 5: a saved config reaches the app's listeners: run (first time), processed once, unenrolled when gone.
    @Test
    public void savedConfigNotifiesTheAppListeners() throws Exception {
        final List<String> calls = new ArrayList<>();
        InitSequence.controller.runListener = (exp, variant, first) -> calls.add(exp + "/" + variant + "/" + first);
        InitSequence.controller.enrollmentListener = (info, reason) -> calls.add("out " + info.getTestName());
        InitSequence.sink.save(eventWith(new ConfigItem(3, 30, "B")), "user", null, true);
        drain();
        assertEquals(Arrays.asList("3/B/true"), calls);
        assertTrue(Apptimize.C.get());
        assertEquals(0, InitializationCallback.ready.getCount());
        InitSequence.sink.save(eventWith(), "user", null, true);
        drain();
        assertEquals(Arrays.asList("3/B/true", "out 3"), calls);
    }

    // Job 6: the customer user id is applied while the runtime is on, else kept and taken up later; reset; barrier.
    @Test
    public void customerUserIdStates() throws Exception {
        UserStateHandler h = InitSequence.controller.userState;
        TaskQueue.execute(new EnrollUserTask(h, "u1"));
        assertEquals("u1", h.userId);
        TaskQueue.execute(new ResetTask(h));
        assertNull(h.userId);
        FeatureToggle.setEnabled(InitSequence.runtime.getSettings(), false);
        UserStateHandler fresh = new UserStateHandler(InitSequence.controller);
        TaskQueue.execute(new EnrollUserTask(fresh, "u2"));
        assertNull(fresh.userId);
        TaskQueue.execute(new MarkReadyTask(fresh));
        assertEquals("u2", fresh.userId);
        assertTrue(fresh.ready);
        CountDownLatch latch = new CountDownLatch(1);
        TaskQueue.submit(new SyncLatchTask(fresh, latch));
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    // Job 7: forced variants, dynamic variables, the registry and options.
    @Test
    public void variantsVariablesOptionsAndToggle() {
        new SelectVariantTask(5L).run();
        new VariantUpdateTask(6L).run();
        assertTrue(Apptimize.controller.variantStore().selected.containsAll(Arrays.asList(5L, 6L)));

        ApptimizeVar<String> var = ApptimizeVarRegistry.findOrAdd(new ApptimizeVar<>("name", "string", "d", "q"));
        assertSame(var, ApptimizeVarRegistry.findOrAdd(new ApptimizeVar<>("name", "string", "x", "q")));
        ApptimizeVar<String> other = new ApptimizeVar<>("name", "string", "d", null);
        assertSame(other, ApptimizeVarRegistry.findOrAdd(other));
        new SetDynamicVariableTask(var, "v").run();
        assertEquals("v", ApptimizeVarInternals.getValue(var));
        assertEquals("d", ApptimizeVarInternals.getValue(other));

        ApptimizeOptions options = new ApptimizeOptions();
        options.logLevel = ApptimizeOptions.LogLevel.ERROR;
        new ReasonTask(options, SetupReason.SETUP).run();
        drain();
        assertSame(options, InitSequence.options);
    }

    // Job 12: one worker in order, execute waits and rethrows, a failing task does not stop it; runtime lifecycle.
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
