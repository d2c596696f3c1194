/*
 * Chooses whether a remote or a local config refresher drives the client, swapping them atomically
 * through holder; the client counts as detached whenever the active one is not the remote
 * refresher. Events enter through sendEvent and sendInternal, which either just store a record or
 * run a StoreTask through the target chain; processUpdate then evaluates the event against a state
 * snapshot, stores a new AppliedConfig, and pushes it to the bridge and, via main-thread posts, to
 * observers. The preview listener moves in through handleData and publishChanges and back out
 * through sendUpdate or a second flushOnce. Most state-changing methods synchronize on the
 * instance.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.Adler32;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkClient implements TaskTimer {

    final static String TAG = SdkClient.class.getSimpleName();
    private final SettingsProvider loader;
    private final EventSink store;
    private final Tracker tracker;
    private final ExperimentRuntime config;
    private final EventUploader bridge;
    private final ConfigEnvironment environment;
    private final String appId;
    private final String deviceId;
    /**
     * Read only in processUpdate, where its groups are copied into the override snapshot.
     */
    private GroupSource state;
    /**
     * Not final because setSessionId may replace it; buildPayload hands it to RuleVisitor on every
     * update.
     */
    private String sessionId;
    /**
     * Turned into a fresh ListNode each time a task is wrapped, so every wrapped task runs through
     * these targets.
     */
    private final List<Target> targets;
    /**
     * Copy-on-write, so iterating the list sees a fixed snapshot even while addObserver appends.
     */
    List<Observer> observers;

    /**
     * Counts skipped preview updates since the last publishChanges, which resets it to 0: the
     * first flushOnce re-syncs the local refresher and the second returns to the remote one.
     */
    private AtomicInteger counter;

    private final ConfigRefresher remoteHolder;
    private final ConfigRefresher localHolder;
    /**
     * The active refresher; it holds either remoteHolder or localHolder, and comparing it against
     * them by identity is how isDetached and flushOnce tell the modes apart.
     */
    private AtomicReference<ConfigRefresher> holder;

    /**
     * Stays null until a config is first applied; writers use getAndSet so the replaced value can
     * be handed to notifyChange.
     */
    private AtomicReference<AppliedConfig> snapshot = new AtomicReference<AppliedConfig>();

    public SdkClient(ConfigRefresher remoteHolder,
                     SettingsProvider loader,
                     SettingsProvider local,
                     List<Target> targets,
                     EventSink store,
                     Tracker tracker,
                     ConfigEnvironment environment,
                     String appId,
                     String sessionId,
                     String deviceId,
                     ExperimentRuntime config,
                     GroupSource state) {
        counter = new AtomicInteger(0);
        holder = new AtomicReference<ConfigRefresher>();

        // The remote refresher starts as the active one, so the client is attached unless the
        // local refresher already holds a record.
        holder.set(remoteHolder);

        this.remoteHolder = remoteHolder;
        this.loader = loader;
        this.targets = targets;
        this.store = store;
        this.tracker = tracker;
        this.environment = environment;
        this.appId = appId;
        this.deviceId = deviceId;
        this.config = config;
        this.state = state;

        observers = new CopyOnWriteArrayList<Observer>();

        setSessionId(sessionId);

        SdkLogger.info(TAG, lookupKeys[10]);

        // If the local settings already yield a record, the local refresher becomes active at
        // once, leaving the client detached from the start, and requestSync is called on the
        // refresher that Atomics.exchange returns.
        localHolder = new ConfigRefresher(local, config, true);
        if (localHolder.getState() != null) {
            Atomics.exchange(holder, localHolder).requestSync();
        }

        // Builds the bridge from three named method registrations on the config's scheduler; on
        // NoSuchMethodException the error is logged and bridge is stored as null.
        EventUploader bridge = null;
        try {
            bridge = new MethodRegistrar(this)
                    .register(lookupKeys[12], SdkClient.class.getDeclaredMethod("", Map.class, Map.class, Map.class, Map.class, Set.class, Set.class, List.class))
                    .register(lookupKeys[11], SdkClient.class.getDeclaredMethod(""))
                    .register(lookupKeys[13], SdkClient.class.getDeclaredMethod("", Map.class))
                    .build(config.getScheduler());
        } catch (NoSuchMethodException e) {
            SdkLogger.errorTagged(TAG, lookupKeys[9], e);
        }

        this.bridge = bridge;

        setSessionId(sessionId);
    }

    @Override
    public synchronized long getDelay() {
        Adler32 adler32 = new Adler32();

        final AppliedConfig snapshot = this.snapshot.get();
        Set tests = new HashSet<Long>();
        Set flags = new HashSet<Long>();
        if (snapshot != null) {
            tests = snapshot.getIds();
            flags = snapshot.getNames();
        }

        // Adler-32 depends on input order, so the ids must go in before the names; swapping the
        // two lines changes every checksum sent.
        Codec.updateChecksum(adler32, Codec.adlerHash(tests));
        Codec.updateChecksum(adler32, Codec.adlerHash(flags));

        return adler32.getValue();
    }

    /**
     * The TaskTimer lifecycle hooks do nothing in this class.
     */
    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }

    public synchronized void sendEvent(Event2 event, String user, String info, ConfigSnapshot items, Set<Long> participating, boolean allow, StateSnapshot snapshot, Task task) {
        // Attached clients process the event through sendInternal with lazy set to false. Detached
        // clients only park a record, built with its last flag false, on the remote refresher, so
        // the remote state is kept while the local one is active; the task still runs.
        if (!isDetached()) {
            sendInternal(event, user, info, false, items, participating, allow, snapshot, task);
            return;
        }

        // Detached
        Record record = new Record(deviceId, user, info, config.getPlatform().getAppVersion(), config.getPlatform().getSdkVersion(), event, participating, Atomics.timestamp(), false);
        this.remoteHolder.setState(record);
        if (task != null) {
            task.run();
        }
    }

    public AppliedConfig getSnapshot() {
        return snapshot.get();
    }

    public synchronized void applyCurrentRecord(ConfigSnapshot items, Set<Long> participating, boolean allow, StateSnapshot snapshot, Task task) {
        // Re-applies whatever record the active refresher holds. An Event2 node goes through
        // ApplyRecordTask asynchronously; any other node makes the config reload from the loader
        // on the calling thread.
        ConfigRefresher stage = holder.get();
        Record record = stage.getState();
        if (record != null) {
            ConfigNode node = record.getNode();
            if (node instanceof Event2) {
                runAsyncTask(node, new ApplyRecordTask(this, stage, node, items, record, participating, allow, snapshot, task));
            } else {
                // allowThreadDiskWrites returns the previous policy, and restoring it in finally
                // leaves the thread's policy unchanged even if loading throws.
                StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
                try {
                    AppliedConfig loaded = SnapshotLoader.fromData(loader.load(), config);
                    notifyChange(this.snapshot.getAndSet(loaded), loaded, Reason.NEW_CONFIG);
                } finally {
                    StrictMode.setThreadPolicy(policy);
                }
                runAsyncTask(node, new FinishTask(this, task));
            }
            return;
        }

        // With no stored record there is nothing to apply, so only the task runs.
        SdkLogger.debug(TAG, lookupKeys[14]);
        task.run();
    }

    /**
     * Filled once at class load, before any instance exists; its entries serve as log messages and
     * as the names of bridge calls and registrations.
     */
    private static final String[] lookupKeys;
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            // Each character is XOR-ed with a repeating five-value key
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 70;
                        break;
                    case 1:
                        key = 66;
                        break;
                    case 2:
                        key = 82;
                        break;
                    case 3:
                        key = 42;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            // Interning makes equal decoded strings share one instance.
            decoded[index] = new String(chars).intern();
        }
        lookupKeys = decoded;
    }

    /**
     * Processes update only if the newly received update has a newer (or same) sequence number.
     */
    synchronized void applyIfNewer(ConfigRefresher holder, ConfigNode task, ConfigSnapshot items, Record record, Set<Long> participating, boolean allow, StateSnapshot snapshot) {
        // The update is dropped only when the stored record's sequence is strictly higher: with a
        // stored 5, an incoming 5 is processed and an incoming 4 is ignored. With no stored record
        // it is always processed.
        Record current = holder.getState();
        if (current != null && current.getNode().getSequence() > task.getSequence()) {
            return;
        }
        processUpdate((Event2) task, items, record, participating, allow, snapshot);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * runTask and runAsyncTask differ only in wrapping the task as a NodeTask or an AsyncNodeTask;
     * both build a fresh ListNode from targets for each call.
     */
    private static Task wrapTask(ConfigNode node, ListNode<Target> targets, Task task) {
        return new NodeTask(targets, task, node);
    }

    static Task wrapAsyncTask(ConfigNode node, ListNode<Target> targets, Task task) {
        return new AsyncNodeTask(targets, task, node);
    }

    private void runTask(ConfigNode node, Task task) {
        wrapTask(node, ListNode.fromList(targets), task).run();
    }

    private void runAsyncTask(ConfigNode event, Task task) {
        wrapAsyncTask(event, ListNode.fromList(targets), task).run();
    }

    void flushOnce() {
        // Acts only while settings are enabled and the local refresher is active. Example: after
        // publishChanges sets counter to 0, the first skipped update makes it 1 and re-syncs
        // local, the second makes it 2 and returns to remote, and a third, 3, does nothing.
        if (!config.getSettings().isEnabled())
            return;

        if (!isDetached() ||
                this.holder.get() != this.localHolder)
            return;

        int c = this.counter.incrementAndGet();
        if (c == 1) {
            this.localHolder.requestSync();
        } else if (c == 2) {
            sendUpdate();
        }
    }

    /**
     * Enters preview mode: the counter resets, the local refresher becomes active, and the
     * refresher returned by the exchange is synced and scheduled for refresh. The event is saved
     * with an empty user and null info before being sent over the bridge, so a JSON failure on the
     * call leaves the save in place; it is only logged and reported as PARSE_FAILURE.
     */
    public void publishChanges(Event2 event) {
        counter.set(0);

        ConfigRefresher refresher = Atomics.exchange(holder, localHolder);
        SdkLogger.info(TAG, lookupKeys[3]);
        refresher.requestSync();
        refresher.scheduleRefresh();

        store.save(event, "", null, true);

        try {
            bridge.call(lookupKeys[4], getDelay(), new Object[]{ JsonUtils.toMap(event.toJson()) });
        } catch (JSONException e) {
            SdkLogger.warningTagged(TAG, lookupKeys[5], e);
            config.getErrorReporter().recordError(EventType.PARSE_FAILURE, e);
        }
    }

    public void sendUpdate() {
        // Leaves preview mode by syncing local and making remote active. If the exchange yields a
        // record, a node that is an Event2 is saved with that record's user and info; a null
        // record gives a null node, which fails instanceof, so nothing is saved.
        localHolder.requestSync();

        Record record = Atomics.exchange(holder, remoteHolder).getState();
        ConfigNode task = (record != null) ? record.getNode() : null;
        if (task instanceof Event2) {
            store.save((Event2)task, record.getUser(), record.getInfo(), true);
        }

        // The bridge call always carries a single null argument.
        bridge.call(lookupKeys[15], getDelay(), new Object[]{ null });
    }

    public void handleData(Map<Object, Object> data) {
        // A null map is treated as the end of the preview and switches back to remote.
        if (data == null) {
            sendUpdate();
            return;
        }

        Event2 event = null;
        try {
            event = Event2.fromJson(JsonUtils.toJsonObject(data), this.config);
        } catch (JSONException e) {
            // On a parse failure nothing is published and the client stays in its current mode.
            SdkLogger.warningTagged(TAG, lookupKeys[2], e);
            config.getErrorReporter().recordError(EventType.PARSE_FAILURE, e);
        }

        if (event != null) {
            publishChanges(event);
        }
    }

    /**
     * The preview mode as the dashboard drives it: an event carries the preview's data, a skipped update counts
     * towards leaving the preview (flushOnce), a finished preview goes back to the remote config.
     */
    final ClientListener preview = new ClientListener() {
        @Override
        public void onEvent(JSONObject event) {
            try {
                // A conversion failure here is only logged, whereas failures inside handleData are
                // also reported to the error reporter.
                handleData(JsonUtils.toMap(event));
            } catch (JSONException e) {
                SdkLogger.warningTagged(TAG, lookupKeys[2], e);
            }
        }

        @Override
        public void onUpdateSkipped() {
            flushOnce();
        }

        @Override
        public void onFinished() {
            sendUpdate();
        }

        @Override
        public void onStart() {
        }
    };

    synchronized void sendInternal(Event2 event, String user, String info, boolean lazy, ConfigSnapshot items, Set<Long> participating, boolean allow, StateSnapshot snapshot, Task task) {
        ConfigRefresher stage = holder.get();
        Record record = stage.getState();
        // The new record is built with its last flag true, unlike the one sendEvent parks while
        // detached.
        Record newRecord = new Record(deviceId, user, info, config.getPlatform().getAppVersion(), config.getPlatform().getSdkVersion(), event, participating, Atomics.timestamp(), true);

        // Unless lazy, a record that shouldReplace considers unchanged is stored on the active
        // refresher without reprocessing. Example: a previous Event2 record with sequence 3 and
        // the same user and identifier as a new sequence-3 record takes this path. With lazy true
        // the event is always processed.
        if (!lazy && !shouldReplace(record, newRecord)) {
            stage.setState(newRecord);
            if (task != null) task.run();
            return;
        }

        int sequence = event.getSequence();
        runTask(event, new StoreTask(this, stage, sequence, newRecord, event, items, participating, allow, snapshot, task));
    }

    /**
     * Serializes each Variable by key; a single toJson failure aborts the whole map.
     */
    private static Map<String, Map<Object, Object>> toJsonMap(Map<String, Variable> permutations) throws JSONException {
        Map<String, Map<Object, Object>> layout = new HashMap<String, Map<Object, Object>>();

        for (Map.Entry<String, Variable> hub : permutations.entrySet()) {
            layout.put(hub.getKey(), JsonUtils.toMap(hub.getValue().toJson()));
        }

        return layout;
    }

    /**
     * Inverse of toJsonMap; a failed cast to Variable is rethrown as JSONException so callers deal
     * with one exception type.
     */
    private Map<String, Variable> fromJsonMap(Map<String, Map<Object, Object>> permutations) throws JSONException {
        Map<String, Variable> layout = new HashMap<String, Variable>();

        for (Map.Entry<String, Map<Object, Object>> module : permutations.entrySet()) {
            try {
                layout.put(module.getKey(), (Variable) VariableConverter.convert(JsonUtils.toJsonObject(module.getValue()), this.config));
            } catch (ClassCastException exception) {
                throw new JSONException(exception.getMessage());
            }
        }

        return layout;
    }

    private synchronized void storeRawState(Map<Object, Object> ignored, Map<String, Map<Object, Object>> eventName, Map<String, Map<Object, Object>> info, Map<String, Long> user, Set<Long> participating, Set<String> flags, List<Object> objects) {
        // Takes the same seven shapes storeAndPush sends over the bridge and rebuilds an
        // AppliedConfig from them with reason RAW_STATE. On either failure the snapshot is left
        // unchanged, no change is posted, and a PARSE_FAILURE is recorded.
        try {
            AppliedConfig snapshot = new AppliedConfig(Record.fromJson(JsonUtils.toJsonObject(ignored), this.config), fromJsonMap(eventName), fromJsonMap(info), user, participating, flags, ItemConverter.fromJsonArray(JsonUtils.toJsonArray(objects)));
            notifyChange(this.snapshot.getAndSet(snapshot), snapshot, Reason.RAW_STATE);
        } catch (JSONException exception) {
            SdkLogger.warningTagged(TAG, lookupKeys[16], exception);
            this.config.getErrorReporter().recordError(EventType.PARSE_FAILURE, exception);
        } catch (ConfigException exception) {
            SdkLogger.warningTagged(TAG, lookupKeys[17], exception);
            this.config.getErrorReporter().recordError(EventType.PARSE_FAILURE, exception);
        }
    }

    private synchronized void storeAndPush(Record record, Map<String, Variable> ignored, Map<String, Variable> eventName, Map<String, Long> user, Set<Long> participating, Set<String> tests, List<ItemConverter> flags) {
        // The snapshot is swapped before the bridge call, so the checksum from getDelay already
        // reflects the new config; a later serialization failure is logged, but the new snapshot
        // stays.
        AppliedConfig snapshot = new AppliedConfig(record, ignored, eventName, user, participating, tests, flags);
        notifyChange(this.snapshot.getAndSet(snapshot), snapshot, Reason.NEW_CONFIG);

        try {
            bridge.call(lookupKeys[1], getDelay(), new Object[]{JsonUtils.toMap(record.toJson()), toJsonMap(ignored), toJsonMap(eventName), user, participating, tests, JsonUtils.toList(ItemConverter.toJsonArray(flags))});
        } catch (JSONException e) {
            SdkLogger.warningTagged(TAG, lookupKeys[0], e);
            config.getErrorReporter().recordError(EventType.PARSE_FAILURE, e);
        }
    }

    private synchronized void processUpdate(Event2 descriptor, ConfigSnapshot events, Record record, Set<Long> participating, boolean allow, StateSnapshot snapshot) {
        // Starts from the incoming items; entries not overridden are appended later.
        List<ConfigItem> accumulator = new ArrayList<ConfigItem>(events.getItems());
        Map<Long, ConfigItem> descriptions = events.getEntries();

        // The environment must be updated before the override is built so that the override sees
        // the event's attributes as flags.
        this.environment.update(descriptor.getAttributes(), snapshot);

        StateSnapshot override = snapshot.withFlags(this.environment.getState()).withGroups(this.state.getGroups()).withVersion(descriptor.getSequence());

        Map<String, Variable> ignored = new HashMap<String, Variable>();
        Map<String, Variable> eventName = new HashMap<String, Variable>();
        Map<String, Long> user = new HashMap<String, Long>();
        Map<Long, ConfigItem> overrides = new HashMap<Long, ConfigItem>();
        Set<Long> participated = new HashSet<Long>();
        Set<String> types = new HashSet<String>();
        List<ItemConverter> flags = new ArrayList<ItemConverter>();
        HashAccumulator hasher = HashAccumulator.create();

        // True when the event's own conditions do not all pass; null conditions pass, which makes
        // it false.
        boolean allecoTest = !allPass(descriptor.getConditions(), override);

        // only search parameters if none were requested or all are allowed
        if (participating.isEmpty() || allow) {
            evaluateFilterRules(descriptor, eventName, user, flags, override, this.config);
        }
        // Replaces the empty set created above.
        types = evaluateFilter(descriptor, participating, override);

        buildPayload(descriptor, descriptions, overrides, ignored, participated, user, flags, hasher, participating, override, this.appId, sessionId, this.config);

        // An action's item is added when any of its any-conditions passes, or when all its
        // all-conditions pass and the event's own conditions passed too. Example: an action with
        // no passing any-condition is skipped whenever allecoTest is true.
        for (ActionSpec action : descriptor.getActions()) {
            if (anyPasses(action.getAnyConditions(), override) ||
                (allPass(action.getAllConditions(), override) && !allecoTest)) {
                flags.add(action.getItem());
            }
        }

        for(Map.Entry<Long, ConfigItem> item : descriptions.entrySet()) {
            if (!overrides.containsKey(item.getKey())) {
                accumulator.add(item.getValue());
            }
        }

        // Order matters: the target hash is tracked, then the config is stored and pushed, and
        // only then are the result items dispatched, with -1 as the last argument.
        tracker.track(hasher.getResult());
        storeAndPush(record, ignored, eventName, user, participated, types, flags);
        dispatchResult(new ConfigSnapshot(overrides, accumulator, -1L));
        //noinspection StringConcatenationMissingWhitespace
        SdkLogger.verboseTagged(TAG, lookupKeys[7] + types);
        SdkLogger.infoTagged(TAG, lookupKeys[8]);
    }

    private static boolean anyPasses(List<Condition> filters, StateSnapshot state) {
        // Conditions that evaluate to null count as failed; an empty list returns false.
        for (Condition filter : filters) {
            Boolean result = filter.evaluate(state);
            if (result != null && result) {
                return true;
            }
        }

        return false;
    }

    private static boolean allPass(List<Condition> filters, StateSnapshot state) {
        // A null or empty list passes, but a single null or false result fails it: [true, null]
        // returns false.
        if (filters == null) {
            return true;
        }

        for (Condition filter : filters) {
            Boolean result = filter.evaluate(state);
            if (result == null || !result) {
                return false;
            }
        }

        return true;
    }

    private static Set<String> evaluateFilter(Event2 event, Set<Long> participating, StateSnapshot snapshot) {
        // The collector is wired to the same IdSetFilter and StateWrapper instances the visitor
        // runs, and its names are what the event's traversal collected.
        FilterCollector collector = new FilterCollector();
        IdSetFilter idFilter = new IdSetFilter(participating);
        collector.idFilter = idFilter;
        StateWrapper stateFilter = new StateWrapper(snapshot);
        collector.stateFilter = stateFilter;

        FilterVisitor visitor = new FilterVisitor(collector);
        visitor.addFilter(idFilter);
        visitor.addFilter(stateFilter);

        event.accept(visitor);

        return collector.names;
    }

    private static void buildPayload(Event2 event, Map<Long, ConfigItem> items, Map<Long, ConfigItem> snippets, Map<String, Variable> variables, Set<Long> participated, Map<String, Long> userValues, List<ItemConverter> converters, HashAccumulator hash, Set<Long> participating, StateSnapshot state, String appId, String sessionId, ExperimentRuntime config) {
        // The visitors share one set of filter instances, and fork points back to rules, forming a
        // cycle. Every back-reference is assigned before event.accept, which the traversal needs.
        ConditionVisitor ruleLookup = new ConditionVisitor(items, snippets, participated, variables, userValues, converters, config);
        GroupVisitor section = new GroupVisitor(null);
        TargetVisitor tracker = new TargetVisitor(hash);
        CompositeVisitor start = new CompositeVisitor(section, new CompositeVisitor(ruleLookup, tracker));

        StateWrapper stateFilter = new StateWrapper(state);
        ChainNode fork = new ChainNode();
        ActionHolder actionHolder = new ActionHolder();
        IdSetFilter parameterFilters = new IdSetFilter(participating);
        IdentityConverter converterFilters = new IdentityConverter();
        RuleVisitor rules = new RuleVisitor(appId, sessionId, start);
        rules.addFilter(stateFilter);
        rules.addFilter(parameterFilters);
        rules.addFilter(fork);
        rules.addFilter(actionHolder);
        // Filters are added in this order: state, ids, fork, action holder, converter.
        rules.addFilter(converterFilters);

        actionHolder.chain = fork;
        actionHolder.stateFilter = stateFilter;
        actionHolder.idFilter = parameterFilters;

        fork.ruleVisitor = rules;

        section.stateFilter = stateFilter;
        section.idFilter = parameterFilters;
        section.actionHolder = actionHolder;

        tracker.actionHolder = actionHolder;

        ruleLookup.converter = converterFilters;
        ruleLookup.actionHolder = actionHolder;

        event.accept(rules);
    }

    private static void evaluateFilterRules(Event2 event, Map<String, Variable> participating, Map<String, Long> parameters, List<ItemConverter> converters, StateSnapshot allContinues, ExperimentRuntime descriptor) {
        // The visitor fills the variable map, user values and converters passed in, and it shares
        // its StateWrapper with the walker.
        VariableVisitor rules = new VariableVisitor(participating, parameters, converters, descriptor);
        TriggerHolder searchFilters = new TriggerHolder();
        rules.triggerHolder = searchFilters;
        StateWrapper state = new StateWrapper(allContinues);
        rules.stateFilter = state;
        event.accept(new VariableWalker(rules).addFilter(state).addFilter(searchFilters));
    }

    /**
     * Whether the next record differs from the previous one and has to be processed.
     *
     * @return Whether the previous record is missing, older, of another kind or different than the passed one.
     */
    private static boolean shouldReplace(Record previous, Record next) {
        // Example: a previous record with sequence 4 and a next one with sequence 5 is replaced. A
        // lower next sequence is not rejected by itself; a different user or identifier still
        // returns true.
        if (previous == null) {
            return true;
        }

        if (next.getNode().getSequence() > previous.getNode().getSequence()) {
            // If the sequence number is higher, we should always update.
            return true;
        }

        if (!(previous.getNode() instanceof Event2)) {
            return true;
        }

        if (!next.getUser().equals(previous.getUser())) {
            return true;
        }

        if (!next.getIdentifier().equals(previous.getIdentifier())) {
            return true;
        }

        return false;
    }

    /**
     * Add an observer for config updates
     *
     * @param observer Observer instance
     */
    public synchronized void addObserver(Observer observer) {
        observers.add(observer);
    }

    /**
     * Results go to observers by a post to the main thread, and the bridge is then called with no
     * arguments.
     */
    private synchronized void dispatchResult(final ConfigSnapshot result) {
        config.getPlatform().post(ThreadType.MAIN, new ResultDispatchTask(this, result));
        bridge.call(lookupKeys[6], getDelay(), new Object[0]);
    }

    synchronized void notifyStart() {
        config.getPlatform().post(ThreadType.MAIN, new NotifyStartTask(this));
    }

    private synchronized void notifyChange(final AppliedConfig oldConfig, final AppliedConfig newConfig, final Reason reason) {
        // oldConfig is null when no config had been applied before.
        config.getPlatform().post(ThreadType.MAIN, new NotifyChangeTask(this, oldConfig, newConfig, reason));
    }

    /**
     * Detached means a refresher other than the remote one, in practice the local one, is active.
     */
    final boolean isDetached() {
        return this.holder.get() != this.remoteHolder;
    }

    public Record getCurrentRecord() {
        // Not synchronized: it reads whichever refresher is active at the moment of the call.
        return this.holder.get().getState();
    }

    /**
     * Returns an immutable empty set when no config has been applied yet.
     */
    public synchronized Set<Long> getFlagIds() {
        final AppliedConfig config = snapshot.get();
        if (config != null) {
            return config.getIds();
        } else {
            return Collections.emptySet();
        }
    }

}
