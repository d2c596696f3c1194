package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Constructor;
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
 * Config jobs (variant and flag processing, config sync and preview), on the SdkClient and ConfigRefresher
 * that Apptimize.setup creates. The names of the methods the cross-process bridges call are hidden (""), so both
 * bridges stay null and each path ends in the NullPointerException where it first uses one.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigProcessingJobsTest {
    private SdkClient client;
    private final Recorder observer = new Recorder();

    /** Records what the client tells its observers. */
    static class Recorder implements Observer {
        AppliedConfig newConfig;
        Reason reason;
        ConfigSnapshot result;
        boolean onMain;

        @Override
        public void onStart() {
        }

        @Override
        public void onChange(AppliedConfig oldConfig, AppliedConfig newConfig, Reason reason) {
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
        Apptimize.initialized = false;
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
    private AppliedConfig process(Event2 event, Set<Long> participating, boolean allow) {
        NullPointerException stop = assertThrows(NullPointerException.class, () ->
                client.sendEvent(event, "user", "info", new ConfigSnapshot(), participating, allow, state(), null));
        assertEquals("storeAndPush", stop.getStackTrace()[0].getMethodName());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Reason.NEW_CONFIG, observer.reason);
        assertTrue(observer.onMain);
        assertSame(client.getSnapshot(), observer.newConfig);
        return observer.newConfig;
    }

    /** An Event2 made with the arguments Event2.fromJson hands its constructor (the node's own keys are hidden). */
    static Event2 event(List<FilterSpec> filters, List<TriggerSpec> triggers) throws Exception {
        Constructor<Event2> c = Event2.class.getDeclaredConstructor(int.class, String.class, int.class, List.class,
                List.class, PrimaryRuleSet.class, SecondaryRuleSet.class, List.class, List.class, List.class, List.class);
        c.setAccessible(true);
        List<Condition> none = Collections.emptyList();
        return c.newInstance(4, "config", 1, Collections.emptyList(), Collections.singletonList("tag"),
                new PrimaryRuleSet(none), new SecondaryRuleSet(none), Collections.emptyList(), filters,
                Collections.emptyList(), triggers);
    }

    private static Event2 empty() throws Exception {
        return event(Collections.<FilterSpec>emptyList(), Collections.<TriggerSpec>emptyList());
    }

    @Test
    public void visitorsChooseOneVariantAndTheFlagsWhoseConditionsPass() throws Exception {
        // a condition from JSON can only be unknown (its keys are hidden), and an unknown condition fails; the
        // experiment's keys are hidden too, so it is made with what its fromJson hands the constructors
        ExperimentRuntime rt = InitSequence.runtime;
        List<Condition> none = Collections.emptyList();
        ConfigItem v71 = new ConfigItem(7, 71, null), v72 = new ConfigItem(7, 72, null);
        v71.getChildren().add(new Segment(none, Arrays.<FilterRule>asList(new Variable("color", "red"), new Variable("only71", 1))));
        v72.getChildren().add(new Segment(none, Arrays.<FilterRule>asList(new Variable("color", "blue"), new Variable("only72", 2))));
        // a segment from JSON reads its conditions from the "" that holds its values: each value is an unknown condition
        v72.getChildren().add(Segment.fromJson(new JSONObject("{'':[{'color':'green'}]}"), rt));
        TriggerSpec experiment = new TriggerSpec(7, none, Arrays.asList(v71, v72));
        // a flag's name and conditions share "": a named flag has no conditions, one with conditions is named by them
        Event2 event = event(Arrays.asList(FilterSpec.fromJson(new JSONObject("{'':'shown'}"), rt),
                FilterSpec.fromJson(new JSONObject("{'':[{}]}"), rt)),
                Collections.singletonList(experiment));

        // variant 72 asked for: its values, not those of its failing segment
        AppliedConfig forced = process(event, new HashSet<Long>(Collections.singleton(72L)), true);
        assertEquals("blue", forced.variables.get("color").getValue());
        assertFalse(forced.variables.containsKey("only71"));
        assertEquals(Collections.singleton("shown"), forced.getNames());
        assertEquals(Collections.singleton(7L), forced.getIds());

        // nothing asked for: the user is bucketed into one of the two variants
        AppliedConfig bucketed = process(event, new HashSet<Long>(), false);
        boolean first = bucketed.variables.containsKey("only71");
        assertEquals(first ? "red" : "blue", bucketed.variables.get("color").getValue());
        assertEquals(!first, bucketed.variables.containsKey("only72"));
        // the result and the record are handed on after the bridge call, so never
        assertNull(observer.result);
        assertNull(InitSequence.configRefresher.getState());
    }

    @Test
    public void targetingReadsTheStartsTagGroups() throws Exception {
        Constructor<Condition> c = Condition.class.getDeclaredConstructor(ValueType.class, ConditionTarget.class,
                Operator.class, Object.class, ExperimentRuntime.class);
        c.setAccessible(true);
        Condition gold = c.newInstance(ValueType.SET, new ListTarget("plan", InitSequence.runtime), Operator.ANY_IN_SET,
                Collections.singleton("gold"), InitSequence.runtime);
        ConfigItem v91 = new ConfigItem(9, 91, null);
        v91.getChildren().add(new Segment(Collections.singletonList(gold),
                Collections.<FilterRule>singletonList(new Variable("perk", 1))));
        ConfigItem v81 = new ConfigItem(8, 81, null);
        v81.getChildren().add(new Segment(Collections.<Condition>emptyList(),
                Collections.<FilterRule>singletonList(new Variable("base", 2))));
        Event2 event = event(Collections.<FilterSpec>emptyList(), Arrays.asList(
                new TriggerSpec(9, Collections.<Condition>emptyList(), Collections.singletonList(v91)),
                new TriggerSpec(8, Collections.<Condition>emptyList(), Collections.singletonList(v81))));

        // outside the group the condition is unknown, and the rest of the config is still processed
        AppliedConfig outside = process(event, new HashSet<Long>(), false);
        assertFalse(outside.variables.containsKey("perk"));
        assertEquals(2, outside.variables.get("base").getValue());

        // storing the group ends at the hidden name of TagManager's uploader; the user state the channel reads has it
        assertThrows(NullPointerException.class, () -> InitSequence.tagGroups.putGroup("plan", Collections.singleton("gold")));
        assertEquals(Collections.singleton("gold"), InitSequence.userStates.getGroups().get("plan"));
        assertEquals(InitSequence.userStates.getGroups(), InitSequence.userStates.state().getGroups());
        assertEquals(1, process(event, new HashSet<Long>(), false).variables.get("perk").getValue());
    }

    @Test
    public void refresherStoresItsRecordUpToTheHiddenBridge() throws Exception {
        ConfigRefresher refresher = InitSequence.configRefresher;
        assertEquals(334071097L, refresher.getDelay());

        Record record = new Record("device", "user", "info", "1", "2", empty(), new HashSet<Long>(), 5L, true);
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
    public void previewSwitchesToTheLocalRecordAndBack() throws Exception {
        Event2 event = empty();
        assertThrows(NullPointerException.class, () -> client.publishChanges(event));
        assertTrue(client.isDetached());

        // a preview config from the bridge cannot be read: its keys are hidden
        client.handleData(new HashMap<Object, Object>());
        assertTrue(client.isDetached());

        // no data: back to the remote record, then the null bridge
        assertThrows(NullPointerException.class, () -> client.handleData(null));
        assertFalse(client.isDetached());
    }
}
