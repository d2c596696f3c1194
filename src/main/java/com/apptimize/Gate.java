/*
 * Decides at start-up whether this process's SDK log output is gated, using identifier sets kept
 * as JSON arrays in PreferenceStore, a per-process cache file and two file-backed configuration
 * snapshots. The constructor finds the process name, opens the current and previous stores keyed
 * by it, reads and deletes any cached id, and sets disabled, inList and ready from the stored
 * sets. mergeRemote later saves a set taken from a remote JSON object and can switch ready on. log
 * writes only while ready, and flush turns the snapshot and cached id into recorded events. ready
 * is read and written under the instance lock.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gate
{
    private static final String TAG;
    /**
     * Filled once in the static initializer; every key, prefix, file-name part and charset name
     * below is picked from it by index, so the indices must stay matched across methods.
     */
    private static final String[] strings;
    private final Context appContext;
    private final boolean debugMode;
    private final boolean disabled;
    private final File cacheFile;
    /**
     * Stays empty unless the multi-process lookup succeeds; an empty name selects the unsuffixed
     * branch in buildFileName, buildKey and buildDefaultKeyPlaceholder.
     */
    private String processName;
    /**
     * Null when no store was opened; flush records it once and then sets it to null, so a second
     * flush sends no snapshot event.
     */
    FileStore currentConfig;
    FileStore previousConfig;
    /**
     * Comes from the cache file or from one of two fixed markers; any non-null value is added to
     * every log line and to the GATING event in flush.
     */
    private String cachedId;
    private boolean ready;
    private boolean inList;

    static {
        strings = new String[] {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
        };
        TAG = Gate.class.getSimpleName();
    }

    // Each string is stored XOR-encoded with a repeating five-value key.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            // The key cycles by index modulo 5, e.g. index 7 gives 7 % 5 = 2 and uses 95; since
            // XOR undoes itself, the same routine both encodes and decodes.
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal decoded strings are the same object.
        return new String(chars).intern();
    }
    
    public Gate(final Context appContext, final ExperimentRuntime sdkContext, final boolean multiProcess, final boolean debugMode) {
        processName = "";
        currentConfig = null;
        previousConfig = null;
        cachedId = null;
        ready = false;
        inList = false;
        this.appContext = appContext.getApplicationContext();
        this.debugMode = debugMode;
        // Outside debug and multi-process mode no stores are opened, cacheFile stays null and the
        // gate is ready at once.
        if (!debugMode && !multiProcess) {
            this.cacheFile = null;
            this.disabled = false;
            this.cachedId = null;
            this.inList = false;
            this.ready = true;
            return;
        }
        // Before KitKat the same early exit is taken, after a warning through Apptimize.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.cacheFile = null;
            this.disabled = false;
            this.cachedId = null;
            this.inList = false;
            this.ready = true;
            Apptimize.warnGatingUnsupported(Gate.strings[26]);
            return;
        }
        if (multiProcess) {
            try {
                final int myPid = android.os.Process.myPid();
                // Compares each running process's pid with this one; any exception from the
                // service or the list is caught below, leaving processName empty.
                for (final ActivityManager.RunningAppProcessInfo runningAppProcessInfo : ((ActivityManager)appContext.getSystemService(Gate.strings[28])).getRunningAppProcesses()) {
                    if (runningAppProcessInfo.pid == myPid) {
                        this.processName = runningAppProcessInfo.processName;
                        break;
                    }
                    if (Apptimize.x) {
                        break;
                    }
                }
            }
            catch (Exception ex) {
                // the process name stays empty when it can't be looked up
            }
        }
        // The key includes processName, so each process reads its own snapshot.
        this.currentConfig = StorageUtils.openStore(appContext, sdkContext, this.buildKey());
        if (this.currentConfig != null) {
            SdkLogger.debugNoRecord(Gate.TAG, Gate.strings[25] + this.currentConfig.getDate().getTime() + " " + this.currentConfig.getDate() + Gate.strings[20] + this.currentConfig.getContent());
        }
        this.previousConfig = StorageUtils.createStore(appContext, sdkContext, this.buildDefaultKeyPlaceholder());
        if (this.previousConfig != null) {
            SdkLogger.debugNoRecord(Gate.TAG, Gate.strings[24] + this.previousConfig.getDate().getTime() + " " + this.previousConfig.getDate());
        }
        // Disk reads are allowed only around creating and reading the cache file; the finally
        // block restores the earlier policy even if reading throws.
        final StrictMode.ThreadPolicy allowThreadDiskReads = StrictMode.allowThreadDiskReads();
        try {
            this.cacheFile = new File(appContext.getCacheDir(), this.buildFileName());
            this.cachedId = this.readCache();
        }
        finally {
            StrictMode.setThreadPolicy(allowThreadDiskReads);
        }
        // A cached id is recorded and the file deleted, so each cache file is used by a single
        // start.
        if (this.cachedId != null) {
            this.recordProcess();
            this.cacheFile.delete();
        }
        // When the first split element equals a marker string, cachedId is replaced by a fixed
        // marker, overriding any id read from the cache.
        if (this.currentConfig != null && this.currentConfig.getContent() != null && this.currentConfig.getContent().length() > 0) {
            final String[] split = this.currentConfig.getContent().split("");
            if (split.length > 0 && split[0].equals(Gate.strings[27])) {
                this.cachedId = Gate.strings[18];
                this.recordProcess();
            }
        }
        // the current snapshot is less than a minute newer than the previous one
        if (this.cachedId == null && this.currentConfig != null && this.previousConfig != null
                && this.currentConfig.getDate().getTime() < this.previousConfig.getDate().getTime() + 60000L) {
            // Example: current at 1,000,030,000 ms and previous at 1,000,000,000 ms give 30,000 <
            // 60,000, so this marker is used.
            this.cachedId = Gate.strings[23];
            this.recordProcess();
        }
        // disabled depends on one stored set and inList on another; ready ends equal to inList, so
        // on this path the gate starts not ready unless the identifier is listed.
        final Set<String> loadSet = loadSet(Gate.strings[17]);
        this.disabled = loadSet.contains(ErrorUtils.getIdentifier());
        SdkLogger.debugNoRecord(Gate.TAG, Gate.strings[22] + this.disabled + Gate.strings[21] + loadSet);
        this.inList = loadSet(Gate.strings[19]).contains(ErrorUtils.getIdentifier());
        this.ready = this.inList;
    }
    
    /**
     * Returns the text up to the delimiter, or null when the file is missing, empty or unreadable;
     * errors are logged, not thrown.
     */
    public String readCache() {
        String next = null;
        if (!this.cacheFile.exists()) {
            return null;
        }
        Scanner scanner = null;
        try {
            scanner = new Scanner(this.cacheFile, Gate.strings[39]);
            final String delimiter = Gate.strings[41];
            next = scanner.useDelimiter(delimiter).next();
        }
        catch (Exception ex) {
            SdkLogger.debugNoRecord(Gate.TAG, Gate.strings[40] + ErrorUtils.describe(ex));
        }
        finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return next;
    }
    
    /**
     * Loads the set under one key, adds this identifier (a duplicate add leaves the set unchanged)
     * and saves the JSON array under a different key.
     */
    private void recordProcess() {
        final String id = ErrorUtils.getIdentifier();
        SdkLogger.warningTagged(Gate.TAG, Gate.strings[31] + this.cachedId);
        final Set<String> set = loadSet(Gate.strings[30]);
        set.add(id);
        this.saveString(Gate.strings[29], new JSONArray(set).toString());
    }
    
    /**
     * parseSet returns an empty set for a missing key, so an absent array is saved as "[]".
     */
    public void mergeRemote(final JSONObject jsonObject) {
        final Set<String> activeIds = parseSet(jsonObject, Gate.strings[38]);
        try {
            final Set<String> storedIds = parseSet(jsonObject, Gate.strings[37]);
            this.saveString(Gate.strings[36], new JSONArray(storedIds).toString());
        }
        finally {
            // Runs in finally, so the ready check happens even if saving throws; shutdown is
            // called outside the lock and only when ready changes from false to true.
            if (activeIds.contains(ErrorUtils.getIdentifier())) {
                boolean becameReady = false;
                synchronized (this) {
                    if (!this.ready) {
                        becameReady = true;
                        this.ready = true;
                    }
                    this.inList = true;
                }
                if (becameReady) {
                    Apptimize.shutdown();
                }
            }
        }
    }
    
    /**
     * The cache file name joins a prefix, the optional process name and this identifier, so
     * processes and identifiers do not share a file.
     */
    private String buildFileName() {
        if (this.processName.equals("")) {
            return Gate.strings[11] + ErrorUtils.getIdentifier();
        }
        return Gate.strings[12] + this.processName + "" + ErrorUtils.getIdentifier();
    }
    
    private String buildKey() {
        if (this.processName.equals("")) {
            return Gate.strings[16];
        }
        return Gate.strings[15] + this.processName;
    }
    
    private String getDefaultKey() {
        return Gate.strings[34];
    }
    
    private String buildDefaultKeyPlaceholder() {
        if (this.processName.equals("")) {
            return Gate.strings[33];
        }
        return Gate.strings[32] + this.processName;
    }
    
    public synchronized boolean isReady() {
        return this.ready;
    }
    
    public String getCachePath(final Context context) {
        return StorageUtils.getFile(context, this.buildKey()).getAbsolutePath();
    }
    
    /**
     * The location depends on RuntimeFlags.storageDirEnabled: the storage directory from
     * AppRuntimeInfo, or the StorageUtils location.
     */
    public String getLegacyCachePath(final Context context) {
        File file;
        if (RuntimeFlags.storageDirEnabled) {
            file = new File(AppRuntimeInfo.getStorageDir(context), this.getDefaultKey());
        }
        else {
            file = StorageUtils.getFile(context, this.getDefaultKey());
        }
        return file.getAbsolutePath();
    }
    
    public synchronized void setReady(final boolean ready) {
        this.ready = ready;
    }
    
    /**
     * Returns false without writing when not ready, and true otherwise.
     */
    public boolean log(final ApptimizeOptions.LogLevel logLevel, final String tag, final String message) {
        final boolean x = Apptimize.x;
        if (!this.isReady()) {
            return false;
        }
        // List membership takes precedence over debugMode when the prefix is chosen.
        final String prefix = (this.inList && !x) ? (Gate.strings[1] + ErrorUtils.getIdentifier() + Gate.strings[3]) : ((this.debugMode && !x) ? Gate.strings[2] : Gate.strings[0]);
        final String idPart = (this.cachedId != null) ? (Gate.strings[4] + this.cachedId + "") : "";
        final String line = prefix + idPart + Gate.strings[5] + message;
        // When x is false each level writes once and returns; the later cases are reached only by
        // fall-through when x is true.
        switch (logLevel) {
            case VERBOSE:
                SdkLogger.verboseTaggedNoRecord(tag, line);
                if (!x) {
                    return true;
                }
            case DEBUG:
                SdkLogger.debugTaggedNoRecord(tag, line);
                if (!x) {
                    return true;
                }
            case INFO:
                SdkLogger.infoTaggedNoRecord(tag, line);
                if (!x) {
                    return true;
                }
            case WARNING:
                SdkLogger.warningTaggedNoRecord(tag, line);
                if (!x) {
                    return true;
                }
                SdkLogger.errorTaggedNoRecord(tag, line);
                return true;
            case ERROR:
                SdkLogger.errorTaggedNoRecord(tag, line);
                return true;
            default:
                return true;
        }
    }
    
    /**
     * FileOutputStream truncates an existing file; returns false if opening, writing or closing
     * throws an IOException.
     */
    public synchronized boolean writeCache(final String content) {
        final StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            boolean written;
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(this.cacheFile);
                final byte[] bytes = content.getBytes(Gate.strings[7]);
                fileOutputStream.write(bytes, 0, bytes.length);
                fileOutputStream.flush();
                written = true;
            }
            catch (IOException ex) {
                written = false;
            }
            finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    }
                    catch (IOException ex) {
                        return false;
                    }
                }
            }
            return written;
        }
        finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }
    
    /**
     * Shares the instance lock with writeCache, so a delete cannot run during a write.
     */
    public synchronized void clearCache() {
        final StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            this.cacheFile.delete();
        }
        finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }
    
    /**
     * True only while not disabled and not yet ready.
     */
    public synchronized boolean isUsable() {
        return !this.disabled && !this.ready;
    }
    
    /**
     * A missing value gives an empty set; malformed JSON is logged and yields the elements added
     * before the failure, e.g. stored ["a","b"] gives {a, b}.
     */
    private synchronized Set<String> loadSet(final String key) {
        final boolean x = Apptimize.x;
        final HashSet<String> set = new HashSet<String>();
        final String stored = PreferenceStore.getInstance().getValue(this.appContext, key, null);
        if (stored == null) {
            return set;
        }
        try {
            final JSONArray jsonArray = new JSONArray(stored);
            int index = 0;
            while (true) {
                if (index == jsonArray.length()) {
                    return set;
                }
                set.add(jsonArray.getString(index));
                ++index;
                if (x) {
                    return set;
                }
            }
        }
        catch (JSONException ex) {
            SdkLogger.warningTaggedNoRecord(Gate.TAG, Gate.strings[6], ex);
            return set;
        }
    }
    
    private synchronized void saveString(final String key, final String value) {
        PreferenceStore.getInstance().setValue(this.appContext, key, value);
    }
    
    /**
     * An element that getString rejects is logged and skipped, and the loop goes on with the next
     * one.
     */
    private static Set<String> parseSet(final JSONObject jsonObject, final String key) {
        final boolean x = Apptimize.x;
        final HashSet<String> set = new HashSet<String>();
        final JSONArray optJSONArray = jsonObject.optJSONArray(key);
        if (optJSONArray == null) {
            return set;
        }
        int index = 0;
        while (index != optJSONArray.length()) {
            try {
                set.add(optJSONArray.getString(index));
            }
            catch (JSONException ex) {
                SdkLogger.warningTaggedNoRecord(Gate.TAG, Gate.strings[35], ex);
            }
            ++index;
            if (x) {
                break;
            }
        }
        return set;
    }
    
    /**
     * Sends at most one snapshot event per store, then a GATING event carrying cachedId when it is
     * non-empty.
     */
    public void flush(final ExperimentRuntime sdkContext) {
        if (this.currentConfig != null) {
            final HashMap<String, String> params = new HashMap<String, String>();
            if (this.currentConfig.getContent() != null && this.currentConfig.getContent().length() > 0) {
                params.put(Gate.strings[14], this.currentConfig.getContent());
            }
            sdkContext.getEnvironment().recordEvent(EventType.CONFIG_SNAPSHOT, params);
            this.currentConfig = null;
        }
        if (this.cachedId != null && this.cachedId.length() != 0) {
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put(Gate.strings[13], this.cachedId);
            sdkContext.getEnvironment().recordEvent(EventType.GATING, params);
            if (!Apptimize.x) {
                return;
            }
        }
        // Reached when cachedId is null or empty, or when x is true.
        if (this.disabled) {
            sdkContext.getEnvironment().recordEvent(EventType.GATING);
        }
    }
    
    /**
     * Calls openStore for each file whose name starts with one of three prefixes; a missing
     * directory or empty listing returns at once.
     */
    public static void cleanOldFiles(final Context context, final ExperimentRuntime sdkContext) {
        final boolean x = Apptimize.x;
        final File[] listFiles = StorageUtils.getFilesDirectory(context).listFiles();
        if (listFiles == null || listFiles.length <= 0) {
            return;
        }
        final File[] array = listFiles;
        for (int length = array.length, i = 0; i < length; ++i) {
            final File file = array[i];
            if (file.getName().startsWith(Gate.strings[10]) || file.getName().startsWith(Gate.strings[8]) || file.getName().startsWith(Gate.strings[9])) {
                StorageUtils.openStore(context, sdkContext, file.getName());
            }
            if (x) {
                break;
            }
        }
    }
}
