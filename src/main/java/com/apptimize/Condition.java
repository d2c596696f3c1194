/*
 * Turns JSON targeting rules into Condition objects, tests them against a StateSnapshot and writes
 * them back to JSON. fromJson picks one target from the target keys, maps the operator to a
 * ValueType through operatorTypes, and reads the value in the shape that type needs. evaluate then
 * dispatches on that ValueType to a scalar, list, set, map, group or attribute routine, and each
 * answers true, false or null for "cannot tell". Groups nest other conditions and evaluate them
 * recursively. Property targets can also be resolved into URL strings through placeholder
 * substitution. Two static tables, the strings array and operatorTypes, are filled once at class
 * initialization and shared by every instance.
 */
package com.apptimize;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from fromJson through the private constructor, and no field is reassigned
 * after construction.
 */
public class Condition {
    // String constants, stored encoded.
    private static final String[] strings = new String[90];

    static {
        // Fills each of the 90 slots once at class initialization, so string(i) needs an index
        // from 0 to 89.
        for (int index = 0; index < strings.length; index++) {
            strings[index] = decode("");
        }
    }

    /**
     * Resolves to the simple class name and tags every SdkLogger call in this class.
     */
    static final String logTag = Condition.class.getSimpleName();

    /**
     * Filled by the static block at the end of the class; any operator missing from it gets
     * ValueType.NONE in valueTypeOf.
     */
    private static final Map<Operator, ValueType> operatorTypes;

    /**
     * Passed on to ListTarget and to nested conditions during parsing.
     */
    private ExperimentRuntime context;
    /**
     * Chosen from the operator by valueTypeOf; it fixes both the shape of value and the evaluator
     * that evaluate uses.
     */
    private ValueType valueType;
    /**
     * Null when the JSON gave no target key; evaluate then reports target-based conditions as
     * undetermined.
     */
    private ConditionTarget target;
    private Operator operator;
    /**
     * Shape depends on valueType: GROUP holds an unmodifiable List<Condition> that may contain
     * nulls, LIST a List of String, Number or null, SET a Set<String>, MAP a Map, and SCALAR or
     * ATTRIBUTE a String, a Number or null.
     */
    private Object value;

    private Condition(ValueType valueType, ConditionTarget target, Operator operator, Object value, ExperimentRuntime context) {
        this.valueType = valueType;
        this.target = target;
        // The ListTarget learns whether it serves a SET condition, so its readsGroup flag matches
        // valueType from the start.
        if (target instanceof ListTarget) {
            ((ListTarget) target).readsGroup = valueType == ValueType.SET;
        }
        this.operator = operator;
        this.value = value;
        this.context = context;
    }

