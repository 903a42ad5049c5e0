/*
 * Static helpers that read manifest meta-data, the app label, network state, memory headroom and
 * the current process name, plus a decimal-exact addition. Meta-data lookup tries the context's
 * own ApplicationInfo first and asks PackageManager with GET_META_DATA only when that Bundle is
 * null. The process name is looked up once through three fallbacks and kept in a shared static
 * field. Device memory uses the context held by OxAdSdkManager, so it reports no limit until that
 * manager has a context.
 */
package com.adsdk.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.constants.NetworkState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.math.BigDecimal;

public abstract class AppUtils {

    /**
     * Cache for getProcessName; an empty or null value means the name has not been found yet, so
     * the next call looks it up again.
     */
    public static String processName = "";

    /**
     * Returns the raw value for metaName, or null when context is null, the key is absent or the
     * package lookup fails. When the context's Bundle exists its answer is final, even for a
     * missing key; PackageManager is queried only when that Bundle is null.
     */
    public static Object getMetaData(Context context, String metaName) {
        if (context == null) {
            return null;
        }

        Bundle metaData = context.getApplicationInfo().metaData;
        if (metaData != null) {
            return metaData.get(metaName);
        }

        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        metaData = appInfo.metaData;
        if (metaData == null) {
            return null;
        }
        return metaData.get(metaName);
    }

    /**
     * Narrows getMetaData to strings; a value stored as another type, such as an integer meta-data
     * entry, gives null rather than its text.
     */
    public static String getMetaString(Context context, String metaName) {
        Object metaData = getMetaData(context, metaName);
        if (!(metaData instanceof String)) {
            return null;
        }

        return (String) metaData;
    }

    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String appName = "";
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
            appName = (String) (appInfo != null ? packageManager.getApplicationLabel(appInfo) : "");
        } catch (PackageManager.NameNotFoundException e) {
            // On a failed package lookup the empty string set above is returned.
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * 获取网络状态.
     *
     * @param context 上下文对象.
     * @return 0表示不可用. 1表示可用.
     */
    public static int getNetworkState(Context context) {
        if (context == null) {
            // A null context counts as no network, so isNetworkConnected returns false.
            return NetworkState.UNAVAILABLE;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return NetworkState.AVAILABLE;
        }
        return NetworkState.UNAVAILABLE;
    }

    /**
     * 判断网络是否连接.
     *
     * @param context 上下文对象.
     * @return true表示已连接. false表示未连接.
     */
    public static boolean isNetworkConnected(Context context) {
        return getNetworkState(context) == NetworkState.AVAILABLE;
    }

    /**
     * 获取可用内存信息,取App可用内存和设备可用内存较小值.
     *
     * @return 单位:M
     */
    public static long getAvailableMemory() {
        // Takes the tighter limit, e.g. 120 MB of heap headroom and 900 MB free on the device
        // gives 120. With no SDK context the device side is Long.MAX_VALUE, so the app value wins.
        return Math.min(getAppAvailableMemory(), getDeviceAvailableMemory());
    }

    /**
     * 获取App内存使用情况.
     *
     * @return 单位:M
     */
    public static long getAppAvailableMemory() {
        // Heap headroom is max heap minus used heap, where used is total minus free: max 256 MB,
        // total 100 MB, free 20 MB gives 80 MB used and 176 MB available. Integer division drops
        // any partial megabyte.
        long availableSpare = (Runtime.getRuntime().maxMemory() - (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())) / 1024 / 1024;
        AdLog.logDebug("AppAvailableMemory:" + availableSpare + "MB");
        return availableSpare;
    }

    /**
     * 获取设备内存使用情况.
     *
     * @return 单位:M
     */
    public static long getDeviceAvailableMemory() {
        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            // Long.MAX_VALUE lets the Math.min in getAvailableMemory fall back to the app heap
            // value.
            return Long.MAX_VALUE;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long availMem = memoryInfo.availMem / (1024 * 1024);
        AdLog.logDebug("DeviceAvailableMemory:" + availMem + "MB");
        return availMem;
    }

    public static String getProcessName() {
        // Each source's result is stored in the cache even when it is null; TextUtils.isEmpty
        // treats null as empty, so a null moves on to the next source, and a null final result
        // makes the next call retry.
        if (!TextUtils.isEmpty(processName)) return processName;

        processName = getProcessNameSdk28();
        if (!TextUtils.isEmpty(processName)) return processName;

        processName = getCurrentProcessName();
        if (!TextUtils.isEmpty(processName)) return processName;

        processName = getProcessNameFromProc();
        return processName;
    }

    public static String getProcessNameSdk28() {
        // Application.getProcessName exists only from API 28.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        return null;
    }

    public static String getCurrentProcessName() {
        String processName = null;
        try {
            // Reads the hidden ActivityThread.currentProcessName by reflection; any failure,
            // including a missing class or method, leaves the result null.
            Class<?> activityThread = Class.forName(
                    "android.app.ActivityThread",
                    false,
                    Application.class.getClassLoader());
            Method method = activityThread.getDeclaredMethod("currentProcessName");
            method.setAccessible(true);
            Object ret = method.invoke(null);
            if (ret instanceof String) {
                processName = (String) ret;
            }
        } catch (Throwable ignore) {
            //ignore
        }
        return processName;
    }

    public static String getProcessNameFromProc() {
        String processName = null;
        try {
            // The cmdline file holds the process name followed by NUL bytes; String.trim strips
            // characters up to U+0020, which removes trailing NULs. An empty file makes readLine
            // return null, and the resulting exception is caught, giving null.
            File cmdLineFile = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
            BufferedReader reader = new BufferedReader(new FileReader(cmdLineFile));
            processName = reader.readLine().trim();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }

    /**
     * 默认精度,相加
     */
    public static float addPrecise(float a, double b) {
        // Adds through the decimal strings of both values, so 0.1f and 0.2 become "0.1" + "0.2" =
        // 0.3, whereas plain addition would first widen 0.1f to 0.10000000149011612.
        return new BigDecimal(a + "").add(new BigDecimal(b + "")).floatValue();
    }

}
