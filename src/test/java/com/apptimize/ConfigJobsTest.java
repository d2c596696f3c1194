package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.Adler32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Config jobs (targeting conditions, config nodes and snapshots, checksums and JSON helpers), run on
 * the parts Apptimize.setup creates. All JSON keys of the library are hidden (""), so parsing from JSON ends
 * where a second key is read; the tests show where, and that everything before that point runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigJobsTest {
    private ExperimentRuntime runtime;

    @Before
    public void start() {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key");
        runtime = InitSequence.runtime;
    }

    private static Class<? extends Throwable> thrown(Callable<?> call) {
        try {
            call.call();
        } catch (Throwable t) {
            return t.getClass();
        }
        fail("nothing thrown");
        return null;
    }

    private static StateSnapshot state(Map<String, Object> overrides) {
        return new StateSnapshot(null, Collections.<String, Object>emptyMap(), overrides,
                Collections.<String, Boolean>emptyMap(), Collections.<Map<String, Object>>emptyList(),
                Collections.<String, Set<String>>emptyMap(), EmptySnapshotSource.create(), 3);
    }

    /** A condition made with the arguments Condition.fromJson hands its constructor. */
    private Condition cond(ValueType type, ConditionTarget target, Operator op, Object value) throws Exception {
        Constructor<Condition> c = Condition.class.getDeclaredConstructor(ValueType.class, ConditionTarget.class,
                Operator.class, Object.class, ExperimentRuntime.class);
        c.setAccessible(true);
        return c.newInstance(type, target, op, value, runtime);
    }

    private Condition number(Operator op, double literal, Object value) throws Exception {
        return cond(ValueType.SCALAR, new NumberTarget(Double.toString(literal)), op, value);
    }

    private Condition group(Operator op, Condition... children) throws Exception {
        return cond(ValueType.GROUP, null, op, Arrays.asList(children));
    }

    @Test
    public void targetingConditionFromJsonEndsAtHiddenKeys() throws Exception {
        // With the key "" present, all five target literals read it: more than one target -> JSONException.
        assertEquals(JSONException.class, thrown(() -> Condition.fromJson(new JSONObject().put("", "x"), runtime)));
        // Without it the condition parses with no target and an unknown operator, and evaluates to unknown.
        Condition c = Condition.fromJson(new JSONObject(), runtime);
        StateSnapshot s = state(Collections.<String, Object>emptyMap());
        assertNull(c.evaluate(s));
        assertEquals("UNKNOWN", c.toJson().getString(""));
        assertTrue(Condition.filterMatching(Collections.singletonList(c), s).isEmpty());
        assertEquals(Collections.singleton(c), Condition.filterNotMatching(Collections.singletonList(c), s));
        assertEquals(0, Condition.matchingToJson(Collections.singletonList(c), s).length());
        assertTrue(c.namesFor(s).isEmpty());
        // URL building and version comparison end at their hidden pattern (no group 1 / empty number run).
        assertEquals(IndexOutOfBoundsException.class,
                thrown(() -> Condition.buildUrl("http://127.0.0.1/a", new HashMap<String, Object>(), 1)));
        assertEquals(NumberFormatException.class, thrown(() -> Condition.compareVersions("1.2", "1.10")));
    }

    @Test
    public void scalarAndListConditions() throws Exception {
        Map<String, Object> overrides = new HashMap<>();
        overrides.put("n", 5);
        overrides.put("s", "Abc");
        StateSnapshot s = state(overrides);
        PropertyTarget n = new PropertyTarget("n");
        // numbers compare within 1e-8
        assertEquals(true, cond(ValueType.SCALAR, n, Operator.EQUALS, 5.000000001).evaluate(s));
        assertEquals(false, cond(ValueType.SCALAR, n, Operator.GREATER_THAN, 5.000000001).evaluate(s));
        assertEquals(true, cond(ValueType.SCALAR, n, Operator.LESS_THAN, 5.1).evaluate(s));
        assertEquals(true, cond(ValueType.SCALAR, n, Operator.GREATER_OR_EQUAL, "5").evaluate(s));
        // strings: case-insensitive equality, full regex match
        PropertyTarget str = new PropertyTarget("s");
        assertEquals(true, cond(ValueType.SCALAR, str, Operator.EQUALS, "aBC").evaluate(s));
        assertEquals(false, cond(ValueType.SCALAR, str, Operator.MATCHES_REGEX, "a.").evaluate(s));
        assertEquals(true, cond(ValueType.SCALAR, str, Operator.MATCHES_REGEX, "a.c").evaluate(s));
        // a missing property is unknown
        assertNull(cond(ValueType.SCALAR, new PropertyTarget("none"), Operator.EQUALS, 1).evaluate(s));
        // LIST: a null member makes the result unknown unless a later member matches
        assertEquals(true, cond(ValueType.LIST, str, Operator.ANY_OF, Arrays.asList(null, "abc")).evaluate(s));
        assertNull(cond(ValueType.LIST, str, Operator.ANY_OF, Arrays.asList("x", null)).evaluate(s));
        assertNull(cond(ValueType.LIST, str, Operator.NONE_OF, Arrays.asList("x", null)).evaluate(s));
        assertEquals(true, cond(ValueType.LIST, str, Operator.NONE_OF, Arrays.asList("x", "y")).evaluate(s));
        assertEquals(false, cond(ValueType.LIST, n, Operator.ANY_OF, Arrays.<Object>asList(4, 6)).evaluate(s));
    }

    @Test
    public void groupConditions() throws Exception {
        StateSnapshot s = state(Collections.<String, Object>emptyMap());
        Condition yes = number(Operator.EQUALS, 1, 1), no = number(Operator.EQUALS, 1, 2), unknown = cond(ValueType.NONE, null, Operator.UNKNOWN, null);
        assertEquals(true, group(Operator.ALL_OF, yes, yes).evaluate(s));
        assertEquals(false, group(Operator.ALL_OF, unknown, no).evaluate(s));
        assertNull(group(Operator.ALL_OF, yes, unknown).evaluate(s));
        assertEquals(true, group(Operator.ANY_OF_GROUP, unknown, yes).evaluate(s));
        assertNull(group(Operator.ANY_OF_GROUP, no, unknown).evaluate(s));
        assertEquals(false, group(Operator.ANY_OF_GROUP, no, no).evaluate(s));
        assertNull(group(Operator.ALL_OF).evaluate(s));
        // the mended slip: NONE_OF_GROUP / NOT_ALL_OF_GROUP of one child negate the child's result
        assertEquals(false, group(Operator.NONE_OF_GROUP, yes).evaluate(s));
        assertEquals(true, group(Operator.NONE_OF_GROUP, no).evaluate(s));
        assertEquals(true, group(Operator.NOT_ALL_OF_GROUP, no).evaluate(s));
        assertEquals(false, group(Operator.NOT_ALL_OF_GROUP, yes).evaluate(s));
        // snapshots that differ only in their groups differ; equal snapshots hash alike
        assertNotEquals(s, s.withGroups(Collections.singletonMap("g", Collections.singleton("u"))));
        assertEquals(s.hashCode(), s.withVersion(s.getVersion()).hashCode());
    }

    @Test
    public void configNodesAndSnapshotsEndAtHiddenKeys() throws Exception {
        // Event2 (type 4) and ExperimentConfig (type 3) read type, name/id and revision/weight from "", then the
        // tag list from "" too, which is a number: JSONException. Any other type is a ConfigException.
        assertEquals(JSONException.class, thrown(() -> ConfigNode.parse(new JSONObject().put("", 4), runtime)));
        assertEquals(JSONException.class, thrown(() -> ConfigNode.parse(new JSONObject().put("", 3), runtime)));
        assertEquals(ConfigException.class, thrown(() -> ConfigNode.parse(new JSONObject().put("", 7), runtime)));
        // An experiment reads its id and its variants from "": never both. A variant reads its key and id from "".
        assertEquals(JSONException.class, thrown(() -> TriggerSpec.fromJson(new JSONObject().put("", new JSONArray()), runtime)));
        ConfigItem variant = ConfigItem.fromJson(new JSONObject().put("", 71), runtime);
        assertEquals(71, variant.record.getKey());
        // An Event2 made as fromJson makes it walks its tree: the variant of its experiment is found.
        TriggerSpec experiment = new TriggerSpec(7, Collections.<Condition>emptyList(), Collections.singletonList(variant));
        Event2 event = ConfigProcessingJobsTest.event(Collections.<FilterSpec>emptyList(), Collections.singletonList(experiment));
        assertEquals(71, event.findItem(71).getId());
        assertNull(event.findItem(1));
        assertEquals(1, event.collectItems().size());
        assertTrue(event.getConditions().isEmpty() && event.collectSegments().isEmpty());
        assertEquals(1, event.getSequence());
        Record record = new Record("device", "user", "info", "1.0", "2.0", event, Collections.singleton(9L), 1234L, true);
        // A record writes every field under "": its flag, written last, is all that is left.
        JSONObject json = record.toJson();
        assertEquals("{\"\":true}", json.toString());
        assertEquals(JSONException.class, thrown(() -> Record.hashOf(json)));
        assertEquals(JSONException.class, thrown(() -> Record.fromJson(json, runtime)));
        // ConfigSnapshot: every key is "", so the written snapshot keeps only its version and cannot be read back.
        ConfigItem item = new ConfigItem(5, 50, "B");
        item.metrics.add("m", 2);
        ConfigSnapshot snapshot = new ConfigSnapshot(Collections.singletonMap(5L, item), Collections.singletonList(item), 7);
        JSONObject written = snapshot.toJson();
        assertEquals(7, written.getLong(""));
        assertEquals(JSONException.class, thrown(() -> ConfigSnapshot.fromJson(written, runtime)));
        assertEquals(JSONException.class, thrown(() -> ConfigSnapshot.fromJson(new JSONObject(), runtime)));
        assertEquals("{\"\":false}", item.toJson().toString());
        assertEquals(JSONException.class, thrown(() -> ConfigItem.fromJson(item.toJson(), runtime)));
        // ParsedPayload reads all three parts from ""; the label is then the JSON text of that object.
        JSONObject part = new JSONObject().put("", 2);
        ParsedPayload payload = ParsedPayload.fromJson(new JSONObject().put("", part));
        assertEquals(part.toString(), payload.label);
        ConfigItem made = ItemFactory.create(payload);
        assertEquals(2, made.record.getKey());
        assertEquals(2, made.variant.getId());
    }

    @Test
    public void intRange() throws Exception {
        IntRange range = IntRange.fromJsonArray(new JSONArray("[1,3]"));
        assertEquals(1, range.getMin());
        assertEquals(3, range.getMax());
        assertEquals("[1,3]", range.toJsonArray().toString());
        assertEquals(ConfigException.class, thrown(() -> IntRange.fromJsonArray(new JSONArray("[3,1]"))));
        assertEquals(ConfigException.class, thrown(() -> IntRange.fromJsonArray(new JSONArray("[1]"))));
    }

    @Test
    public void checksumsAndJsonHelpers() throws Exception {
        Map<String, Object> a = new LinkedHashMap<>(), b = new LinkedHashMap<>();
        a.put("x", 1);
        a.put("y", "z");
        b.put("y", "z");
        b.put("x", 1.0);
        // map checksums do not depend on order, and whole doubles hash as longs
        assertEquals(Codec.mapHash(a), Codec.mapHash(b));
        assertEquals(Codec.adlerHash(a), Codec.adlerHash(b));
        assertNotEquals(Codec.adlerHash(Arrays.asList(1, 2)), Codec.adlerHash(Arrays.asList(1, 3)));
        assertEquals(3, Codec.readAll(new ByteArrayInputStream(new byte[]{1, 2, 3})).length);
        // charset, format and algorithm names are hidden
        assertEquals(UnsupportedEncodingException.class, thrown(() -> Codec.compress("x")));
        assertEquals("", Codec.toHex(new byte[]{1}));
        assertEquals("", Codec.encrypt("x"));
        assertEquals("", Codec.digestOf(Arrays.asList("a"), null, null, null));
        // the start's config parts: no record yet gives ConfigRefresher's seed; SdkClient hashes empty id/name sets
        assertEquals(334071097L, InitSequence.configRefresher.getDelay());
        Adler32 empty = new Adler32();
        Codec.updateChecksum(empty, Codec.adlerHash(new HashSet<Long>()));
        Codec.updateChecksum(empty, Codec.adlerHash(new HashSet<Long>()));
        assertEquals(empty.getValue(), InitSequence.sdkClient.getDelay());
        // JSON helpers
        JSONObject json = JsonUtils.toJsonObject(a);
        assertTrue(ObjectUtils.mapsEqual(a, JsonUtils.toStringMap(json)));
        assertTrue(ObjectUtils.deepEquals(JsonUtils.toMap(json), JsonUtils.toMap(new JSONObject(json.toString()))));
        // JsonDispatcher: {"": handler, handler: {"": value}} works with the hidden "" keys
        Map<String, Converter<?, ? extends CharSequence>> handlers = new HashMap<>();
        handlers.put("text", new StringCharSequenceConverter());
        JsonDispatcher<CharSequence> dispatcher = new JsonDispatcher<CharSequence>(handlers) {
        };
        assertEquals("hello", dispatcher.convert(dispatcher.wrap("text", "hello")));
        assertEquals(JSONException.class, thrown(() -> dispatcher.convert(dispatcher.wrap("text", 5))));
        // ListNode, KeyRegistry
        ListNode<String> list = ListNode.fromList(Arrays.asList("a", "b"));
        assertEquals("b", list.getNext().getValue());
        assertNull(list.getNext().getNext());
        // LruCache evicts the entry read least recently
        LruCache<String, Integer> cache = new LruCache<>(2);
        cache.put("a", 1);
        cache.put("b", 2);
        cache.get("a");
        cache.put("c", 3);
        assertEquals(new HashSet<>(Arrays.asList("a", "c")), cache.keySet());
        assertTrue(new UnqualifiedKeyFilter().accept(new AbstractMap.SimpleEntry<String, Object>("plain", 1)));
        assertFalse(new UnqualifiedKeyFilter().accept(new AbstractMap.SimpleEntry<String, Object>("scope.name", 1)));
    }

    @Test
    public void tagFetchCountdown() throws Exception {
        TagManager manager = InitSequence.tagGroups;
        AtomicInteger done = new AtomicInteger();
        Task completion = new Task() {
            @Override
            public void run() {
                done.incrementAndGet();
            }
        };
        AtomicInteger remaining = new AtomicInteger(2);
        FetchTask fetch = new FetchTask(manager);
        FetchCompletionCallback onFailureContinue = new FetchCompletionCallback(fetch, remaining, completion, FailurePolicy.CONTINUE);
        // a failed fetch counts down only when the policy is CONTINUE
        new FetchCompletionCallback(fetch, remaining, completion, FailurePolicy.ABORT).onValueChanged("a");
        assertEquals(2, remaining.get());
        onFailureContinue.onValueChanged("a");
        assertEquals(1, remaining.get());
        // a fetched group is handed to the manager, whose broadcast name is hidden: its uploader is null
        assertEquals(NullPointerException.class,
                thrown(() -> { onFailureContinue.onValuesChanged("axis", Collections.singleton("t")); return null; }));
        assertEquals(Collections.singleton("t"), manager.getGroups().get("axis"));
        onFailureContinue.onValueChanged("b");
        for (int i = 0; i < 100 && done.get() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, done.get());
    }
}