    /**
     * Decodes an encoded string constant.
     */
    private static String decode(final String encoded) {
        // Each character is XORed with a key picked by its position mod 5, so the five keys
        // repeat; for example, index 7 gives 7 % 5 = 2 and uses key 109. Applying XOR with the
        // same keys a second time gives back the input.
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            final int key;
            switch (index % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal constants share one String instance.
        return new String(chars).intern();
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0 to 89.
     */
    static String string(final int index) {
        return strings[index];
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast to T is erased, so any Throwable, checked ones included, leaves without a
        // throws clause. The RuntimeException return type lets callers write "throw rethrow(t)" so
        // the compiler sees the path end, but the method never returns.
        throw (T) thrown;
    }

    /** The view-property conditions among these (groups included), as the view layer reads them. */
    @SuppressWarnings("unchecked")
    static List<Predicate> toPredicates(final List<Condition> conditions) {
        // Group nesting is flattened: a group adds its members' predicates directly, and its own
        // operator is not carried into the result. Null entries and conditions whose target is not
        // a PropertyTarget add nothing.
        final List<Predicate> predicates = new ArrayList<Predicate>();
        for (final Condition condition : conditions) {
            if (condition == null) {
                continue;
            }
            if (condition.valueType == ValueType.GROUP && condition.value != null) {
                predicates.addAll(toPredicates((List<Condition>) condition.value));
            } else if (condition.target instanceof PropertyTarget) {
                predicates.add(new ViewPropertyPredicate(((PropertyTarget) condition.target).getPropertyName(),
                        condition.value, condition.valueType));
            }
        }
        return predicates;
    }

    /**
     * Parses and returns a condition from the given JSON.
     *
     * @param json The JSON object to parse into a condition.
     * @throws JSONException if JSON is invalid or gives more than one target value.
     */
    @SuppressWarnings("unchecked")
    public static Condition fromJson(
            final JSONObject json, final ExperimentRuntime context) {
        // Every exception, JSONException included, passes through rethrow unchanged, so callers
        // get the original exception type without a throws clause.
        try {
            ConditionTarget target = null;

            // The five target keys are checked in turn and a later hit replaces an earlier one,
            // but the count check near the end rejects any object that has more than one.
            final String stringLiteral = json.optString(string(27), null);
            if (null != stringLiteral) {
                target = new StringTarget(stringLiteral);
            }

            final String numberLiteral = json.optString(string(26), null);
            if (null != numberLiteral) {
                target = new NumberTarget(numberLiteral);
            }

            final String booleanLiteral = json.optString(string(17), null);
            if (null != booleanLiteral) {
                target = new BooleanTarget(booleanLiteral);
            }

            final String listLiteral = json.optString(string(15), null);
            if (null != listLiteral) {
                target = new ListTarget(listLiteral, context);
            }

            final String propertyName = json.optString(string(24), null);
            if (null != propertyName) {
                target = new PropertyTarget(propertyName);
            }

            // A missing operator key makes optString return an empty string; whatever
            // Operator.fromString makes of it, an operator absent from operatorTypes yields NONE
            // and reaches the fallback branch below.
            Operator operator = parseOperator(json.optString(string(23)));
            ValueType valueType = valueTypeOf(operator);

            Object value;
            // Each element is parsed recursively. An element that fails becomes a null entry, so
            // positions are kept and group evaluation treats that entry as undetermined.
            if (valueType == ValueType.GROUP) {
                final JSONArray array = json.optJSONArray(string(16));
                if (array == null) {
                    value = null;
                } else {
                    final List<Condition> list = new ArrayList<Condition>();
                    for (int i = 0; i != array.length(); ++i) {
                        try {
                            // Catching Exception also catches checked exceptions rethrown by the
                            // nested fromJson, such as a JSONException for duplicate targets.
                            // Errors are not caught and still propagate.
                            list.add(fromJson(array.getJSONObject(i), context));
                        } catch (Exception ex) {
                            list.add(null);
                        }
                    }
                    // The wrapper keeps callers from changing the parsed members through value.
                    value = Collections.unmodifiableList(list);
                }
            } else if (valueType == ValueType.LIST) {
                // Only Strings and Numbers are kept. JSON null and any other type (boolean,
                // object, array) become null entries, which make evaluateList undetermined unless
                // some other entry matches.
                final JSONArray array = json.optJSONArray(string(28));
                if (array == null) {
                    value = null;
                } else {
                    final List<Object> list = new ArrayList<Object>();
                    for (int i = 0; i != array.length(); ++i) {
                        if (array.isNull(i)) {
                            list.add(null);
                        } else {
                            final Object value2 = array.get(i);
                            if ((value2 instanceof String) || (value2 instanceof Number)) {
                                list.add(array.get(i));
                            } else {
                                list.add(null);
                            }
                        }
                    }
                    value = Collections.unmodifiableList(list);
                }
            } else if (valueType == ValueType.SET && operator == Operator.ANY_IN_SET) {
                final JSONArray array = json.optJSONArray(string(19));
                if (array == null) {
                    value = null;
                } else {
                    final Set<String> set = new HashSet<String>();
                    for (int i = 0; i != array.length(); ++i) {
                        if (array.isNull(i)) {
                            set.add(null);
                        } else {
                            final Object o = array.get(i);
                            if (o instanceof String) {
                                set.add((String) array.get(i));
                            } else if (o instanceof Integer || o instanceof Number) {
                                set.add(array.get(i).toString());
                            } else {
                                set.add(null);
                            }
                        }
                    }
                    value = Collections.unmodifiableSet(set);
                }
            } else if (valueType == ValueType.MAP && operator == Operator.ANY_AT_LEAST) {
                final JSONObject array = json.optJSONObject(string(18));
                if (array == null) {
                    value = null;
                } else {
                    value = Collections.unmodifiableMap(Atomics.castMap(JsonUtils.toMap(array), String.class));
                }
            } else if (valueType == ValueType.SCALAR || valueType == ValueType.ATTRIBUTE) {
                // org.json's get throws JSONException when its key is absent, and that exception
                // leaves through the outer catch.
                if (json.isNull(string(25))) {
                    value = null;
                } else {
                    value = json.get(string(21));
                    if (!(value instanceof String) && !(value instanceof Number)) {
                        value = null;
                    }
                }
            } else {
                // Reached for NONE, meaning an unknown or unmapped operator. The raw value, or
                // null, is kept as it is.
                SdkLogger.info(logTag, string(29));
                value = json.opt(string(22));
            }

            // This check runs only after the value has been parsed, so an object with two target
            // keys fails even when its value was valid.
            if (Atomics.countNonNull(stringLiteral, numberLiteral, booleanLiteral, listLiteral, propertyName) > 1) {
                throw new JSONException(string(20));
            }

            return new Condition(valueType, target, operator, value, context);
        } catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns this Condition as a JSON object.
     */
    @SuppressWarnings("unchecked")
    public JSONObject toJson() throws JSONException {
        // The target writes its own keys. The operator is written by name, and the value goes
        // under a key chosen by valueType.
        final JSONObject json = new JSONObject();
        if (target != null) {
            target.writeJson(json);
        }
        json.put(string(5), operatorName(operator));
        // A null value writes no value key at all.
        if (value != null) {
            switch (valueType) {
                // Covers SCALAR, ATTRIBUTE and NONE, whose value is a String, a Number or the raw
                // JSON value and can be put directly.
                default:
                    json.put(string(7), value);
                    break;
                case LIST:
                    final List<Object> list = (List<Object>) value;
                    final JSONArray array = new JSONArray();
                    for (final Object item : list) {
                        array.put(item);
                    }
                    json.put(string(10), array);
                    break;
                case SET:
                    Set<?> set = (Set<?>) value;
                    final JSONArray json2 = new JSONArray();
                    for (final Object item : set) {
                        json2.put(item);
                    }
                    json.put(string(6), json2);
                    break;
                case MAP:
                    if (operator == Operator.ANY_AT_LEAST) {
                        final Map<String, Object> map = (Map<String, Object>) value;
                        json.put(string(9), new JSONObject(map));
                        break;
                    }
                    json.put(string(7), value);
                    break;
                case GROUP:
                    List<Condition> conditions = (List<Condition>) value;
                    final JSONArray array2 = new JSONArray();
                    for (final Condition condition : conditions) {
                        // JSONObject.NULL keeps a failed subcondition's position in the array.
                        if (condition == null) {
                            array2.put(JSONObject.NULL);
                        } else {
                            array2.put(condition.toJson());
                        }
                    }
                    json.put(string(8), array2);
                    break;
            }
        }

        return json;
    }

    /**
     * The list must hold no null entries, because each entry is dereferenced through toJson.
     */
    public static JSONArray toJsonArray(final List<Condition> conditions) throws JSONException {
        final JSONArray array = new JSONArray();
        for (final Condition condition : conditions) {
            array.put(condition.toJson());
        }
        return array;
    }

    /**
     * Only SCALAR and LIST conditions produce output; every other type returns null, which
     * matchingToJson drops.
     */
    public JSONObject toJsonFor(final StateSnapshot state) throws JSONException {
        if (valueType != ValueType.SCALAR && valueType != ValueType.LIST) {
            return null;
        }

        // resolveValue dereferences target, so this needs a non-null target, and it may call
        // target.reportMissing when the state has no value.
        final JSONObject json = toJson();
        json.put(string(51), resolveValue(state));
        return json;
    }

    /**
     * Only a result of true counts; false and undetermined are both left out. Condition does not
     * override equals or hashCode, so the set removes duplicates by identity only.
     */
    public static Set<Condition> filterMatching(final List<Condition> conditions, final StateSnapshot state) {
        final Set<Condition> matched = new HashSet<Condition>();

        for (final Condition condition : conditions) {
            final Boolean conditionMet = condition.evaluate(state);
            if (conditionMet != null && conditionMet) {
                matched.add(condition);
            }
        }

        return matched;
    }

    public static Set<Condition> filterNotMatching(final List<Condition> conditions, final StateSnapshot state) {
        // Holds every condition that evaluated to false or to null, and evaluates each one only
        // once, through filterMatching.
        final Set<Condition> unmatched = new HashSet<Condition>(conditions);
        unmatched.removeAll(filterMatching(conditions, state));
        return unmatched;
    }

    /**
     * Serializes every SCALAR or LIST condition it is given, with its resolved value; the caller
     * decides which conditions to pass, for example the result of filterMatching.
     */
    public static JSONArray matchingToJson(final Collection<Condition> conditions, final StateSnapshot state) throws JSONException {
        final JSONArray array = new JSONArray();
        for (final Condition condition : conditions) {
            final JSONObject json = condition.toJsonFor(state);
            if (json != null) {
                array.put(json);
            }
        }
        return array;
    }

    /**
     * Evaluates this Condition against the given state.
     *
     * @return true if the condition is satisfied, false if it is not, and null
     *     if it cannot be determined.
     */
    public Boolean evaluate(final StateSnapshot state) {

        // An operator with no mapped type cannot be judged at all.
        if (valueType == ValueType.NONE) {
            SdkLogger.info(logTag, string(39));
            return null;
        }

        // These four types test the value read from the target; GROUP and ATTRIBUTE never touch
        // the target.
        if (valueType == ValueType.SCALAR || valueType == ValueType.LIST
                || valueType == ValueType.MAP || valueType == ValueType.SET) {
            if (target == null) {
                SdkLogger.debugTagged(logTag, string(38));
                return null;
            }

            // The result is passed as isAutomaticValue to the scalar and list checks, where it
            // turns string ordering into version comparison.
            final boolean haveName = target.matches(state);

            final Object value = resolveValue(state);

            // resolveValue has already called target.reportMissing for this case.
            if (value == null) {
                return null;
            }

            if (valueType == ValueType.SCALAR) {
                return evaluateScalar(value, haveName);
            }
            if (valueType == ValueType.LIST) {
                return evaluateList(value, haveName);
            }
            if (valueType == ValueType.SET) {
                return evaluateAnyOf(value);
            }
            // The only type left here is MAP.
            return evaluateAnyAtLeast(value);
        }
        if (valueType == ValueType.GROUP) {
            return evaluateGroup(state);
        }
        if (valueType == ValueType.ATTRIBUTE) {
            // Tests the state's identity attributes against the identifier held in value.
            return evaluateAttribute(state.getIdentity());
        }

        SdkLogger.error(logTag, string(40) + valueType);
        return null;
    }

    /**
     * Passes the resolved user value and this condition's value to compareValues.
     */
    private Boolean evaluateScalar(Object value, boolean isAutomaticValue) {
        if (valueType != ValueType.SCALAR) {
            throw new IllegalStateException();
        }

        if (value == null) {
            SdkLogger.info(logTag, string(50));
            return null;
        }

        return compareValues(value, operator, this.value, isAutomaticValue);
    }

    /**
     * Coerces mismatched types before comparing. With a Number user value, a numeric condition
     * string is parsed, so user 3 against "3.0" becomes 3.0 against 3.0 and EQUALS gives true.
     * With a String user value and a Number condition, the user string is parsed instead. A failed
     * parse leaves the value as it was, and the type checks below then return null.
     */
    private static Boolean compareValues(Object userValue, Operator operator, Object conditionValue, boolean isAutomaticValue) {
        if (userValue == null) {
            return null;
        }
        if (userValue instanceof Number && conditionValue instanceof String) {
            // Parse a numeric string where possible; keep it as it is otherwise.
            try {
                conditionValue = Double.valueOf((String) conditionValue);
            } catch (final NumberFormatException ex) {
            }
        }

        if (userValue instanceof String && conditionValue instanceof Number) {
            try {
                userValue = Double.valueOf((String) userValue);
            } catch (final NumberFormatException ex) {
            }
        }

        if (userValue instanceof String) {
            if (conditionValue == null) {
                SdkLogger.warning(logTag, string(60));
                return null;
            }

            if (!(conditionValue instanceof String)) {
                SdkLogger.warning(logTag, string(56) + conditionValue + string(55) + conditionValue.getClass() + string(61));
                return null;
            }

            return compareStrings((String) userValue, operator, (String) conditionValue, isAutomaticValue);
        }

        if (userValue instanceof Number) {
            if (conditionValue == null) {
                SdkLogger.warning(logTag, string(59));
                return null;
            }

            if (!(conditionValue instanceof Number)) {
                SdkLogger.warning(logTag, string(63) + conditionValue + string(58) + conditionValue.getClass() + string(53));
                return null;
            }

            return compareDoubles(((Number) userValue).doubleValue(), operator, ((Number) conditionValue).doubleValue());
        }

        // A Boolean user value with no condition value is decided only by IS_TRUE, which returns
        // the user value itself; any other operator falls through to a null result.
        if (userValue instanceof Boolean && conditionValue == null) {
            if (operator == Operator.IS_TRUE) {
                return (Boolean) userValue;
            }
        }

        if (!(userValue instanceof Boolean)) {
            return null;
        }

        // A Boolean user value is compared only with a String condition that equals one of two
        // recognized constants. fromJson never stores a Boolean condition value.
        if (!(conditionValue instanceof String)) {
            return null;
        }

        if (conditionValue.equals(string(54))) {
            conditionValue = true;
        } else if (conditionValue.equals(string(57))) {
            conditionValue = false;
        } else {
            SdkLogger.warning(logTag, string(62) + conditionValue);
            return null;
        }

        return compareBooleans((Boolean) userValue, operator, (Boolean) conditionValue);
    }

    /**
     * Only EQUALS is defined for booleans; any other operator logs a warning and yields null.
     */
    private static Boolean compareBooleans(boolean userValue, Operator operator, boolean conditionValue) {
        SdkLogger.verboseTagged(logTag, string(12) + operatorName(operator) + string(11) + userValue + string(14) + conditionValue);
        if (operator == Operator.EQUALS) {
            return userValue == conditionValue;
        }
        SdkLogger.warning(logTag, string(13) + operator);
        return null;
    }

    /**
     * Uses an absolute tolerance of 1e-8. For example, 0.1 + 0.2 against 0.3 differs by about
     * 5.6e-17, so EQUALS is true and GREATER_THAN is false. Values within the tolerance count as
     * equal for the ordering operators as well. Unknown operators yield null.
     */
    private static Boolean compareDoubles(final double userValue, final Operator operator, final double expectedValue) {
        SdkLogger.verboseTagged(logTag, string(3) + operatorName(operator) + string(2) + userValue + string(4) + expectedValue);
        final double epsilon = 1e-8d;
        final double difference = userValue - expectedValue;
        if (operator == Operator.EQUALS) {
            return Math.abs(difference) < epsilon;
        } else if (operator == Operator.NOT_EQUALS) {
            return Math.abs(difference) > epsilon;
        } else if (operator == Operator.GREATER_THAN) {
            return difference > epsilon;
        } else if (operator == Operator.GREATER_OR_EQUAL) {
            return difference > -epsilon;
        } else if (operator == Operator.LESS_THAN) {
            return difference < -epsilon;
        } else if (operator == Operator.LESS_OR_EQUAL) {
            return difference < epsilon;
        }
        return null;
    }

    /**
     * The regex operators apply whether or not isVersion is set. Without it, only EQUALS and
     * NOT_EQUALS are defined, both case-insensitive through toLowerCase, and ordering operators
     * return null. With it, every operator goes through compareVersions.
     */
    private static Boolean compareStrings(final String left, final Operator operator, final String right, final boolean isVersion) {
        SdkLogger.verboseTagged(logTag, string(36) + operatorName(operator) + string(34) + left + string(37) + right);
        if (operator == Operator.MATCHES_REGEX) {
            return matchesRegex(left, right);
        } else if (operator == Operator.NOT_MATCHES_REGEX) {
            final Boolean result = matchesRegex(left, right);
            if (result == null) {
                return null;
            }
            return !result;
        }
        if (!isVersion) {
            if (operator == Operator.EQUALS) {
                return left.toLowerCase().equals(right.toLowerCase());
            } else if (operator != Operator.NOT_EQUALS) {
                return null;
            }
            return !left.toLowerCase().equals(right.toLowerCase());
        }

        // compareVersions calls Integer.parseInt on each matched segment, so a segment too large
        // for an int throws NumberFormatException; it is logged here and gives null.
        try {
            if (operator == Operator.EQUALS) {
                return compareVersions(left, right) == 0;
            } else if (operator == Operator.NOT_EQUALS) {
                return compareVersions(left, right) != 0;
            } else if (operator == Operator.GREATER_THAN) {
                return compareVersions(left, right) > 0;
            } else if (operator == Operator.GREATER_OR_EQUAL) {
                return compareVersions(left, right) >= 0;
            } else if (operator == Operator.LESS_THAN) {
                return compareVersions(left, right) < 0;
            } else if (operator == Operator.LESS_OR_EQUAL) {
                return compareVersions(left, right) <= 0;
            }
            return null;
        } catch (final NumberFormatException ex) {
            SdkLogger.error(logTag, string(35), ex);
            return null;
        }
    }

    /**
     * Uses matches(), so the pattern must cover the whole subject: "ab" does not match "xaby".
     * Matching ignores case, and the pattern is compiled again on every call. An invalid pattern
     * gives null, which NOT_MATCHES_REGEX passes on as null.
     */
    private static Boolean matchesRegex(final String subject, final String pattern) {
        try {
            return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(subject).matches();
        } catch (final PatternSyntaxException e) {
            SdkLogger.errorTagged(logTag, string(47) + pattern);
            return null;
        }
    }

    /**
     * Walks group members depth-first and adds each resolved name. Non-property targets resolve to
     * null and add nothing, while exceptions from resolveName propagate up to namesFor.
     */
    @SuppressWarnings("unchecked")
    private void collectNames(final Set<String> names, final StateSnapshot state) {
        if (value != null && valueType == ValueType.GROUP) {
            for (final Condition condition : (List<Condition>) value) {
                // Subconditions that failed to parse are stored as null.
                if (condition != null) {
                    condition.collectNames(names, state);
                }
            }
            return;
        }
        final String name = resolveName(state);
        if (name != null && 0 != "".compareTo(name)) {
            names.add(name);
        }
    }

    /**
     * Only PropertyTarget conditions resolve to a name. The property name selects a String from
     * the source's attributes; a non-String value fails the cast, and a missing one throws
     * ConfigException. Both leave through rethrow.
     */
    private String resolveName(final StateSnapshot state) {
        try {
            if (!(target instanceof PropertyTarget)) {
                return null;
            }
            final String name = ((PropertyTarget) target).getPropertyName();

            String revision = name == null ? null : (String) state.getSource().getAttributes().get(name);

            if (revision == null) {
                throw new ConfigException(string(52));
            }

            // The attribute string becomes the template; the state's overrides fill its
            // placeholders, and the state's version is appended.
            return buildUrl(revision, state.getOverrides(), state.getVersion());
        } catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns null when some placeholder has no entry in params. A malformed URL, from new URL, is
     * rethrown unchecked.
     */
    public static String buildUrl(String query, final Map<String, Object> params, final int version) {
        try {
            query = substitutePlaceholders(query, params);
            if (query == null) {
                return null;
            }
            // Appends the version as a query parameter under key string(68).
            final URL url = appendQuery(new URL(query), string(68), Integer.toString(version));
            return url.toString();
        } catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The pattern from string(69) captures the parameter name in group 1. Each match is replaced
     * with the URL-encoded text of its parameter, so a null parameter ends substitution with a
     * null result.
     */
    static String substitutePlaceholders(String query, Map<String, Object> params) {
        try {
            final Pattern pattern = Pattern.compile(string(69));
            Matcher matcher = pattern.matcher(query);
            while (matcher.find()) {
                final Object placeholder = params.get(matcher.group(1));
                if (placeholder == null) {
                    return null;
                }
                // URL-encoding uses charset string(70), which also escapes the characters that
                // replaceFirst treats specially in a replacement string.
                final String value = URLEncoder.encode(placeholder.toString(), string(70));
                // The query string changes with each replacement, so a new matcher is built. For
                // example, a match that starts at 10 and is replaced by a five-character value
                // restarts the search at 15.
                query = matcher.replaceFirst(value);
                // Continue searching after the inserted value.
                final int offset = matcher.start(0) + value.length();
                matcher = pattern.matcher(query);
                matcher.region(offset, query.length());
            }
            return query;
        } catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Both key and value are URL-encoded (charsets string(1) and string(0)) and appended to the
     * URL's full text to build a new URL. A malformed result is rethrown unchecked.
     */
    static URL appendQuery(final URL url, final String key, final String value) {
        try {
            final String currentQuery = url.getQuery();
            String queryBuilder = currentQuery != null && currentQuery.length() != 0 ? "" : "";
            queryBuilder += URLEncoder.encode(key.toString(), string(1));
            queryBuilder += "";
            queryBuilder += URLEncoder.encode(value.toString(), string(0));

            return new URL(url.toString() + queryBuilder);
        } catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the non-empty names resolved from the property targets of this
     * condition and its subconditions.
     *
     * @param state A state snapshot representing a scenario.
     * @return The set of resolved names.
     */
    public Set<String> namesFor(final StateSnapshot state) {
        // Builds a fresh set on each call. It can throw whatever resolveName throws, such as
        // ConfigException when a property has no matching attribute.
        Set<String> names = new HashSet<String>();
        collectNames(names, state);
        return names;
    }

    /**
     * Compiled once at class initialization and shared by all calls to compareVersions.
     */
    private static final Pattern numberPattern = Pattern.compile(decode(""));

    /**
     * Compares the segments that numberPattern finds, in order, as ints. The first unequal pair
     * decides the result as -1 or 1.
     */
    static int compareVersions(final String version1, final String version2) {
        final Matcher matcher1 = numberPattern.matcher(version1);
        final Matcher matcher2 = numberPattern.matcher(version2);
        // The loop runs until both strings run out of segments, and a side that has run out counts
        // as 0. For example, segments [1, 2] against [1, 2, 0] tie in the third round on 0 against
        // 0, and the result is 0. A parse failure throws NumberFormatException to the caller.
        for (boolean found1 = true, found2 = true; found1 || found2; ) {
            int segment1 = 0;
            found1 = matcher1.find();
            if (found1) {
                segment1 = Integer.parseInt(matcher1.group());
            }
            int segment2 = 0;
            found2 = matcher2.find();
            if (found2) {
                segment2 = Integer.parseInt(matcher2.group());
            }
            if (segment1 < segment2) {
                return -1;
            }
            if (segment1 > segment2) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * value is the user's resolved value and this.value is the condition's list. The user value is
     * searched for in the list, and the operator then turns the result into an answer.
     */
    @SuppressWarnings("unchecked")
    private Boolean evaluateList(Object value, boolean isAutomaticValue) {
        if (valueType != ValueType.LIST) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        final List<Object> list = (List<Object>) this.value;

        if (value == null) {
            SdkLogger.info(logTag, string(81));
            return null;
        }

        SdkLogger.verboseTagged(logTag, string(78) + operatorName(operator) + string(76) + value + string(77) + list);

        // The search is three-valued: a null list entry, or a comparison that cannot be decided,
        // marks the result unknown but the search goes on, because a later match still gives true.
        // For user "b", the list ["a", null, "b"] gives true; for user "c", it gives null.
        Boolean containsCondition = false;
        for (final Object userValue : list) {
            if (userValue == null) {
                containsCondition = null;
                SdkLogger.verboseTagged(logTag, string(79) + value + string(80));
                continue;
            }

            // Plain equals catches exact matches first. compareValues then allows numeric coercion
            // and version comparison, with the user value on the left.
            if (value.equals(userValue)) {
                containsCondition = true;
                SdkLogger.verboseTagged(logTag, string(75) + value + string(82) + userValue);
                break;
            }

            final Boolean result = compareValues(value, Operator.EQUALS, userValue, isAutomaticValue);
            if (result == null) {
                containsCondition = null;
            } else if (result) {
                containsCondition = true;
                break;
            }
        }

        // An unknown result stays null for both operators. ANY_OF returns whether the value was
        // found, NONE_OF returns the negation, and any other operator yields null.
        if (containsCondition == null) {
            return null;
        } else if (operator != Operator.NONE_OF) {
            if (operator == Operator.ANY_OF) {
                return containsCondition;
            } else {
                return null;
            }
        } else {
            return !containsCondition;
        }
    }

    /**
     * The user value must be a Set, and the cast fails for anything else. The result is true when
     * the two sets share at least one element: {"1", "2"} and {"2", "3"} give true. Elements are
     * matched by equals, and numbers were stored as text, so condition 3 matches only the string
     * "3".
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Boolean evaluateAnyOf(Object value) {
        if (valueType != ValueType.SET) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        final Set<?> set = (Set<?>) this.value;
        if (value == null) {
            SdkLogger.info(logTag, string(67));
            return null;
        }

        SdkLogger.verboseTagged(logTag, string(66) + operatorName(operator) + string(65) + value + string(64) + set);

        final Set<?> userSet = (Set<?>) value;

        // The condition set is copied, so retainAll leaves the parsed value unchanged.
        final Set<?> anyOf = new HashSet(set);
        anyOf.retainAll(userSet);
        return !anyOf.isEmpty();
    }

    /**
     * The user value is treated as a List of maps. Each map is wrapped in a Component and compared
     * with the Component built from the condition's map.
     */
    @SuppressWarnings("unchecked")
    private Boolean evaluateAnyAtLeast(Object value) {
        if (valueType != ValueType.MAP) {
            throw new IllegalStateException();
        }
        if (operator != Operator.ANY_AT_LEAST) {
            SdkLogger.debugTagged(logTag, string(42) + operator);
            return null;
        }
        if (this.value == null) {
            return null;
        }
        final Map<?, ?> map = (Map<?, ?>) this.value;

        final List<Map<?, ?>> list = (List<Map<?, ?>>) value;

        if (value == null) {
            SdkLogger.info(logTag, string(43));
            return null;
        }

        SdkLogger.verboseTagged(logTag, string(46) + operatorName(operator) + string(45) + value + string(44) + map);

        final Component min = new Component(map);

        // Returns true at the first member for which min.compare returns zero or more. An empty
        // list gives false.
        for (final Map<?, ?> member : list) {
            if (min.compare(new Component(member), new ComparisonOptions()) >= 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Empty groups give null. ALL_OF is a three-valued AND: any false wins at once, so [true,
     * null, false] gives false and [true, null] gives null. ANY_OF_GROUP is the matching OR:
     * [null, true] gives true and [false, null] gives null. A null entry is a subcondition that
     * failed to parse and counts as unknown.
     */
    @SuppressWarnings("unchecked")
    private Boolean evaluateGroup(final StateSnapshot state) {
        if (valueType != ValueType.GROUP) {
            throw new IllegalStateException();
        }
        if (value == null) {
            return null;
        }
        final List<Condition> conditions = (List<Condition>) value;

        if (conditions.size() < 1) {
            SdkLogger.debug(logTag, string(84));
            return null;
        }

        if (operator == Operator.ALL_OF) {
            Boolean result = true;
            for (final Condition condition : conditions) {
                if (condition == null) {
                    result = null;
                    continue;
                }
                final Boolean conditionMet = condition.evaluate(state);
                if (conditionMet == null) {
                    result = null;
                    continue;
                }

                if (!conditionMet) {
                    result = false;
                    break;
                }
            }
            return result;
        } else if (operator == Operator.ANY_OF_GROUP) {
            Boolean result = false;
            for (final Condition condition : conditions) {
                if (condition == null) {
                    result = null;
                    continue;
                }
                final Boolean conditionMet = condition.evaluate(state);
                if (conditionMet == null) {
                    result = null;
                    continue;
                }

                if (conditionMet) {
                    result = true;
                    break;
                }
            }
            return result;
        } else if (operator == Operator.NOT_GROUP) {
            // NOT_GROUP needs exactly one member and keeps an unknown result unknown; with more
            // members it logs an error and gives null.
            if (conditions.size() == 1) {

                final Condition onlyCondition = conditions.get(0);

                if (onlyCondition == null) {
                    return null;
                }
                final Boolean conditionMet = onlyCondition.evaluate(state);
                if (conditionMet == null) {
                    return null;
                }
                return !conditionMet;
            }

            SdkLogger.error(logTag, string(85));
            return null;
        } else if (operator == Operator.NONE_OF_GROUP || operator == Operator.NOT_ALL_OF_GROUP) {
            // These operators also need exactly one member. They differ only when that member is
            // unparseable or undetermined: NONE_OF_GROUP then gives true and NOT_ALL_OF_GROUP
            // gives false. Otherwise both return the negation.
            if (conditions.size() == 1) {

                final Condition onlyCondition = conditions.get(0);

                if (onlyCondition == null) {
                    return operator == Operator.NONE_OF_GROUP;
                }
                final Boolean conditionMet = onlyCondition.evaluate(state);

                if (conditionMet == null) {
                    return operator == Operator.NONE_OF_GROUP;
                }

                return !conditionMet;
            }

            SdkLogger.error(logTag, string(83) + operatorName(operator) + string(86));
            return null;
        } else {
            return null;
        }
    }

    /**
     * value is the attribute identifier. IS_MISSING and EXISTS use lookupAttribute, so an
     * attribute that is present but has a null value, or whose lookup throws, counts as missing.
     * HAS_ATTRIBUTE checks presence only. VALID_OPERATOR and INVALID_OPERATOR test whether the
     * string parses as an operator and never read attributes. A Number value falls through to the
     * no-name branch.
     */
    private Boolean evaluateAttribute(final AttributeSource attributes) {

        if (value != null && value instanceof String) {
            if (operator == Operator.IS_MISSING) {
                return lookupAttribute((String) value, attributes) == null;
            }

            if (operator == Operator.EXISTS) {
                return lookupAttribute((String) value, attributes) != null;
            }

            if (operator == Operator.HAS_ATTRIBUTE) {
                return hasAttribute((String) value, attributes);
            }

            if (operator == Operator.NOT_HAS_ATTRIBUTE) {
                return !hasAttribute((String) value, attributes);
            }

            if (operator == Operator.VALID_OPERATOR) {
                return parseOperator((String) value) != Operator.UNKNOWN;
            }

            if (operator == Operator.INVALID_OPERATOR) {
                return parseOperator((String) value) == Operator.UNKNOWN;
            }

            SdkLogger.warning(logTag, string(33) + operatorName(operator));
            return null;
        }

        // Without a name to look up, only the negative checks hold.
        if (operator == Operator.IS_MISSING || operator == Operator.NOT_HAS_ATTRIBUTE || operator == Operator.INVALID_OPERATOR) {
            return Boolean.TRUE;
        }

        if (operator == Operator.EXISTS || operator == Operator.HAS_ATTRIBUTE || operator == Operator.VALID_OPERATOR) {
            return Boolean.FALSE;
        }

        SdkLogger.warning(logTag, string(32) + operatorName(operator));
        return null;
    }

    /**
     * Callers must ensure target is non-null. Both evaluate and toJsonFor call this, so
     * target.reportMissing can fire from either when the state has no value.
     */
    private Object resolveValue(final StateSnapshot state) {
        if (valueType != ValueType.SCALAR && valueType != ValueType.LIST
                && valueType != ValueType.MAP && valueType != ValueType.SET) {
            throw new IllegalStateException(string(41));
        }

        final Object value = target.resolve(state);

        if (value == null) {
            target.reportMissing();
        }

        return value;
    }

    /**
     * Checks presence with contains before calling getValue. A null value is logged at debug
     * level, and a RuntimeException from getValue is logged and treated as missing.
     */
    private static Object lookupAttribute(final String identifier, final AttributeSource attributes) {
        if (!hasAttribute(identifier, attributes)) {
            return null;
        }

        try {
            final Object value = attributes.getValue(identifier);

            if (value == null) {
                SdkLogger.debug(logTag, string(88) + identifier);
            }

            return value;
        } catch (final RuntimeException ex) {
            SdkLogger.error(logTag, string(87) + identifier, ex);
            SdkLogger.debug(logTag, string(89) + identifier);
            return null;
        }
    }

    /**
     * Logs absent identifiers at debug level and returns what contains reported.
     */
    private static boolean hasAttribute(final String identifier, final AttributeSource attributes) {
        final boolean hasAttribute = attributes.contains(identifier);

        if (!hasAttribute) {
            SdkLogger.debug(logTag, string(49) + identifier + string(48));
        }

        return hasAttribute;
    }

    /**
     * Parses the given string and returns the corresponding Operator.
     */
    static Operator parseOperator(final String operatorName) {
        // Unknown names are only logged at debug level. UNKNOWN is returned to the caller, and
        // valueTypeOf maps it to NONE because operatorTypes has no entry for it.
        final Operator operator = Operator.fromString(operatorName);

        if (operator == Operator.UNKNOWN) {
            SdkLogger.debugTagged(logTag, string(71) + operatorName + string(72));
        }

        return operator;
    }

    /**
     * Returns the name of the given operator.
     */
    static String operatorName(Operator operator) {
        // UNKNOWN triggers a warning but still returns its toString text; a null operator throws
        // NullPointerException.
        if (operator == Operator.UNKNOWN) {
            SdkLogger.warning(logTag, string(31) + operator + string(30));
        }

        return operator.toString();
    }

    /**
     * Returns the ValueType of the given operator.
     */
    static ValueType valueTypeOf(final Operator operator) {
        // A null or unmapped operator gets NONE together with a logged warning.
        if (operatorTypes.containsKey(operator)) {
            return operatorTypes.get(operator);
        }

        SdkLogger.warning(logTag, string(74) + operator + string(73));
        return ValueType.NONE;
    }

    static {
        // Runs at class initialization after the earlier static initializers, so valueTypeOf sees
        // the full table. A new operator must be added here, or fromJson will read its value as
        // NONE and evaluate will return null. ANY_OF (LIST) and ANY_OF_GROUP (GROUP) are separate
        // entries.
        operatorTypes = new HashMap<Operator, ValueType>();

        operatorTypes.put(Operator.EQUALS, ValueType.SCALAR);
        operatorTypes.put(Operator.NOT_EQUALS, ValueType.SCALAR);
        operatorTypes.put(Operator.MATCHES_REGEX, ValueType.SCALAR);
        operatorTypes.put(Operator.NOT_MATCHES_REGEX, ValueType.SCALAR);
        operatorTypes.put(Operator.GREATER_THAN, ValueType.SCALAR);
        operatorTypes.put(Operator.GREATER_OR_EQUAL, ValueType.SCALAR);
        operatorTypes.put(Operator.LESS_THAN, ValueType.SCALAR);
        operatorTypes.put(Operator.LESS_OR_EQUAL, ValueType.SCALAR);
        operatorTypes.put(Operator.IS_TRUE, ValueType.SCALAR);

        operatorTypes.put(Operator.ANY_AT_LEAST, ValueType.MAP);

        operatorTypes.put(Operator.ANY_OF, ValueType.LIST);
        operatorTypes.put(Operator.NONE_OF, ValueType.LIST);
        operatorTypes.put(Operator.ANY_IN_SET, ValueType.SET);

        operatorTypes.put(Operator.ALL_OF, ValueType.GROUP);
        operatorTypes.put(Operator.ANY_OF_GROUP, ValueType.GROUP);
        operatorTypes.put(Operator.NOT_GROUP, ValueType.GROUP);
        operatorTypes.put(Operator.NONE_OF_GROUP, ValueType.GROUP);
        operatorTypes.put(Operator.NOT_ALL_OF_GROUP, ValueType.GROUP);

        operatorTypes.put(Operator.IS_MISSING, ValueType.ATTRIBUTE);
        operatorTypes.put(Operator.EXISTS, ValueType.ATTRIBUTE);
        operatorTypes.put(Operator.HAS_ATTRIBUTE, ValueType.ATTRIBUTE);
        operatorTypes.put(Operator.NOT_HAS_ATTRIBUTE, ValueType.ATTRIBUTE);
        operatorTypes.put(Operator.VALID_OPERATOR, ValueType.ATTRIBUTE);
        operatorTypes.put(Operator.INVALID_OPERATOR, ValueType.ATTRIBUTE);
    }
}
