package com.apptimize;

import static com.apptimize.LifecycleJobsTest.idleUntil;
import static com.apptimize.LifecycleJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ViewJobsTest {
    private static final List<ViewRule> NO_RULES = Collections.emptyList();
    private static final List<Event> NO_EVENTS = Collections.emptyList();

    private DashboardServer dashboard;
    private ActivityController<Activity> controller;
    private Activity activity;
    private TextView title;

    @Before
    public void start() throws Exception {
        dashboard = new DashboardServer();
        DashboardEndpoint.endpoint = dashboard.begin();
        Apptimize.initialized = false;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key");
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        LinearLayout content = new LinearLayout(activity);
        title = new TextView(activity);
        title.setText("before");
        content.addView(title);
        activity.setContentView(content);
        // Made-up binding: the property names of the real bindings are hidden strings.
        InitSequence.viewFactory.getResolver().add(Binding.create("title", BindingKind.standard,
                PropertyValueType.of(CharSequence.class), MethodSignature.of(TextView.class, CharSequence.class,
                        "setText")));
        idle();
    }

    @After
    public void stop() throws Exception {
        dashboard.stop(1000);
        DashboardEndpoint.endpoint = "";
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next message the dashboard gets that starts with {@code prefix}, or null. */
    private String awaitMessage(String prefix) throws InterruptedException {
        for (String m; (m = dashboard.awaitMessage(5000)) != null; ) {
            if (m.startsWith(prefix)) return m;
        }
        return null;
    }

    /** The state the content view resolves against: the visual variant the test applies. */
    static class VariantState implements ViewState {
        Snapshot snapshot = Snapshot.empty();

        public Snapshot getSnapshot() { return snapshot; }
        public List<Component> getPaths() { return new ArrayList<>(); }
    }

    /** A variant that sets the title's text: the snapshot tree follows the path content view -> title. */
    private Snapshot variant(Object text) {
        Snapshot forTitle = new Snapshot(2, Collections.singletonList(new PropertyRule("title", text)), NO_RULES,
                NO_EVENTS, Collections.<Component, Snapshot>emptyMap());
        Snapshot forContent = new Snapshot(2, Collections.<PropertyRule>emptyList(), NO_RULES, NO_EVENTS,
                Collections.singletonMap(ComponentFactory.create(TextView.class, ViewTracker.STRINGS[16], 0), forTitle));
        return new Snapshot(2, Collections.<PropertyRule>emptyList(), NO_RULES, NO_EVENTS,
                Collections.singletonMap(ComponentFactory.create(LinearLayout.class, ViewTracker.STRINGS[16], 0),
                        forContent));
    }

    @Test
    public void overrideIsWrittenAndRevertedWhenItsRuleGoes() {
        ViewFactory factory = InitSequence.viewFactory;
        VariantState state = new VariantState();
        state.snapshot = variant("after");
        ViewNode content = factory.createNode((LinearLayout) title.getParent(), state, 0);
        idle();
        assertEquals("after", title.getText().toString());
        // A node made again for the same view is the same node (bound to its place), so the override is kept.
        assertEquals(content, factory.createNode((LinearLayout) title.getParent(), state, 0));

        state.snapshot = Snapshot.empty(); // the rule goes: ViewPropertyApplier resets the kept original
        content.update();
        idle();
        assertEquals("before", title.getText().toString());
    }

    @Test
    public void appWriteOnOverriddenPropertyIsOverriddenAgain() throws Exception {
        ViewFactory factory = InitSequence.viewFactory;
        VariantState state = new VariantState();
        state.snapshot = variant("after");
        ViewNode content = factory.createNode((LinearLayout) title.getParent(), state, 0);
        idle();

        title.setText("app"); // the app writes the property; a setter hook would report it
        OverrideKey key = factory.getResolver().resolve(title, "title");
        Method setter = TextView.class.getMethod("setText", CharSequence.class);
        factory.getNode(title).onTrack(key, setter);
        idle();
        assertEquals("after", title.getText().toString());

        state.snapshot = Snapshot.empty(); // the original is now the app's value
        content.update();
        idle();
        assertEquals("app", title.getText().toString());
    }

    @Test
    public void hierarchyAndScreenshotReachTheDashboardWhenTheAppComesBack() throws Exception {
        // Every key of the hierarchy JSON is hidden (""), so each view's JSON collapses to {"": actions}.
        ViewFactory factory = InitSequence.viewFactory;
        JSONObject titleJson = factory.createNode(title, factory, 0).toJson();
        assertEquals("{\"\":[{\"\":\"before\"}]}", titleJson.toString());

        // The app goes to the background (600 ms later), then comes back: the reporter's refresh on resume
        // (ScheduledStateTask) reports the activity once it is resumed, as the channel connects again.
        controller.pause().stop();
        waitFor(() -> InitSequence.lifecycleTracker.isInBackground());
        InitSequence.hierarchyReporter.reportContext = new JSONObject().put("request", 7);
        controller.start();
        waitFor(InitSequence.messageChannel::isTransportReady);
        controller.resume();
        idle();
        assertNotNull(awaitMessage("{\"\":{\"\":{\"request\":7}}}")); // the hierarchy itself collapses away
        assertNotNull(awaitMessage("{\"\":{\"\":\"iVBORw0KGgo")); // the screenshot, a Base64 PNG

        // The loader asks the dashboard for an image it cannot fetch: {"": uri}.
        InitSequence.hierarchyReporter.requestImage(URI.create("dashboard:logo"));
        assertNotNull(awaitMessage("{\"\":{\"\":\"dashboard:logo\"}}"));
    }

    @Test
    public void theNewConfigBecomesTheViewRoot() throws Exception {
        ViewFactory factory = InitSequence.viewFactory;
        Snapshot before = factory.getSnapshot();
        Event2 event = ConfigProcessingJobsTest.event(Collections.<FilterSpec>emptyList(),
                Collections.<TriggerSpec>emptyList());
        StateSnapshot state = new StateSnapshot(null, new HashMap<String, Object>(), new HashMap<String, Object>(),
                new HashMap<String, Boolean>(), new ArrayList<Map<String, Object>>(),
                new HashMap<String, Set<String>>(), null, 0);
        // Processing stops at the SdkClient's null bridge, after the new config went to the observers.
        assertThrows(NullPointerException.class, () -> InitSequence.sdkClient.sendEvent(event, "user", "info",
                new ConfigSnapshot(), new HashSet<Long>(), false, state, null));
        idle();
        // The root is read from the new config's flag items; this one has none, so it sets no view.
        assertNotSame(before, factory.getSnapshot());
        assertTrue(factory.getSnapshot().isEmpty());
    }

    @Test
    public void imagePreloadStopsAtHiddenNamesAndSchemes() throws Exception {
        BitmapDrawableLoader loader = InitSequence.bitmapLoader;
        StubServer images = new StubServer();
        try {
            URI uri = URI.create(images.baseUrl() + "/img/a.png");
            // A condition on a view property whose value is an image URI. The image properties are named by hidden
            // strings (ReservedNameSet is empty), so no property yields a URI: the callback runs at once, unfetched.
            Constructor<Condition> c = Condition.class.getDeclaredConstructor(ValueType.class, ConditionTarget.class,
                    Operator.class, Object.class, ExperimentRuntime.class);
            c.setAccessible(true);
            Condition image = c.newInstance(ValueType.SCALAR, new PropertyTarget("image"), Operator.EQUALS,
                    uri.toString(), InitSequence.runtime);
            AtomicBoolean ran = new AtomicBoolean();
            loader.fetchUris(Collections.singletonList(image), new Task() {
                @Override
                public void run() {
                    ran.set(true);
                }
            });
            assertTrue(ran.get());
            assertTrue(images.requests.isEmpty());

            // The download the http(s) branch of loadUris would start (its schemes are hidden strings too):
            // loopback server -> cache -> bitmap -> drawables.
            loader.bitmapLoader.fetch(uri, 1);
            idleUntil(() -> loader.drawables.containsKey(uri));
            assertTrue(loader.drawables.containsKey(uri));
            assertEquals(Collections.singletonList("/img/a.png"), images.requests);
            assertNotNull(loader.bitmapLoader.getBitmap(uri));
        } finally {
            images.stop();
        }
    }
}
