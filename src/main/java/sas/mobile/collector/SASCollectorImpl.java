/*
 * Concrete collector behind Collector.getInstance, whose state is shared by all callers of the
 * singleton. initialize must run first. It resolves the Application, loads SASCollector.properties
 * into the config Properties, reads flags from that config, and gets or creates a device id that
 * it stores in SharedPreferences. It then starts the event thread, registers activity tracking and
 * sets the initialized flag. Almost every public operation checks that flag first, and on success
 * it hands the work to a task on the DeferredTaskExecutor: identity upload or detach, push token
 * registration, or event queuing. Incoming mobile messages are parsed into PushData and routed by
 * template either to an in-app message or to a push notification, and each one also queues a
 * spot_change event.
 */
package sas.mobile.collector;

import inappmessage.MessagingDelegate;
import inappmessage.MobileMessageHandler;

import app.task.BaseTask;
import app.task.DeferredTaskExecutor;
import app.task.IdentityDetachTask;
import app.task.IdentityUploadTask;
import app.task.ImageCleanupTask;
import app.task.PushTokenTask;
import app.task.QueueEventTask;

import location.FocusTracker;
import location.GeofenceManager;
import storage.OfflineEventStore;
import events.EventQueue;
import device.DeviceIdProvider;
import device.DeviceIdGenerator;
import sas.mobile.util.Logger;
import util.ConfigManager;
import util.StringUtils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import com.ralnoro.mkt.mobile.sdk.domain.AppEnvironment;
import com.ralnoro.mkt.mobile.sdk.domain.MobileEvent;
import com.ralnoro.mkt.mobile.sdk.domain.PushData;
import com.ralnoro.mkt.mobile.sdk.domain.SessionData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SASCollectorImpl extends Collector {

    /**
     * Always returns true, so the enabled checks in initialize, handleMobileMessage and
     * registerForMobileMessagesAsync never take their early exit.
     */
    public static boolean isSdkEnabled() {
        return true;
    }
    // singleton access
    public static void executeTask(BaseTask task) {
        // Goes through the singleton rather than an instance, so every task runs on the shared
        // collector's executor.
        SASCollectorImpl collector = SASCollectorImpl.getSharedCollector();
        collector.getTaskExecutor().execute(task);
    }
    public static SASCollectorImpl getSharedCollector() {
        // Returns the shared instance cast to this class. If the instance is a different Collector
        // type, it logs an error and returns null instead.
        Collector instance = Collector.getInstance();

        if (instance == null) {
            Logger.error(Collector.TAG, "SASCollector instance not initialized.");

            return null;
        }

        if (instance instanceof SASCollectorImpl) {

            return (SASCollectorImpl)instance;

        }

        Logger.error(Collector.TAG, "Unexpected SASCollector class: " + instance.getClass().getName());

        return null;
    }

    // validation
    private String validateIdentity(String type, String value) {
        if (!isInitialized()) {
            return "SASCollector is not initialized";
        }

        if (type == null || value == null || type.trim().isEmpty() || value.trim().isEmpty()) {
            return "Identity is called with empty type or value";
        }

        return null;
    }

    // actual beacon task scheduled future;
    private static ScheduledFuture beaconScanTask;

    /**
     * Joins the device id with its hyphens removed, the current session id, a literal 0 and the
     * current epoch milliseconds, using '*' between them. For example, device "ab-cd", session
     * "s1" and time 1700000000000 give "abcd*s1*0*1700000000000". It returns null, with a warning,
     * when any of these parts is missing.
     */
    private String createSessionBindingParameter() {
        String deviceId = getDeviceId();

        if (deviceId == null) {
            Logger.warn(Collector.TAG, "No device ID available, unable to create session binding parameter.");

            return null;
        }

        deviceId = deviceId.replace("-", "");

        SessionData session = getSession();

        if (session == null) {
            Logger.warn(Collector.TAG, "No session available, unable to create session binding parameter.");

            return null;
        }

        String sessionId = session.getCurrentSessionId();

        if (sessionId == null) {
            Logger.warn(Collector.TAG, "No session ID available, unable to create session binding parameter.");

            return null;
        }

        long time = System.currentTimeMillis();

        return String.format("%s*%s*0*%s", deviceId, sessionId, time);
    }

    public void disableBeaconScan() {
        Logger.debug(Collector.TAG, "disableBeaconScan");

        if (beaconScanTask != null) {
            // cancel(false) lets a scan that is already running finish. It returns false when the
            // task has already completed or been cancelled. The field is cleared in both cases, so
            // calling this again does nothing.
            if (!beaconScanTask.cancel(false)) {
                Logger.error(Collector.TAG, "Failed to cancel beacon scan.");
            }
            else {
                Logger.debug(Collector.TAG, "Beacon scan canceled");
            }

            beaconScanTask = null;
        }
    }

    public AppEnvironment getEnvironment() {
        return environment;
    }

    public Application getApplication() {
        return application;
    }

    public Context getApplicationContext() {
        return application;
    }

    /**
     * Called by each geofence refresh before it asks the tag server.
     */
    public void updateLocation() {
        Logger.trace("updateLocation");
    }

    public DeferredTaskExecutor getTaskExecutor() {
        return taskExecutor;
    }

    /**
     * config starts empty and is filled only by loadProperties and setConfigProperty. A key that
     * has no entry returns defaultValue.
     */
    public String getConfigProperty(String key, String defaultValue) {
        return config.getProperty(key, defaultValue);
    }
    /**
     * For example, "30" gives 30, "30s" logs a warning and gives defaultValue, and a missing key
     * gives defaultValue without logging.
     */
    public int getConfigInt(String key, int defaultValue) {
        String value = getConfigProperty(key, null);

        if (value == null) {

            return defaultValue;

        }

        try {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
            Logger.warn(Collector.TAG, "Unexpected integer configuration value " + key + "=" + value);

            return defaultValue;
        }
    }

    public Activity getCurrentActivity() {
        if (lifecycleCallbacks != null) {

            return lifecycleCallbacks.getActivity();

        }

        return null;
    }

    public EventListener getListener() {
        return null;
    }

    /**
     * Parses the same way as getConfigInt but works with boxed values, so a null default is
     * returned unchanged. A bad value is logged at error level and includes the raw text.
     */
    public Integer getConfigInteger(String key, Integer defaultValue) {
        String value = null;

        try {
            value = config.getProperty(key, null);

            if (value == null) {

                return defaultValue;

            }

            return Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
            Logger.error(Collector.TAG, "Error parsing expected integer in configuration property " + key + " " + value);

            return defaultValue;
        }
    }

    public JsonMapper getJsonMapper() {
        // Created lazily on the first call. handleMobileMessage does not use it and builds its own
        // JsonMapper for each message.
        if (jsonMapper == null) {

            jsonMapper = new JsonMapper();

        }

        return jsonMapper;
    }

    public boolean isLocationMonitoringDisabled() {
        if (isInitialized()) {

            // The default of true means monitoring counts as disabled until the preference has
            // been written as false. The initialization check comes first because preferences is
            // only set during initialize.
            return preferences.getBoolean("location.monitoring.disabled", true);

        }

        Logger.warn(Collector.TAG, "SASCollector is not initialized, unable to determine location monitoring flag");

        return true;
    }

    public MobileMessageHandler getPushManager() {
        // Created lazily. handleMobileMessage always reaches it through the shared collector.
        if (pushManager == null) {

            pushManager = new MobileMessageHandler();

        }

        return pushManager;
    }

    public File getRemoteFilesDir() {
        return remoteFilesDir;
    }

    public SessionData getSession() {
        return session;
    }


    public boolean isRelaunchOnNotificationOpenDisabled() {
        return relaunchOnNotificationOpenDisabled;
    }

    public boolean isConfigValid() {
        // Checks the application id, then the tenant id, then the tag server, and logs and stops
        // at the first one that fails.
        if (!StringUtils.isValid(getApplicationId())) {
            Logger.error(Collector.TAG, "Application ID is invalid");

            return false;
        }

        if (!StringUtils.isValid(getTenantId())) {
            Logger.error(Collector.TAG, "Tenant ID is invalid");

            return false;
        }

        if (!StringUtils.isValid(getTagServer())) {
            Logger.error(Collector.TAG, "Tag server is invalid");

            return false;
        }

        return true;
    }

    public boolean isFocusTrackingDisabled() {
        return focusTrackingDisabled;
    }

    protected void loadProperties(Properties properties) {
        // Values are trimmed before they are stored, so " abc " is stored as "abc". Blank values
        // are logged and skipped, which leaves any earlier entry for that key unchanged.
        for(String key : properties.stringPropertyNames()) {
            String value = properties.getProperty(key);

            if (value != null && value.trim().length() > 0) {
                config.setProperty(key, properties.getProperty(key).trim());
            }
            else {
                Logger.warn(Collector.TAG, "Discarding invalid configuration " + key + "=" + value);
            }
        }
    }

    public void trackFocus(Activity activity) {
        // focusTracker is created in initialize, so this does nothing before initialization or
        // while location monitoring is disabled.
        if (!isLocationMonitoringDisabled() && focusTracker != null) {

            focusTracker.track(activity);

        }
    }

    /**
     * callback may be null. When the collector is not initialized, the callback gets false at once
     * on the calling thread. Otherwise the task receives the caller's value along with the
     * collector's own device id and application id.
     */
    public void registerForMobileMessagesAsync(String deviceId, MobileMessageCallback callback) {
        Logger.trace("registerForMobileMessages", deviceId);

        if (!isSdkEnabled()) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        if (!isInitialized()) {
            Logger.warn(Collector.TAG, "SASCollector is not initialized, unable to register for mobile messages.");

            if (callback != null) {
                callback.onResult(false);
            }

            return;
        }

        getTaskExecutor().execute(new PushTokenTask(deviceId, getDeviceId(), getApplicationId(), callback));
    }

    public void runOnUiThread(Runnable runnable) {
        // The activity comes from ActivityTracker. When there is none, or it is finishing or
        // destroyed, the runnable is dropped with only a warning.
        Activity activity = getCurrentActivity();

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Logger.warn(Collector.TAG, "Current Activity is not valid, unable to execute UI update.");

            return;
        }

        activity.runOnUiThread(runnable);
    }

    /**
     * Package-private. The session, the id generator and an empty config exist before initialize,
     * so getSession and getConfigProperty already work at that point, while every other field
     * stays null until initialize sets it.
     */
    SASCollectorImpl() {

        session = new SessionData();

        deviceIdProvider = new DeviceIdGenerator();

        config = new Properties();

    }

    private Properties config;



    @Override
    public void addAppEvent(AppEvent event){
        Logger.trace("addAppEvent", event);

        // Goes through enqueueEvents, so the event is dropped when the collector is not
        // initialized.
        enqueueEvent(event, MobileEvent.SessionIndicator.NONE);
    }

    protected void setConfigProperty(String key, String value) {
        config.setProperty(key, value);
    }


    @Override
    public void addAppEventWithAttributes(String name, Map attributes){
        Logger.trace("addAppEvent", name, attributes);
        enqueueEvent(new AppEvent(name, attributes), MobileEvent.SessionIndicator.NONE);
    }

    @Override
    public void detachIdentity(IdentityCallback callback) {
        Logger.trace("detachIdentity", callback);

        if (!isInitialized()) {

            Logger.warn(Collector.TAG, "SASCollector is not initialized, unable to detach identity.");

            if (callback != null) {
                callback.onResult(false);
            }

            return;
        }

        // Clearing the remembered identity first means a later identify call with the same values
        // is uploaded instead of being discarded as a duplicate.
        getSession().clearLastIdentity();

        // Boolean.parseBoolean accepts only "true", in any case. A missing key gives false.
        boolean useCrossChannelDetach = Boolean.parseBoolean(getConfigProperty("use.cross.channel.detach", Boolean.FALSE.toString()));

        // Uses the deviceId field, which is null until initialize has read or created it.
        getTaskExecutor().execute(new IdentityDetachTask(deviceId, true, callback, useCrossChannelDetach));
    }

    @Override
    public String getApplicationId() {
        return getConfigProperty("application.id", null);
    }

    @Override
    public String getApplicationVersion() {
        // Order of precedence: an explicit application.version entry (for example one set by
        // setApplicationVersion), then the package versionCode as a decimal string, then
        // "unknownVersion" when the package lookup fails.
        String applicationVersion = getConfigProperty("application.version", null);

        if (applicationVersion == null) {
            applicationVersion = "unknownVersion";
            try {
                return Integer.toString(application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                return applicationVersion;
            }
        }
        return applicationVersion;
    }

    @Override
    public String buildUriWithSession(String uri) {
        // When no binding parameter can be built, this returns null instead of the unchanged URI.
        // Otherwise the parameter is appended to the URI as the query parameter _ci_.
        String sessionBindingParameter = createSessionBindingParameter();

        if (sessionBindingParameter == null) {
            return null;
        }

        return Uri.parse(uri).buildUpon().appendQueryParameter("_ci_", sessionBindingParameter).build().toString();
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public MessagingDelegate getMessagingDelegate() {
        return messagingDelegate;
    }

    @Override
    public String getTagServer() {
        return getConfigProperty("tag.server", null);
    }

    @Override
    public String getTenantId() {
        return getConfigProperty("tenant.id", null);
    }

    @Override
    public boolean handleMobileMessage(Map bundleData) {
        Logger.trace("handleMobileMessage", bundleData);

        if (!isSdkEnabled()) {
            return false;
        }

        try {
            if (isInitialized()) {

                // The message JSON must be a String stored under "MobileMessage". Any other value
                // type throws ClassCastException, which the outer catch turns into false.
                String pushDataJson = (String)bundleData.get("MobileMessage");

                if (pushDataJson != null) {
                    Logger.debug(Collector.TAG, "Push data: " + pushDataJson);

                    PushData pushData = (PushData) (new JsonMapper()).fromJson(pushDataJson, PushData.class);

                    if (pushData == null) {
                        Logger.warn(Collector.TAG, "Failed to parse PushData from mobile message.");
                        return false;
                    }

                    // A message with no template still returns true: it is treated as handled even
                    // though nothing is shown.
                    if (pushData.template == null) {
                        Logger.error(Collector.TAG, "No template specified on message.");
                        return true;
                    }

                    Logger.debug(Collector.TAG, "Processing mobile message with template " + pushData.template);

                    // For example, application id "app1" with template "creative.pushNotification"
                    // gives "app1_creative.pushNotification".
                    String spotId = String.format("%s_%s", Collector.getInstance().getApplicationId(), pushData.template);

                    Map eventParams = new HashMap();

                    String creativeId = pushData.creativeId;

                    if (creativeId != null) {
                        eventParams.put("creative_id", creativeId);
                    }

                    String taskId = pushData.taskId;

                    if (taskId != null) {
                        eventParams.put("task_id",taskId);
                    }

                    eventParams.put("spot_id", spotId);

                    // The in-app templates must match exactly, including case, and they queue
                    // their event with the NONE indicator. The push template below is matched
                    // ignoring case, adds mobile_platform and uses NO_NEW_SESSION. An unknown
                    // template only logs a warning and still returns true.
                    if ("creative.mobileInAppMessage.large".equals(pushData.template) ||
                            "creative.mobileInAppMessage.small".equals(pushData.template)) {
                        SASCollectorImpl.getSharedCollector().enqueueNamedEvent("spot_change", eventParams);

                        SASCollectorImpl.getSharedCollector().getPushManager().showInAppMessage(application, pushData, pushDataJson);
                    }
                    else if ("creative.pushNotification".equalsIgnoreCase(pushData.template)) {

                        eventParams.put("mobile_platform", IdentityHelper.getMobilePlatform());
                        SASCollectorImpl.getSharedCollector().enqueueEvent(new AppEvent("spot_change", eventParams), MobileEvent.SessionIndicator.NO_NEW_SESSION);

                        SASCollectorImpl.getSharedCollector().getPushManager().showPushNotification(application, pushData, eventParams);
                    }
                    else {
                        Logger.warn(Collector.TAG, "Unrecognized message template %s", pushData.template);
                    }

                    return true;
                }

                Logger.debug(Collector.TAG, "Unrecognized bundle data for mobile message.");

                return false;
            }

            Logger.warn(Collector.TAG, "SASCollector is not initialized, unable to process mobile message.");

            return false;

        }
        catch (Exception e) {
            // Any exception in the processing above is logged here, and the method then falls
            // through to return false.
            Logger.warn(Collector.TAG, "Unexpected exception processing mobile message: " + e.getClass().getSimpleName() + " " + e.getMessage());
        }

        return false;
    }

    @Override
    public void identify(String identity, String type, IdentityResultCallback callback) {

        // callback is invoked directly on both paths, so it must not be null.
        String validationError = validateIdentity(identity, type);

        if (validationError != null) {
            callback.onResult(false);
            return;
        }

        Logger.trace("identity", identity, type, callback);

        // If the type and identity match the last accepted pair, the callback gets true and
        // nothing is uploaded.
        if (getSession().identityUnchanged(type, identity)) {

            Logger.warn(Collector.TAG,"Discarding duplicate identity %s %s", type, identity);

            callback.onResult(true);
        }
        else {

            // The pair is recorded before the upload task runs, so an identical call made while
            // the upload is still pending is discarded as a duplicate.
            getSession().setLastIdentity(type, identity);

            getTaskExecutor().execute(new IdentityUploadTask(getApplication(), identity, type, getDeviceId(), callback));
        }
    }

    @Override
    public void initialize(Context context) {
        Logger.trace("initialize", context);

        // A null context and a disabled SDK are the only cases that return before
        // super.initialize. All other paths, including failures, reach it.
        if (context == null) {
            Logger.error(Collector.TAG, "Context is null, unable to initialize.");

            return;
        }
        else if (!isSdkEnabled()) {
            return;
        }

        if (!isInitialized()) {

            try {
                Logger.debug(Collector.TAG, "SASCollector initializing (%s)", context);

                // Only an Activity or an Application is accepted. A plain Context, such as a
                // Service, is rejected and the collector stays uninitialized.
                if (context instanceof Activity) {

                    application = ((Activity) context).getApplication();

                } else if (context instanceof Application) {

                    application = (Application) context;

                } else {

                    Logger.error(Collector.TAG, "Context is neither Application nor Activity, unable to initialize.");

                    return;
                }

                environment = AppEnvironment.initialize(application);

                preferences = application.getSharedPreferences("com.ralnoro.mkt.mobile.sdk.SASCollector", Context.MODE_PRIVATE);

                if (preferences.contains("geofences")) {

                    Logger.warn(Collector.TAG, "Removing unencrypted geofence data.");

                    preferences.edit().remove("geofences").apply();
                }

                // These early returns leave initialized false, but application, environment and
                // preferences have already been assigned.
                if (!environment.hasInternetPermissions()) {

                    Logger.error(Collector.TAG, "SASCollector SDK failed to initialized: App does not have internet permissions.");

                    return;
                }

                if (!environment.hasGSONAvailable()) {

                    Logger.error(Collector.TAG, "GSON Parsing library not available, please include it in your project dependencies.");

                    return;
                }

                try {
                    // The classpath is tried first and the app's assets second. If the asset
                    // cannot be opened, the IOException is caught below, and initialization
                    // continues with whatever config was already set.
                    InputStream is = getClass().getClassLoader().getResourceAsStream("SASCollector.properties");

                    Properties properties = new Properties();

                    if (is != null) {

                        Logger.info(Collector.TAG, "Loading configuration from classpath SASCollector.properties");

                        // The finally block closes the stream even when load throws.
                        try { properties.load(is); } finally { is.close(); }

                    } else {


                        is = application.getAssets().open("SASCollector.properties", AssetManager.ACCESS_BUFFER);
                        Logger.info(Collector.TAG, "Loading configuration from assets/SASCollector.properties");
                        try { properties.load(is); } finally { is.close(); }
                    }
                    Logger.info(Collector.TAG, "Properties (" + properties.size() + "):");

                    for (String key : properties.stringPropertyNames()) {

                        // Every property value is written to the log, including ids.
                        Logger.info(Collector.TAG, key + "=" + properties.getProperty(key));
                    }

                    loadProperties(properties);

                    // The tenant id is passed on before the config is validated, so it may be null
                    // here.
                    ConfigManager.getInstance().setTenantId(this.getTenantId());

                } catch (IOException e) {

                    Logger.error(Collector.TAG, "Unable to load SASCollector.properties configuration file.", e);

                }

                // An invalid config is only logged, and initialization continues.
                if (!isConfigValid()) {
                    Logger.error(Collector.TAG, "Configuration is invalid.");
                }

                String relaunchOnOpenStr = getConfigProperty("apprelaunch.disabled.on.notification.open", "false");
                // Only the exact lowercase "true" enables these flags, so "TRUE" counts as false,
                // unlike the parsing used for use.cross.channel.detach.
                relaunchOnNotificationOpenDisabled = relaunchOnOpenStr.equals("true");

                String focusTrackingDisabledStr = getConfigProperty("disable.focus.tracking", "false");
                focusTrackingDisabled = focusTrackingDisabledStr.equals("true");

                // Device id order of precedence: the value stored in preferences, then
                // static.device.id, then a newly generated id. Only a generated id is saved to
                // preferences and marks the session as the first one.
                deviceId = preferences.getString("device.id", null);

                if (deviceId == null) {

                    deviceId = getConfigProperty("static.device.id", null);

                    if (deviceId == null) {

                        deviceId = deviceIdProvider.provideDeviceId();

                        Logger.debug(Collector.TAG, "Generated new device ID: %s", deviceId);

                        preferences.edit().putString("device.id", deviceId).apply();

                        getSession().setFirstSession(true);

                    } else {

                        Logger.info(Collector.TAG, "Using static device ID: " + deviceId);

                    }

                } else {

                    Logger.debug(Collector.TAG, "DeviceID from SharedPreferences: %s", deviceId);

                    getSession().setFirstSession(false);

                }

                // Combines the first two and last two hex characters of the id. For example, an id
                // starting "3f" and ending "9c" gives (0x3f << 8) | 0x9c = 0x3f9c = 16284. If
                // those characters are not hex, NumberFormatException goes to the outer catch and
                // the collector stays uninitialized.
                int seed = (Integer.parseInt(deviceId.substring(0, 2), 16) << 8) | Integer.parseInt(deviceId.substring(deviceId.length() - 2), 16);

                session.setDeviceIdSeed(seed);

                Logger.debug(Collector.TAG, "DeviceID seed is %04x", session.getDeviceIdSeed());

                OfflineEventStore.initialize(application);

                // A new event thread is started on every successful initialize. shutdown stops the
                // queue it serves.
                new Thread(EventQueue.getInstance(), "SASCollector Event Thread").start();

                lifecycleCallbacks = new ActivityTracker(application);

                application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

                focusTracker = new FocusTracker();

                // From this point, enqueueEvents accepts events. If any later step throws, the
                // catch resets the flag to false.
                initialized.set(true);

                Logger.debug(Collector.TAG, "SASCollector initialized.");

                if (context instanceof Activity) {

                    Activity activity = (Activity) context;

                    // Records the Activity passed in as the current one straight away, without
                    // waiting for its next lifecycle callback.
                    lifecycleCallbacks.trackActivity(activity, true);
                }

                // Only the path is set here; the directory is not created.
                File cacheDir = new File(context.getCacheDir(), "sas");
                remoteFilesDir = new File(cacheDir, "remote_files");

                getTaskExecutor().execute(new ImageCleanupTask());
            }
            catch(Exception e) {
                // application, preferences, deviceId and any other fields assigned before the
                // failure keep their values.
                initialized.set(false);
                Logger.error(Collector.TAG, "Error initializing SASCollector: " + e.getClass().getSimpleName() + " " + e.getMessage());
            }
        }
        else {
            Logger.warn(Collector.TAG, "SASCollector already initialized.");
        }


        super.initialize(context);
    }

    @Override
    public boolean isInitialized() {
        return initialized.get();
    }


    @Override
    public void trackPage(String url) {

        Logger.trace("newPage", url);

        Map parameters = new HashMap();

        parameters.put("uri", url);

        try {

            // The URI is parsed only to validate it. An invalid URL is logged and no load event is
            // queued.
            new URI(url);

            SASCollectorImpl.getSharedCollector().enqueueNamedEvent("load", parameters);

        }
        catch (URISyntaxException e) {

            Logger.error(Collector.TAG, "Invalid URI (%s) :: %s", url, e.getMessage());

        }
    }

    @Override
    public void registerForMobileMessages(String deviceId) {

        registerForMobileMessagesAsync(deviceId, null);
    }

    @Override
    public void resetDeviceId() {
        Logger.trace("resetDeviceID");

        if (isInitialized()) {

            Logger.debug(Collector.TAG, "Resetting Device ID");

            // The new id replaces the old one in memory and in preferences. The session is then
            // cleared, the seed is recalculated in the same way as in initialize, and the last
            // identity is forgotten.
            deviceId = deviceIdProvider.provideDeviceId();

            Logger.debug(Collector.TAG, "Generated new device ID: %s", deviceId);

            getSession().setFirstSession(true);

            preferences.edit().putString("device.id", deviceId).apply();

            session.clear();

            int seed = (Integer.parseInt(deviceId.substring(0, 2), 16) << 8) | Integer.parseInt(deviceId.substring(deviceId.length() - 2), 16);

            session.setDeviceIdSeed(seed);

            session.clearLastIdentity();

        }
        else {
            Logger.warn(Collector.TAG, "SASCollector is not initialized, device ID will not be reset.");
        }
    }

    @Override
    public void setApplicationVersion(String version) {
        Logger.trace("setApplicationVersion", version);
        // Stored in config, so it takes precedence over the versionCode fallback in
        // getApplicationVersion.
        setConfigProperty("application.version", version);
    }

    @Override
    public void setMessagingDelegate(MessagingDelegate delegate) {
        Logger.trace("setMobileMessagingDelegate2", delegate);
        this.messagingDelegate = delegate;
    }

    @Override
    public void setPushNotificationChannelId(String channelID) {
        Logger.trace("setPushNotificationChannelId", channelID);
        if (isInitialized()) {
            // Only saved when initialized, because preferences is set during initialize.
            preferences.edit().putString("push.notification.channel.id", channelID).apply();
        } else {
            Logger.warn(Collector.TAG, "SASCollector is not initialized, unable to set push notificiation channel.");
        }
    }

    @Override
    public void shutdown() {
        Logger.trace("shutdown");

        if (isInitialized()) {
            // The flag is cleared first, so enqueueEvents discards events that arrive during
            // shutdown. The other fields keep their values, and a later initialize runs the full
            // setup again.
            initialized.set(false);

            EventQueue.getInstance().shutdown();

            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);

            if (environment != null && environment.hasPlayServices()) {

                // Geofences are cleared on the executor rather than the calling thread, and any
                // error there is only logged.
                getTaskExecutor().execute(new BaseTask() {

                    @Override
                    public void run() {

                        try {

                            Logger.debug(Collector.TAG, "Clearing active geofences...");

                            new GeofenceManager().clearGeofences(application);

                            Logger.debug(Collector.TAG, "Finished clearing active geofences.");

                        }
                        catch (Exception e) {
                            Logger.warn(Collector.TAG, "Error clearing geofences: " + e.getMessage());
                        }
                    }

                });

            }
            else {

                Log.d(Collector.TAG, "Play services not available, geofences will not be cleared.");

            }

            getSession().clear();

            Logger.debug(Collector.TAG, "Shutdown.");
        }
        else {
            Logger.warn(Collector.TAG, "SASCollector is not initialized, ignoring request to shutdown.");
        }
    }

    public void enqueueEvent(AppEvent event, MobileEvent.SessionIndicator sessionIndicator) {
        // Wraps the single event in a fixed-size list.
        enqueueEvents(Arrays.asList(event), sessionIndicator);
    }

    /**
     * Always uses the NONE indicator. trackPage and the in-app message path go through this
     * method.
     */
    public void enqueueNamedEvent(String eventName, Map parameters) {
        enqueueEvents(Arrays.asList(new AppEvent(eventName, parameters)), MobileEvent.SessionIndicator.NONE);
    }

    private ActivityTracker lifecycleCallbacks;

    private Application application;

    private MobileMessageHandler pushManager;

    /**
     * An AtomicBoolean, so a flag change made on one thread is seen by task and event threads that
     * read it.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    private String deviceId;
    private SessionData session;
    /**
     * Created together with the instance, so executeTask works before initialize.
     */
    private DeferredTaskExecutor taskExecutor = new DeferredTaskExecutor();
    private FocusTracker focusTracker;
    private AppEnvironment environment;

    private JsonMapper jsonMapper;

    private SharedPreferences preferences;

    private MessagingDelegate messagingDelegate;

    private boolean relaunchOnNotificationOpenDisabled;

    private boolean focusTrackingDisabled;

    private DeviceIdProvider deviceIdProvider;

    private File remoteFilesDir;


    public void enqueueEvents(List events, MobileEvent.SessionIndicator sessionIndicator) {

        // A null list is also discarded here, with the same not-initialized warning.
        if (!isInitialized() || events == null) {
            Logger.warn(Collector.TAG, "SASCollector is not initialized, discarding events");
            return;
        }

        // Goes through the static executeTask, that is, onto the shared instance's executor.
        SASCollectorImpl.executeTask(new QueueEventTask(events, sessionIndicator));
    }

}
