package com.apptimize;

import static com.apptimize.LifecycleJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The storage jobs, each run on the parts that Apptimize.setup made. */
@RunWith(RobolectricTestRunner.class)
public class StorageJobsTest {

    @Before
    public void start() {
        Apptimize.initialized = false;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key");
    }

    /** Runs the body on the SDK worker; its exceptions come back to the test. */
    private static void onWorker(final Runnable body) {
        InitSequence.scheduler.execute(new Task() {
            @Override
            public void run() {
                body.run();
            }
        });
    }

    private static Record record(long timestamp) {
        return new Record("device", "user", "info", "1.0", "2.0", null, Collections.singleton(7L), timestamp, false);
    }

    // The store. Its name is hidden (""), so every open ends in getDatabasePath("") / getWritableDatabase().
    @Test
    public void storeOpenEndsAtTheHiddenDatabaseName() {
        Settings settings = InitSequence.store.getSettings();
        assertTrue(settings instanceof DatabaseHelper);
        assertSame(InitSequence.store, DatabaseHelper.getInstance(RuntimeEnvironment.getApplication(), StoreType.PRIMARY, null));
        assertThrows(StringIndexOutOfBoundsException.class, settings::open);
        assertThrows(StringIndexOutOfBoundsException.class, settings::createAdapter);
        assertThrows(StringIndexOutOfBoundsException.class, settings::recreate);
        assertThrows(StringIndexOutOfBoundsException.class, InitSequence.store::load);
    }

