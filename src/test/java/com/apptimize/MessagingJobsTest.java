package com.apptimize;

import static com.apptimize.LifecycleJobsTest.idleUntil;
import static com.apptimize.LifecycleJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.java_websocket.WebSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {
    private static final int PID = 4242;
    private ApptimizeService service;
    private DashboardServer server;
    /** The kinds of message that the service has handled (the start's hello is 2, its register 4). */
    private final Set<Integer> handled = Collections.synchronizedSet(new HashSet<>());

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowProcess.setPid(PID); // this process, as the start registers it with the service
        ApptimizeService.clients.clear();
        // The library's own service, bound in-process: Robolectric has no second process. Each message goes to its
        // handler on the main looper, and is noted once handled.
        service = Robolectric.buildService(ApptimizeService.class).create().get();
        Handler front = new Handler(Looper.getMainLooper(), msg -> {
            boolean known = service.handleMessage(msg);
            handled.add(msg.what);
            return known;
        });
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class),
                new Messenger(front).getBinder());
        server = new DashboardServer();
        DashboardEndpoint.endpoint = server.begin();
        Apptimize.initialized = false;
        Apptimize.setup(app, "key");
    }

    @After
    public void stop() throws Exception {
        server.stop(1000);
        DashboardEndpoint.endpoint = "";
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

    /** Whether a Bundle was asked for a String under a key that holds a value of {@code type}. */
    private static boolean bundleRead(String type) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("Bundle") && item.msg.contains("expected String but value was a " + type)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void trackReachesServiceAndIsRelayedToTheOtherProcesses() throws Exception {
        idleUntil(() -> ApptimizeService.clients.containsKey(PID)); // the start bound the service and said hello
        OtherProcess other = new OtherProcess();
        Message register = Message.obtain(null, 4);
        register.arg1 = PID + 1;
        register.replyTo = other.messenger;
        new Messenger(service.onBind(null)).send(register);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, other.next().what);

        // The service lives in this process (Scheduler.isReady), so the change is applied here and relayed.
        assertTrue(InitSequence.scheduler.isReady());
        ShadowLog.clear();
        InitSequence.serviceBridge.sendTrackEvent("key", "method", 7L, new Object[]{"arg"});
        Message relayed = other.next();
        assertEquals(1, relayed.what);
        // Hidden Bundle keys: all fields share the key "", so {key, checksum} arrives as one field, the last one put
        // (the checksum, read back from a track Bundle that kept only its args: 0).
        assertEquals(1, relayed.getData().size());
        assertEquals(0L, relayed.getData().getLong(""));
        // The sender's pid is read from that key too (0), so the relay comes back to this process as well. There
        // the key is read where the checksum sits: no synced object is found, and the check stops.
        waitFor(() -> bundleRead("java.lang.Long"));
        assertTrue(bundleRead("java.lang.Long"));
    }

    @Test
    public void theStartRegistersAndTheServiceReplyStartsTheRuntime() throws Exception {
        // The start registered; the service's reply 3 (arg1 = 1) finds the runtime running and leaves it so. (Its
        // error would not be logged outside internal builds, so the handler's start is called again as it was.)
        idleUntil(() -> handled.contains(4)); // the hello (2) comes first; the register follows it
        assertTrue(handled.contains(4));
        CountDownLatch replyHandled = new CountDownLatch(1); // queued on the bridge's looper after the reply
        new Handler(SessionInfo.getInstance().getLooper()).post(replyHandled::countDown);
        assertTrue(replyHandled.await(5, TimeUnit.SECONDS));
        assertTrue(InitSequence.runtime.isRunning());
        InitSequence.serviceBridge.handler.start();
        assertTrue(InitSequence.runtime.isRunning());

        // A reply 3 stops a running runtime (arg1 = 0) and starts a stopped one (arg1 = 1).
        Messenger bridge = ApptimizeService.clients.get(PID);
        bridge.send(Message.obtain(null, 3, 0, 0));
        idleUntil(() -> !InitSequence.runtime.isRunning());
        assertFalse(InitSequence.runtime.isRunning());
        bridge.send(Message.obtain(null, 3, 1, 0));
        idleUntil(InitSequence.runtime::isRunning);
        assertTrue(InitSequence.runtime.isRunning());

        assertFalse(Apptimize.runState.isReady());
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
    public void dashboardMessagesReachTheSdkClientPreview() throws Exception {
        SdkClient client = InitSequence.sdkClient;
        Event2 preview = ConfigProcessingJobsTest.event(Collections.<FilterSpec>emptyList(),
                Collections.<TriggerSpec>emptyList());
        assertThrows(NullPointerException.class, () -> client.publishChanges(preview)); // its bridge is null
        assertTrue(client.isDetached());

        MessageChannel channel = InitSequence.messageChannel;
        Robolectric.buildActivity(Activity.class).setup(); // ForegroundListener resumes the channel: it connects
        assertEquals("/key", server.awaitClient(5000));
        waitFor(channel::isTransportReady);
        assertTrue(channel.isTransportReady());

        // Hidden event names: every message without a "" key takes the first branch. It sends the variable values
        // and tells the listener that the preview is finished: the SdkClient goes back to the remote config, then
        // stops at its null bridge (its method names are hidden), and that exception ends the transport's reader
        // (which closes the socket, so the values may not get out).
        server.push("{\"other\":1}");
        waitFor(() -> !client.isDetached() && !channel.isTransportReady());
        assertFalse(client.isDetached());
        assertFalse(channel.isTransportReady());

        // So the second message is never read: a new preview stays on.
        assertThrows(NullPointerException.class, () -> client.publishChanges(preview));
        server.push("{\"other\":2}");
        Thread.sleep(300);
        assertTrue(client.isDetached());
    }

    @Test
    public void theChannelReopensTheLinkTheServerDropped() throws Exception {
        MessageChannel channel = InitSequence.messageChannel;
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals("/key", server.awaitClient(5000));
        waitFor(channel::isTransportReady);

        server.getConnections().forEach(WebSocket::close);
        waitFor(() -> !channel.isTransportReady());
        channel.flush(); // no lifecycle change: the channel's own reconnect
        assertEquals("/key", server.awaitClient(5000));
        waitFor(channel::isTransportReady);
        assertTrue(channel.isTransportReady());
    }

    @Test
    public void tagGroupsStopAtTheHiddenMethodName() {
        TagManager groups = InitSequence.tagGroups;
        Set<String> tags = Collections.singleton("tag");
        // The sync method is looked up by a hidden name (""), so no EventUploader is built and the broadcast throws.
        assertThrows(NullPointerException.class, () -> groups.putGroup("axis", tags));
        assertEquals(tags, groups.getGroups().get("axis"));
        assertEquals(Codec.mapHash(groups.getGroups()), groups.getDelay());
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
