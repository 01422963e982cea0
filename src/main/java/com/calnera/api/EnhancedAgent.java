/*
 * Exposes the SDK as static calls that share one application context, one StatReporter and one
 * EoeCrashHandler held in static fields. init runs once: it stores the context, reads the app key,
 * secret and optional channel from the manifest meta-data and the APK's META-INF/eoe/eoe.ini,
 * loads resource ids and installs the crash handler. Activities then report onResume and onPause
 * to the StatReporter, while checkUpdate, startFeedback and onClickEvent hand work to the update
 * and stat classes. Every call except the two onClickEvent overloads swallows its exceptions.
 */
package com.calnera.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.calnera.api.update.FeedbackCallback;
import com.calnera.api.update.UpdateChecker;
import com.calnera.api.update.UpdateDownloader;
import com.calnera.api.stat.EoeCrashHandler;
import com.calnera.api.stat.IUncaughtExceptionHandler;
import com.calnera.api.stat.StatReporter;
import com.calnera.api.util.ApiHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * the agent to provide accurate statistics of application usage.
 */

/**
 * 该类为eoe api 提供加强版功能，包括：用户反馈、更新、应用使用习惯跟踪统计、未捕获异常跟踪统计等功能。
 * 
 */
public class EnhancedAgent
{
    /**
     * Set by init on its first run and again by every checkUpdate call, so it holds whichever
     * context arrived last.
     */
    private static Context appContext;
    
    /**
     * Shared by onResume, onPause and both onClickEvent overloads; it is created at class load, so
     * those calls reach it even before init.
     */
    private static StatReporter statAgent = new StatReporter();
    
    /**
     * Built at class load, so registerForCrashHandler can attach a user handler before init
     * installs this one.
     */
    private static EoeCrashHandler crashHandler = new EoeCrashHandler();
    
    private static boolean initialized = false;
    
    /**
     * Public and writable; holds readAppMetadata's result from the one init that ran, and stays
     * false if init threw before that read.
     */
    public static boolean metaDataValid = false;
    
    private static String logTag = "EnhancedAgent";
    
    
    /**
     * Init necessary system related informations.
     * 
     * @param context
     */
    public static void init(Context context) {
        try {
            if (!initialized) {
                appContext = context;
                
                // A false result is only stored, so resource loading and the crash handler install
                // still run.
                metaDataValid = readAppMetadata(appContext);
                ApiHelper.loadResourceIds(context);
                crashHandler.install(appContext);
                
            }
        } catch (Exception e) {
        }
        // Set outside the check and after the catch, so a first init that throws still counts as
        // done and later calls skip the whole setup instead of retrying it.
        initialized = true;
    }
    
    /**
     * Register for your own uncaught exception handler.
     * <p/>
     * Here's the sample.
     * <ol>
     * <li>implement your own IUncaughtExceptionHandler, e.g. com.sample.MyHandler.
     * <li>register for MyHandler, call:<br>
     * {@link EnhancedAgent#registerForCrashHandler(IUncaughtExceptionHandler)}<br>
     * Pass a MyHandler instance as an argument.
     * <li>do invoke {@link EnhancedAgent#init(Context)} method to initialize EOE AppMarketSDK.
     * 
     * @param handler
     */
    public static void registerForCrashHandler(IUncaughtExceptionHandler handler) {
        try {
            crashHandler.setUserHandler(handler);
        } catch (Exception e) {
        }
    }
    
    /**
     * 返回Activity
     * 
     * @param context 使用该SDK的Activity
     */
    public static void onResume(Context context) {
        try {
            statAgent.recordHabitLaunch(context);
        } catch (Exception e) {
        }
    }
    
    /**
     * 切换Activity
     * 
     * @param context 使用该SDK的Activity
     */
    public static void onPause(Context context) {
        try {
            statAgent.recordHabitExit(context);
        } catch (Exception e) {
        }
    }
    