    // The event buffer keeps records on the worker; the flush ends at the hidden database name and keeps them.
    @Test
    public void eventBufferAddsOnTheWorkerAndKeepsRecordsWhenTheFlushFails() throws Exception {
        final EventBuffer2 buffer = InitSequence.eventBuffer;
        Record record = record(1234L);

        assertThrows(IllegalStateException.class, () -> buffer.add(record));
        onWorker(() -> {
            buffer.clear();
            buffer.add(record);
            buffer.add(record(1235L));
            assertEquals(2, buffer.size());
            assertThrows(StringIndexOutOfBoundsException.class, buffer::flush);
            assertEquals(2, buffer.size());
        });
        // The periodic flush (every 2 s) hops onto the worker and fails the same way: held by a busy worker, its run
        // ends only once the worker is free, and then it is scheduled again.
        Field flushTask = EventBuffer2.class.getDeclaredField("flushTask");
        flushTask.setAccessible(true);
        ScheduledFuture<?> periodic = (ScheduledFuture<?>) flushTask.get(buffer);
        CountDownLatch busy = new CountDownLatch(1);
        TaskQueue.submit(new Task() {
            @Override
            public void run() {
                try {
                    busy.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        Thread.sleep(Math.max(0, periodic.getDelay(TimeUnit.MILLISECONDS)) + 300);
        assertTrue(periodic.getDelay(TimeUnit.MILLISECONDS) <= 0);
        busy.countDown();
        for (int i = 0; i < 100 && periodic.getDelay(TimeUnit.MILLISECONDS) <= 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(periodic.getDelay(TimeUnit.MILLISECONDS) > 0);
        onWorker(() -> {
            assertEquals(2, buffer.size());
            buffer.clear();
            assertEquals(0, buffer.size());
            buffer.flush();
        });
    }

    // RecordSync. Its method names are hidden, so it has no uploader/sender: only the on-thread update completes.
    @Test
    public void recordSyncVersionsAndChecksums() {
        final RecordSync sync = InitSequence.recordSync;
        onWorker(() -> {
            long version = sync.getSnapshot().getVersion();
            long checksum = sync.getDelay();
            sync.update(null, null);
            assertEquals(version + 1, sync.getSnapshot().getVersion());
            assertNotEquals(checksum, sync.getDelay());

            // Metric changes reach every entry and bump the version, then fail at the missing uploader.
            ConfigItem item = new ConfigItem(4L, 5L, "variant");
            sync.update(Collections.singletonMap(4L, item), Collections.singletonList(item));
            version = sync.getSnapshot().getVersion();
            assertThrows(NullPointerException.class, () -> sync.setMetric("m", 2.0));
            assertThrows(NullPointerException.class, () -> sync.addMetric("m", 3.0));
            assertEquals(5.0, item.metrics.values.get("m"), 0);
            assertEquals(version + 2, sync.getSnapshot().getVersion());
            sync.removeRecord(99L);
            assertThrows(NullPointerException.class, () -> sync.removeRecord(4L));
            assertTrue(item.isRemoved());

            // A newer snapshot is taken, then publishing it fails for want of the uploader.
            assertThrows(NullPointerException.class, () -> sync.applySnapshot(
                    new ConfigSnapshot(Collections.<Long, ConfigItem>emptyMap(), Collections.<ConfigItem>emptyList(), 50)));
            assertEquals(50, sync.getLastVersion());
            // Older and equal ones are ignored.
            sync.applySnapshot(new ConfigSnapshot(Collections.<Long, ConfigItem>emptyMap(), Collections.<ConfigItem>emptyList(), 10));
            sync.applySnapshot(new ConfigSnapshot(Collections.<Long, ConfigItem>emptyMap(), Collections.<ConfigItem>emptyList(), 50));
            assertEquals(50, sync.getLastVersion());
            assertThrows(IllegalStateException.class, () -> sync.applySnapshot(new ConfigSnapshot(
                    Collections.<Long, ConfigItem>emptyMap(), Collections.<ConfigItem>emptyList(), -1)));
        });
        // Off the worker the update would be handed over by the sender, which the hidden names left unbuilt.
        assertThrows(NullPointerException.class, () -> sync.update(null, null));
        assertThrows(IllegalStateException.class, sync::stop);
    }

    // Timers and clock.
    @Test
    public void delayedTaskRunsOnceAndTimerStartsAfterTheRestOfItsInterval() throws Exception {
        Repository repository = InitSequence.runtime.getRepository();
        final AtomicInteger runs = new AtomicInteger();
        DelayedTask task = repository.newTask(new Task() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        });
        task.schedule(60_000L);
        task.schedule(50L);
        Thread.sleep(400);
        assertEquals(1, runs.get());
        task.schedule(60_000L);
        task.execute();
        assertEquals(2, runs.get());
        Thread.sleep(100);
        assertEquals(2, runs.get());

        final CountDownLatch ticks = new CountDownLatch(2);
        SessionTimer timer = repository.newTimedTask(new Task() {
            @Override
            public void run() {
                ticks.countDown();
            }
        }, null);
        timer.setInterval(1000L, false);
        assertEquals(1000L, timer.computeDelay(null));
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        assertEquals(700L, timer.computeDelay(null));
        assertEquals(300L, timer.elapsed());
        timer.setInterval(30L, false);
        assertEquals(0L, timer.computeDelay(null));
        timer.start();
        assertTrue(timer.isActive());
        assertTrue(ticks.await(2, TimeUnit.SECONDS));
        timer.cancel();
        assertFalse(timer.isActive());

        ClockSync clock = InitSequence.runtime.getClock();
        assertEquals(clock.getBase() + clock.elapsedNow(), repository.getTimeoutMillis());
        assertEquals(clock.getBase() - 3_600_000L, clock.getLowerBound());
    }

    // A JSON array fetched from the loopback stand-in server.
    @Test
    public void randomizedJsonRequestFetchesAJsonArray() throws Exception {
        StubServer server = new StubServer();
        try {
            server.json = "[1,\"two\",{\"three\":3}]";
            RandomizedJsonRequest request = new RandomizedJsonRequest(InitSequence.fetcher,
                    server.baseUrl() + "/json/%s?n=%d&r=%s", "spec", "receipt");
            JSONArray array = request.fetch();
            assertEquals(3, array.length());
            assertEquals(3, ((JSONObject) array.get(2)).getInt("three"));
            String seen = server.requests.get(0);
            assertTrue(seen, seen.matches("/json/spec\\?n=\\d+&r=receipt"));
            assertEquals("", request.name);
        } finally {
            server.stop();
        }
    }

    // A preload batch ends each URI's wait: one whose scheme no branch handles at once, one whose download fails
    // when that fails.
    @Test
    @SuppressWarnings("unchecked")
    public void preloadBatchWithAFailingImageStillCallsBack() throws Exception {
        BitmapDrawableLoader loader = InitSequence.bitmapLoader;
        StubServer server = new StubServer();
        try {
            URI missing = URI.create(server.baseUrl() + "/none.png"); // not served: 404
            AtomicBoolean called = new AtomicBoolean();
            // The scheme names are hidden, so loadUris handles no scheme: the URI does not hold the batch ...
            Method loadUris = BitmapDrawableLoader.class.getDeclaredMethod("loadUris", List.class, Task.class);
            loadUris.setAccessible(true);
            loadUris.invoke(loader, Collections.singletonList(missing), new Task() {
                @Override
                public void run() {
                    called.set(true);
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(called.get());
            // ... and a URI held as the http(s) branch holds it is let go when its download fails.
            Field pending = BitmapDrawableLoader.class.getDeclaredField("pendingUris");
            pending.setAccessible(true);
            Set<URI> pendingUris = (Set<URI>) pending.get(loader);
            synchronized (loader) {
                pendingUris.add(missing);
            }
            loader.bitmapLoader.fetch(missing, 1);
            idleUntil(pendingUris::isEmpty);
            assertTrue(pendingUris.isEmpty());
            assertFalse(loader.drawables.containsKey(missing));
        } finally {
            server.stop();
        }
    }

    // A builder makes its record, which carries what was set.
    @Test
    public void builderBuildsARecordCarryingWhatWasSet() {
        BuildContext context = new BuildContext();
        Request request = new SimpleBuilder(context).setMaxCount(3).setIds(new HashSet<>(Collections.singleton(9L)))
                .setDelay(5L).setInterval(6L).build();
        assertSame(context, request.context);
        assertEquals(3, request.maxCount);
        assertEquals(Collections.singleton(9L), request.ids);
        assertEquals(5L, request.delay);
        assertEquals(6L, request.interval);
        assertTrue(request.timestamp > 0);
    }
}
