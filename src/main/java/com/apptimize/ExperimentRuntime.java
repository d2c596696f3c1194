/*
 * Holds the runtime's shared services (environment, repository, scheduler, clock, platform and
 * feature settings) together with a running flag. The constructor hands the clock it keeps to the
 * repository. start and stop flip the flag atomically. A repeated start, or a stop while not
 * running, throws IllegalStateException. After the flag is cleared, stop runs listener tasks on
 * the calling thread.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ExperimentRuntime {
    private Environment environment;
    private Repository repository;
    private Scheduler scheduler;
    private ClockSync clock;
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Copy-on-write, so a listener added while stop is iterating does not disturb the loop, which
     * walks a snapshot.
     */
    private final List<Task> listeners = new CopyOnWriteArrayList<>();

    public ExperimentRuntime(Environment environment, Repository repository, Scheduler scheduler) {
        this(environment, repository, scheduler, null);
    }

    public ExperimentRuntime(Environment environment, Repository repository, Scheduler scheduler, ClockSync clock) {
        this.environment = environment;
        this.repository = repository;
        this.scheduler = scheduler;
        // Without a supplied clock a fresh ClockSync is made; the repository receives whichever
        // clock this runtime keeps.
        this.clock = clock != null ? clock : new ClockSync();
        repository.setSettings(this.clock);
        // The static counter grows once per runtime built while Task.enabled is set.
        if (Task.enabled) ++instanceCount;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public Repository getRepository() {
        return repository;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    public ClockSync getClock() {
        return clock;
    }

    public void start() {
        // compareAndSet lets exactly one caller move the flag from stopped to running; any other
        // caller gets the exception.
        if (!running.compareAndSet(false, true)) {
            throw new IllegalStateException(messages[1]);
        }
    }

    public boolean isRunning() {
        return running.get();
    }

    public void stop() {
        int count = instanceCount;
        // The flag is cleared before the listener loop, so a listener sees isRunning() return
        // false.
        if (!running.compareAndSet(true, false)) {
            throw new IllegalStateException(messages[0]);
        }

        for (Task listener : listeners) {
            listener.run();
            if (count != 0) {
                break;
            }
        }
    }

    public void addListener(Task r) {
        listeners.add(r);
    }

    /** The host app: versions and its main thread; set by the start. */
    Platform platform;
    /**
     * Created with the runtime and never replaced.
     */
    private final FeatureToggle settings = new FeatureToggle();

    /**
     * Returns the same object as getEnvironment.
     */
    public Environment getErrorReporter() {
        return environment;
    }

    Platform getPlatform() {
        return platform;
    }

    FeatureToggle getSettings() {
        return settings;
    }

    public static int instanceCount;

    private static final String[] messages;
    // Message texts are stored XOR-masked and unmasked once at class load.
    static {
        String[] encoded = {"", ""};
        messages = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 5) {
                    case 0:
                        mask = 27;
                        break;
                    case 1:
                        mask = 79;
                        break;
                    case 2:
                        mask = 110;
                        break;
                    case 3:
                        mask = 118;
                        break;
                    default:
                        mask = 29;
                        break;
                }
                chars[k] = (char) (chars[k] ^ mask);
            }
            messages[n] = new String(chars).intern();
        }
    }
}
