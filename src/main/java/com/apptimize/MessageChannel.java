/*
 * Routes JSON messages between the SDK and a dashboard connection held in a DashboardTransport.
 * Incoming messages reach handleMessage, which picks a branch by the event field and hands the
 * message to the listener, the config, the variable manager or a reply method. Outgoing messages
 * are built by the send methods; those that go through enqueueMessage wait in a ten-slot queue
 * until a ready event sets busy and drains it. setEnabled, setBackgrounded, setConnected and
 * finish change shared flags under the object's monitor, then either close the transport or call
 * tryFlush, which connects only when the flags allow it.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageChannel
{
    final String appKey;
    final String sdkVersion;
    /**
     * deviceId is written into the log line that tryFlush emits on its first successful pass.
     */
    final String deviceId;
    private final String channelId;

    /**
     * Created in the constructor. sendMessage, sendKeys and sendVariableValues write to it, and
     * the lifecycle setters close or connect it.
     */
    final DashboardTransport transport;

    /**
     * Assigned at the end of the static block, after the string table, and used as the tag for
     * every SdkLogger call here.
     */
    static final String TAG;
    private final VariableManager variableManager;
    /**
     * Passed to the transport at construction; handleMessage parses records with its own context
     * parameter, which shadows this field.
     */
    ExperimentRuntime context;
    /**
     * May be null; most branches in handleMessage check it before calling it.
     */
    Callbacks listener;

    private final UserState config;
    /**
     * Holds messages from enqueueMessage until the ready event lets flushPending send them.
     */
    private final BoundedQueue<JSONObject> pendingMessages = new BoundedQueue<JSONObject>(10);
    /**
     * busy is set only by the ready event and never cleared here. enabled starts true. initialized
     * makes the first-connect logging happen once.
     */
    private boolean busy = false,
                    enabled = true,
                    backgrounded,
                    connected,
                    finished = false,
                    initialized = false,
                    verbose;
    /**
     * Static and shared by every instance; when true, many early returns in this class are skipped
     * and the build loops stop after one element.
     */
    public static boolean debugMode;

    public MessageChannel(String appKey,
                          String sdkVersion,
                          String deviceId,
                          String channelId,
                          EndpointProvider connectionProvider,
                          UserState config,
                          VariableManager variableManager,
                          ExperimentRuntime context,
                          boolean backgrounded,
                          boolean connected,
                          boolean verbose)
    {
        // debugMode is read once into a local, so the toggle below uses the value seen at entry.
        boolean debug = debugMode;
        this.appKey = appKey;
        this.sdkVersion = sdkVersion;
        this.deviceId = deviceId;
        this.channelId = channelId;
        // config, variableManager, context and the flags are assigned after this line, so the
        // transport and handler must not call back into this object while the constructor runs.
        this.transport = new DashboardTransport(channelId, connectionProvider, new DashboardMessageHandler(this), context);

        this.config = config;
        this.variableManager = variableManager;
        this.context = context;

        this.backgrounded = backgrounded;
        this.connected = connected;
        this.verbose = verbose;
        // Registered after config is stored so that VariableValuesListener receives a fully wired
        // channel.
        config.addListener(new VariableValuesListener(this));
        if (debug)
        {
            FlowState.toggled = !FlowState.toggled;
        }
    }

    /**
     * Public entry to tryFlush; the flag checks there decide whether a connect happens.
     */
    public synchronized void flush()
    {
        tryFlush();
    }

    /**
     * Synchronized so that enqueueMessage, which holds no lock itself, reads and writes busy under
     * the monitor.
     */
    private synchronized void setBusy(boolean busy)
    {
        this.busy = busy;
    }

    private synchronized boolean isBusy()
    {
        return busy;
    }

    /**
     * The ForegroundListener wraps this channel; what it calls on foreground changes is defined in
     * that class.
     */
    public void register(Registrar registrar)
    {
        registrar.addListener(new ForegroundListener(this));
    }

    public void setListener(Callbacks listener)
    {
        this.listener = listener;
    }

    /**
     * Enabling closes the transport and, outside debug mode, stops there. Disabling reaches
     * tryFlush, which passes its guard only while enabled is false.
     */
    synchronized void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        if (enabled)
        {
            startTransport();
            if (!debugMode)
            {
                return;
            }
        }
        tryFlush();
    }

    /**
     * A repeated value is ignored, so duplicate lifecycle callbacks cause no close or connect.
     * Going to the background closes the transport; returning to the foreground calls tryFlush.
     */
    public synchronized void setBackgrounded(boolean backgrounded)
    {
        if (this.backgrounded == backgrounded)
        {
            return;
        }
        this.backgrounded = backgrounded;
        if (backgrounded)
        {
            startTransport();
            if (!debugMode)
            {
                return;
            }
        }
        tryFlush();
    }

    /**
     * Ignores a repeated value. Gaining the network calls tryFlush; losing it closes the
     * transport.
     */
    public synchronized void setConnected(boolean connected)
    {
        if (this.connected == connected)
        {
            return;
        }
        this.connected = connected;
        if (connected)
        {
            tryFlush();
            if (!debugMode)
            {
                return;
            }
        }
        startTransport();
    }

    public synchronized void finish()
    {
        // Nothing in this class resets finished, so after this call tryFlush always returns before
        // connecting.
        finished = true;
        startTransport();
    }

    /**
     * Only closes the transport; every path that makes connecting disallowed ends here.
     */
    private void startTransport()
    {
        transport.close();
    }

    /**
     * The guards are checked in order. For example, with finished false, backgrounded false,
     * enabled false and connected true, it passes all of them, logs on the first pass only, and
     * then calls connect.
     */
    private synchronized void tryFlush()
    {
        if (finished || backgrounded)
        {
            return;
        }
        if (enabled || !connected)
        {
            return;
        }
        if (!initialized)
        {
            String msg = String.format(strings[52], deviceId);
            SdkLogger.info(TAG, msg);
            if (verbose)
            {
                // sendErrorMessage goes through enqueueMessage, so before the ready event this
                // message waits in pendingMessages.
                sendErrorMessage(strings[51]);
            }
            SdkLogger.debug(TAG, strings[50] + channelId);
            // Set after the logging, so later passes go straight to connect.
            initialized = true;
        }
        transport.connect();
    }

    /**
     * Reads the event name with optString and compares it against table entries in sequence.
     * Outside debug mode, each matched branch returns after handling. Anything that matches no
     * branch falls through to the error log and reconnect at the end.
     */
    public void handleMessage(final JSONObject jsonObject, ExperimentRuntime context)
    {
        boolean debug = debugMode;
        String event = jsonObject.optString(strings[27]);
        if (event == null)
        {
            SdkLogger.error(TAG, strings[9]);
            transport.reconnect();
            if (!debug) return;
        }

        // Notifies config listeners first, then tells the listener the exchange has finished, if a
        // listener is set.
        if (event.equals(strings[12]))
        {
            config.notifyChanged();
            if (listener == null) return;
            listener.onFinished();
            if (!debug) return;
        }
        if (event.equals(strings[26]))
        {
            logServerMessage(jsonObject);
            if (!debug) return;
        }
        if (event.equals(strings[22]))
        {
            // rejectMessage throws UnsupportedOperationException, which propagates out of
            // handleMessage to the caller.
            rejectMessage(jsonObject);
            if (!debug) return;
        }
        if (event.equals(strings[6]))
        {
            refreshConfig();
            if (!debug) return;
        }
        // Returns whatever debugMode is, so this event never reaches the trailing error and
        // reconnect.
        if (event.equals(strings[16]))
        {
            // do nothing
            return;
        }

        if (event.equals(strings[19]))
        {
            variableManager.republish();
            if (!debug) return;
        }
        if (event.equals(strings[17]))
        {
            if (listener == null)
            {
                SdkLogger.warning(TAG, strings[24]);
                if (!debug) return;
            }
            listener.onSnapshot(jsonObject);
            if (!debug) return;
        }
        if (event.equals(strings[37]))
        {
            if (listener == null)
            {
                SdkLogger.warning(TAG, strings[15]);
                if (!debug) return;
            }
            listener.onRetry(jsonObject);
            if (!debug) return;
        }
        if (event.equals(strings[36]))
        {
            if (listener == null)
            {
                SdkLogger.warning(TAG, strings[31]);
                if (!debug) return;
            }
            listener.onDataLoaded(jsonObject);
            if (!debug) return;
        }
        if (event.equals(strings[20]))
        {
            if (listener == null)
            {
                SdkLogger.warning(TAG, strings[21]);
                if (!debug) return;
            }
            listener.onUpdateSkipped(jsonObject);
            if (!debug) return;
        }
        if (event.equals(strings[29]))
        {
            if (listener == null)
            {
                SdkLogger.warning(TAG, strings[25]);
                if (!debug) return;
            }
            // An error event also reports onFinished, in that order, so the listener sees the
            // error before the completion.
            listener.onDataError(jsonObject);
            listener.onFinished();
            if (!debug) return;
        }
        if (event.equals(strings[8]))
        {
            // busy is set before draining. A message enqueued during the drain is then sent
            // directly instead of being left in the queue after the drain.
            setBusy(true);
            DashboardReadyHook.onReady();
            flushPending();
            if (!debug) return;
        }
        if (event.equals(strings[35]))
        {
            if (listener == null)
            {
                SdkLogger.warning(TAG, strings[30]);
                if (!debug) return;
            }
            listener.onEventReceived(jsonObject);
            if (!debug) return;
        }
        if (event.equals(strings[13]))
        {
            try
            {
                // Parses the nested object into a Record, opens it in config, and replies with its
                // experiments plus a snapshot assembled from config's current state.
                Record openedTestInstallation = Record.fromJson(jsonObject.getJSONObject(strings[18]), context);
                config.openTestInstallation(openedTestInstallation);
                sendExperiments(
                        InstalledExperiment.fromRecord(openedTestInstallation),
                        new StateSnapshot(
                                config.getIdentity(),
                                config.getSettings(),
                                config.getOverrides(),
                                config.getFlags(),
                                config.getVariants(),
                                config.getGroups(),
                                EmptySnapshotSource.create(),
                                -1
                        )
                );
                return;
            }
            catch (ConfigException e)
            {
                // A ConfigException ends handling quietly at debug level; a JSONException instead
                // logs and, outside debug mode, also returns.
                SdkLogger.debug(TAG, strings[32], e);
                return;
            }
            catch (JSONException e)
            {
                SdkLogger.debug(TAG, strings[11], e);
                if (!debug) return;
            }
        }
        if (event.equals(strings[5]))
        {
            sendKeys();
            if (!debug) return;
        }
        if (event.equals(strings[34]))
        {
            // A numeric field equal to 8 finishes the channel permanently and logs an info line,
            // adding the transport endpoint when it differs from DashboardEndpoint.get(). Any
            // other value logs an error and reconnects.
            if (jsonObject.optInt(strings[14]) == 8)
            {
                finish();
                String reason = "";
                if (!DashboardEndpoint.get().equals(transport.getEndpoint()))
                {
                    reason = strings[23] + transport.getEndpoint();
                }
                SdkLogger.info(TAG, strings[10] + reason + strings[28]);
                if (!debug) return;
            }
            SdkLogger.error(TAG, strings[7] + jsonObject);
            transport.reconnect();
            if (!debug) return;
        }
        // Fall-through for unrecognised events: log the whole message and reconnect.
        SdkLogger.error(TAG, strings[33] + jsonObject);
        transport.reconnect();
    }

    public boolean isTransportReady()
    {
        return transport.isOpen();
    }

    /**
     * Wraps the payload in an envelope with a type entry and a payload entry, then sends it right
     * away whether or not the ready event has arrived. If a JSONException occurs, the message is
     * logged and dropped.
     */
    public void sendMessage(JSONObject jsonObject)
    {
        JSONObject message = new JSONObject();
        try
        {
            message.put(strings[45], strings[44]);
            message.put(strings[42], jsonObject);
            transport.send(message);
        }
        catch (JSONException e)
        {
            SdkLogger.error(TAG, strings[43], e);
        }
    }

    /**
     * Before the ready event, messages are queued; after it, they are sent at once. In debug mode
     * a message is both sent and queued.
     */
    public void enqueueMessage(JSONObject jsonObject)
    {
        if(isBusy())
        {
            sendMessage(jsonObject);
            if (!debugMode)
            {
                return;
            }
        }
        pendingMessages.add(jsonObject);
    }

    private void flushPending()
    {
        boolean debug = debugMode;
        // drain hands back the queued messages so each one goes through sendMessage's envelope.
        for(JSONObject message : pendingMessages.drain())
        {
            sendMessage(message);
            if (debug)
            {
                break;
            }
        }
    }

    /**
     * A message without the expected text field is logged as an error rather than thrown.
     */
    public void logServerMessage(JSONObject jsonObject)
    {
        try
        {
            String message = jsonObject.getString(strings[68]);
            SdkLogger.warning(TAG, strings[70] + message);
        }
        catch (JSONException e)
        {
            SdkLogger.error(TAG, strings[69], e);
        }
    }

    private void rejectMessage(JSONObject jsonObject)
    {
        throw new UnsupportedOperationException(strings[0]);
    }

    private void refreshConfig()
    {
        config.notifyChanged();
    }

    /**
     * Goes through sendMessage, so it skips the pending queue; segment must be non-null because
     * getKey is called on it, and properties is copied into a JSONObject.
     */
    public void sendTrackEvent(String eventType, TrackKey segment, Map<String, Object> properties)
    {
        try
        {
            JSONObject message = new JSONObject();
            message.put(strings[61], strings[60]);
            message.put(strings[58], eventType);
            message.put(strings[62], segment.getKey());
            message.put(strings[63], new JSONObject(properties));
            sendMessage(message);
        }
        catch (JSONException e)
        {
            SdkLogger.error(TAG, strings[59]);
        }
    }

    /**
     * Goes through enqueueMessage, so an error reported before the ready event is held until then.
     */
    public void sendErrorMessage(String msg)
    {
        try
        {
            JSONObject message = new JSONObject();
            message.put(strings[64], strings[67]);
            message.put(strings[65], msg);
            enqueueMessage(message);
        }
        catch (JSONException e)
        {
            SdkLogger.error(TAG, strings[66]);
        }
    }

    public void sendSessionTime(long ms)
    {
        try
        {
            JSONObject message = new JSONObject();
            message.put(strings[54], strings[56]);
            message.put(strings[53], ms);
            enqueueMessage(message);
            // The trace call runs only if building the message succeeded, because a JSONException
            // jumps past it.
            AgentHooks.trace(strings[55]);
        }
        catch (JSONException e)
        {
            SdkLogger.error(TAG, strings[57]);
        }
    }

    /**
     * Outside debug mode, experiments whose getPlaced value is null are left out; each remaining
     * one is serialised with the shared snapshot and the whole list is sent in the sendMessage
     * envelope.
     */
    public void sendExperiments(List<InstalledExperiment> experiments, StateSnapshot stateSnapshot)
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(strings[1], strings[4]);

            JSONArray jsonArray = new JSONArray();
            for (InstalledExperiment experiment : experiments)
            {
                Long participatingEvent = experiment.getPlaced();
                if (participatingEvent == null && !debugMode)
                {
                    continue;
                }
                jsonArray.put(new ExperimentJson(this, participatingEvent, experiment, stateSnapshot));

                if (debugMode)
                {
                    break;
                }
            }

            jsonObject.put(strings[3], jsonArray);
            sendMessage(jsonObject);
        }
        catch (JSONException e)
        {
            SdkLogger.error(TAG, strings[2]);
        }
    }

    /**
     * Sends the key names of the config section directly through the transport, without
     * sendMessage's envelope and without the pending queue.
     */
    public void sendKeys()
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(strings[46], strings[49]);

            JSONArray keys = new JSONArray();
            for (String key : config.getSection(DashboardSection.keys()).keySet())
            {
                keys.put(key);

                if (debugMode)
                {
                    break;
                }
            }
            jsonObject.put(strings[48], keys);

            transport.send(jsonObject);
        }
        catch (JSONException e)
        {
            SdkLogger.error(TAG, strings[47]);
        }
    }

    /**
     * Walks every list in the variable registry and sends each variable's type and current value
     * as one array, directly through the transport like sendKeys.
     */
    public void sendVariableValues()
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(strings[39], strings[38]);

            JSONArray variables = new JSONArray();
            for (List<ApptimizeVar<?>> varList : ApptimizeVarRegistry.getVariables().values())
            {
                for (ApptimizeVar<?> var : varList)
                {
                    String type = ApptimizeVarInternals.getType(var);
                    Object value = ApptimizeVarInternals.getValue(var);
                    variables.put(new VariableJson(this, var, type, value));

                    if (debugMode)
                    {
                        break;
                    }
                }

                if (debugMode)
                {
                    break;
                }
            }

            jsonObject.put(strings[41], variables);
            transport.send(jsonObject);
        }
        catch (JSONException e)
        {
            SdkLogger.error(TAG, strings[40]);
        }
    }

    /**
     * Indexed by position throughout the class, so every index used here must stay within the
     * table's 71 entries, numbered 0 to 70.
     */
    private static final String[] strings;
    static
    {
        // Obfuscated string table; each entry is XOR-decoded with a rolling five-value key
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
        {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++)
            {
                int key;
                // The value XORed with a character depends only on its position modulo 5, so each
                // entry is transformed independently of the others.
                switch (pos % 5)
                {
                    case 0:
                        key = 94;
                        break;
                    case 1:
                        key = 51;
                        break;
                    case 2:
                        key = 28;
                        break;
                    case 3:
                        key = 88;
                        break;
                    default:
                        key = 86;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            // Interning lets equal entries share one String instance.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
        // Set in the same static block, after strings, so both are ready before any instance is
        // created.
        TAG = MessageChannel.class.getSimpleName();
    }
}
