package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Config jobs 3 (variant and flag processing) and 4 (config sync and preview), on the SdkClient and ConfigRefresher
 * that Apptimize.setup creates. The names of the methods the cross-process bridges call are hidden (""), so both
 * bridges stay null and each path ends in the NullPointerException where it first uses one.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigProcessingJobsTest {
    private SdkClient client;
    private final Recorder observer = new Recorder();

    /** Records what the client tells its observers. */
    static class Recorder implements Observer {
        Snapshot2 newConfig;
        Reason reason;
        ConfigSnapshot result;
        boolean onMain;

        @Override
        public void onStart() {
        }

        @Override
        public void onChange(Snapshot2 oldConfig, Snapshot2 newConfig, Reason reason) {
            this.newConfig = newConfig;
            this.reason = reason;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onResult(ConfigSnapshot result) {
            this.result = result;
        }
    }

    @Before
    public void start() {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key");
        client = InitSequence.sdkClient;
        client.addObserver(observer);
    }

    private static StateSnapshot state() {
        return new StateSnapshot(null, new HashMap<String, Object>(), new HashMap<String, Object>(),
                new HashMap<String, Boolean>(), new ArrayList<Map<String, Object>>(),
                new HashMap<String, Set<String>>(), null, 0);
    }

    /** Sends the event and returns the snapshot posted to the observers before the null bridge stops the path. */
    private Snapshot2 process(Event2 event, Set<Long> participating, boolean allow) {
        NullPointerException stop = assertThrows(NullPointerException.class, () ->
                client.sendEvent(event, "user", "info", new ConfigSnapshot(), participating, allow, state(), null));
        assertEquals("storeAndPush", stop.getStackTrace()[0].getMethodName());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Reason.NEW_CONFIG, observer.reason);
        assertTrue(observer.onMain);
        assertSame(client.getSnapshot(), observer.newConfig);
        return observer.newConfig;
    }

    @Test
    public void sendEventProcessesTheEventUpToTheHiddenBridge() {
        Snapshot2 snapshot = process(new Event2(), new HashSet<Long>(), false);

        assertTrue(snapshot.getIds().isEmpty());
        assertTrue(snapshot.getNames().isEmpty());
        // the result and the record are handed on after the bridge call, so never
        assertNull(observer.result);
        assertNull(InitSequence.configRefresher.getState());
    }

    private static ConfigItem variant(long id, final Segment... segments) {
        return new ConfigItem(7, id, null) {
            @Override
            public List<FilterRule> getChildren() {
                return Arrays.<FilterRule>asList(segments);
            }
        };
    }

    @Test
    public void visitorsChooseOneVariantAndTheFlagsWhoseConditionsPass() {
        // a condition whose result is unknown fails (from JSON it can only be unknown: its keys are hidden)
        List<Condition> unknown = Collections.singletonList(Condition.fromJson(new JSONObject(), InitSequence.runtime));
        List<Condition> none = Collections.emptyList();
        final List<FilterRule> tree = Arrays.<FilterRule>asList(
                new Variable("size", "L"),
                new FilterSpec("shown", none),
                new FilterSpec("hidden", unknown),
                new TriggerSpec(7, none, Arrays.asList(
                        variant(71, new Segment(none, Arrays.<FilterRule>asList(new Variable("color", "red"),
                                new Variable("only71", 1)))),
                        variant(72, new Segment(none, Arrays.<FilterRule>asList(new Variable("color", "blue"),
                                new Variable("only72", 2))),
                                new Segment(unknown, Arrays.<FilterRule>asList(new Variable("color", "green")))))));
        Event2 event = new Event2() {
            @Override
            public List<FilterRule> getChildren() {
                return tree;
            }
        };

        // variant 72 asked for: its values (not those of its failing segment) and the defaults
        Snapshot2 forced = process(event, new HashSet<Long>(Collections.singleton(72L)), true);
        assertEquals("blue", forced.getVariable("color").getValue());
        assertNull(forced.getVariable("only71"));
        assertEquals("L", forced.getVariable("size").getValue());
        assertEquals(Collections.singleton("shown"), forced.getNames());
        assertEquals(Collections.singleton(7L), forced.getIds());

        // nothing asked for: the user is bucketed into one variant by app key, session (none) and experiment id
        boolean first = new RuleVisitor("key", null, null).bucket(7, 2) == 0;
        Snapshot2 bucketed = process(event, new HashSet<Long>(), false);
        assertEquals(first ? "red" : "blue", bucketed.getVariable("color").getValue());
        assertEquals(first, bucketed.getVariable("only71") != null);
        assertEquals(!first, bucketed.getVariable("only72") != null);
    }

    @Test
    public void refresherStoresItsRecordUpToTheHiddenBridge() throws Exception {
        ConfigRefresher refresher = InitSequence.configRefresher;
        assertEquals(334071097L, refresher.getDelay());

        Record record = new Record("device", "user", "info", "1", "2", new Event2(), new HashSet<Long>(), 5L, true);
        assertThrows(NullPointerException.class, () -> refresher.setState(record));
        assertSame(record, refresher.getState());
        assertEquals(Codec.mapHash(JsonUtils.toMap(record.toJson())), refresher.getDelay());

        // the client re-applies the stored record, prepared from cache, up to its own null bridge
        observer.reason = null;
        NullPointerException stop = assertThrows(NullPointerException.class, () -> client.applyCurrentRecord(
                new ConfigSnapshot(), new HashSet<Long>(), false, state(), null));
        assertEquals("storeAndPush", stop.getStackTrace()[0].getMethodName());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Reason.NEW_CONFIG, observer.reason);
        refresher.latestState.set(null);
    }

    @Test
    public void previewSwitchesToTheLocalRecordAndBack() {
        assertThrows(NullPointerException.class, () -> client.publishChanges(new Event2()));
        assertTrue(client.isDetached());

        // a preview config from the bridge cannot be read: its keys are hidden
        client.handleData(new HashMap<Object, Object>());
        assertTrue(client.isDetached());

        // no data: back to the remote record, then the null bridge
        assertThrows(NullPointerException.class, () -> client.handleData(null));
        assertFalse(client.isDetached());
    }
}
