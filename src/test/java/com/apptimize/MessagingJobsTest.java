package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {
    private ApptimizeService service;
    private DashboardServer server;

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The library's own service, bound in-process: Robolectric has no second process.
        service = Robolectric.buildService(ApptimizeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class),
                service.onBind(null));
        server = new DashboardServer();
        q1.endpoint = server.begin();
        Apptimize.initialized = false;
        Apptimize.setup(app, "key");
    }

    @After
    public void stop() throws Exception {
        server.stop(1000);
        q1.endpoint = "";
    }

    /** Another process, as the service sees it: a Messenger whose messages are kept. */
    private static class OtherProcess {
        final BlockingQueue<Message> got = new LinkedBlockingQueue<>();
        final Messenger messenger;

        OtherProcess() {
            HandlerThread thread = new HandlerThread("other");
            thread.start();
            messenger = new Messenger(new Handler(thread.getLooper(), msg -> got.add(Message.obtain(msg))));
        }

        Message next() throws InterruptedException {
            return got.poll(5, TimeUnit.SECONDS);
        }
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void trackReachesServiceAndIsRelayedToOtherProcesses() throws Exception {
        OtherProcess other = new OtherProcess();
        Message register = Message.obtain(null, 4);
        register.arg1 = 4242;
        register.replyTo = other.messenger;
        new Messenger(service.onBind(null)).send(register);
        shadowOf(Looper.getMainLooper()).idle();
        Message state = other.next();
        assertEquals(3, state.what);
        assertEquals(1, state.arg1); // the SDK of the service's process runs

        // The service lives in this process (Scheduler.isReady), so the change is applied here and relayed.
        assertTrue(InitSequence.scheduler.isReady());
        InitSequence.serviceBridge.sendTrackEvent("key", "method", 7L, new Object[]{"arg"});
        Message relayed = other.next();
        assertEquals(1, relayed.what);
        // Hidden Bundle keys: all fields share the key "", so {key, checksum} arrives as one field, the last one put
        // (the checksum, read back from a track Bundle that kept only its args: 0).
        assertEquals(1, relayed.getData().size());
        assertEquals(0L, relayed.getData().getLong(""));
    }

    @Test
    public void serviceRepliesStartTheHandlerAndShutdownDisablesTheSdk() throws Exception {
        AtomicInteger started = new AtomicInteger();
        InitSequence.serviceBridge.setHandler(new BridgeHandler() {
            @Override
            public void start() {
                started.incrementAndGet();
            }

            @Override
            public void stop() {
            }
        });
        InitSequence.serviceBridge.sendRegister(); // binds, says hello, registers: reply 3 with arg1 = 1
        idleUntil(() -> started.get() > 0);
        assertEquals(1, started.get());

        assertTrue(!Apptimize.runState.isReady());
        InitSequence.serviceBridge.sendShutdown(); // the service broadcasts 5: each process disables itself
        idleUntil(() -> Apptimize.runState.isReady());
        assertTrue(Apptimize.runState.isReady());
    }

    @Test
    public void checksumMismatchStopsAtTheHiddenServiceName() {
        ChecksumCheckTask check = new ChecksumCheckTask(InitSequence.serviceBridge, "key", 1L, 2L);
        // ChecksumMismatchTask asks for the process name through a system service whose name is hidden (""):
        // there is no such service, so it stops before the CHECKSUM_MISMATCH event.
        assertThrows(NullPointerException.class, () -> new ChecksumMismatchTask(check).run());
    }

    @Test
    public void dashboardChannelConnectsAndAnswersAMessage() throws Exception {
        MessageChannel channel = InitSequence.messageChannel;
        channel.setEnabled(false); // what ForegroundListener does when an activity starts
        assertEquals("/key", server.awaitClient(5000));
        idleUntil(channel::isTransportReady);
        assertTrue(channel.isTransportReady());

        channel.sendSessionTime(5L); // queued until the server says it is ready
        // Hidden event names: every message without a "" key takes the first branch (config refresh), which sends
        // the variable values; the ready event cannot be told apart, so the queued message stays queued.
        server.push("{\"other\":1}");
        assertTrue(server.awaitMessage(5000).startsWith("{\"\":["));
        assertNull(server.awaitMessage(300));
    }

    @Test
    public void frameWriteErrorGoesToTheHandler() throws Exception {
        AtomicReference<Exception> error = new AtomicReference<>();
        SocketWriter writer = new SocketWriter(URI.create("ws://127.0.0.1:1"), new SocketWriter.Handler() {
            public void onConnect() {
            }

            public void onMessage(String text) {
            }

            public void onDisconnect(int code) {
            }

            public void onError(Exception e) {
                error.set(e);
            }
        });
        writer.socket = new Socket();
        writer.socket.close();
        new FrameWriteTask(writer, new byte[]{1}).run();
        assertTrue(error.get() instanceof IOException);
    }

    @Test
    public void tagGroupsStopAtTheHiddenMethodName() {
        qh groups = InitSequence.tagGroups;
        Set<String> tags = Collections.singleton("tag");
        // The sync method is looked up by a hidden name (""), so no EventUploader is built and the broadcast throws.
        assertThrows(NullPointerException.class, () -> groups.a("axis", tags));
        assertEquals(tags, groups.g().get("axis"));
        assertEquals(Codec.mapHash(groups.g()), groups.getDelay());
    }

    @Test
    public void threadBoundTaskRunsOnMainThreadAndRestoresRunningThread() throws Exception {
        Dispatcher dispatcher = InitSequence.dispatcher;
        Thread before = new Thread();
        dispatcher.runningThread = before;
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        AtomicReference<Thread> running = new AtomicReference<>();
        new ThreadBoundTask(dispatcher, new Task() {
            @Override
            public void run() {
                ranOn.set(Thread.currentThread());
                running.set(dispatcher.runningThread);
            }
        }).run();
        idleUntil(() -> ranOn.get() != null);
        assertSame(Looper.getMainLooper().getThread(), ranOn.get());
        assertSame(ranOn.get(), running.get());
        assertSame(before, dispatcher.runningThread);
    }
}