    /**
     * 读取应用Manifest里的标签
     * 
     * @param context
     * @return 曾经是否读取到了
     */
    public static boolean readAppMetadata(Context context) {
        try {
            ApplicationInfo appInfo =
                context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
            // A null ApplicationInfo counts as success, with no key, secret or channel set.
            if (appInfo == null) {
                return true;
            } else {
                // Bundle.getString returns null for a missing key, and a null key throws at trim()
                // below; a null metaData bundle throws here, and both cases end in the outer
                // catch's false.
                String eoeAppKey = appInfo.metaData.getString("EOE_APP_KEY");
                String eoeAppSecret = appInfo.metaData.getString("EOE_APP_SECRET");
                // The key is checked after trimming, so an all-blank key returns false; the secret
                // is checked untrimmed.
                if (TextUtils.isEmpty(eoeAppKey.trim())) {
                    Log.d(logTag, "Could not find EOE_APP_KEY meta-data from AndroidManifest.xml.");
                    return false;
                } else {
                    // Stored trimmed and lowercased, e.g. " AbC1 " becomes "abc1"; it stays stored
                    // even if the secret check then returns false.
                    ApiHelper.setAppKey(eoeAppKey.trim().toLowerCase());

                    // appKey 保存成功后在去验证appSecret
                    if (!TextUtils.isEmpty(eoeAppSecret)) {
                        ApiHelper.setAppSecret(eoeAppSecret.trim().toLowerCase());
                        try {
                            // 读取META-INF/eoe/eoe.ini
                            ZipFile eoeIni = new ZipFile(context.getPackageResourcePath());
                            ZipEntry eoeIniEntry = eoeIni.getEntry("META-INF/eoe/eoe.ini");
                            if (eoeIniEntry != null) {
                                InputStream inputStream = eoeIni.getInputStream(eoeIniEntry);
                                InputStreamReader isReader = new InputStreamReader(inputStream);
                                BufferedReader bufferOfINI = new BufferedReader(isReader);
                                String eoeChannel = "";
                                String eoeCode = "";
                                // Every line is scanned and the last matching one wins; the name
                                // must match exactly, so " EOE_CHANNEL:x" is ignored, while
                                // "EOE_CHANNEL:x:y" gives "x".
                                while ((eoeChannel = bufferOfINI.readLine()) != null) {
                                    try {
                                        // A bare "EOE_CHANNEL" line with no colon splits to one
                                        // element, so index 1 throws
                                        // ArrayIndexOutOfBoundsException, which is logged and the
                                        // line skipped.
                                        if ("EOE_CHANNEL".equals(eoeChannel.split(":")[0])) {
                                            eoeCode = eoeChannel.split(":")[1];
                                        }
                                    } catch (Exception e) {
                                        Log.d(logTag,
                                                "EOE_CHANNEL do not conform to the standards");
                                    }
                                }

                                // 保存渠道号
                                if (!TextUtils.isEmpty(eoeCode)) {
                                    // Set only when some line gave a non-empty value, and then
                                    // trimmed.
                                    ApiHelper.setChannel(eoeCode.trim());
                                }
                                eoeIni.close();
                                return true;
                            } else {
                                Log.d(logTag, "not find META-INF/eoe/eoe.ini.");
                                eoeIni.close();
                                return true;
                            }
                        } catch (IOException e) {
                            // A missing ini entry or an IOException while opening or reading the
                            // APK still returns true, since the key and secret are already set.
                            return true;
                        }
                    } else {
                        Log.d(logTag, "Could not find EOE_APP_SCECRET meta-data from AndroidManifest.xml.");
                        return false;
                    }
                }

            }
        } catch (Exception e) {
            Log.d(logTag, "ApplicationInfo init error.");
            // Any other failure, including the null cases above, reports false.
            return false;
        }
    }
    
    /*************** 更新 ****************************/
    /**
     * Check whether new version exist.
     * 
     * @param context
     */
    public static void checkUpdate(Context context) {
        try {
            // Replaces the shared context without touching initialized.
            appContext = context;
            UpdateChecker updateChecker = new UpdateChecker(context);
            updateChecker.checkUpdate();
        } catch (Exception e) {
        }
    }
    
    /*************** 反馈 ****************************/
    /**
     * 显示用户反馈界面
     * 
     * @param context 使用该SDK的Activity
     * @param callback 异步反馈的回调
     */
    public static void startFeedback(Context context, FeedbackCallback callback) {
        try {
        	// The work runs through an UpdateDownloader built with the callback and started here;
        	// since this method returns nothing, the caller hears back only through callback.
        	UpdateDownloader updateDownloader=new UpdateDownloader(context, callback);
        	updateDownloader.start();
        
        } catch (Exception e) {
        }
    }
    
    /**
     * 事件打点 : 被设置可见性（Visibility）的控件
     * 
     * @param context 使用该SDK的Activity
     * @param labelName 事件标签,没有则以空字符串代替
     */
    public static void onClickEvent(Context context, String labelName) {
        // Unlike the other entry points, this has no try/catch, so an exception from recordEvent
        // reaches the caller; this overload passes null as the object name together with L.
        statAgent.recordEvent(context, labelName, null, Constants.L);
    }
    
    /**
     * 事件打点 : 可点击的控件
     * 
     * @param context 使用该SDK的Activity
     * @param labelName 事件标签,没有则以空字符串代替
     * @param objectName 被设置可点击的控件
     */
    public static void onClickEvent(Context context, String labelName, String objectName) {
        // Takes the same path as the overload above, but with the control's object name and O.
        statAgent.recordEvent(context, labelName, objectName, Constants.O);
    }
    
}
