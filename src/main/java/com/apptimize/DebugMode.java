/*
 * Static controller for runtime method interception. initialize checks the device and build, loads
 * a helper class from an embedded dex, writes and loads a hook jar chosen by ABI and API level,
 * self-tests the hooks and only then sets sdkReady. Callers register HookCallback listeners or one
 * HookHandler per Method; the first registration asks hookManager to install the hook, and later
 * ones only update the maps. Each intercepted call enters onInvoke, and dispatch then runs the
 * handler or the listeners. All state is static, and most of it is guarded by the class lock.
 */
package com.apptimize;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

public class DebugMode {
    /**
     * Table of 167 entries, filled once by the static initializer and indexed by fixed numbers
     * everywhere else. The entries serve as log tags and messages, issue codes, file names, and
     * class, method and field names looked up by reflection. Any new index used in this class must
     * stay below 167 and must be one that the static block fills.
     */
    private static final String[] strings;
    /**
     * Reason for the last initialize failure. setDebugInfo sets it, appending any details from
     * hookManager. initialize resets it to null, so after a successful run it stays null.
     */
    private static String debugInfo = null;
    /**
     * Set only by markInitialized and never cleared here. getStatus and isLoggingEnabled report
     * the not-initialized state until this becomes true.
     */
    private static boolean initialized = false;
    /**
     * Becomes true only at the end of a fully successful initialize and is never reset in this
     * class. Every gate that adds or removes hooks through the public methods depends on it
     * through isSdkActive.
     */
    private static boolean sdkReady = false;
    private static boolean loaded = false;
    private static boolean suspended = false;
    /**
     * testMode and productionMode both start true, and getStatus treats that combination as a
     * distinct state of its own. Turning both off makes isEnabled false and gives getStatus its
     * own answer.
     */
    private static boolean testMode = true;
    private static boolean productionMode = true;
    /**
     * Volatile because onInvoke reads it on whatever thread the hooked call runs on, without
     * taking the class lock that guards the other flags.
     */
    private static volatile boolean collecting = false;

    /**
     * Counts onInvoke calls that are still in progress. It is raised before
     * MainThreadPoster.execute and lowered in a finally block, so an exception cannot leave it
     * raised. hasPendingWork is true while the count is above zero.
     */
    private static final ActiveCounter activeCounter = new ActiveCounter();
    /**
     * Incremented once at the start of every onInvoke, including calls that return the fallback
     * early. verifyHooks compares readings taken before and after a test call to see whether any
     * interception happened in between.
     */
    public static final AtomicInteger invocationCount = new AtomicInteger(0);
    /**
     * Maps each hooked Method to its listeners. The lists are CopyOnWriteArrayList so that
     * dispatch can iterate a list after leaving the class lock while registerHook and removeHook
     * add or remove entries. A Method present here, in handlersByMethod or in both, has its hook
     * installed.
     */
    private static Map<Method, CopyOnWriteArrayList<HookCallback>> listenersByMethod = new HashMap<>();
    /**
     * At most one HookHandler per Method. When one is present, dispatch returns its result and
     * skips the listeners entirely. A Method listed here keeps its hook installed even when its
     * last listener is removed.
     */
    private static Map<Method, HookHandler> handlersByMethod = new HashMap<>();
    /**
     * Class returned by loadClassFromDex. Its static methods are reached by reflection to load the
     * jar, to initialise with a key and secret, and to set the native level. It stays null if the
     * dex load fails.
     */
    private static Class<?> loadedClass = null;
    /**
     * Created in initializeCore on Lollipop and later. While it is null, registerHook and
     * setHandler only record entries in the maps. The hook is installed only on the first
     * registration for a Method, so no later step installs hooks for entries recorded before this
     * was set.
     */
    private static HookManager hookManager;
    /**
     * Makes setupWithKey run its body at most once per process. The flag is set before any checks,
     * so a failed or skipped run is not retried.
     */
    private static boolean bootstrapped = false;
    public static String sdkVersion;
    /**
     * checked and jarLoaded cache the outcome of initializeCore. checked becomes true only after
     * the early device checks pass, so calls that stop at those checks run them again next time.
     * Later calls return jarLoaded, which is true only after a jar loaded successfully.
     */
    private static boolean checked = false;
    private static boolean jarLoaded;

    /**
     * Takes the class lock, like isSdkActive, so a reader never sees the change halfway through
     * another synchronized check. While suspended is true, activity depends on productionMode
     * instead of testMode.
     */
    public static synchronized void suspend() {
        DebugMode.suspended = true;
    }

    public static synchronized void resume() {
        DebugMode.suspended = false;
    }

    /**
     * Not synchronized, unlike the getters that read this flag. It logs only when the mode is
     * turned off.
     */
    public static void setTestMode(boolean isTest) {
        DebugMode.testMode = isTest;
        if (!DebugMode.testMode) {
            SdkLogger.info(strings[100], strings[101]);
        }
    }

    public static void setProductionMode(boolean isProduction) {
        DebugMode.productionMode = isProduction;
        if (!DebugMode.productionMode) {
            SdkLogger.info(strings[129], strings[130]);
        }
    }

    public static void markInitialized() {
        DebugMode.initialized = true;
    }

    /**
     * The order of the checks decides which state is reported. For example, with initialized true,
     * testMode false and productionMode true, and sdkReady true, the first four tests fail and
     * testMode is false, so the method returns strings[121]. With both modes off, strings[120] is
     * returned even before sdkReady is looked at.
     */
    public static synchronized String getStatus() {
        if (!DebugMode.initialized) {
            return strings[117];
        }
        else if (!DebugMode.testMode && !DebugMode.productionMode) {
            return strings[120];
        }
        else if (!DebugMode.sdkReady) {
            return strings[118];
        }
        else if (DebugMode.testMode && DebugMode.productionMode) {
            return strings[119];
        }

        if (DebugMode.testMode) {
            return strings[122];
        }
        return strings[121];
    }

    /**
     * Without suspension, activity follows testMode; while suspended, it follows productionMode,
     * and nothing is active before sdkReady. For example, suspended true, testMode false and
     * productionMode true skips the second test because suspended is set, passes the third, and
     * returns true.
     */
    public static synchronized boolean isSdkActive() {
        if (!DebugMode.sdkReady) {
            return false;
        }
        if (!DebugMode.suspended && !DebugMode.testMode) {
            return false;
        }
        if (DebugMode.suspended && !DebugMode.productionMode) {
            return false;
        }
        return true;
    }

    /**
     * True only in the window after markInitialized and before a successful initialize. Once
     * sdkReady is set, this returns false for good.
     */
    public static synchronized boolean isLoggingEnabled() {
        if (!DebugMode.initialized) {
            return false;
        }
        if (DebugMode.sdkReady) {
            return false;
        }
        return true;
    }

    /**
     * Unlike isSdkActive, this ignores suspended and productionMode. It needs only a finished
     * initialize and testMode.
     */
    public static synchronized boolean isReady() {
        if (!DebugMode.sdkReady) {
            return false;
        }
        if (!DebugMode.testMode) {
            return false;
        }
        return true;
    }

    /**
     * Does not depend on sdkReady. It returns false only when both testMode and productionMode are
     * off.
     */
    public static synchronized boolean isEnabled() {
        if (!DebugMode.testMode && !DebugMode.productionMode) {
            return false;
        }
        return true;
    }

    /**
     * Holds the result of callNativeInit from setupWithKey. It stays false if setupWithKey never
     * ran or stopped early.
     */
    public static boolean isLoaded() {
        return DebugMode.loaded;
    }

    /**
     * While collecting is set, onInvoke returns the fallback at once for every call whose receiver
     * is a View, so no listener runs for those calls.
     */
    public static void startCollecting() {
        collecting = true;
    }

    public static void stopCollecting() {
        collecting = false;
    }

    /**
     * Reads activeCounter, which counts onInvoke calls that have not yet returned.
     */
    public static boolean hasPendingWork() {
        return activeCounter.get() > 0;
    }

