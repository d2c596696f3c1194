/*
 * Client side of a bound Android service, exchanging Messages through a service Messenger and a
 * reply Messenger. Outgoing data is packed into Bundles under STRINGS keys along with this
 * process's pid, and the what codes are 1 track, 2 hello, 3 value update, 4 register, 5 unregister
 * and 6 shutdown. Track and value messages go straight to the Scheduler when it is ready; all
 * others run as HandleMessageTask on a single-thread serial executor. Every sendMessage attempt
 * first binds and waits on connectedLatch, which sendHello releases after its first successful
 * send. onSyncRequest and onValueResponse compare checksums carried in messages against local
 * ones.
 */
package com.apptimize;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Sends messages to the SDK's background service and handles its replies. */
class ServiceBridge extends ServiceClient {
    private final Scheduler settings;
	/** Messenger that sends data to service */
	Messenger serviceMessenger = null;

	/**
	 * Captured once here and placed in each outgoing Bundle.
	 */
	private final int pid;
    private SessionInfo sessionInfo;

	/** Messenger that receives data from service */
	private Messenger replyMessenger;

	/** Whether bind() has been called, only used to prevent running more than once. */
	private boolean bindStarted = false;

	/** If sendShutdown has been called. */
	boolean shutdownRequested = false;
	/** Released once the register message has been sent to the service. */
	private CountDownLatch connectedLatch = new CountDownLatch(1);

	/** Handler set through setHandler(). */
	BridgeHandler handler = null;

	/** Runs the message tasks one at a time */
	private SerialExecutor executor = new SerialExecutor(Executors.newSingleThreadExecutor());

    public ServiceBridge(final Scheduler settings, final Context context, final Environment eventSink) {
        this.settings = settings;
		this.context = context;
        this.eventSink = eventSink;
        this.pid = android.os.Process.myPid();

        sessionInfo = SessionInfo.getInstance();
        // Replies are handled on the SessionInfo looper by a CallbackHandler holding this bridge.
        replyMessenger = new Messenger(new CallbackHandler(this, sessionInfo.getLooper()));
        if (Scheduler.altFlow) {
            FlowState.toggled = !FlowState.toggled;
        }
    }

    /** Context to bind the service to */
	final Context context;
	/** Receives reports of checksum mismatches. */
	final Environment eventSink;


	/** Last scheduled checksum check for each key */
	private Map<String, Future> pendingFutures = new HashMap<>();

    @Override
	public int getPid(){
        return pid;
    }

	/** Callbacks for connecting to and disconnecting from the service. */
	private ServiceConnection connection = new BridgeConnection(this);

	/**
	 * Replaces the latch so later senders block again until the next successful hello, then clears
	 * bindStarted under the lock so bind() can run once more.
	 */
	public void reset(){
		serviceMessenger = null;
		connectedLatch = new CountDownLatch(1);
		synchronized(this) {
			bindStarted = false;
		}
	}

	@Override
	public void bind() {
		// Check-and-set under the lock makes concurrent callers bind only once; bindService itself
		// runs outside the lock.
		synchronized(this) {
			if (bindStarted) {
				return;
			} else {
				bindStarted = true;
			}
		}

		Intent intent = new Intent(context, ApptimizeService.class);
		context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	private void bindAndWait() throws InterruptedException {
		bind();
		// await has no timeout, so this blocks until sendHello counts the latch down.
		connectedLatch.await(); // here we wait until the service is connected
	}

	/**
	 * serviceMessenger must already be set, since send is called on it directly.
	 */
	final void sendHello(){
		Bundle b = new Bundle();
		b.putInt(STRINGS[0], this.pid);

		Message msg = Message.obtain();
		msg.what = 2;
		msg.replyTo = replyMessenger;
		msg.setData(b);

		boolean retry = true;
		// Up to three attempts; only TransactionTooLargeException sets retry and sleeps 30 ms, any
		// other RemoteException is logged and ends the loop. The latch is counted down only after
		// a successful send, so a failed hello leaves sendMessage callers waiting.
		for(int retries = 0; (retries < 3) && retry; retries++){
			// Default to not retrying
			retry = false;
			try {
				serviceMessenger.send(msg);
				connectedLatch.countDown();
			} catch (RemoteException e) {
				if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
					retry = true;
					try {
						Thread.sleep(30);
					} catch (InterruptedException ie) {
						// An interrupted sleep goes on with the next attempt
						if (Scheduler.altFlow) {
							SdkLogger.errorTagged(TAG, STRINGS[1], e);
						}
					}
				} else {
					SdkLogger.errorTagged(TAG, STRINGS[1], e);
				}
			}
			if (Scheduler.altFlow) {
				break;
			}
		}
	}

