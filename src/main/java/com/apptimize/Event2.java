/*
 * Holds one configuration node parsed from JSON: a name, revision, two tag lists, primary and
 * secondary rule sets, and lists of condition, filter, action and trigger specs. fromJson
 * validates the input and builds an immutable instance through the private constructor, and toJson
 * writes the same parts back. Queries such as findItem, getConditions, collectItems and
 * collectSegments all go through matches, which hands this node to a predicate wrapping a visitor
 * that fills a caller-side list or reference. JSON keys come from stringTable, which the static
 * initializer fills before any method runs.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event2 extends ConfigNode implements Rule, FilterRule {
    /**
     * Always 4 for instances built by fromJson, and -1 for the no-argument constructor.
     */
    private final int formatVersion;
    private final String name;
    /**
     * Revision read from the JSON, also reported as the rule weight by getWeight.
     */
    private final int revision;
    /**
     * Optional tags, which getAttributes turns into keys mapped to true.
     */
    private final List<String> extraTags;
    /**
     * Required tags: when parsed there is at least one, and none is empty. getKeys returns this
     * list.
     */
    private final List<String> tags;
    private final PrimaryRuleSet primaryRules;
    private final SecondaryRuleSet secondaryRules;
    private final List<ConditionSpec> conditions;
    private final List<FilterSpec> filters;
    private final List<ActionSpec> actions;
    private final List<TriggerSpec> triggers;

    /**
     * Leaves both numbers at -1 and every reference field null.
     */
    public Event2() {
        this.formatVersion = -1;
        this.name = null;
        this.revision = -1;
        this.extraTags = null;
        this.tags = null;
        this.primaryRules = null;
        this.secondaryRules = null;
        this.conditions = null;
        this.filters = null;
        this.actions = null;
        this.triggers = null;
    }

    /**
     * Copies each list into a new ArrayList wrapped as unmodifiable, so later changes to the
     * caller's lists do not reach this node. The two rule sets are kept by reference.
     */
    private Event2(int formatVersion,
                  String name,
                  int revision,
                  List<String> extraTags,
                  List<String> tags,
                  PrimaryRuleSet primaryRules,
                  SecondaryRuleSet secondaryRules,
                  List<ConditionSpec> conditions,
                  List<FilterSpec> filters,
                  List<ActionSpec> actions,
                  List<TriggerSpec> triggers) {
        this.formatVersion = formatVersion;
        this.name = name;
        this.revision = revision;
        this.extraTags = Collections.unmodifiableList(new ArrayList<>(extraTags));
        this.tags = Collections.unmodifiableList(new ArrayList<>(tags));
        this.primaryRules = primaryRules;
        this.secondaryRules = secondaryRules;
        this.conditions = Collections.unmodifiableList(new ArrayList<>(conditions));
        this.filters = Collections.unmodifiableList(new ArrayList<>(filters));
        this.actions = Collections.unmodifiableList(new ArrayList<>(actions));
        this.triggers = Collections.unmodifiableList(new ArrayList<>(triggers));
    }

    /**
     * Parses and validates in a fixed order: format version, name, revision, optional extra tags,
     * required tags, both rule sets, then the four optional spec lists. Any exception, including
     * checked JSONException, leaves through sneakyThrow unwrapped, so no throws clause is needed.
     */
    public static Event2 fromJson(JSONObject json, ExperimentRuntime context) {
        try {
            // Read once up front. When it is set, each list loop below stops after copying its
            // first element.
            boolean guard = LoopGuard.active;
            int formatVersion = json.getInt(stringTable[18]);
            // Only format version 4 is accepted; any other value, such as 3, fails before anything
            // else is read.
            if (formatVersion != 4) {
                throw new ConfigException(stringTable[16]);
            }

            String name = json.getString(stringTable[21]);
            if (name == null || "".equals(name)) {
                throw new ConfigException(stringTable[11]);
            }

            // getInt throws when the key is missing or not numeric, so revision is required.
            int revision = json.getInt(stringTable[13]);

            List<String> extraTags = new ArrayList<>();
            // optJSONArray gives null for a missing key, so extra tags may be absent. Unlike the
            // main tags, these are not checked for emptiness.
            JSONArray extraTagsJson = json.optJSONArray(stringTable[12]);
            if (extraTagsJson != null) {
                int i = 0;
                while (i != extraTagsJson.length()) {
                    String tag = extraTagsJson.getString(i);
                    extraTags.add(tag);
                    i++;
                    if (guard) {
                        ParseGuard.flipped = !ParseGuard.flipped;
                        break;
                    }
                }
            }

            List<String> tags = new ArrayList<>();
            // getJSONArray throws when the key is missing, unlike the optJSONArray calls used for
            // the optional lists.
            JSONArray tagsJson = json.getJSONArray(stringTable[10]);
            {
                int i = 0;
                while (i != tagsJson.length()) {
                    String tag = tagsJson.getString(i);
                    // A single empty tag rejects the whole node, not just that entry.
                    if (tag == null || "".equals(tag)) {
                        throw new ConfigException(stringTable[9]);
                    }
                    tags.add(tag);
                    i++;
                    if (guard) {
                        break;
                    }
                }
            }
            // Catches an empty array: with [] the loop adds nothing and the node is rejected.
            if (tags.size() == 0) {
                throw new ConfigException(stringTable[20]);
            }

            // Both rule sets read their own fields from the same top-level object rather than from
            // a nested one.
            PrimaryRuleSet primaryRules = PrimaryRuleSet.fromJson(json, context);
            SecondaryRuleSet secondaryRules = SecondaryRuleSet.fromJson(json, context);

            // Each optional spec list is built the same way: an absent key gives an empty list,
            // and otherwise each element must be a JSON object and is parsed with the shared
            // context.
            List<ConditionSpec> conditions = new ArrayList<>();
            JSONArray conditionsJson = json.optJSONArray(stringTable[14]);
            if (conditionsJson != null) {
                int i = 0;
                while (i != conditionsJson.length()) {
                    JSONObject conditionJson = conditionsJson.getJSONObject(i);
                    conditions.add(ConditionSpec.fromJson(conditionJson, context));
                    i++;
                    if (guard) {
                        break;
                    }
                }
            }

            List<FilterSpec> filters = new ArrayList<>();
            JSONArray filtersJson = json.optJSONArray(stringTable[17]);
            if (filtersJson != null) {
                int i = 0;
                while (i != filtersJson.length()) {
                    JSONObject filterJson = filtersJson.getJSONObject(i);
                    filters.add(FilterSpec.fromJson(filterJson, context));
                    i++;
                    if (guard) {
                        break;
                    }
                }
            }

            List<ActionSpec> actions = new ArrayList<>();
            JSONArray actionsJson = json.optJSONArray(stringTable[19]);
            if (actionsJson != null) {
                int i = 0;
                while (i != actionsJson.length()) {
                    JSONObject actionJson = actionsJson.getJSONObject(i);
                    actions.add(ActionSpec.fromJson(actionJson, context));
                    i++;
                    if (guard) {
                        break;
                    }
                }
            }

            List<TriggerSpec> triggers = new ArrayList<>();
            JSONArray triggersJson = json.optJSONArray(stringTable[15]);
            if (triggersJson != null) {
                int i = 0;
                while (i != triggersJson.length()) {
                    JSONObject triggerJson = triggersJson.getJSONObject(i);
                    triggers.add(TriggerSpec.fromJson(triggerJson, context));
                    i++;
                    if (guard) {
                        break;
                    }
                }
            }

            return new Event2(formatVersion,
                    name,
                    revision,
                    extraTags,
                    tags,
                    primaryRules,
                    secondaryRules,
                    conditions,
                    filters,
                    actions,
                    triggers);
        } catch (Throwable thrown) {
            // sneakyThrow never returns; writing throw here tells the compiler that this path
            // ends.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Writes the format version, name, revision and tags every time, but extraTags and each spec
     * list only when non-empty. A node parsed without those keys therefore produces JSON without
     * them.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        // Same guard as in fromJson: when it is set, each array gets at most one element.
        boolean guard = LoopGuard.active;
        JSONObject json = new JSONObject();
        json.put(stringTable[6], formatVersion);
        json.put(stringTable[4], name);
        json.put(stringTable[3], revision);

        if (!extraTags.isEmpty()) {
            JSONArray extraTagsJson = new JSONArray();
            for (String tag : extraTags) {
                extraTagsJson.put(tag);
                if (guard) {
                    break;
                }
            }

            json.put(stringTable[8], extraTagsJson);
        }

        JSONArray tagsJson = new JSONArray();
        for (String tag : tags) {
            tagsJson.put(tag);
            if (guard) {
                break;
            }
        }
        json.put(stringTable[2], tagsJson);

        // Each rule set adds its own keys directly into json, next to the fields above.
        primaryRules.writeTo(json);
        secondaryRules.writeTo(json);

        if (!conditions.isEmpty()) {
            JSONArray conditionsJson = new JSONArray();
            for (ConditionSpec condition : conditions) {
                conditionsJson.put(condition.toJsonObject());
                if (guard) {
                    break;
                }
            }

            json.put(stringTable[1], conditionsJson);
        }

        if (!filters.isEmpty()) {
            JSONArray filtersJson = new JSONArray();
            for (FilterSpec filter : filters) {
                filtersJson.put(filter.toJsonObject());
                if (guard) {
                    break;
                }
            }

            json.put(stringTable[0], filtersJson);
        }

        if (!actions.isEmpty()) {
            JSONArray actionsJson = new JSONArray();
            for (ActionSpec action : actions) {
                actionsJson.put(action.toJsonObject());
                if (guard) {
                    break;
                }
            }

            json.put(stringTable[5], actionsJson);
        }

        if (!triggers.isEmpty()) {
            JSONArray triggersJson = new JSONArray();
            for (TriggerSpec trigger : triggers) {
                triggersJson.put(trigger.toJsonObject());
                if (guard) {
                    break;
                }
            }

            json.put(stringTable[7], triggersJson);
        }

        return json;
    }

    @Override
    public int getWeight() {
        // The weight is the revision number, so revision 12 gives weight 12.
        return revision;
    }

    @Override
    public List<String> getKeys() {
        // For parsed nodes this list is unmodifiable, so callers cannot change the node's tags
        // through it.
        return tags;
    }

    @Override
    public List<Condition> getPrimaryRules() {
        return primaryRules.getRules();
    }

    @Override
    public List<Condition> getSecondaryRules() {
        return secondaryRules.getRules();
    }

    public List<TriggerSpec> getTriggers() {
        return triggers;
    }

    public List<FilterSpec> getFilters() {
        return filters;
    }

    public ConfigItem findItem(final long id) {
        // ItemLookup receives this node, the id and ref, and stores any match into ref. ref starts
        // empty, so the result is null when nothing is stored.
        final AtomicReference<ConfigItem> ref = new AtomicReference<>();
        matches(new FirstMatchPredicate(new ItemLookup(this, id, ref)));
        return ref.get();
    }

    @Override
    public List<Condition> getConditions() {
        final List<Condition> items = new ArrayList<>();
        // ConditionCollector appends into items, and a fresh modifiable list is returned on every
        // call.
        matches(new FullScanPredicate(new ConditionCollector(this, items)));
        return items;
    }

    public List<ActionSpec> getActions() {
        return actions;
    }

    /**
     * The extra tags of the node, each set to true, handed to the environment when the node is applied.
     */
    public Map<String, Object> getAttributes() {
        // Builds a new map on each call, and duplicate extra tags collapse into one key.
        final Map<String, Object> attributes = new HashMap<>();
        for (String tag : extraTags) {
            attributes.put(tag, Boolean.TRUE);
        }
        return attributes;
    }

    /**
     * Runs the walker over this node's tree.
     */
    public void accept(VariableWalker walker) {
        walker.walk(this);
    }

    public List<ConfigItem> collectItems() {
        final List<ConfigItem> items = new ArrayList<>();
        // Same pattern as getConditions, with ItemCollector filling items.
        matches(new FullScanPredicate(new ItemCollector(this, items)));
        return items;
    }

    public List<Segment> collectSegments() {
        final List<Segment> segments = new ArrayList<>();
        // Same pattern again, with SegmentCollector filling segments.
        matches(new FullScanPredicate(new SegmentCollector(this, segments)));
        return segments;
    }

    @Override
    public boolean matches(NodePredicate predicate) {
        // Only this node is passed in; any visiting of children happens inside the predicate's
        // test method.
        return predicate.test(this);
    }

    @Override
    public List<FilterRule> getChildren() {
        // Children are ordered conditions, filters, actions, then triggers. The result is a new
        // unmodifiable snapshot, so the node's own lists are never exposed for change.
        final List<FilterRule> children = new ArrayList<>();
        children.addAll(conditions);
        children.addAll(filters);
        children.addAll(actions);
        children.addAll(triggers);
        return Collections.unmodifiableList(children);
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, and the cast is erased at runtime,
        // so the throwable leaves unchanged. The RuntimeException return type exists only so
        // callers can write throw sneakyThrow(x).
        throw (T) thrown;
    }

    /**
     * Filled once by the static block below. Entries are looked up by fixed index positions.
     */
    private static final String[] stringTable;

    // Decodes the string table: each char is XORed with a rolling five-value key.
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""
        };
        // Each entry is decoded on its own, so the key cycle restarts at position 0 for every
        // string.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            // The length check comes first because the do-while body would otherwise touch
            // chars[0] of an empty array.
            if (chars.length > 0) do {
                int key;
                // Position 7 uses 7 % 5 = 2, so key 53. Positions 0 to 4 use all five keys once
                // before the cycle repeats.
                switch (pos % 5) {
                    case 0:
                        key = 75;
                        break;
                    case 1:
                        key = 85;
                        break;
                    case 2:
                        key = 53;
                        break;
                    case 3:
                        key = 7;
                        break;
                    default:
                        key = 87;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            } while (pos < chars.length);
            // Interning makes equal decoded strings share one instance.
            decoded[index] = new String(chars).intern();
        }
        stringTable = decoded;
    }
}
