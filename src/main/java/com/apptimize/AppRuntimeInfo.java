package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A collection of methods for checking app execution information that are broadly usable anywhere
 * and in any way, regardless of project-specific details.
 */
public class AppRuntimeInfo {
    private static final String[] strings;

    // string table, decoded once at class load
    static {
        final String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", ""
        };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static final String logTag = AppRuntimeInfo.class.getSimpleName();
    private static Boolean isFirstRun = null;
    private static Boolean versionChanged = null;
    private static final Set<String> requiredCertNames;
    private static final Handler mainHandler;
    private static Boolean isDebuggableCache = null;
    private static String cpuAbi = null;

    /**
     * Returns the stored value for the device, registering a callback that fills it in if it is not set yet.
     *
     * @param context Android context
     * @return the stored value for the device
     */
    public static String loadStoredValue(Context context, final ExperimentRuntime sdkContext) {
        final Context appContext = context.getApplicationContext();
        final AtomicReference<String> valueRef =
                new AtomicReference<String>(null);

        valueRef.set(PreferenceStore.getInstance()
                .getValue(appContext, strings[38], null));

        if (valueRef.get() == null) {
            PreferenceStore.getInstance().addListener(appContext, new ReferenceCallback(valueRef));
        }
        return valueRef.get();
    }

    /**
     * @return <code>true</code> if no version had been stored before this run.
     */
    public static boolean checkFirstRun(final Context appContext, final ExperimentRuntime sdkContext) {
        if (isFirstRun == null) {
            checkVersion(appContext, sdkContext);
        }
        return isFirstRun;
    }

    /**
     * @return <code>true</code> if the version changed since the last run of this application.  Returns
     * <code>true</code> on first run.
     */
    public static boolean hasVersionChanged(final Context appContext, final ExperimentRuntime sdkContext) {
        if (versionChanged == null) {
            checkVersion(appContext, sdkContext);
        }
        return versionChanged;
    }

    private static void checkVersion(final Context context, final ExperimentRuntime sdkContext) {
        isFirstRun = false;
        versionChanged = false;

        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageInfoGuarded(context, 0);
        } catch (final PackageManager.NameNotFoundException | RuntimeException e) {
            SdkLogger.error(logTag, strings[40], e);
            return;
        }

        final String currentVersion = packageInfo.versionName + " " + packageInfo.versionCode;

        final String lastVersion = PreferenceStore.getInstance()
                .getValue(context, strings[42], null);
        isFirstRun = lastVersion == null;

