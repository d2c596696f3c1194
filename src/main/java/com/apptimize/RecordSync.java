/*
 * Keeps a versioned ConfigSnapshot of config entries and items, changes it when a record is
 * removed, a metric is set or added, or a new snapshot arrives, and after each change hands a hash
 * of the snapshot's JSON to the uploader. The constructor attaches listeners to a
 * ListenerRegistry, registers methods on two registrars built on the context's scheduler, and then
 * starts the registry. The snapshot, lastVersion and disabled flag are shared by synchronized
 * methods. Updates made off the scheduler thread are turned into a map and passed to the sender,
 * and updates on that thread replace the snapshot and flush the registry.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class RecordSync implements TaskTimer {
    static final String tag = RecordSync.class.getSimpleName();
    private ExperimentRuntime context;
    private final ListenerRegistry scheduler;
    private EventUploader uploader;
    private MessageSender sender;
    /**
     * Set only by shutdown; once true, applySnapshot, removeRecord, setMetric and addMetric return
     * without changing anything.
     */
    private volatile boolean disabled = false;
    ConfigSnapshot snapshot = new ConfigSnapshot();
    /**
     * Highest version accepted by applySnapshot; starting at -1 lets a first snapshot with version
     * 0 through.
     */
    long lastVersion = -1;

    /**
     * Filled once in the static block and read only by index.
     */
    private static final String strings[];
    static {
        String encoded[] = {
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
        };
        String str[] = new String[21];
        // strings are stored XOR-encoded with a rotating five-value key
        for (int n = 0; n < encoded.length; n++) {
            char proCh[] = encoded[n].toCharArray();
            for (int k = 0; k < proCh.length; k++) {
                int chNum;
                // The position k mod 5 picks the key value, so the key repeats every five
                // characters.
                switch (k % 5) {
                    case 0: chNum = 108;
                        break;
                    case 1: chNum = 103;
                        break;
                    case 2: chNum = 58;
                        break;
                    case 3: chNum = 76;
                        break;
                    default: chNum = 38;
                }
                proCh[k] = (char) (proCh[k] ^ chNum);
            }
            // Each decoded string is interned and stored at the same index as its encoded form.
            str[n] = new String(proCh).intern();
        }
        strings = str;
    }


    public RecordSync(SettingsProvider config, ExperimentRuntime context) {
        this.context = context;
        this.scheduler = new ListenerRegistry(this, config, context);

        // Two listeners share the CONFIG channel and one uses RESET.
        this.scheduler.addListener(ListenerRegistry.CONFIG, new ConfigListener(this, context));
        this.scheduler.addListener(ListenerRegistry.RESET, new ResetListener(this));
        this.scheduler.addListener(ListenerRegistry.CONFIG, new TimerListener(this, context));

        try {
            this.uploader = new MethodRegistrar(this)
                .register(strings[7], RecordSync.class.getDeclaredMethod("", long.class))
                .register(strings[4], RecordSync.class.getDeclaredMethod("", String.class, double.class))
                .register(strings[6], RecordSync.class.getDeclaredMethod("", String.class, double.class))
                .build(context.getScheduler());

            this.sender = new MapMethodRegistrar(this)
                .register(strings[3], RecordSync.class.getDeclaredMethod("", Map.class))
                .build(context.getScheduler());

		} catch (NoSuchMethodException e) {
            SdkLogger.errorTagged(tag, strings[5], e);
        }
        // Runs even if method registration above failed.
        start();
    }

    @Override
    public long getDelay() {
        // The value is a hash of the snapshot's JSON, so any change to entries, items or version
        // gives a new value; 0 is returned when the JSON conversion fails.
        try {
            return Codec.mapHash(JsonUtils.toMap(this.snapshot.toJson()));
        } catch (JSONException e) {
            SdkLogger.error(tag, strings[8], e);
            context.getEnvironment().recordError(EventType.JSON_ERROR, e);
        }

        return 0;
    }

    @Override
    public void start() {
        this.scheduler.start();
    }

    @Override
    public void stop() {
        // Must be called on the scheduler thread, as checked before flushing.
        context.getScheduler().checkThread();
        this.scheduler.flush();
    }

    @Override
    public void reset() {
        context.getScheduler().checkThread();

        // Refreshes the uploader with the current snapshot hash; must run on the scheduler thread.
        this.uploader.refresh(getDelay());
    }

    public synchronized void shutdown() {
        // Sets the flag under the lock, so the next synchronized mutator sees it and returns
        // early.
        disabled = true;
        this.scheduler.close();
    }

    protected synchronized ConfigSnapshot getSnapshot() {
        return this.snapshot;
    }

    protected synchronized long getLastVersion() {
        return this.lastVersion;
    }

    protected synchronized void applySnapshot(final ConfigSnapshot snapshot) {
        if (this.disabled) {
            return;
        }

        context.getScheduler().checkThread();

        // A negative version is the placeholder used by update when serializing, so it must never
        // be applied.
        if (snapshot.getVersion() < 0) {
            throw new IllegalStateException(strings[18]);
        }

        // Only a version above lastVersion is applied; with lastVersion 5, version 3 is logged as
        // severe and version 5 as a warning, and both are dropped.
        if (snapshot.getVersion() < this.lastVersion) {
            SdkLogger.severe(tag, strings[20]);
            return;
        } else if (snapshot.getVersion() == this.lastVersion) {
            SdkLogger.warning(tag, strings[19]);
            return;
        }

        this.lastVersion = snapshot.getVersion();

        // find all cached items matching given snapshot
        Set<Long> ids = new HashSet<>();
        // Variant ids of the incoming items, used to drop matching cached items.
        for (final ConfigItem item: snapshot.getItems()) {
            ids.add(item.variant.getId());
        }
        boolean matched = false;
        List<ConfigItem> update = new ArrayList<>();
        // Keeps cached items whose variant id is absent from the incoming snapshot.
        for (final ConfigItem item: this.snapshot.getItems()) {
            if (ids.contains(item.variant.getId())) {
                matched = true;
                // skip this record
            } else {
                update.add(item);
            }
        }

        // drop the matched items and bump the version if a match was found
        if (matched) {
            // With a cached version 4, items A and B, and an incoming version 6 that holds A, the
            // snapshot becomes items [B] at version 5.
            if (this.snapshot.getVersion() != snapshot.getVersion()) {
                this.snapshot = new ConfigSnapshot(this.snapshot.getEntries(), update, this.snapshot.getVersion() + 1);
            } else if (!update.equals(this.snapshot.getItems())) {
                long version;
                // When versions are equal, the version rises only if some items remain; an emptied
                // list keeps the current version.
                if (!update.isEmpty()) {
                    version = this.snapshot.getVersion() + 1;
                } else {
                    version = this.snapshot.getVersion();
                }
                this.snapshot = new ConfigSnapshot(this.snapshot.getEntries(), update, version);
            }
        }

        // Runs even when nothing matched, so the uploader is refreshed on every accepted snapshot.
        this.uploader.refresh(getDelay());
    }


    protected synchronized void removeRecord(final long experimentId) {
        // Traced before the disabled check, so calls after shutdown are still logged.
        DebugLog.trace(strings[10], experimentId);

        if (disabled) {
            return;
        }

        ConfigItem item = this.snapshot.getEntries().get(experimentId);
        DebugLog.dump(strings[11], item);

        // An unknown experiment id leaves the version unchanged and makes no uploader call.
        if (item == null) {
            return;
        }

        // The item is marked in place in the entries map instead of being removed from it.
        item.markRemoved();

        // The version is raised after marking, so the hash passed to the uploader reflects the
        // removal.
        bumpVersion();

        this.uploader.call(strings[9], getDelay(), experimentId);
    }

    protected synchronized void setMetric(final String metric, final double value) {
        if (disabled) {
            return;
        }

        // set metric on every entry of the current snapshot
        for (final ConfigItem item: this.snapshot.getEntries().values()) {
            SdkLogger.verboseTagged(tag, strings[12] + item.variant.getName() + strings[13]);

            item.metrics.set(metric, value);
        }

        // The version rises even when there are no entries, so the hash changes on every call.
        bumpVersion();

        this.uploader.call(strings[14], getDelay(), metric, value);
    }

    protected synchronized void addMetric(final String metric, final double delta) {
        if (disabled) {
            return;
        }

        // increment metric on every entry of the current snapshot
        for (final ConfigItem item: this.snapshot.getEntries().values()) {
            SdkLogger.verboseTagged(tag, strings[2] + item.variant.getName() + strings[1]);

            // Adds delta to the metric on each entry.
            item.metrics.add(metric, delta);
        }

        bumpVersion();

        this.uploader.call(strings[0], getDelay(), metric, delta);
    }

    /**
     * Builds a new snapshot with the same entries and items and a version one higher.
     */
    private synchronized void bumpVersion() {
        this.snapshot = new ConfigSnapshot(
            this.snapshot.getEntries(),
            this.snapshot.getItems(),
            this.snapshot.getVersion() + 1);
    }

    protected synchronized void update(
        final Map<Long, ConfigItem> newEntriesFirst,
        final List<ConfigItem> newItemsFirst) {

        Map<Long, ConfigItem> newEntries = newEntriesFirst;
        List<ConfigItem> newItems = newItemsFirst;
        // A null argument keeps the current entries or items, so a caller can replace just one of
        // them.
        if (newEntries == null) {
            newEntries = this.snapshot.getEntries();
        }
        if (newItems == null) {
            newItems = this.snapshot.getItems();
        }

        if (!context.getScheduler().isOnThread()) {
            // serialize and hand the update over to the scheduler thread
            try {
                // Version -1 is a placeholder; the version is assigned when update runs again on
                // the scheduler thread.
                Map<Object, Object> map = JsonUtils.toMap(new ConfigSnapshot(newEntries, newItems, -1).toJson());
                applyReceived(map);
            } catch (JSONException e) {
                SdkLogger.warning(tag, strings[15]);
                context.getEnvironment().recordError(EventType.JSON_ERROR, e);
            }
        } else {
            // On the scheduler thread the version is the current one plus one, whatever the
            // incoming data held.
            long version = this.snapshot.getVersion() + 1;
            this.snapshot = new ConfigSnapshot(newEntries, newItems, version);

            if (context.getScheduler().isOnThread()) {
                this.scheduler.flush();
            }
        }
    }

    private synchronized void applyReceived(final Map<Object, Object> snapshot) {
        // On the scheduler thread the map is parsed back and passed to update, which then takes
        // its on-thread branch.
        if (context.getScheduler().isOnThread()) {

            try {
                ConfigSnapshot configSnapshot = ConfigSnapshot.fromJson(JsonUtils.toJsonObject(snapshot), context);
                update(configSnapshot.getEntries(), configSnapshot.getItems());
                return;
            } catch (JSONException e) {
                SdkLogger.warning(tag, strings[17]);
                context.getEnvironment().recordError(EventType.JSON_ERROR, e);
                return;
            }
        }

        // Off the scheduler thread the map goes to the sender instead.
        this.sender.send(strings[16], snapshot);
    }


}