    private static boolean isDisabled() {
        return false;
    }

    /**
     * Returns whether a hook jar is loaded, caching the answer once the early checks pass. When
     * isInitFromService is true, the rollout and device support checks are skipped. setupWithKey
     * passes true, but after initialize it only receives the cached value, because checked is
     * already set by then.
     */
    private static boolean initializeCore(Context context, ExperimentRuntime sdkContext, boolean isInitFromService) {
        if (checked) {
            return jarLoaded;
        }
        // Above API 29, the method returns before checked is set. It therefore repeats this test
        // on every call and never caches a result.
        if (isAboveQ()) {
            return false;
        }
        if (!isInitFromService && RolloutState.isBlocked()) {
            reportIssue(sdkContext, true, strings[18]);
            return false;
        }
        // checkSupport returns true when the device is unsupported, and it reports the reason
        // itself. This line therefore only returns, without recording anything.
        if (!isInitFromService && isLollipopOrLater() && checkSupport(sdkContext)) {
            return false;
        }
        // Set before the jar work starts, so every failure from here on is cached as a false
        // jarLoaded and is not retried on a later call.
        checked = true;
        if (isDisabled()) {
            sdkContext.getEnvironment().recordIssue(strings[13], strings[43], Build.BRAND + strings[41] + Build.MODEL);
            return false;
        }
        // jars and jarNames are parallel lists. Each jar is added together with its name in the
        // same branch, so index i in jarNames is the label that is logged when jars[i] loads.
        List<String> jars = new ArrayList<>();
        List<String> jarNames = new ArrayList<>();
        // Permits disk writes on this thread for the dex and jar files written below. The returned
        // policy is restored in the outer finally block, on every path out of the method.
        StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            if (isLollipopOrLater()) {
                // Only Lollipop and later reach this block. On older versions no jar is added, and
                // the empty-list check below returns false.
                loadedClass = loadClassFromDex(context, strings[51], strings[55]);
                // loadClassFromDex returns null on any reflective or IO failure and records
                // nothing, so this path fails without an issue being recorded.
                if (loadedClass == null) {
                    return false;
                }
                NativeHookManager nativeHookManager = new NativeHookManager(loadedClass, sdkContext);
                hookManager = nativeHookManager;

                // Picks between two groups of jars by ABI. The primary group is used when
                // matchesAbiRule or isListedAbi holds, the secondary group when equalsReferenceAbi
                // or hasAbiSuffix holds. Any other ABI is recorded as an issue and fails.
                if (AppRuntimeInfo.matchesAbiRule() || AppRuntimeInfo.isListedAbi()) {
                    // The extended jar is added only for a listed ABI, and it is added before the
                    // plain primary jar, so the load loop tries it first.
                    if (AppRuntimeInfo.isListedAbi()) {
                        String extendedJar;
                        // Each chain is tested in the same order: needsCustomJars first, then the
                        // exact API level groups. For example, API 26 without custom jars picks
                        // OreoJars. API 21, 22 and 29 match none of the level tests and fall
                        // through to DefaultJars.
                        if (nativeHookManager.needsCustomJars()) {
                            extendedJar = AbstractDeviceHooks.primaryExtendedJar();
                        }
                        else if (isMarshmallow()) {
                            extendedJar = MarshmallowJars.primaryExtendedJar();
                        }
                        else if (isNougat()) {
                            extendedJar = NougatJars.primaryExtendedJar();
                        }
                        else if (isOreo()) {
                            extendedJar = OreoJars.primaryExtendedJar();
                        }
                        else if (isPie()) {
                            extendedJar = PieJars.primaryExtendedJar();
                        }
                        else {
                            extendedJar = DefaultJars.primaryExtendedJar();
                        }

                        // A jar of length zero means none exists for this combination, so neither
                        // the jar nor its name is added.
                        if (extendedJar.length() > 0) {
                            jars.add(extendedJar);
                            if (nativeHookManager.needsCustomJars()) {
                                jarNames.add(strings[40]);
                            }
                            else if (isMarshmallow()) {
                                jarNames.add(strings[20]);
                            }
                            else if (isNougat()) {
                                jarNames.add(strings[17]);
                            }
                            else if (isOreo()) {
                                jarNames.add(strings[37]);
                            }
                            else if (isPie()) {
                                jarNames.add(strings[49]);
                            }
                            else {
                                jarNames.add(strings[54]);
                            }
                        }
                    }

                    String primaryJar;
                    if (nativeHookManager.needsCustomJars()) {
                        primaryJar = AbstractDeviceHooks.primaryJar();
                    }
                    else if (isMarshmallow()) {
                        primaryJar = MarshmallowJars.primaryJar();
                    }
                    else if (isNougat()) {
                        primaryJar = NougatJars.primaryJar();
                    }
                    else if (isOreo()) {
                        primaryJar = OreoJars.primaryJar();
                    }
                    else if (isPie()) {
                        primaryJar = PieJars.primaryJar();
                    }
                    else {
                        primaryJar = DefaultJars.primaryJar();
                    }

                    // With an empty extended jar and an empty primary jar, the list stays empty
                    // and the empty-list check below fails the call.
                    if (primaryJar.length() > 0) {
                        jars.add(primaryJar);
                        if (nativeHookManager.needsCustomJars()) {
                            jarNames.add(strings[29]);
                        }
                        else if (isMarshmallow()) {
                            jarNames.add(strings[44]);
                        }
                        else if (isNougat()) {
                            jarNames.add(strings[30]);
                        }
                        else if (isOreo()) {
                            jarNames.add(strings[58]);
                        }
                        else if (isPie()) {
                            jarNames.add(strings[23]);
                        }
                        else {
                            jarNames.add(strings[47]);
                        }
                    }
                } else if (AppRuntimeInfo.equalsReferenceAbi() || AppRuntimeInfo.hasAbiSuffix()) {
                    if (AppRuntimeInfo.hasAbiSuffix()) {
                        String extendedJar;
                        if (nativeHookManager.needsCustomJars()) {
                            extendedJar = AbstractDeviceHooks.secondaryExtendedJar();
                        }
                        else if (isMarshmallow()) {
                            extendedJar = MarshmallowJars.secondaryExtendedJar();
                        }
                        else if (isNougat()) {
                            extendedJar = NougatJars.secondaryExtendedJar();
                        }
                        else if (isOreo()) {
                            extendedJar = OreoJars.secondaryExtendedJar();
                        }
                        else if (isPie()) {
                            extendedJar = PieJars.secondaryExtendedJar();
                        }
                        else {
                            extendedJar = DefaultJars.secondaryExtendedJar();
                        }

                        if (extendedJar.length() > 0) {
                            jars.add(extendedJar);
                            if (nativeHookManager.needsCustomJars()) {
                                jarNames.add(strings[32]);
                            }
                            else if (isMarshmallow()) {
                                jarNames.add(strings[57]);
                            }
                            else if (isNougat()) {
                                jarNames.add(strings[52]);
                            }
                            else if (isOreo()) {
                                jarNames.add(strings[28]);
                            }
                            else if (isPie()) {
                                jarNames.add(strings[33]);
                            }
                            else {
                                jarNames.add(strings[14]);
                            }
                        }
                    }

                    String secondaryJar;
                    if (nativeHookManager.needsCustomJars()) {
                        secondaryJar = AbstractDeviceHooks.secondaryJar();
                    }
                    else if (isMarshmallow()) {
                        secondaryJar = MarshmallowJars.secondaryJar();
                    }
                    else if (isNougat()) {
                        secondaryJar = NougatJars.secondaryJar();
                    }
                    else if (isOreo()) {
                        secondaryJar = OreoJars.secondaryJar();
                    }
                    else if (isPie()) {
                        secondaryJar = PieJars.secondaryJar();
                    }
                    else {
                        secondaryJar = DefaultJars.secondaryJar();
                    }

                    if (secondaryJar.length() > 0) {
                        jars.add(secondaryJar);
                        if (nativeHookManager.needsCustomJars()) {
                            jarNames.add(strings[31]);
                        }
                        else if (isMarshmallow()) {
                            jarNames.add(strings[36]);
                        }
                        else if (isNougat()) {
                            jarNames.add(strings[46]);
                        }
                        else if (isOreo()) {
                            jarNames.add(strings[26]);
                        }
                        else if (isPie()) {
                            jarNames.add(strings[34]);
                        }
                        else {
                            jarNames.add(strings[39]);
                        }
                    }
                } else {
                    // No group matched this ABI, so the issue is recorded with the AppRuntimeInfo
                    // description and the method stops.
                    sdkContext.getEnvironment().recordIssue(strings[27], strings[24], AppRuntimeInfo.describe());
                    return false;
                }
            }

            // The list is empty either on pre-Lollipop devices or when every selected jar for the
            // matched group has length zero.
            if (jars.isEmpty()) {
                sdkContext.getEnvironment().recordIssue(strings[19], strings[50], AppRuntimeInfo.describe());
                return false;
            }

            // One file under the app files directory, reused for every attempt and deleted in the
            // finally block below, so no candidate jar is left on disk afterwards.
            File tempCacheFile = new File(context.getFilesDir().getPath(), strings[42]);
            try {
                // try each candidate jar until one loads; only the last failure is reported
                for (int i = 0; i < jars.size(); i++) {
                    // Each attempt overwrites the same file with the Base64-decoded bytes of the
                    // current candidate. The stream is closed before the load call reads the file.
                    BufferedOutputStream jarOutputStream = new BufferedOutputStream(new FileOutputStream(tempCacheFile));
                    jarOutputStream.write(Base64Encoder.decode(jars.get(i)));
                    jarOutputStream.close();

                    // Runs before every load attempt, not only the first.
                    JarLoadPreparer.prepare(sdkContext);

                    try {
                        // Looks up a static method on loadedClass that takes a String and calls it
                        // with a null receiver and the temp file's absolute path. A normal return
                        // counts as a successful load.
                        Method loadJarFilePathMethod = loadedClass.getMethod(strings[12], new Class[]{String.class});
                        loadJarFilePathMethod.invoke(null, new Object[]{tempCacheFile.getAbsolutePath()});
                        // The only place jarLoaded becomes true, which makes later calls return
                        // true straight from the cache.
                        DebugMode.jarLoaded = true;
                        SdkLogger.debugNoRecord(strings[48], strings[38] + jarNames.get(i));
                        return true;
                    } catch (InvocationTargetException e) {
                        // A failure in an earlier candidate is swallowed so that the next one is
                        // tried. The last failure is rethrown to the catch below, which records
                        // it. Every other exception type stops the loop at once, even if
                        // candidates remain.
                        if (i == jars.size() - 1) {
                            throw e;
                        }
                    }
                }
            }
            catch (IOException e) {
                sdkContext.getEnvironment().recordIssue(strings[15], strings[35] + e.getClass().getName() + strings[16], ErrorUtils.describe(e));
                return false;
            }
            catch (NoSuchMethodException e) {
                sdkContext.getEnvironment().recordIssue(strings[25], strings[22], ErrorUtils.describe(e));
                return false;
            }
            catch (IllegalAccessException e) {
                sdkContext.getEnvironment().recordIssue(strings[53], strings[45], ErrorUtils.describe(e));
                return false;
            }
            catch (InvocationTargetException e) {
                sdkContext.getEnvironment().recordIssue(strings[56], strings[21], ErrorUtils.describe(e));
                return false;
            }
            finally {
                // Runs after a success as well as after each failure, so the file exists only
                // while a load is being attempted.
                tempCacheFile.delete();
            }
            return false;
        } finally {
            // Restores the thread policy replaced by allowThreadDiskWrites, including on the early
            // returns inside the try.
            StrictMode.setThreadPolicy(oldThreadPolicy);
        }
    }

    /**
     * Called only from initialize failure paths. It stores the reason, appends hookManager details
     * when available, and logs the combined text.
     */
    private static synchronized void setDebugInfo(String debugInfo) {
        DebugMode.debugInfo = debugInfo;
        if (hookManager != null && hookManager.getDetails() != null) {
            DebugMode.debugInfo += "" + hookManager.getDetails();
        }
        SdkLogger.debugNoRecord(strings[109], strings[108] + DebugMode.debugInfo);
    }

    public static synchronized String getDebugInfo() {
        return DebugMode.debugInfo;
    }

    /**
     * Runs each step in order and stops at the first failure, which is recorded through
     * setDebugInfo. sdkReady is set only when every step succeeds. The whole method holds the
     * class lock, and setupWithKey is also synchronized on the class, so the nested call simply
     * re-enters the lock.
     */
    public static synchronized boolean initialize(Context context, ExperimentRuntime sdkContext, boolean isAlreadyInitializedInAnother, String key, String secret) {
        // Cleared first, so a success leaves it null and a failure always leaves one fresh reason.
        DebugMode.debugInfo = null;
        if (isLollipopOrLater()) {
            // RuntimeFlags.hooksDisabled is consulted only on Lollipop and later. On older
            // versions, initializeCore fails anyway because no jar is selected.
            if (RuntimeFlags.hooksDisabled) {
                setDebugInfo(strings[127]);
                return false;
            }
        }

        // Runs before initializeCore, so the listed classes are loaded and initialised before any
        // jar is loaded and before the hook steps that follow.
        preloadClasses();
        if (!initializeCore(context, sdkContext, false)) {
            setDebugInfo(strings[124]);
            return false;
        }

        // With a null key, the native initialisation in setupWithKey is skipped and isLoaded stays
        // false, but the hook steps below still run.
        if (key != null) {
            setupWithKey(sdkContext, context, key, secret);
        }

        // initializeCore succeeds only on Lollipop and later, where hookManager is created. This
        // check also covers a manager that reports itself unavailable.
        if (hookManager == null || !hookManager.isAvailable()) {
            setDebugInfo(strings[126]);
            return false;
        }

        // The finally block calls hookManager.release after success and after each failure from
        // here on. Failures before this point return without calling release.
        try {
            if (!hookManager.initialize(context, isAlreadyInitializedInAnother)) {
                setDebugInfo(strings[128]);
                return false;
            }

            // verifyHooks runs while sdkReady is still false. It therefore registers its test
            // hooks through registerHook directly, because addHook would drop them while the SDK
            // is inactive.
            if (!verifyHooks()) {
                setDebugInfo(strings[123]);
                return false;
            }

            if (!hookManager.finishSetup()) {
                setDebugInfo(strings[125]);
                return false;
            }

            PostInitHooks.run();
        } finally {
            hookManager.release();
        }

        // Set only after release has run. From here, isSdkActive can return true and the public
        // hook methods start to act.
        DebugMode.sdkReady = true;
        return true;
    }

    /**
     * Does nothing unless RuntimeFlags.logFileDumpEnabled is set. Each line is logged with a
     * running index starting at 0, with a one-millisecond pause between lines. The file is deleted
     * only after it has been read to the end. Any exception, including an interruption of the
     * pause, is logged with its stack trace, and the file is then left in place.
     */
    public static void printLogFile(String filePath) {
        if (!RuntimeFlags.logFileDumpEnabled) {
            return;
        }

        try {
            int counter = 0;

            File logFile = new File(filePath);

            if (logFile.exists()) {
                SdkLogger.debugNoRecord(strings[104], strings[102]);

                try (BufferedReader logReader = new BufferedReader(new FileReader(logFile))) {
                    String readLine;
                    while ((readLine = logReader.readLine()) != null) {
                        // counter is increased after it is used, so the first line is logged with
                        // index 0.
                        SdkLogger.debugNoRecord(strings[106], strings[107] + (counter++) + "" + readLine);
                        TimeUnit.MILLISECONDS.sleep(1);
                    }
                }
                logFile.delete();
            }

        }
        catch (Exception exception) {
            SdkLogger.debugNoRecord(strings[105], strings[103] + Log.getStackTraceString(exception));
        }
    }

    /**
     * Loads and initialises 29 classes named in the string table. A single try surrounds all of
     * them, so the first failure silently skips every load after it. Exceptions are ignored, so
     * the return of initialize does not depend on this step.
     */
    private static void preloadClasses() {
        try {
            Class.forName(strings[162]);
            Class.forName(strings[152]);
            Class.forName(strings[140]);
            Class.forName(strings[143]);
            Class.forName(strings[138]);
            Class.forName(strings[147]);
            Class.forName(strings[165]);
            Class.forName(strings[164]);
            Class.forName(strings[154]);
            Class.forName(strings[142]);
            Class.forName(strings[155]);
            Class.forName(strings[145]);
            Class.forName(strings[158]);
            Class.forName(strings[166]);
            Class.forName(strings[151]);
            Class.forName(strings[161]);
            Class.forName(strings[157]);
            Class.forName(strings[163]);
            Class.forName(strings[139]);
            Class.forName(strings[144]);
            Class.forName(strings[149]);
            Class.forName(strings[156]);
            Class.forName(strings[146]);
            Class.forName(strings[141]);
            Class.forName(strings[160]);
            Class.forName(strings[159]);
            Class.forName(strings[148]);
            Class.forName(strings[153]);
            Class.forName(strings[150]);
        } catch (Exception ignored) {
        }
    }

    /**
     * When isSdkActive is true, the method returns at once. The thrown Exception only moves
     * control to the second part, which also runs if isSdkActive itself throws. That part requests
     * a collection on Lollipop and later and then clears valid, which makes a later verifyHooks
     * return false.
     */
    static void runGcCheck() {
        try {
            if (!isSdkActive()) {
                throw new Exception();
            }
            return;
        } catch (Exception e) {
        }
        try {
            if (isLollipopOrLater()) {
                Runtime.getRuntime().gc();
            }
        } catch (Exception e2) {
            throw e2;
        }
        valid = false;
    }

    /**
     * Returns true only when the test hooks ran and the flags valid, overrideFlag and ready are
     * all true at the end. Within this class those three are only ever assigned false. They are
     * package-visible, so whatever sets them to true does so outside this class.
     */
    private static boolean verifyHooks() {
        try {
            // argCount 1 matches the single String parameter of the target. The returned callback
            // is not kept, so this line keeps no handle on the listener it adds.
            registerHook(GregorianHooks.class.getDeclaredMethod("", String.class), new AccessorTestHook(), 1, false);

            int beforeTest = invocationCount.get();

            GregorianHooks.selfTestTarget(strings[91]);

            int afterTest = invocationCount.get();
            // Equal counts mean no interception reached onInvoke during the direct call. The
            // target is then invoked again through reflection, with access forced, and the outcome
            // is only logged. It does not change the result.
            if (beforeTest == afterTest) {
                try {
                    Method accessorMethod = GregorianHooks.class.getDeclaredMethod("", String.class);
                    accessorMethod.setAccessible(true);
                    accessorMethod.invoke(null, strings[93]);
                    SdkLogger.debugNoRecord(strings[89], strings[88]);
                } catch (Exception e) {
                    SdkLogger.info(strings[92], strings[85], e);
                }
            }

            // API 21 to 23 test a no-argument GregorianCalendar method through setGregorianChange,
            // once with the hook registered and once after unhook. Other levels, here 24 to 29,
            // hook a method taking two ints and trigger it through a second reflected method.
            if (isSdk21or22() || isMarshmallow()) {
                Method noArgMethod = GregorianCalendar.class.getDeclaredMethod(strings[84]);
                HookCallback noArgHookCallback = registerHook(noArgMethod, new CalendarNoArgHook(), 0, false);
                GregorianCalendar firstCalendar = new GregorianCalendar();
                firstCalendar.setGregorianChange(new Date());

                unhook(noArgMethod, noArgHookCallback);

                GregorianCalendar secondCalendar = new GregorianCalendar();
                secondCalendar.setGregorianChange(new Date());
            } else {
                Method intPairMethod = GregorianCalendar.class.getDeclaredMethod(strings[90], new Class[]{int.class, int.class});
                Method triggerMethod = GregorianCalendar.class.getDeclaredMethod(strings[86]);
                if (intPairMethod != null && triggerMethod != null) {
                    HookCallback intPairHookCallback = registerHook(intPairMethod, new CalendarIntPairHook(), 0, false);

                    try {
                        // The access flags are saved so that both methods can be restored after
                        // the test. If either invoke throws, the restore lines are skipped, valid
                        // is cleared and the flags stay changed.
                        boolean isAccessible1 = triggerMethod.isAccessible();
                        boolean isAccessible2 = intPairMethod.isAccessible();
                        triggerMethod.setAccessible(true);
                        intPairMethod.setAccessible(true);
                        triggerMethod.invoke(new GregorianCalendar());
                        unhook(intPairMethod, intPairHookCallback);
                        triggerMethod.invoke(new GregorianCalendar());
                        triggerMethod.setAccessible(isAccessible1);
                        intPairMethod.setAccessible(isAccessible2);
                    }
                    catch (Exception e) {
                        valid = false;
                    }
                }
            }
            return valid && overrideFlag && ready;
        } catch (AssertionError | NoSuchMethodException e) {
            SdkLogger.info(strings[87], strings[83], e);
            return false;
        }
    }

    /**
     * Public and usable on its own. If it is called before initialize, its initializeCore call
     * skips the rollout and support checks, because isInitFromService is true. bootstrapped is set
     * first, so every later call returns at once, even if this run stopped early.
     */
    public static synchronized void setupWithKey(ExperimentRuntime sdkContext, Context context, String key, String secret) {
        if (DebugMode.bootstrapped) {
            return;
        }
        DebugMode.bootstrapped = true;

        try {
            // Class.forName either returns a class or throws, so the null test always passes.
            // Finding this class ends setup without the native init. Its absence lets setup
            // continue.
            if (Class.forName(strings[136]) != null) {
                SdkLogger.debugNoRecord(strings[135], strings[133]);
                return;
            }
        } catch (ClassNotFoundException ignored) {
        }

        if (!initializeCore(context, sdkContext, true)) {
            SdkLogger.debugNoRecord(strings[137], strings[134]);
            return;
        }

        // Only reached when a jar is loaded. isLoaded then reports the native init result.
        DebugMode.loaded = callNativeInit(sdkContext, key, secret);
    }

    /**
     * Calls a static method on loadedClass that takes two Strings and returns a Boolean. Each
     * reflective failure is recorded as a separate issue, and the method returns false.
     */
    private static boolean callNativeInit(ExperimentRuntime sdkContext, String key, String secret) {
        try {
            Method init = loadedClass.getMethod(strings[1], new Class[]{String.class, String.class});
            boolean result = (Boolean) init.invoke(null, new Object[]{key, secret});
            SdkLogger.debugNoRecord(strings[11], strings[7] + result + strings[9] + key);
            return result;
        } catch (NoSuchMethodException e) {
            sdkContext.getEnvironment().recordIssue(strings[5], strings[3], ErrorUtils.describe(e));
            return false;
        } catch (IllegalAccessException e) {
            sdkContext.getEnvironment().recordIssue(strings[10], strings[8], ErrorUtils.describe(e));
            return false;
        } catch (InvocationTargetException e) {
            sdkContext.getEnvironment().recordIssue(strings[2], strings[4], ErrorUtils.describe(e));
            return false;
        }
    }

    /**
     * Passes -1 as the level. setNativeLevel checks RuntimeFlags.nativeLevelEnabled again, so both
     * checks must pass.
     */
    public static void disableHooks() {
        if (RuntimeFlags.nativeLevelEnabled) {
            setNativeLevel(-1);
        }
    }

    /**
     * On each call, schedules a NativeTask, logs the caller's stack through a new Throwable, then
     * calls a static method on loadedClass that takes an int. Any exception is logged and
     * swallowed, including the NullPointerException raised when loadedClass was never loaded.
     */
    public static void setNativeLevel(int level) {
        if (RuntimeFlags.nativeLevelEnabled) {
            CoreJobs.schedule(new NativeTask());
            SdkLogger.infoTagged(strings[98], strings[95] + Log.getStackTraceString(new Throwable()));
            try {
                Method setNativeLevel = loadedClass.getMethod(strings[97], new Class[]{Integer.TYPE});
                setNativeLevel.invoke(null, level);
            } catch (Exception e) {
                SdkLogger.infoTagged(strings[94], strings[96] + e);
            }
        }
    }

    /**
     * The hook is installed only on the first registration for a Method, and only if no handler
     * already installed it. Later calls only append. Duplicates are allowed, so adding the same
     * callback twice makes dispatch call it twice. The same callback is returned so the caller can
     * pass it to unhook.
     */
    static synchronized HookCallback registerHook(Method method, HookCallback handler, int argCount, boolean isNative) {
        if (!listenersByMethod.containsKey(method)) {
            if (hookManager != null && !handlersByMethod.containsKey(method)) {
                // argCount and isNative are passed only to this first install call. A later
                // registration with a different argCount does not change the installed hook.
                hookManager.hook(method, argCount, isNative);
            }
            listenersByMethod.put(method, new CopyOnWriteArrayList<HookCallback>());
        }
        listenersByMethod.get(method).add(handler);
        return handler;
    }

    /**
     * Dropped silently while isSdkActive is false. Registers with argCount 0 whatever the real
     * parameter count.
     */
    public static synchronized void addHook(Method method, HookCallback handler) {
        if (!isSdkActive()) {
            return;
        }
        registerHook(method, handler, 0, false);
    }

    /**
     * Removes one occurrence of the listener. The hook is uninstalled only when the list becomes
     * empty, the API is above 23 and no handler still needs the Method. On API 23 and below, an
     * empty list is kept, so the Method stays hooked and the next registerHook just appends
     * without installing again.
     */
    static synchronized void removeHook(Method method, HookCallback listener) {
        CopyOnWriteArrayList<HookCallback> list = listenersByMethod.get(method);
        if (list == null) {
            return;
        }
        list.remove(listener);
        if (list.size() != 0) {
            return;
        }
        if (isAtMostMarshmallow()) {
            return;
        }
        listenersByMethod.remove(method);
        if (hookManager == null) {
            return;
        }
        if (handlersByMethod.containsKey(method)) {
            return;
        }
        hookManager.unhook(method);
    }

    /**
     * Does nothing while isSdkActive is false. The listener then stays registered.
     */
    public static synchronized void unhook(Method method, HookCallback listener) {
        if (!isSdkActive()) {
            return;
        }
        removeHook(method, listener);
    }

    /**
     * Passes the real parameter count as argCount. More than seven parameters is rejected, but
     * only while the SDK is active. When it is inactive, even an eight-parameter method returns
     * silently.
     */
    public static synchronized void addHookWithArgs(Method method, HookCallback handler) {
        if (!isSdkActive()) {
            return;
        }
        Class<?>[] types = method.getParameterTypes();
        if (types.length > 7) {
            throw new IllegalArgumentException(strings[99]);
        }
        registerHook(method, handler, types.length, false);
    }

    /**
     * Checks only the listener map. A Method that has only a handler still gets this listener, and
     * addHook may drop it anyway while the SDK is inactive.
     */
    public static synchronized void addHookIfMissing(Method method, HookCallback handler) {
        if (!listenersByMethod.containsKey(method)) {
            addHook(method, handler);
        }
    }

    public static synchronized void addHookIfMissingArgs(Method method, HookCallback handler) {
        if (!listenersByMethod.containsKey(method)) {
            addHookWithArgs(method, handler);
        }
    }

    /**
     * Returns true once the method is found, even when addHookWithArgs dropped it because the SDK
     * was inactive. The IllegalArgumentException for more than seven parameters is not caught
     * here.
     */
    public static boolean hookMethod(HookCallback handler, Class<?> targetClass, String methodName, Class<?>... argTypes) {
        try {
            Method method = ClassNames.findMethod(targetClass, methodName, argTypes);
            addHookWithArgs(method, handler);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Walks the class and then each superclass until getSuperclass returns null. Every declared
     * method with the name gets the same handler, including private methods and all overloads. An
     * override and the method it overrides are separate Method objects, so both are hooked.
     * Methods that already have listeners are skipped.
     */
    public static void hookAllNamed(Class<?> targetClass, String name, HookCallback handler) {
        if (targetClass == null) {
            return;
        }
        Method[] methods = targetClass.getDeclaredMethods();
        for (Method method : methods) {
            if (method.getName().equals(name)) {
                addHookIfMissing(method, handler);
            }
        }
        hookAllNamed(targetClass.getSuperclass(), name, handler);
    }

    /**
     * Installs the hook with argCount 0 only when neither map already has the Method, because
     * either one means the hook is in place. A later call replaces the earlier handler. Unlike
     * addHook, this does not check isSdkActive.
     */
    static synchronized void setHandler(Method method, HookHandler handler) {
        if (hookManager != null) {
            if (!handlersByMethod.containsKey(method)) {
                if (!listenersByMethod.containsKey(method)) {
                    hookManager.hook(method, 0, false);
                }
            }
        }
        handlersByMethod.put(method, handler);
    }

    /**
     * The count is raised before the collecting check, so calls that are skipped for View
     * receivers still show up in verifyHooks' comparison. The work goes to MainThreadPoster with a
     * HookInvocation built from the receiver, arguments and fallback. Whatever that returns is the
     * call's result.
     */
    public static Object onInvoke(Object thisObject, Method method, Object fallback, Object... args) {
        invocationCount.incrementAndGet();
        if (collecting && thisObject instanceof View) {
            return fallback;
        }

        try {
            activeCounter.increment();
            return MainThreadPoster.execute(strings[0], fallback, new HookInvocation(method, thisObject, args, fallback), false);
        } finally {
            activeCounter.decrement();
        }
    }

    /**
     * Looks up both maps under the class lock, then runs the callbacks outside it. A callback may
     * therefore register or remove hooks without blocking other threads on the lock. A handler
     * wins outright: with one handler and two listeners, only the handler runs, and its value is
     * returned. Listener return values are ignored, and the fallback is returned. args must not be
     * null when AgentHooks.tracker is set.
     */
    static Object dispatch(Object thisObject, Method method, Object fallback, Object[] args) {
        if (AgentHooks.tracker != null) {
            AgentHooks.tracker.enter(method, args.length);
        }

        HookHandler handler;
        CopyOnWriteArrayList<HookCallback> listeners;
        try {
            synchronized (DebugMode.class) {
                handler = DebugMode.handlersByMethod.get(method);
                listeners = DebugMode.listenersByMethod.get(method);
            }
            if (handler != null) {
                return handler.handle(method, thisObject, fallback);
            }
            if (listeners != null) {
                for (HookCallback listener : listeners) {
                    listener.handle(method, thisObject, args, fallback);
                }
            }
            return fallback;
        } finally {
            // The tracker is read again here, so exit is paired with enter only while the field
            // stays the same for the whole call.
            if (AgentHooks.tracker != null) {
                AgentHooks.tracker.exit();
            }
        }
    }

    static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Returns true when the device must not use hooks, reporting the reason through reportIssue.
     * The checks run in order: above API 29; on API 23 and later, a static int field of
     * Build.VERSION that is nonzero or cannot be read; a problematic device; a manufacturer
     * prefix; and, on Nougat only, two more prefixes.
     */
    static boolean checkSupport(ExperimentRuntime sdkContext) {
        if (isAboveQ()) {
            return reportIssue(sdkContext, true, strings[67]);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (Build.VERSION.class.getField(strings[59]).getInt(null) != 0) {
                    return reportIssue(sdkContext, true, strings[61]);
                }
            } catch(Exception e) {
                return reportIssue(sdkContext, true, strings[62]);
            }
        }

        if (isProblematicDevice()) {
            // For problematic devices the outcome depends on rollout. The device is rejected and
            // reported only when RolloutState.isAllowed is false; otherwise checkSupport returns
            // false at once and skips the manufacturer checks.
            return reportIssue(sdkContext, !RolloutState.isAllowed(), strings[60]);
        }

        if (Build.MANUFACTURER.toLowerCase().startsWith(strings[66])) {
            return reportIssue(sdkContext, true, strings[63]);
        }

        if (!isNougat()) {
            return false;
        }
        if (!Build.MANUFACTURER.toLowerCase().startsWith(strings[64])
                && !Build.MANUFACTURER.toLowerCase().startsWith(strings[65])) {
            return false;
        }
        return reportIssue(sdkContext, true, strings[63]);
    }

    /**
     * Returns its flag unchanged, so callers can write return reportIssue(...). Logging and the
     * UNSUPPORTED_DEVICE event happen only when the flag is true.
     */
    private static boolean reportIssue(ExperimentRuntime sdkContext, boolean b, String s) {
        if (b) {
            SdkLogger.debugNoRecord(strings[132], strings[131] + s);
            sdkContext.getEnvironment().recordEvent(EventType.UNSUPPORTED_DEVICE, new EventPayload(s));
        }
        return b;
    }

    /**
     * Only the Build values are lowercased. The table entries are compared as they are, so a match
     * is possible only if they are lowercase. Returns true when the manufacturer has the prefix
     * and the model contains any of six entries.
     */
    public static boolean isKnownDeviceModel() {
        String model = Build.MODEL.toLowerCase();

        if (Build.MANUFACTURER.toLowerCase().startsWith(strings[79])) {
            if (model.contains(strings[77]) ||
                    model.contains(strings[82]) ||
                    model.contains(strings[78]) ||
                    model.contains(strings[76]) ||
                    model.contains(strings[81]) ||
                    model.contains(strings[80])) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isProblematicDevice() {
        if (isProblematicModel() || isKnownDeviceModel()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike isKnownDeviceModel, the manufacturer must equal the entry exactly, not just start
     * with it. The model must contain at least one of five entries.
     */
    public static boolean isProblematicModel() {
        String model = Build.MODEL.toLowerCase();

        if (Build.MANUFACTURER.toLowerCase().equals(strings[115])) {
            if (!model.contains(strings[112]) &&
                    !model.contains(strings[114]) &&
                    !model.contains(strings[113]) &&
                    !model.contains(strings[116]) &&
                    !model.contains(strings[111])) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }

    }

    static boolean isSdk21or22() {
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.M;
    }

    /**
     * Includes every version up to and including 23. removeHook uses this to keep hooks installed
     * on those versions.
     */
    static boolean isAtMostMarshmallow() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.M;
    }

    static boolean isNougat() {
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1);
    }

    static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    static boolean isOreo() {

        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1);
    }

    public static boolean isPie() {

        return Build.VERSION.SDK_INT == Build.VERSION_CODES.P;
    }

    static boolean isPieOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Strictly greater than 29, so API 29 itself is still supported.
     */
    static boolean isAboveQ() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }

    /**
     * Returns the class named by strings[72] from a dex held in a cached jar, or null on any
     * reflective or IO failure. The Base64 text is decoded on every call, but if the cache file
     * already exists, it is used as it is and not rewritten. The suffix in the file name is
     * therefore the only thing that separates one dex from another.
     */
    private static Class<?> loadClassFromDex(Context context, String encodedDex, String suffix) {
        StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.getThreadPolicy();
        // Only Oreo and later get a permissive policy here. Below Oreo, the policy set by the
        // caller's allowThreadDiskWrites stays in force. Either way, the finally block restores
        // the policy read at entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StrictMode.setThreadPolicy(StrictModeHelper.permissiveThreadPolicy());
        }

        String fileName = strings[75] + suffix + strings[68];

        try {
            byte[] rawDex = Base64Encoder.decode(encodedDex);
            File cachedDex = new File(context.getCacheDir(), fileName);
            if (!cachedDex.exists()) {
                // The jar is built in a temporary file and then renamed, so the cached name
                // appears only after writing has finished. The result of renameTo is ignored. If
                // the rename fails, the cached path is missing, the load below throws, and null is
                // returned.
                File tempJar = File.createTempFile(strings[70], strings[71], context.getCacheDir());
                JarOutputStream output = new JarOutputStream(new FileOutputStream(tempJar));

                output.putNextEntry(new JarEntry(strings[69]));
                output.write(rawDex);
                output.closeEntry();
                output.close();

                tempJar.renameTo(cachedDex);
            }
            Class<?> dexFileClass = Class.forName(strings[74]);
            // Reflects a four-argument constructor taking (String, String, String, ClassLoader).
            // It receives the jar path, the cache directory as the output directory, null as the
            // third argument, and this class's own loader as the parent.
            Constructor<?> constructor = dexFileClass.getConstructor(String.class, String.class, String.class, ClassLoader.class);
            Object dexFile = constructor.newInstance(cachedDex.getPath(), context.getCacheDir().getAbsolutePath(), null, DebugMode.class.getClassLoader());
            Method loadClass = dexFile.getClass().getMethod(strings[73], String.class);
            return (Class<?>) loadClass.invoke(dexFile, strings[72]);
        } catch (ClassNotFoundException e) {
        } catch (InvocationTargetException e) {
        } catch (InstantiationException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (IOException e) {
        } finally {
            StrictMode.setThreadPolicy(oldThreadPolicy);
        }
        return null;
    }

    static String getTag() {
        return strings[110];
    }

    /**
     * Not synchronized. It is false whenever no manager has been created.
     */
    public static boolean isActive() {
        return (hookManager != null) ? hookManager.isAvailable() : false;
    }

    /**
     * initialize already calls release in its finally block. This is a separate entry point that
     * does nothing when hookManager is null.
     */
    public static void release() {
        if (hookManager != null) {
            hookManager.release();
        }
    }

    static {
        // Builds the table in 167 passes of one loop. Each pass transforms the current input text
        // and stores the result at stringIndex. The switch then sets the next index, the next
        // input and the next key.
        String[] stringData = new String[167];
        int stringIndex = 0;
        String obfuscatedData = "";
        // Starting at -1 sends the first pass to the default branch, which fills slot 0 and moves
        // to key 0. Key k then fills slot k + 1, until key 165 fills slot 166 and the loop ends.
        int key = -1;
        while (true) {
            char[] characters = obfuscatedData.toCharArray();
            // Each character is XORed with one of five fixed values, chosen by its position modulo
            // 5, so the cycle restarts every five characters. The charIndex = charIndex
            // assignments change nothing, and the loop steps one character at a time.
            for ( int charIndex = 0, charCount = characters.length; charCount > charIndex; charIndex++ )
                characters[charIndex] = (char) (characters[charIndex] ^ ((charIndex = charIndex) % 5 == 0 ? 15 : (charIndex = charIndex) % 5 == 1 ? 92 : (charIndex = charIndex) % 5 == 2 ? 20 : (charIndex = charIndex) % 5 == 3 ? 56 : 38));
            // Interned, so equal entries share one instance.
            String deobfuscatedString = new String(characters).intern();
            switch ( key ) {
                case 0:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 2;
                    obfuscatedData = "";
                    key = 1;
                    continue;
                case 1:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 3;
                    obfuscatedData = "";
                    key = 2;
                    continue;
                case 2:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 4;
                    obfuscatedData = "";
                    key = 3;
                    continue;
                case 3:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 5;
                    obfuscatedData = "";
                    key = 4;
                    continue;
                case 4:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 6;
                    obfuscatedData = "";
                    key = 5;
                    continue;
                case 5:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 7;
                    obfuscatedData = "";
                    key = 6;
                    continue;
                case 6:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 8;
                    obfuscatedData = "";
                    key = 7;
                    continue;
                case 7:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 9;
                    obfuscatedData = "";
                    key = 8;
                    continue;
                case 8:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 10;
                    obfuscatedData = "";
                    key = 9;
                    continue;
                case 9:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 11;
                    obfuscatedData = "";
                    key = 10;
                    continue;
                case 10:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 12;
                    obfuscatedData = "";
                    key = 11;
                    continue;
                case 11:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 13;
                    obfuscatedData = "";
                    key = 12;
                    continue;
                case 12:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 14;
                    obfuscatedData = "";
                    key = 13;
                    continue;
                case 13:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 15;
                    obfuscatedData = "";
                    key = 14;
                    continue;
                case 14:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 16;
                    obfuscatedData = "";
                    key = 15;
                    continue;
                case 15:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 17;
                    obfuscatedData = "";
                    key = 16;
                    continue;
                case 16:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 18;
                    obfuscatedData = "";
                    key = 17;
                    continue;
                case 17:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 19;
                    obfuscatedData = "";
                    key = 18;
                    continue;
                case 18:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 20;
                    obfuscatedData = "";
                    key = 19;
                    continue;
                case 19:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 21;
                    obfuscatedData = "";
                    key = 20;
                    continue;
                case 20:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 22;
                    obfuscatedData = "";
                    key = 21;
                    continue;
                case 21:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 23;
                    obfuscatedData = "";
                    key = 22;
                    continue;
                case 22:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 24;
                    obfuscatedData = "";
                    key = 23;
                    continue;
                case 23:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 25;
                    obfuscatedData = "";
                    key = 24;
                    continue;
                case 24:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 26;
                    obfuscatedData = "";
                    key = 25;
                    continue;
                case 25:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 27;
                    obfuscatedData = "";
                    key = 26;
                    continue;
                case 26:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 28;
                    obfuscatedData = "";
                    key = 27;
                    continue;
                case 27:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 29;
                    obfuscatedData = "";
                    key = 28;
                    continue;
                case 28:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 30;
                    obfuscatedData = "";
                    key = 29;
                    continue;
                case 29:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 31;
                    obfuscatedData = "";
                    key = 30;
                    continue;
                case 30:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 32;
                    obfuscatedData = "";
                    key = 31;
                    continue;
                case 31:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 33;
                    obfuscatedData = "";
                    key = 32;
                    continue;
                case 32:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 34;
                    obfuscatedData = "";
                    key = 33;
                    continue;
                case 33:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 35;
                    obfuscatedData = "";
                    key = 34;
                    continue;
                case 34:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 36;
                    obfuscatedData = "";
                    key = 35;
                    continue;
                case 35:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 37;
                    obfuscatedData = "";
                    key = 36;
                    continue;
                case 36:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 38;
                    obfuscatedData = "";
                    key = 37;
                    continue;
                case 37:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 39;
                    obfuscatedData = "";
                    key = 38;
                    continue;
                case 38:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 40;
                    obfuscatedData = "";
                    key = 39;
                    continue;
                case 39:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 41;
                    obfuscatedData = "";
                    key = 40;
                    continue;
                case 40:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 42;
                    obfuscatedData = "";
                    key = 41;
                    continue;
                case 41:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 43;
                    obfuscatedData = "";
                    key = 42;
                    continue;
                case 42:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 44;
                    obfuscatedData = "";
                    key = 43;
                    continue;
                case 43:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 45;
                    obfuscatedData = "";
                    key = 44;
                    continue;
                case 44:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 46;
                    obfuscatedData = "";
                    key = 45;
                    continue;
                case 45:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 47;
                    obfuscatedData = "";
                    key = 46;
                    continue;
                case 46:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 48;
                    obfuscatedData = "";
                    key = 47;
                    continue;
                case 47:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 49;
                    obfuscatedData = "";
                    key = 48;
                    continue;
                case 48:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 50;
                    obfuscatedData = "";
                    key = 49;
                    continue;
                case 49:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 51;
                    obfuscatedData = "";
                    key = 50;
                    continue;
                case 50:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 52;
                    obfuscatedData = "";
                    key = 51;
                    continue;
                case 51:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 53;
                    obfuscatedData = "";
                    key = 52;
                    continue;
                case 52:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 54;
                    obfuscatedData = "";
                    key = 53;
                    continue;
                case 53:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 55;
                    obfuscatedData = "";
                    key = 54;
                    continue;
                case 54:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 56;
                    obfuscatedData = "";
                    key = 55;
                    continue;
                case 55:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 57;
                    obfuscatedData = "";
                    key = 56;
                    continue;
                case 56:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 58;
                    obfuscatedData = "";
                    key = 57;
                    continue;
                case 57:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 59;
                    obfuscatedData = "";
                    key = 58;
                    continue;
                case 58:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 60;
                    obfuscatedData = "";
                    key = 59;
                    continue;
                case 59:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 61;
                    obfuscatedData = "";
                    key = 60;
                    continue;
                case 60:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 62;
                    obfuscatedData = "";
                    key = 61;
                    continue;
                case 61:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 63;
                    obfuscatedData = "";
                    key = 62;
                    continue;
                case 62:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 64;
                    obfuscatedData = "";
                    key = 63;
                    continue;
                case 63:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 65;
                    obfuscatedData = "";
                    key = 64;
                    continue;
                case 64:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 66;
                    obfuscatedData = "";
                    key = 65;
                    continue;
                case 65:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 67;
                    obfuscatedData = "";
                    key = 66;
                    continue;
                case 66:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 68;
                    obfuscatedData = "";
                    key = 67;
                    continue;
                case 67:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 69;
                    obfuscatedData = "";
                    key = 68;
                    continue;
                case 68:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 70;
                    obfuscatedData = "";
                    key = 69;
                    continue;
                case 69:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 71;
                    obfuscatedData = "";
                    key = 70;
                    continue;
                case 70:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 72;
                    obfuscatedData = "";
                    key = 71;
                    continue;
                case 71:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 73;
                    obfuscatedData = "";
                    key = 72;
                    continue;
                case 72:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 74;
                    obfuscatedData = "";
                    key = 73;
                    continue;
                case 73:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 75;
                    obfuscatedData = "";
                    key = 74;
                    continue;
                case 74:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 76;
                    obfuscatedData = "";
                    key = 75;
                    continue;
                case 75:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 77;
                    obfuscatedData = "";
                    key = 76;
                    continue;
                case 76:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 78;
                    obfuscatedData = "";
                    key = 77;
                    continue;
                case 77:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 79;
                    obfuscatedData = "";
                    key = 78;
                    continue;
                case 78:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 80;
                    obfuscatedData = "";
                    key = 79;
                    continue;
                case 79:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 81;
                    obfuscatedData = "";
                    key = 80;
                    continue;
                case 80:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 82;
                    obfuscatedData = "";
                    key = 81;
                    continue;
                case 81:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 83;
                    obfuscatedData = "";
                    key = 82;
                    continue;
                case 82:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 84;
                    obfuscatedData = "";
                    key = 83;
                    continue;
                case 83:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 85;
                    obfuscatedData = "";
                    key = 84;
                    continue;
                case 84:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 86;
                    obfuscatedData = "";
                    key = 85;
                    continue;
                case 85:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 87;
                    obfuscatedData = "";
                    key = 86;
                    continue;
                case 86:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 88;
                    obfuscatedData = "";
                    key = 87;
                    continue;
                case 87:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 89;
                    obfuscatedData = "";
                    key = 88;
                    continue;
                case 88:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 90;
                    obfuscatedData = "";
                    key = 89;
                    continue;
                case 89:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 91;
                    obfuscatedData = "";
                    key = 90;
                    continue;
                case 90:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 92;
                    obfuscatedData = "";
                    key = 91;
                    continue;
                case 91:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 93;
                    obfuscatedData = "";
                    key = 92;
                    continue;
                case 92:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 94;
                    obfuscatedData = "";
                    key = 93;
                    continue;
                case 93:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 95;
                    obfuscatedData = "";
                    key = 94;
                    continue;
                case 94:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 96;
                    obfuscatedData = "";
                    key = 95;
                    continue;
                case 95:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 97;
                    obfuscatedData = "";
                    key = 96;
                    continue;
                case 96:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 98;
                    obfuscatedData = "";
                    key = 97;
                    continue;
                case 97:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 99;
                    obfuscatedData = "";
                    key = 98;
                    continue;
                case 98:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 100;
                    obfuscatedData = "";
                    key = 99;
                    continue;
                case 99:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 101;
                    obfuscatedData = "";
                    key = 100;
                    continue;
                case 100:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 102;
                    obfuscatedData = "";
                    key = 101;
                    continue;
                case 101:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 103;
                    obfuscatedData = "";
                    key = 102;
                    continue;
                case 102:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 104;
                    obfuscatedData = "";
                    key = 103;
                    continue;
                case 103:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 105;
                    obfuscatedData = "";
                    key = 104;
                    continue;
                case 104:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 106;
                    obfuscatedData = "";
                    key = 105;
                    continue;
                case 105:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 107;
                    obfuscatedData = "";
                    key = 106;
                    continue;
                case 106:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 108;
                    obfuscatedData = "";
                    key = 107;
                    continue;
                case 107:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 109;
                    obfuscatedData = "";
                    key = 108;
                    continue;
                case 108:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 110;
                    obfuscatedData = "";
                    key = 109;
                    continue;
                case 109:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 111;
                    obfuscatedData = "";
                    key = 110;
                    continue;
                case 110:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 112;
                    obfuscatedData = "";
                    key = 111;
                    continue;
                case 111:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 113;
                    obfuscatedData = "";
                    key = 112;
                    continue;
                case 112:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 114;
                    obfuscatedData = "";
                    key = 113;
                    continue;
                case 113:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 115;
                    obfuscatedData = "";
                    key = 114;
                    continue;
                case 114:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 116;
                    obfuscatedData = "";
                    key = 115;
                    continue;
                case 115:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 117;
                    obfuscatedData = "";
                    key = 116;
                    continue;
                case 116:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 118;
                    obfuscatedData = "";
                    key = 117;
                    continue;
                case 117:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 119;
                    obfuscatedData = "";
                    key = 118;
                    continue;
                case 118:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 120;
                    obfuscatedData = "";
                    key = 119;
                    continue;
                case 119:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 121;
                    obfuscatedData = "";
                    key = 120;
                    continue;
                case 120:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 122;
                    obfuscatedData = "";
                    key = 121;
                    continue;
                case 121:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 123;
                    obfuscatedData = "";
                    key = 122;
                    continue;
                case 122:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 124;
                    obfuscatedData = "";
                    key = 123;
                    continue;
                case 123:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 125;
                    obfuscatedData = "";
                    key = 124;
                    continue;
                case 124:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 126;
                    obfuscatedData = "";
                    key = 125;
                    continue;
                case 125:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 127;
                    obfuscatedData = "";
                    key = 126;
                    continue;
                case 126:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 128;
                    obfuscatedData = "";
                    key = 127;
                    continue;
                case 127:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 129;
                    obfuscatedData = "";
                    key = 128;
                    continue;
                case 128:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 130;
                    obfuscatedData = "";
                    key = 129;
                    continue;
                case 129:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 131;
                    obfuscatedData = "";
                    key = 130;
                    continue;
                case 130:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 132;
                    obfuscatedData = "";
                    key = 131;
                    continue;
                case 131:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 133;
                    obfuscatedData = "";
                    key = 132;
                    continue;
                case 132:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 134;
                    obfuscatedData = "";
                    key = 133;
                    continue;
                case 133:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 135;
                    obfuscatedData = "";
                    key = 134;
                    continue;
                case 134:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 136;
                    obfuscatedData = "";
                    key = 135;
                    continue;
                case 135:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 137;
                    obfuscatedData = "";
                    key = 136;
                    continue;
                case 136:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 138;
                    obfuscatedData = "";
                    key = 137;
                    continue;
                case 137:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 139;
                    obfuscatedData = "";
                    key = 138;
                    continue;
                case 138:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 140;
                    obfuscatedData = "";
                    key = 139;
                    continue;
                case 139:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 141;
                    obfuscatedData = "";
                    key = 140;
                    continue;
                case 140:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 142;
                    obfuscatedData = "";
                    key = 141;
                    continue;
                case 141:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 143;
                    obfuscatedData = "";
                    key = 142;
                    continue;
                case 142:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 144;
                    obfuscatedData = "";
                    key = 143;
                    continue;
                case 143:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 145;
                    obfuscatedData = "";
                    key = 144;
                    continue;
                case 144:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 146;
                    obfuscatedData = "";
                    key = 145;
                    continue;
                case 145:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 147;
                    obfuscatedData = "";
                    key = 146;
                    continue;
                case 146:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 148;
                    obfuscatedData = "";
                    key = 147;
                    continue;
                case 147:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 149;
                    obfuscatedData = "";
                    key = 148;
                    continue;
                case 148:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 150;
                    obfuscatedData = "";
                    key = 149;
                    continue;
                case 149:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 151;
                    obfuscatedData = "";
                    key = 150;
                    continue;
                case 150:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 152;
                    obfuscatedData = "";
                    key = 151;
                    continue;
                case 151:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 153;
                    obfuscatedData = "";
                    key = 152;
                    continue;
                case 152:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 154;
                    obfuscatedData = "";
                    key = 153;
                    continue;
                case 153:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 155;
                    obfuscatedData = "";
                    key = 154;
                    continue;
                case 154:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 156;
                    obfuscatedData = "";
                    key = 155;
                    continue;
                case 155:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 157;
                    obfuscatedData = "";
                    key = 156;
                    continue;
                case 156:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 158;
                    obfuscatedData = "";
                    key = 157;
                    continue;
                case 157:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 159;
                    obfuscatedData = "";
                    key = 158;
                    continue;
                case 158:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 160;
                    obfuscatedData = "";
                    key = 159;
                    continue;
                case 159:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 161;
                    obfuscatedData = "";
                    key = 160;
                    continue;
                case 160:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 162;
                    obfuscatedData = "";
                    key = 161;
                    continue;
                case 161:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 163;
                    obfuscatedData = "";
                    key = 162;
                    continue;
                case 162:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 164;
                    obfuscatedData = "";
                    key = 163;
                    continue;
                case 163:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 165;
                    obfuscatedData = "";
                    key = 164;
                    continue;
                case 164:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 166;
                    obfuscatedData = "";
                    key = 165;
                    continue;
                // The last slot, 166. Breaking out of the switch reaches the break after it, which
                // leaves the while loop.
                case 165:
                    stringData[stringIndex] = deobfuscatedString;
                    break;

                default:
                    stringData[stringIndex] = deobfuscatedString;
                    stringIndex = 1;
                    obfuscatedData = "";
                    key = 0;
                    continue;
            }
            break;
        }
        // Assigned only after all 167 slots are filled. Everything below in this block may read
        // the table.
        strings = stringData;

        // The input for sdkVersion depends on whether the device runs API 24 or later. It goes
        // through the same five-value XOR cycle as the table entries.
        String encodedVersion = isNougatOrLater() ? "" : "";
        char[] versionCharacters = encodedVersion.toCharArray();
        for ( int charIndex = 0, charCount = versionCharacters.length; charCount > charIndex; charIndex++ )
            versionCharacters[charIndex] = (char) (versionCharacters[charIndex] ^ (charIndex % 5 == 0 ? 15 : charIndex % 5 == 1 ? 92 : charIndex % 5 == 2 ? 20 : charIndex % 5 == 3 ? 56 : 38));
        sdkVersion = new String(versionCharacters).intern();
        // Resets the cached initializeCore outcome and the self-test flags that verifyHooks
        // combines.
        checked = false;
        jarLoaded = false;
        valid = false;
        overrideFlag = false;
        ready = false;
    }

    /**
     * These initializers are written after the static block, so they run after it and overwrite
     * anything the block assigned. Both currently assign false, so the result is the same; a
     * different value set in the block would be lost.
     */
    static boolean valid = false;
    static boolean overrideFlag = false;
    static boolean ready = false;
}
