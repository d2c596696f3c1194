/*
 * Holds the tag groups, a map from axis to tag set, under the object's own lock, with
 * TagGroupPersistence loading and saving them through the listener registry. putGroup and
 * retainAxes build a new map and pass it to setGroups, which stores an unmodifiable copy and hands
 * it to the uploader with its Codec.mapHash value. collectAxes finds which axes a config's filters
 * name, so the static retainAxes can keep only those.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class TagManager implements TaskTimer {

    static final String TAG;

    private final TagGroupAccessImpl access;

    final TagGroupStore store;

    private final ListenerRegistry registry;

    private EventUploader uploader;

    TagGroupCallback callback;

    /**
     * The map is only ever replaced as a whole, never changed in place, and starts empty until a
     * map is stored or loaded.
     */
    Map<String, Set<String>> groups = Collections.emptyMap();

    private final ExperimentRuntime runtime;

    final ExecutorService executor;

    final Dispatcher dispatcher;

    private static final String[] STRINGS;

    static {
        // Decode the obfuscated string table
        String[] encoded = {"", "", "", ""};
        String[] strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 29;
                        break;
                    case 1:
                        key = 19;
                        break;
                    case 2:
                        key = 76;
                        break;
                    case 3:
                        key = 9;
                        break;
                    default:
                        key = 92;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            strings[index] = new String(chars).intern();
        }
        STRINGS = strings;
        TAG = TagManager.class.getSimpleName();
    }

    public TagGroupAccess getAccess() {
        return this.access;
    }

    public synchronized void setCallback(TagGroupCallback callback) {
        this.callback = callback;
    }

    /**
     * The persistence listener and the uploader are set up before start() runs the registry; reset
     * and setGroups call the uploader.
     */
    public TagManager(SettingsProvider provider, ExperimentRuntime config, TagGroupStore store, Dispatcher hook, ExecutorService executor) {
        this.registry = new ListenerRegistry(this, provider, config);
        this.store = store;
        this.access = new TagGroupAccessImpl(this, null);
        this.runtime = config;
        this.executor = executor;
        this.dispatcher = hook;
        this.registry.addListener(ListenerRegistry.listenerKey, new TagGroupPersistence(this));
        try {
            this.uploader = new MethodRegistrar(this).register(STRINGS[0], TagManager.class.getDeclaredMethod("", Map.class)).build(config.getScheduler());
        } catch (NoSuchMethodException e) {
            SdkLogger.warning(TAG, STRINGS[1], e);
        }
        start();
    }

    @Override
    public synchronized long getDelay() {
        return Codec.mapHash(this.groups);
    }

    @Override
    public synchronized void start() {
        this.registry.start();
    }

    @Override
    public void stop() {
        this.registry.stop();
    }

    @Override
    public void reset() {
        this.uploader.refresh(getDelay());
    }

    /**
     * values is copied before it is wrapped, so the caller's map cannot change the stored groups.
     * The uploader is called while the lock is still held.
     */
    private synchronized void setGroups(Map<String, Set<String>> values) {
        this.groups = Collections.unmodifiableMap(new HashMap(values));
        this.uploader.call(STRINGS[3], getDelay(), this.groups);
    }

    /**
     * Adds or replaces one axis. From {color:[red]}, putGroup("size", [L]) gives {color:[red],
     * size:[L]}, and putGroup("color", [blue]) gives {color:[blue]}.
     */
    public synchronized void putGroup(String axis, Set<String> tags) {
        Map<String, Set<String>> newValues = new HashMap(this.groups);
        newValues.put(axis, tags);
        setGroups(newValues);
    }

    /**
     * Drops each axis not in axes: {a:[x], b:[y]} with axes {a, c} becomes {a:[x]}. An axis that
     * is only in the set is not added.
     */
    private synchronized void retainAxes(Set<String> axes) {
        Map<String, Set<String>> newValues = new HashMap(this.groups);
        newValues.keySet().retainAll(axes);
        setGroups(newValues);
    }

    public synchronized Map<String, Set<String>> getGroups() {
        return this.groups;
    }

    public TagGroupView view() {
        return new TagGroupView(this);
    }

    /**
     * Each filter name goes to the collector, which keeps it only if the snapshot's groups have
     * that axis. If the walk reports a match, ConfigException is raised, and any throwable passes
     * out unchanged through rethrow.
     */
    static Set<String> collectAxes(FilterRule actions, StateSnapshot snapshot) {
        try {
            TagAxisCollector collector = new TagAxisCollector(snapshot);
            if (actions.matches(new TagAxisVisitor(collector))) {
                throw new ConfigException(STRINGS[2]);
            }
            return TagAxisCollector.axesOf(collector);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static void retainAxes(TagManager manager, Set set) {
        manager.retainAxes(set);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T lets a checked throwable leave without a throws clause; the return type
        // only lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