        if (lastVersion == null || !currentVersion.equals(lastVersion)) {
            versionChanged = true;
            PreferenceStore.getInstance().setValue(
                    context, strings[41], currentVersion);
        }
    }

    public static String getStoredValue(final Context context) {
        return PreferenceStore.getInstance().getValue(context,
                strings[39], null);
    }

    public static void registerSettingsListener(final Context applicationContext, final String anonKey) {
        PreferenceStore.getInstance().addListener(applicationContext,
                new SettingsListener(anonKey));
    }

    /**
     * @return returns <code>true</code> if the call was made on the main thread, else <code>false</code>
     */
    public static boolean isOnMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Determines if there is an activity with a focused window.
     *
     * @param instance Apptimize context
     * @return whether there is an activity with window focus
     */
    public static boolean hasFocusedWindow(final Context instance) {
        Activity activity = findCurrentActivity(instance);
        return (activity != null) && activity.hasWindowFocus();
    }

    /**
     * Returns the activity in the given context.
     *
     * @param instance Apptimize context
     * @return the activity wrapped by the given context
     */
    public static Activity findCurrentActivity(final Context instance) {
        //look upward for an immediate activity
        if (instance instanceof Activity) {
            return (Activity)instance;
        }
        if (instance instanceof ContextWrapper) {
            final Context baseContext = ((ContextWrapper)instance).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity)baseContext;
            }
        }

        //look downward for a seemingly adjacent activity
        if (DebugMode.isActive()) {
            try {
                final Class<?> holderClass = Class.forName(strings[19]);
                final Method instanceMethod =
                        holderClass.getMethod(strings[29]);
                final Object holder = instanceMethod.invoke(null);
                final Field recordsField =
                        holderClass.getDeclaredField(strings[23]);
                recordsField.setAccessible(true);
                final Map<Object, Object> records =
                        (Map<Object, Object>)recordsField.get(holder);
                if (records == null) {
                    //ok, don't pretend we found something when we haven't
                    return null;
                }

                //take the activity of the first record whose flag field is false
                Activity mostProximate = null;
                for (Object record : records.values()) {
                    final Class<?> recordClass = record.getClass();

                    boolean isFlagged;
                    final Field flagField = recordClass.getDeclaredField(strings[26]);
                    flagField.setAccessible(true);
                    isFlagged = flagField.getBoolean(record);

                    if (!isFlagged) {
                        final Field activityField =
                                recordClass.getDeclaredField(strings[24]);
                        activityField.setAccessible(true);
                        mostProximate = (Activity)activityField.get(record);
                        break;
                    }
                }
                return mostProximate;
            } catch (final ClassNotFoundException e) {
                SdkLogger.errorNoRecord(logTag, strings[21], e);
            } catch (final NoSuchMethodException e) {
                SdkLogger.errorNoRecord(logTag, strings[20], e);
            } catch (final NoSuchFieldException e) {
                SdkLogger.errorNoRecord(logTag, strings[22], e);
            } catch (final IllegalAccessException e) {
                SdkLogger.errorNoRecord(logTag, strings[27], e);
            } catch (final InvocationTargetException e) {
                SdkLogger.errorNoRecord(logTag, strings[28], e);
            } catch (final ClassCastException e) {
                SdkLogger.errorNoRecord(logTag, strings[25], e);
            } catch (final NullPointerException e) {
                SdkLogger.errorNoRecord(logTag, strings[30], e);
            } catch (final Exception e) {
                SdkLogger.errorNoRecord(logTag, strings[18], e);
            } finally {
                DebugMode.release();
            }
        }
        return null;
    }

    /**
     * @return returns <code>true</code> if the application is flagged debuggable or one of its signing
     * certificates carries all required names, else <code>false</code>
     */
    public synchronized static boolean isDebuggable(final Context appContext, final ExperimentRuntime sdkContext) {
        if (isDebuggableCache == null) {
            isDebuggableCache = checkSignature(appContext, sdkContext);
        }
        return isDebuggableCache;
    }

    private static boolean checkSignature(final Context context, final ExperimentRuntime sdkContext) {
        if (((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {
            return true;
        }

        PackageInfo packageInfo;
        try {
            packageInfo = getPackageInfoGuarded(context, PackageManager.GET_SIGNATURES);
        } catch (final PackageManager.NameNotFoundException | RuntimeException e) {
            SdkLogger.warningTagged(logTag, strings[36], e);
            return false;
        }

        final CertificateFactory certFactory;
        try {
            certFactory = CertificateFactory.getInstance(strings[35]);
        } catch (final CertificateException e) {
            SdkLogger.warningTagged(logTag, strings[34], e);
            return false;
        }

        for (final Signature signature : packageInfo.signatures) {
            try {
                final InputStream signatureStream = new ByteArrayInputStream(signature.toByteArray());
                final X509Certificate certificate = (X509Certificate)certFactory.generateCertificate(signatureStream);

                final String certPrincipalName = certificate.getSubjectX500Principal().getName();
                final Set<String> actualCertPieces = new HashSet<String>(Arrays.asList(certPrincipalName.split("")));
                if (actualCertPieces.containsAll(requiredCertNames)) {
                    return true;
                }
                //if we're flagged as debuggable, hand the certificate to the environment
                final ApplicationInfo application = packageInfo.applicationInfo;
                if ((application.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && sdkContext != null) {
                    sdkContext.getEnvironment().recordEvent(EventType.CERTIFICATE,
                            new CertificateIssuerMap(certificate));
                }
            } catch (final CertificateException e) {
                //certFactory.generateCertificate() failed
                SdkLogger.warning(logTag, strings[37], e);
            }
        }

        return false;
    }

    /**
     * Returns the human readable name for this device.
     *
     * @param options Apptimize options
     * @param deviceUUID device UUID
     * @return the human readable name for this device
     */
    public static String getDeviceName(final ApptimizeOptions options, final String deviceUUID) {
        if (options.getDeviceName() != null) {
            return options.getDeviceName();
        } else {
            //default is the reported model plus the first 6 characters of the UUID
            //so users can distinguish between them
            return Build.MODEL + " " + deviceUUID.substring(0, 6);
        }
    }

    /**
     * @param context Android context
     * @param flag value stored in the payload
     * @return metrics payload describing the device
     */
    public static JSONObject buildDeviceInfo(final Context context, final boolean flag) throws JSONException {
        final JSONObject deviceInfo = new JSONObject();
        deviceInfo.put(strings[49], strings[44]);
        deviceInfo.put(strings[46], strings[47]);
        deviceInfo.put(strings[43], Build.VERSION.RELEASE);
        deviceInfo.put(strings[48], flag);
        deviceInfo.put(strings[45], AppRuntimeInfo.getVersionName(context));
        return deviceInfo;
    }

    /**
     * The CPU ABI of the device running the SDK.
     *
     * @return CPU ABI
     */
    public static String getCpuAbi() {
        if (cpuAbi != null) {
            return cpuAbi;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cpuAbi = Build.CPU_ABI;
        } else {
            cpuAbi = Build.SUPPORTED_ABIS[0];
        }

        return cpuAbi;
    }

    /** @return the CPU ABI, for reports of an unsupported one */
    static String describe() {
        return getCpuAbi();
    }

    /**
     * @return <code>true</code> if the CPU ABI has the expected prefix, is not the excluded value
     * and is not one of the listed ABIs
     */
    public static boolean matchesAbiRule() {
        final String abi = getCpuAbi();
        if (!abi.startsWith(strings[9])) {
            return false;
        }

        if (abi.equals(strings[8])) {
            return false;
        }

        if (isListedAbi()) {
            return false;
        }

        return true;
    }

    /**
     * @return <code>true</code> if the CPU ABI equals the listed value or starts with the listed prefix
     */
    public static boolean isListedAbi() {
        final String abi = getCpuAbi();
        return abi.equals(strings[5]) || abi.startsWith(strings[4]);
    }

    /**
     * @return <code>true</code> if the CPU ABI ends with the expected suffix
     */
    public static boolean hasAbiSuffix() {
        return getCpuAbi().endsWith(strings[3]);
    }

    /**
     * @return <code>true</code> if the CPU ABI equals the reference value, <code>false</code> otherwise
     */
    public static boolean equalsReferenceAbi() {
        return getCpuAbi().equals(strings[0]);
    }

    /**
     * Runs the copy task directly on the main thread, otherwise on a new thread and waits for it to complete.
     */
    public static void runOnMainThreadAndWait(final Context activity, final ClipData clip, final String type) {
        final Runnable runnable = new ClipDataCopyTask(activity, clip, type);
        if (AppRuntimeInfo.isOnMainThread()) {
            runnable.run();
        } else {
            final Thread thread = new NamedThread(runnable, type);
            thread.start();
            try {
                thread.join();
            } catch (final InterruptedException e) {
                SdkLogger.infoTagged(logTag, strings[1] + type + strings[2]);
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Is the current process the main process?
     *
     * @param context Android context
     */
    public static boolean isMainProcess(final Context context) {
        boolean isMainProcess;
        try {
            final PackageInfo packageInfo = getPackageInfoGuarded(context, 0);
            isMainProcess = packageInfo.applicationInfo.processName.equals(getCurrentProcessName(context));
        } catch (final PackageManager.NameNotFoundException ex) {
            SdkLogger.errorTagged(logTag, strings[31]);
            isMainProcess = false;
        } catch (final RuntimeException ex) {
            SdkLogger.errorTagged(logTag, strings[31]);
            isMainProcess = false;
        }

        return isMainProcess;
    }

    /**
     * Are any activities defined in separate process?
     *
     * @param context Android context
     */
    public static boolean hasSeparateProcessActivities(final Context context) {
        boolean hasSeparateProcessActivities = false;
        try {
            final PackageInfo packageInfo = getPackageInfoGuarded(context, PackageManager.GET_ACTIVITIES);
            if (packageInfo.activities != null) {
                for (ActivityInfo info : packageInfo.activities) {
                    if (!info.processName.equals(packageInfo.applicationInfo.processName)) {
                        hasSeparateProcessActivities = true;
                        break;
                    }
                }
            }
        } catch (final PackageManager.NameNotFoundException ex) {
            SdkLogger.errorTagged(logTag, strings[16]);
            hasSeparateProcessActivities = true;
        } catch (final RuntimeException ex) {
            SdkLogger.errorTagged(logTag, strings[16]);
            hasSeparateProcessActivities = true;
        }

        return hasSeparateProcessActivities;
    }

    /**
     * Get the current process name.
     *
     * @param context Android context
     */
    public static String getCurrentProcessName(final Context context) {
        final ActivityManager activityManager = (ActivityManager)context.getSystemService(strings[15]);
        final List<ActivityManager.RunningAppProcessInfo> pids = activityManager.getRunningAppProcesses();

        if (pids == null) {
            SdkLogger.warningTagged(logTag, strings[14]);
            return "";
        }

        for (final ActivityManager.RunningAppProcessInfo info : pids) {
            if (info.pid == android.os.Process.myPid()) {
                return info.processName;
            }
        }
        SdkLogger.warningTagged(logTag, strings[13]);
        return "";
    }

    public static String getServiceProcessName(final Context context, final String serviceClass) {
        try {
            final PackageInfo pInfo = getPackageInfoGuarded(context, PackageManager.GET_SERVICES);
            if (pInfo != null && pInfo.services != null) {
                for (ServiceInfo info : pInfo.services) {
                    if (info.name != null && info.name.equals(serviceClass)) {
                        return info.processName;
                    }
                }
            }
            SdkLogger.warningTagged(logTag,
                    strings[12] + serviceClass + strings[11]);
        } catch (final PackageManager.NameNotFoundException e) {
            SdkLogger.errorTagged(logTag, strings[10]);
        } catch (final RuntimeException ex) {
            SdkLogger.errorTagged(logTag, strings[10]);
        }

        return "";
    }

    /**
     * @param context Android context
     * @return the version name for the package, or a fallback value if it could not be found
     */
    public static String getVersionName(final Context context) {
        try {
            return getPackageInfoGuarded(context, 0).versionName;
        } catch (final PackageManager.NameNotFoundException | RuntimeException e) {
            SdkLogger.error(logTag, strings[32], e);
            return strings[33];
        }
    }

    /** @return A more human-readable version of the Build's device name. */
    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        if (Character.isLowerCase(manufacturer.charAt(0))) {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        }
        return manufacturer + " " + Build.MODEL;
    }

    /** @return The SDK version string. */
    public static String getSdkVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    /** @return true if the activity's class has the ApptimizeExplicitlyEnabled annotation. */
    public static boolean isExplicitlyEnabled(Activity activity) {
        return activity != null && activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
    }

    /**
     * Runs the task on the main thread, or on the scheduler's executor when there is no main looper.
     */
    public static void postToMainThread(final Task task) {
        final Runnable runnable = new MainThreadRunnable(task);
        if (mainHandler != null) {
            mainHandler.post(runnable);
        } else {
            Scheduler.executor.submit(runnable);
        }
    }

    static {
        if (Looper.getMainLooper() != null) {
            mainHandler = new Handler(Looper.getMainLooper());
        } else {
            mainHandler = null;
        }
    }

    /**
     * @return directory under the app's external files directory, created if missing
     */
    public static File getStorageDir(Context context) {
        File storageDir;
        // temporarily allow disk writes on this thread
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            storageDir = new File(context.getExternalFilesDir(null), strings[17]);
            storageDir.mkdirs();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }

        return storageDir;
    }

    /**
     * Ensure that traffic taken by the current thread is tagged with a thread-specific tag, to ease accounting.
     */
    public static void tagThreadForTraffic() {
        // keep the tag out of the range -256..-1
        int tag = (int)Thread.currentThread().getId();
        while (tag >= -256 && tag <= -1) {
            tag +=100;
        }
        TrafficStats.setThreadStatsTag(tag);
    }

    public static String joinStrings(final Collection<String> strings, final String glue) {
        final StringBuilder result = new StringBuilder();
        final Iterator<String> i = strings.iterator();
        while (i.hasNext()) {
            result.append(i.next());
            if (i.hasNext()) {
                result.append(glue);
            }
        }
        return result.toString();
    }

    public static Date toDate(final Long milliseconds) {
        return new LongDate(milliseconds, null);
    }

    public static PackageInfo getPackageInfoGuarded(final Context context, final int flags) throws PackageManager.NameNotFoundException {
        if (RuntimeFlags.packageInfoFailureCountdown > 0) {
            if (--RuntimeFlags.packageInfoFailureCountdown == 0) {
                SdkLogger.debugNoRecord(logTag, strings[7]);
                throw new RuntimeException(strings[6]);
            }
        }
        return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }

    //static finals:

    static {
        requiredCertNames = new HashSet<String>(Arrays.asList(
                strings[51], strings[50], strings[52]));
    }
}
