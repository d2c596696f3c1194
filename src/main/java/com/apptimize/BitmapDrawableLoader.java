/*
 * Loads the images named by the conditions of UI configuration nodes and turns them into
 * Drawables, in numbered batches. A batch starts in fetchUris: resolveUris runs each condition's
 * property value through a converter that gathers URIs into the shared resultStore. loadUris then
 * skips URIs already loaded and sends each other URI, by scheme, to the view-hierarchy listener or
 * the download manager, or drops it. deliverBitmap, dropUri and handleResponse take URIs off
 * pendingUris. completeRequest posts a flush task once nothing is pending. Each new batch clears
 * pendingUris and callbacks, so only the batch numbered inFlight is ever completed.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class BitmapDrawableLoader implements Target, TaskTimer {

    private static final String[] STRINGS = new String[] {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };
    /**
     * Property names that get a URI converter in the constructor; isReservedName tests membership.
     * Filled by the static block at the end of the class.
     */
    private static final Set<String> allowedKeys;
    static int prohibitLoadAccess;
    final ExperimentRuntime taskRunner;
    private final Context appContext;
    Map<URI, Drawable> drawables = new HashMap<>();
    /**
     * Reverse of drawables, holding its Drawable keys weakly.
     */
    Map<Drawable, URI> drawableUris = new WeakHashMap<>();
    /**
     * URIs of the current batch still waiting for a result; the batch completes when this is
     * empty.
     */
    private Set<URI> pendingUris = new HashSet<>();
    /**
     * Batch id for each URI sent to uriListener, so handleResponse can report against the right
     * batch.
     */
    private Map<URI, Integer> requestIds = new HashMap<>();

    private UriCollector resultStore;

    private Map<String, UriPropertyConverter> handlers;

    ViewHierarchyReporter uriListener;
    /**
     * Callbacks keyed by batch id; loadUris clears it, so it holds only the latest batch.
     */
    Map<Integer, List<Task>> callbacks = new ConcurrentHashMap<>();
    final UploadManager bitmapLoader;
    final ImageCache diskCache = new ImageCache(this, null);
    private final Dispatcher scheduler;
    EventUploader prefetcher;
    MessageSender refresher;
    /**
     * Id of the newest batch, raised by one on every loadUris call; completions tagged with any
     * other id are ignored.
     */
    private int inFlight = 0;
    static final String TAG = BitmapDrawableLoader.class.getSimpleName();

    // Decodes an entry of the obfuscated string table.
    private static String decode(String encoded) {
        // Each character is XORed with a key that repeats every five positions, and the result is
        // interned.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static public boolean isReservedName(String name) {
        return allowedKeys.contains(name);
    }

    /**
     * Only refreshes the cache entry for the URI; a string that does not parse is logged and
     * ignored.
     */
    private void evictUri(String uriStr) {
        URI uri = null;
        try {
            uri = new URI(uriStr);
        } catch (URISyntaxException e) {
            SdkLogger.warningTagged(TAG, STRINGS[16], e);
        }
        if (uri != null) {
            diskCache.touch(uri);
        }
    }

    private void loadUrl(String urlStr) {
        // Must run on the task runner's scheduler thread.
        taskRunner.getScheduler().checkThread();
        URI url = null;
        try {
            url = new URI(urlStr);
        } catch (URISyntaxException e) {
            SdkLogger.warningTagged(TAG, STRINGS[21], e);
        }
        if (url != null) {
            List<URI> prefetch = new LinkedList<>();
            prefetch.add(url);
            // Starts a new one-URI batch with a no-op callback, which replaces whatever batch was
            // being tracked.
            loadUris(prefetch, new NoOpTask(BitmapDrawableLoader.this));
        }
    }

    public BitmapDrawableLoader(Context context, Dispatcher scheduler,
                                ExecutorService callbackDispatcher,
                                NetworkClient connection,
                                ExperimentRuntime taskRunner) {
        appContext = context.getApplicationContext();
        this.scheduler = scheduler;
        this.taskRunner = taskRunner;
        try {
            prefetcher = new MethodRegistrar(this)
                    .register(STRINGS[20], BitmapDrawableLoader.class.getDeclaredMethod("", String.class))
                    .build(taskRunner.getScheduler());
            refresher = new MapMethodRegistrar(this)
                    .register(STRINGS[19], BitmapDrawableLoader.class.getDeclaredMethod("", String.class))
                    .build(taskRunner.getScheduler());
        } catch (NoSuchMethodException e) {
            SdkLogger.errorTagged(TAG, STRINGS[18], e);
        }
        bitmapLoader = new UploadManager(new BitmapDownloadListener(this, null), context, callbackDispatcher, connection, diskCache);
        resultStore = new UriCollector(this, null);
        handlers = new HashMap<>();
        // Every converter writes into the same resultStore, so one resolveUris call gathers URIs
        // from all matching properties.
        for (String name : allowedKeys) {
            handlers.put(name, UriPropertyConverter.create(resultStore));
        }
    }

    public Resources getResources() {
        return appContext.getResources();
    }

    public void setUriListener(ViewHierarchyReporter listener) {
        uriListener = listener;
    }

    static private <S, T> void deliverValue(Converter<S, T> to, Object value) throws JSONException {
        SdkLogger.debugNoRecord(TAG, STRINGS[7] + to + STRINGS[9] + value);
        // A value whose runtime type does not match throws JSONException, which lets resolveUris
        // retry with a converter for the declared value type.
        if (to.getInputType().isInstance(value)) {
            to.accept(to.getInputType().cast(value));
        } else {
            throw new JSONException(STRINGS[8] + value);
        }
    }

    /**
     * Clears resultStore first, so the result holds only URIs from these conditions. Predicates
     * that are not view-property predicates, or whose property has no handler, add nothing. If the
     * retry converter also throws, the outer catch logs the error and stops, and the URIs gathered
     * so far are returned. It is synchronized because resultStore is shared.
     */
    private synchronized List<URI> resolveUris(List<Condition> conditions) {
        List<Predicate> parsed = Condition.toPredicates(conditions);
        resultStore.clear();
        try {
            for (Predicate parsedEvent : parsed) {
                if (parsedEvent instanceof ViewPropertyPredicate) {
                    ViewPropertyPredicate deserialized = (ViewPropertyPredicate) parsedEvent;
                    if (handlers.containsKey(deserialized.getProperty())) {
                        UriPropertyConverter handler = handlers.get(deserialized.getProperty());
                        try {
                            BitmapDrawableLoader.deliverValue(handler, deserialized.getValue());
                        } catch (JSONException e) {
                            Converter conv = handler.converterFor(deserialized.getValueType());
                            if (conv != null) {
                                deliverValue(conv, deserialized.getValue());
                            } else {
                                SdkLogger.warningTagged(TAG, STRINGS[11], e);
                            }
                        }
                    }
                }
            }
        } catch (JSONException | ViewException e) {
            SdkLogger.warningTagged(TAG, STRINGS[10], e);
        }

        SdkLogger.debugNoRecord(TAG, STRINGS[12] + resultStore.getUris());
        return resultStore.getUris();
    }

    public void fetchUris(List<Condition> filters, Task callback) {
        List<URI> uris = resolveUris(filters);
        // With nothing to load the callback runs at once on the calling thread and no batch is
        // started, so the batch in progress is not replaced.
        if (uris.isEmpty()) {
            callback.run();
            return;
        }
        loadUris(uris, callback);
    }

    private synchronized void loadUris(List<URI> uris, Task callback) {
        inFlight++;
        // From here on only this batch is tracked; results for older ids no longer complete
        // anything.
        pendingUris.clear();
        callbacks.clear();
        for (URI uri : uris) {
            // Already-loaded URIs are neither requested again nor counted as pending.
            if (drawables.containsKey(uri)) {
                continue;
            }
            SdkLogger.debugTagged(TAG, STRINGS[24] + uri);
            pendingUris.add(uri);
            // String.valueOf turns a null scheme into "null" instead of throwing, so it falls to
            // the unsupported branch.
            String scheme = String.valueOf(uri.getScheme());
            if (scheme.equals(STRINGS[23])) {
                if (uriListener != null) {
                    requestIds.put(uri, inFlight);
                    uriListener.requestImage(uri);
                } else {
                    // Without a listener this URI cannot be served, so it must not hold up the
                    // batch.
                    pendingUris.remove(uri);
                }
            } else if (scheme.equals(STRINGS[27]) || scheme.equals(STRINGS[26])) {
                // Results come back through deliverBitmap or dropUri, tagged with this batch id.
                bitmapLoader.fetch(uri, inFlight);
            } else if (scheme.equals(STRINGS[22])) {
                pendingUris.remove(uri);
            } else {
                SdkLogger.warningTagged(TAG, STRINGS[25] + uri);
                pendingUris.remove(uri);
            }
        }
        // The callback is registered after the loop and completion is checked right away. If every
        // URI was cached or dropped, pendingUris is empty and the flush is posted at once.
        callbacks.put(inFlight, new ArrayList<Task>());
        callbacks.get(inFlight).add(callback);
        completeRequest(inFlight);
    }

    synchronized private void completeRequest(int requestId) {
        // Example: a download from batch 3 that finishes after batch 4 started still stores its
        // bitmap, but it cannot flush batch 4.
        if (requestId != inFlight) {
            return;
        }
        if (pendingUris.isEmpty()) {
            scheduler.post(new BatchFlushTask(this, requestId));
            ImageCache.prune(diskCache);
        }
    }

    synchronized private void storeBitmap(URI uri, Bitmap result) {
        // Uses the app's resources so the drawable takes the device's display metrics.
        Drawable drawable = new BitmapDrawable(appContext.getResources(), result);
        diskCache.touch(uri);
        drawables.put(uri, drawable);
        drawableUris.put(drawable, uri);
        pendingUris.remove(uri);
    }

    final synchronized void deliverBitmap(URI uri, Bitmap result, int callbackRequestId) {
        SdkLogger.infoTagged(TAG, STRINGS[6] + uri);
        storeBitmap(uri, result);
        completeRequest(callbackRequestId);
    }

    /** A download that failed no longer holds up its batch. */
    final synchronized void dropUri(URI uri, int callbackRequestId) {
        pendingUris.remove(uri);
        completeRequest(callbackRequestId);
    }

    /**
     * Accepts only strings with the expected prefix, strips it and Base64-decodes the rest. Any
     * other input throws IOException.
     */
    private byte[] decodeDataUri(String base64Uri) throws IOException {
        if (base64Uri.startsWith(STRINGS[14])) {
            String encoded = base64Uri.substring(STRINGS[13].length());
            return Base64Encoder.decode(encoded);
        } else {
            throw new IOException(STRINGS[15] + base64Uri);
        }
    }

    /**
     * Handles an image sent back through the listener path. The raw bytes are cached even when the
     * URI was never requested, but a batch is only advanced for URIs recorded in requestIds. Parse
     * and decode failures are logged at debug level and otherwise ignored.
     */
    public void handleResponse(JSONObject response) {
        try {
            byte[] rawData = decodeDataUri(response.getString(STRINGS[3]));
            Bitmap decoded = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
            URI url = new URI(response.getString(STRINGS[5]));
            diskCache.put(url, rawData);
            if (requestIds.containsKey(url)) {
                deliverBitmap(url, decoded, requestIds.get(url));
            } else {
                SdkLogger.infoTagged(TAG, STRINGS[0] + url);
            }
        } catch (JSONException e) {
            SdkLogger.debugNoRecord(TAG, STRINGS[4], e);
        } catch (IOException e) {
            SdkLogger.debugNoRecord(TAG, STRINGS[1], e);
        } catch (URISyntaxException e) {
            SdkLogger.debugNoRecord(TAG, STRINGS[2], e);
        }
    }

    @Override
    public void prepare(ConfigNode uiNode, Task callback) {
        fetchUris(uiNode.getConditions(), callback);
    }

    @Override
    public void prepareFromCache(ConfigNode iterationChange, Task callback) {
        // Rebuilds drawables only from bitmaps the download manager already holds. It stops at the
        // first URI with no bitmap, leaving later URIs unloaded, and the callback still runs. No
        // batch is started.
        List<URI> oldUris = resolveUris(iterationChange.getConditions());
        for (URI oldUri : oldUris) {
            Bitmap bitmap = bitmapLoader.getBitmap(oldUri);
            if (bitmap == null) {
                SdkLogger.warningTagged(TAG, String.format(STRINGS[17], oldUri));
                break;
            }
            storeBitmap(oldUri, bitmap);
        }
        callback.run();
    }

    public LoaderSession createSession() {
        return new LoaderSnapshot(this, null);
    }

    /**
     * True when every resolved URI has a drawable, and also when the conditions resolve to no
     * URIs.
     */
    synchronized public boolean isLoaded(List<Condition> filters) {
        for (URI binding : resolveUris(filters)) {
            if (!drawables.containsKey(binding)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The lifecycle hooks do nothing, and getDelay reports no delay.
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

    @Override
    public long getDelay() {
        return 0;
    }

    static {
        // The set is wrapped as unmodifiable so the property-name list cannot be changed at run
        // time.
        allowedKeys = Collections.unmodifiableSet(new ReservedNameSet());
    }
}
