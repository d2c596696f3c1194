package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleJobsTest {
    /** Records the calls of every listener type of this area, in order. */
    static class Recorder implements ActivityListener, LifecycleListener {
        final List<String> calls = new CopyOnWriteArrayList<>();

        public void onForeground() { calls.add("onForeground"); }
        public void onActivityResumed(Activity a) { calls.add("onActivityResumed"); }
        public void onActivityStarted(Activity a) { calls.add("onActivityStarted"); }
        public void onSessionStart() { calls.add("onSessionStart"); }
        public void onActivityStart(Activity a) { calls.add("onActivityStart"); }
    }

    private final List<Object> ranTasks = new CopyOnWriteArrayList<>();

    @Before
    public void start() {
        Apptimize.initialized = false;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key");
        AgentHooks.observer = new AgentHooks.TaskObserver() {
            public void beforeTask(Object task) { ranTasks.add(task); }
            public void afterTask() { }
        };
    }

    @After
    public void stop() {
        AgentHooks.observer = null;
    }

    /** Waits (up to 5 s) for the 600 ms background timer, which runs on the SDK's scheduler thread. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) Thread.sleep(20);
    }

    /** Runs the main looper until the condition holds (up to 5 s). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** First start -> foreground; 600 ms after the last stop -> background, on both trackers. */
    @Test
    public void trackersFollowActivityStartAndStop() throws Exception {
        Recorder tracker = new Recorder();
        Recorder lifecycle = new Recorder();
        InitSequence.activityTracker.addListener(tracker);
        InitSequence.lifecycleTracker.addListener(lifecycle);

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(Arrays.asList("onActivityStarted"), tracker.calls);
        assertEquals(Arrays.asList("onActivityStart"), lifecycle.calls);
        assertFalse(InitSequence.lifecycleTracker.isInBackground());

        activity.pause().stop();
        assertFalse(InitSequence.lifecycleTracker.isInBackground()); // still pending
        waitFor(() -> tracker.calls.size() == 2 && lifecycle.calls.size() == 2);
        // ActivityTracker's timer calls the listener's onForeground() (its name for "went to the background").
        assertEquals(Arrays.asList("onActivityStarted", "onForeground"), tracker.calls);
        assertEquals(Arrays.asList("onActivityStart", "onSessionStart"), lifecycle.calls);
        assertTrue(InitSequence.lifecycleTracker.isInBackground());

        activity.start();
        assertEquals("onActivityResumed", tracker.calls.get(2));
        assertEquals("onActivityStart", lifecycle.calls.get(2));

        // A late listener is told the last state at once.
        Recorder late = new Recorder();
        InitSequence.activityTracker.addListener(late);
        assertEquals(Arrays.asList("onActivityResumed"), late.calls);
    }

    /** A restart within the 600 ms cancels the background transition. */
    @Test
    public void restartWithinTimerStaysForeground() throws Exception {
        Recorder tracker = new Recorder();
        Recorder lifecycle = new Recorder();
        InitSequence.activityTracker.addListener(tracker);
        InitSequence.lifecycleTracker.addListener(lifecycle);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause().stop();
        activity.start();
        Thread.sleep(900);
        assertEquals(Arrays.asList("onActivityStarted"), tracker.calls);
        assertEquals(Arrays.asList("onActivityStart"), lifecycle.calls);
        assertFalse(InitSequence.lifecycleTracker.isInBackground());
    }

    /** The guards pass events only while the kill switch is not tripped. */
    @Test
    public void trippedGateHoldsListenersBack() {
        Recorder tracker = new Recorder();
        InitSequence.activityTracker.addListener(tracker);
        InitSequence.gate.setReady(true);
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(tracker.calls.isEmpty());
    }

    /** The dashboard channel is held back while the app is in the background. */
    @Test
    public void foregroundListenerTogglesMessageChannel() throws Exception {
        Field enabled = MessageChannel.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        assertTrue(enabled.getBoolean(InitSequence.messageChannel));
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertFalse(enabled.getBoolean(InitSequence.messageChannel));
        activity.pause().stop();
        waitFor(() -> {
            try { return enabled.getBoolean(InitSequence.messageChannel); } catch (IllegalAccessException e) { return false; }
        });
        assertTrue(enabled.getBoolean(InitSequence.messageChannel));
    }

    /** Started from a running activity, the start replays it to the trackers (ActivityResumeTask). */
    @Test
    public void startFromRunningActivityReplaysIt() {
        Activity running = Robolectric.buildActivity(Activity.class).setup().get();
        Apptimize.initialized = false;
        Apptimize.setup(running, "key");
        assertTrue(InitSequence.lifecycleTracker.isInBackground());
        idle();
        assertFalse(InitSequence.lifecycleTracker.isInBackground());
        Recorder tracker = new Recorder();
        InitSequence.activityTracker.addListener(tracker);
        assertEquals(Arrays.asList("onActivityStarted"), tracker.calls);
    }

    /** The hookers ask for no hooks here (hidden names / DebugMode inactive); called directly, a hook reaches its node. */
    @Test
    public void hookCallbacksReachNodes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout group = new FrameLayout(activity);
        Button button = new Button(activity);
        group.addView(button);
        activity.setContentView(group);
        ViewFactory factory = InitSequence.viewFactory;
        ViewNode groupNode = factory.createNode(group, factory, 0);
        ViewNode buttonNode = factory.getNode(button);
        assertNotNull(buttonNode);

        new ViewHook(InitSequence.viewEventHooker, null).handle(null, button, new Object[0], null);
        idle();
        NodeHandleTask handled = null;
        for (Object task : ranTasks) if (task instanceof NodeHandleTask) handled = (NodeHandleTask) task;
        assertSame(buttonNode, handled.node);

        Button added = new Button(activity);
        group.addView(added);
        assertNull(factory.getNode(added));
        new ChildChangeHook(InitSequence.childHooker, null).handle(null, group, new Object[] {added}, null);
        idle();
        assertNotNull(factory.getNode(added));

        ListView list = new ListView(activity);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("a")));
        list.setAdapter(adapter);
        assertTrue(factory.createNode(list, groupNode, 1) instanceof AdapterViewNode);
        ranTasks.clear();
        adapter.add("b");
        idle();
        boolean refreshed = false;
        for (Object task : ranTasks) refreshed |= task instanceof AdapterNodeRefresher;
        assertTrue(refreshed);
    }

    /** The start registers the ScrollView binding on the view layer's resolver; its names are hidden (""). */
    @Test
    public void theStartRegistersTheScrollViewBinding() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollView scroll = new ScrollView(activity);
        ActionResolver resolver = InitSequence.viewFactory.getResolver();
        assertNotNull(resolver.resolve(scroll, ""));
        assertNull(resolver.resolve(new Button(activity), ""));
        // Its accessor is looked up by its hidden method name: no value can be read, so the view lists no action.
        assertEquals(0, resolver.listActions(scroll).length());
    }
}