	/** Hook run once the service is bound; does nothing. */
	final void bindDone() {
	}

	final void sendMessage(final Message msg) {
		boolean retry = true;
		for (int retries = 0; (retries < 3) && retry; retries++) {
			// Default to not retrying
			retry = false;
			// DeadObjectException is caught before its parent RemoteException; it resets the
			// bridge and, because retry stays false, the loop ends without resending msg.
			try {
				// bind() is a no-op after the first call until reset, so repeated attempts only
				// wait on the latch.
				bindAndWait(); // important: make sure we wait until service is bound
				serviceMessenger.send(msg);
			} catch (DeadObjectException e) {
				// Happens when service crashing
				reset();
			} catch (RemoteException e) {
				if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
					retry = true;
					try {
						Thread.sleep(30);
					} catch (InterruptedException ie) {
						// An interrupted sleep goes on with the next attempt
						if (Scheduler.altFlow) {
							SdkLogger.errorTagged(TAG, STRINGS[3], e);
						}
					}
				} else {
					SdkLogger.errorTagged(TAG, STRINGS[3], e);
				}
			} catch (InterruptedException e) {
				// An interrupted wait is logged and the loop ends without sending.
				SdkLogger.errorTagged(TAG, STRINGS[2], e);
			}
			if (Scheduler.altFlow) {
				break;
			}
		}
	}

	@Override
	public void sendTrackEvent(final String eventType, final String experimentId, final long experimentUserId, final Object[] args){
		// Checked first because args goes into the Bundle through putSerializable.
		Codec.checkSerializable(args);

		Bundle b = new Bundle();
		b.putString(STRINGS[12], eventType);
		b.putString(STRINGS[14], experimentId);
		b.putLong(STRINGS[15], experimentUserId);
		b.putInt(STRINGS[11], this.pid);
		b.putSerializable(STRINGS[13], args);

		final Message msg = Message.obtain();
		msg.what = 1;
		msg.setData(b);

		// When the Scheduler is ready it dispatches the message itself and the executor is
		// skipped.
		if (settings.isReady()) {
            settings.dispatchTrack(msg);
			if (!Scheduler.altFlow) {
				return;
			}
		}

        // The serial executor keeps queued messages in the order they were submitted.
        executor.execute(new HandleMessageTask(this, msg));
    }

	@Override
	public void sendValueUpdate(final String variableHash, final String variableValue, final long variableListHash, final Object[] defaultValue) {
		Codec.checkSerializable(defaultValue);

		Bundle data = new Bundle();
		data.putString(STRINGS[8], variableHash);
		data.putString(STRINGS[10], variableValue);
		data.putLong(STRINGS[6], variableListHash);
		data.putInt(STRINGS[9], this.pid);
		data.putSerializable(STRINGS[7], defaultValue);

		Message msg = Message.obtain();
		msg.what = 3;
		msg.setData(data);

		if (settings.isReady()){
            settings.dispatchValue(msg);
            if (!Scheduler.altFlow) {
                return;
            }
		}
        executor.execute(new HandleMessageTask(this, msg));
    }

	@Override
	public void setHandler(BridgeHandler handler) {
		this.handler = handler;
	}


	@Override
	public void sendRegister() {
		final Message msg = Message.obtain();
		// The pid is read again here instead of from the pid field, and replyTo lets the service
		// answer through replyMessenger.
		msg.what = 4;
		msg.arg1 = android.os.Process.myPid();
		msg.replyTo = replyMessenger;

		executor.execute(new HandleMessageTask(this, msg));
	}

	@Override
	public void sendUnregister() {
		final Message msg = Message.obtain();
		msg.what = 5;
		msg.arg1 = android.os.Process.myPid();

		executor.execute(new HandleMessageTask(this, msg));
	}

	@Override
	public void sendShutdown(){
		// Only the first call queues message 6; later calls do nothing.
		if (!shutdownRequested) {
			shutdownRequested = true;
			final Message msg = Message.obtain();
			msg.what = 6;

            executor.execute(new HandleMessageTask(this, msg));
        }
    }

    void onSyncRequest(Message message) {
        Bundle b = message.getData();
        final String key = b.getString(STRINGS[4]);
        final long newChecksum = b.getLong(STRINGS[5]);
        // The timer for the key is the lock for the whole check, and its getDelay value is taken
        // as the local checksum after start().
        TaskTimer timer = settings.get(key).getTimer();
        synchronized(timer) {
            timer.start();
            final long oldChecksum = timer.getDelay();
            // On a mismatch any earlier check for this key is cancelled and a new
            // ChecksumCheckTask runs in 2000 ms; for example mismatches at 0 s and 1 s for one key
            // leave a single check at 3 s.
            if (newChecksum != oldChecksum) {
                // If checksums differ, schedule a check to run after 2 seconds.
                Future previousFuture = pendingFutures.get(key);
                if (previousFuture != null) {
                    // Replace the check scheduled earlier for this key.
                    previousFuture.cancel(false);
                }

                ScheduledFuture<?> future = SdkExecutors.scheduled.schedule(new ChecksumCheckTask(this, key, newChecksum, oldChecksum), 2000, TimeUnit.MILLISECONDS);
                pendingFutures.put(key, future);
                if (!Scheduler.altFlow) {
                    return;
                }
            }
            // If checksum matches: if there are scheduled tasks - cancel them.
            Future previousFuture = pendingFutures.get(key);
            if (null != previousFuture) {
                previousFuture.cancel(false);
                pendingFutures.remove(key);
            }
        }
    }

    final void onValueResponse(Message msg){
		Bundle b = msg.getData();
		String requestedVariableHash = b.getString(STRINGS[20]);
		String requestedName = b.getString(STRINGS[18]);
		long requestedChecksum = b.getLong(STRINGS[19]);
		Object[] defaultValue = (Object[])b.getSerializable(STRINGS[17]);

		long currentChecksum = settings.get(requestedVariableHash).checksum(requestedName, defaultValue);

		// Reported only when the checksums differ and the name is not STRINGS[21].
		if ( ! ( requestedChecksum == currentChecksum || requestedName.equals(STRINGS[21]) ) ) {
			SdkLogger.warning(TAG, String.format(STRINGS[16], requestedName, requestedVariableHash, Arrays.toString(defaultValue), requestedChecksum, currentChecksum));
			eventSink.recordEvent(EventType.VALUE_MISMATCH, new BleatInvariant(this, requestedVariableHash, requestedName, defaultValue, requestedChecksum, currentChecksum));
		}
	}

	/** Encoded message strings, decoded when the class loads. */
	static final String[] STRINGS;

	static {
		String[] encoded = {"", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", ""};
		STRINGS = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			STRINGS[index] = decode(encoded[index]);
		}
	}

	static final String TAG = ServiceBridge.class.getSimpleName();

	/**
	 * Same repeating five-key XOR as elsewhere, with this class's own keys, and the result is
	 * interned.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 22;
					break;
				case 1:
					key = 85;
					break;
				case 2:
					key = 89;
					break;
				case 3:
					key = 73;
					break;
				default:
					key = 81;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
