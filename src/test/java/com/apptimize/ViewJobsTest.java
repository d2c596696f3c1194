package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewJobsTest {
    private static final List<ViewRule> NO_RULES = Collections.emptyList();
    private static final List<Event> NO_EVENTS = Collections.emptyList();

    private DashboardServer dashboard;
    private Activity activity;
    private TextView title;

    @Before
    public void start() throws Exception {
        dashboard = new DashboardServer();
        q1.endpoint = dashboard.begin();
        Apptimize.initialized = false;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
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
        q1.endpoint = "";
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
    }

    /** The next message the dashboard gets that starts with {@code prefix}, or null. */
    private String awaitMessage(String prefix) throws InterruptedException {
        for (String m; (m = dashboard.awaitMessage(5000)) != null; ) {
            if (m.startsWith(prefix)) return m;
        }
        return null;
    }

    /** A variant that sets the title's text: the snapshot tree follows the path root view -> title. */
    private Snapshot variant(Object text) {
        Snapshot forTitle = new Snapshot(2, Collections.singletonList(new PropertyRule("title", text)), NO_RULES,
                NO_EVENTS, Collections.<Component, Snapshot>emptyMap());
        Snapshot forRoot = new Snapshot(2, Collections.<PropertyRule>emptyList(), NO_RULES, NO_EVENTS,
                Collections.singletonMap(ComponentFactory.create(TextView.class, ViewTracker.STRINGS[16], 0), forTitle));
        return new Snapshot(2, Collections.<PropertyRule>emptyList(), NO_RULES, NO_EVENTS,
                Collections.singletonMap(ComponentFactory.create(LinearLayout.class, ViewTracker.STRINGS[16], 0),
                        forRoot));
    }

    @Test
    public void overrideIsWrittenAndRevertedWhenItsRuleGoes() {
        ViewFactory factory = InitSequence.viewFactory;
        ViewNode root = factory.createNode((LinearLayout) title.getParent(), factory, 0);
        factory.setSnapshot(variant("after"));
        idle();
        assertEquals("after", title.getText().toString());
        // A node made again for the same view is the same node (bound to its place), so the override is kept.
        assertEquals(root, factory.createNode((LinearLayout) title.getParent(), factory, 0));

        factory.setSnapshot(Snapshot.empty()); // the rule goes: ViewPropertyApplier resets the kept original
        idle();
        assertEquals("before", title.getText().toString());
    }

    @Test
    public void appWriteOnOverriddenPropertyIsOverriddenAgain() throws Exception {
        ViewFactory factory = InitSequence.viewFactory;
        factory.createNode((LinearLayout) title.getParent(), factory, 0);
        factory.setSnapshot(variant("after"));
        idle();

        title.setText("app"); // the app writes the property; a setter hook would report it
        OverrideKey key = factory.getResolver().resolve(title, "title");
        Method setter = TextView.class.getMethod("setText", CharSequence.class);
        factory.getNode(title).onTrack(key, setter);
        idle();
        assertEquals("after", title.getText().toString());

        factory.setSnapshot(Snapshot.empty()); // the original is now the app's value
        idle();
        assertEquals("app", title.getText().toString());
    }

    @Test
    public void hierarchyAndScreenshotReachTheDashboard() throws Exception {
        MessageChannel channel = InitSequence.messageChannel;
        idleUntil(channel::isTransportReady);
        assertTrue(channel.isTransportReady());

        // Every key of the hierarchy JSON is hidden (""), so each view's JSON collapses to {"": actions}.
        ViewFactory factory = InitSequence.viewFactory;
        JSONObject titleJson = factory.createNode(title, factory, 0).toJson();
        assertEquals("{\"\":[{\"\":\"before\"}]}", titleJson.toString());

        InitSequence.hierarchyReporter.reportContext = new JSONObject().put("request", 7);
        InitSequence.hierarchyReporter.capture(activity);
        idle();
        assertNotNull(awaitMessage("{\"\":{\"\":{\"request\":7}}}")); // the hierarchy itself collapses away
        assertNotNull(awaitMessage("{\"\":{\"\":\"iVBORw0KGgo")); // the screenshot, a Base64 PNG

        // The loader asks the dashboard for an image it cannot fetch: {"": uri}.
        InitSequence.hierarchyReporter.requestImage(URI.create("dashboard:logo"));
        assertNotNull(awaitMessage("{\"\":{\"\":\"dashboard:logo\"}}"));
    }

    @Test
    public void imagePreloadStopsAtHiddenNamesAndSchemes() throws Exception {
        BitmapDrawableLoader loader = InitSequence.bitmapLoader;
        // Image properties are named by hidden strings (ReservedNameSet is empty): no condition yields a URI, so
        // the callback runs at once.
        AtomicBoolean ran = new AtomicBoolean();
        loader.fetchUris(Collections.<Condition>emptyList(), new Task() {
            @Override
            public void run() {
                ran.set(true);
            }
        });
        assertTrue(ran.get());

        StubServer images = new StubServer();
        try {
            URI uri = URI.create(images.baseUrl() + "/img/a.png");
            // A URI that got that far stops at the hidden schemes (loadUris): stays pending, no flush is posted.
            Method loadUris = BitmapDrawableLoader.class.getDeclaredMethod("loadUris", List.class, Task.class);
            loadUris.setAccessible(true);
            ran.set(false);
            loadUris.invoke(loader, Arrays.asList(uri), new Task() {
                @Override
                public void run() {
                    ran.set(true);
                }
            });
            idle();
            assertFalse(ran.get());
            assertTrue(images.requests.isEmpty());

            // The download the http(s) branch would start: loopback server -> cache -> bitmap -> drawables.
            // Once it is in, the batch is complete and its callback runs (BatchFlushTask).
            loader.bitmapLoader.fetch(uri, 1);
            idleUntil(ran::get);
            assertTrue(ran.get());
            assertTrue(loader.drawables.containsKey(uri));
            assertEquals(Collections.singletonList("/img/a.png"), images.requests);
            assertNotNull(loader.bitmapLoader.getBitmap(uri));
        } finally {
            images.stop();
        }
    }
}
