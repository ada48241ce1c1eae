/*
 * Shows one in-app message at a time and posts system push notifications when no activity is
 * current. The `state` field runs IDLE → DOWNLOADING → SHOW → IDLE: `showInAppMessage` stores the
 * message and queues an `ImageDownloadTask`, `onDownloaded` posts `renderInAppMessage` to the UI
 * thread, and the dismiss and action callbacks log events, notify the messaging delegate and reset
 * every field. Rendering uses an `InAppFragment` when the collector reports Jetpack fragments and
 * the activity is a `FragmentActivity`; otherwise it adds an `InAppContainer` found again later by
 * `viewId`. The activity pause and resume hooks remove or re-render that message.
 */
package inappmessage;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.task.ImageDownloadTask;

import com.ralnoro.mkt.mobile.sdk.domain.MobileEvent;
import com.ralnoro.mkt.mobile.sdk.domain.PushData;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import sas.mobile.collector.AppEvent;
import sas.mobile.collector.Collector;
import sas.mobile.collector.IdentityHelper;
import sas.mobile.collector.CollectorIntentService;
import sas.mobile.collector.SASCollectorImpl;
import sas.mobile.util.Logger;

/**
 * This class is responsible for managing the download, rendering of In-App messages as well as
 * generating the push notifications.
 * 检查InApp消息的入口及核心逻辑
 */
public class MobileMessageHandler implements ImageDownloadTask.DownloadCallback, InAppView.ActionListener {

    /**
     * Log tag passed to every `Logger` call in this class.
     */
    private static final String TAG = "g";

    /**
     * IDLE is the only state in which a new in-app request is accepted. DOWNLOADING lasts from
     * `showInAppMessage` until a render or download error. SHOW is set once a view or fragment is
     * in place.
     */
    public enum State { IDLE, DOWNLOADING, SHOW }

    /**
     * Id of the `InAppContainer` added by the non-fragment path; null means no container has been
     * added for the current message. It is cleared when the message is dismissed or acted on.
     */
    private Integer viewId = null;
    /**
     * Message currently being downloaded or shown. A null value makes the UI-thread render skip
     * and `collectEventData` return an empty map.
     */
    private PushData pushData = null;
    /**
     * Local file of the downloaded graphic, handed to the fragment bundle or the container when
     * rendering.
     */
    private String graphicPath = null;
    /**
     * Held in an `AtomicReference` because it is read and written from download callbacks as well
     * as from UI-thread rendering and lifecycle hooks.
     */
    private AtomicReference<State> state = new AtomicReference<>(State.IDLE);

    /**
     * Applies the configured Android notification channel to the push notification.
     *
     * 为push通知设置 Android 通知通道
     * @param context
     * @param builder
     */
    private void applyNotificationChannel(Context context, Notification.Builder builder) {
        //如果不是Android 8 或更高版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // pre-channel Android level, return
            Logger.info(TAG, "Pre-8.0 Android level, skipping notification channel.");
            // Channels exist only from Android 8.0 on, so older levels post the notification with
            // the builder unchanged.
            return;
        }

        String notificationChannel;
        // Same preferences file that `showNotification` reads the icon settings from.
        SharedPreferences prefs = context.getSharedPreferences("com.ralnoro.mkt.mobile.sdk.SASCollector"
                , Context.MODE_PRIVATE);

        //从 SharedPreferences 中获取"push.notification.channel.id"对应的值，如果获取不到就将默认值设置为null
        notificationChannel = prefs.getString("push.notification.channel.id", null);

        // `getMethod` throws `NoSuchMethodException` when the builder class lacks
        // `setChannelId(String)`. The catch then returns and leaves the notification without a
        // channel id.
        try {
            // is setChannelId() available on the notification builder in use?
            //Class.getMethod(String name, Class<?>... parameterTypes)：返回一个 Method 对象，该对象反射一个指定的公共成员方法。
            Method method = builder.getClass().getMethod("setChannelId", String.class);
            if (method == null) throw new Exception("No setChannelId method found.");
        } catch (Exception e) {
            Logger.warn(TAG, "Error accessing notification channel API, " +
                    "support-v4 library dependency may need update.");
            return;
        }

        // "miscellaneous" is the id Android uses for its default notification channel.
        if (null == notificationChannel) {
            // no configured channel was found, use default
            Logger.debug(TAG, "Using default notification channel.");
            notificationChannel = "miscellaneous";
        }

        // Only a channel already registered with the system is found; this method never creates
        // one.
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        //返回获取之前已注册过的某个 NotificationChannel 实例。
        NotificationChannel channel = notificationManager.getNotificationChannel
                (notificationChannel);

        // An unknown channel id is not set on the builder; the notification is still built by the
        // caller.
        if (null == channel) {
            Logger.error(TAG, "Notification channel %s not found", notificationChannel);
            return;
        } else
        //返回 NotificationChannel 的重要性。
        if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
            Logger.warn(TAG, "Notification channel is blocked.");
            return;
        }
        //为通知设置对应的通道 id
        builder.setChannelId(notificationChannel);
    }

    /**
     * 判断是否使用 Jetpack Fragment 且 Activity 继承自 FragmentActivity
     * @param activity
     * @return
     */
    private boolean isFragmentActivity(Activity activity) {
        // Both checks must hold before any caller casts the activity to `FragmentActivity`. An
        // activity of that class without Jetpack fragments in the environment still takes the
        // `InAppContainer` path.
        return SASCollectorImpl.getSharedCollector().getEnvironment().hasJetpackFragments()
                && activity instanceof FragmentActivity;
    }

    /**
     * 移除消息前会先找到对应的消息容器，比如Fragment 或 Container
     * Removes the currently displayed In-App message.
     */
    private void removeInAppMessage() {

        Logger.debug(TAG, "Removing current in-app message.");

        // Only a message in the activity the collector reports as current can be removed.
        Activity currentActivity = SASCollectorImpl.getSharedCollector().getCurrentActivity();
        if(currentActivity != null) {
            if (isFragmentActivity(currentActivity)) {
                FragmentActivity fragmentActivity = (FragmentActivity) currentActivity;
                // Same tag that `renderInAppMessage` searches under. A fragment of any other class
                // under that tag is left in place.
                Fragment fragment = fragmentActivity.getSupportFragmentManager()
                        .findFragmentByTag("sas.mobile.message.tag");
                if (fragment instanceof InAppFragment) {
                    ((InAppFragment) fragment).close();
                }
            } else {
                // `viewId` is only set by the non-fragment render. Closing the container calls its
                // listener, which is this class's `onDismissed`, so state is reset there and not
                // here.
                if(viewId != null) {
                    InAppContainer container = currentActivity.findViewById(viewId);
                    if(container != null) {
                        container.close();
                    } else {
                        // `viewId` and `state` stay unchanged when the current activity holds no
                        // view with that id.
                        Logger.error(TAG, "No current in-app found by ID " + viewId);
                    }
                } else {
                    Logger.debug(TAG, "No in-app active.");
                }
            }
        } else {
            Logger.warn(TAG, "No current activity, unable to remove current in-app message.");
        }
    }

    /**
     * 渲染消息的核心方法
     * Renders the In-App message using either fragment or non-fragment based rendering strategy.
     */
    private void renderInAppMessage() {

        // Called on the UI thread from `onDownloaded`, and from `onActivityResumed` to re-attach a
        // message already in SHOW. Ends with `state` SHOW on success or IDLE on any failure.
        Logger.debug(TAG, "Rendering in-app message.");

        //获取当前Activity
        Activity currentActivity = SASCollectorImpl.getSharedCollector().getCurrentActivity();

        // Without a current activity the message is dropped to IDLE. `pushData` is kept until a
        // later dismiss or action.
        if(currentActivity != null){
            //如果当前 Activity继承自 FragmentActivity
            if (isFragmentActivity(currentActivity)){
                // Safe cast, because `isFragmentActivity` returned true only for
                // `FragmentActivity` instances.
                FragmentActivity fragmentActivity = (FragmentActivity) currentActivity;
                //使用 Fragment
                Fragment fragment = fragmentActivity.getSupportFragmentManager()
                        .findFragmentByTag("sas.mobile.message.tag");
                //已有消息 Fragment 时只重新设置监听器，否则创建新的 Fragment
                if (fragment != null) {
                    // On resume the fragment may already exist, so only this handler is
                    // re-attached as its listener instead of adding a second fragment.
                    Logger.debug(TAG, "Fragment already rendered: "
                            + fragment.getClass().getName());
                    if (fragment instanceof InAppFragment) {
                        //在 Fragment 中将 MobileMessageHandler 的引用设置为监听器，这样在点击消息后，就能回调到本类中
                        ((InAppFragment) fragment).setInAppActionListener(this);
                        state.set(State.SHOW);
                    } else {
                        // Another class registered under the message tag means nothing this
                        // handler controls is shown, so the state falls back to IDLE.
                        Logger.error(TAG, "Unexpected fragment class: "
                                + fragment.getClass().getName());
                        state.set(State.IDLE);
                    }
                } else {
                    Logger.debug(TAG, "Adding new fragment for in-app message.");

                    // The template picks the fragment class: the large template gets
                    // `LargeInAppFragment` and the small one `InAppMessageFragment`. Any other
                    // template ends the render with IDLE.
                    InAppFragment inAppFragment;
                    //根据不同的消息模板创建不同的 Fragment
                    if ("creative.mobileInAppMessage.large".equals(pushData.template)) {
                        inAppFragment = new LargeInAppFragment();
                    } else if ("creative.mobileInAppMessage.small".equals(pushData.template)) {
                        inAppFragment = new InAppMessageFragment();
                    } else {
                        Logger.error(TAG, "Unexpected in-app message template: " + pushData.template);
                        state.set(State.IDLE);
                        return;
                    }
                    //将 MobileMessageHandler 的引用设置为监听器，这样在点击消息后，就能回调到本类中
                    inAppFragment.setInAppActionListener(this);

                    // The fragment receives the message as JSON from the collector's mapper under
                    // "push_data" and the local graphic path under "bmp_parcel".
                    Bundle bundle = new Bundle();
                    bundle.putString("push_data",
                            SASCollectorImpl.getSharedCollector().getJsonMapper().toJson(pushData));
                    //创建 Fragment 后，需要通过 Bundle 将消息内容和本地图片路径传递到 Fragment
                    bundle.putString("bmp_parcel", graphicPath);

                    inAppFragment.setArguments(bundle);
                    inAppFragment.show(fragmentActivity
                            .getSupportFragmentManager());

                    // SHOW is set right after `show()` is requested on the support fragment
                    // manager.
                    state.set(State.SHOW);
                }
            } else {//如果不是继承自 FragmentActivity，则直接使用非 Fragment 的方法来渲染消息

                try {
                    // With `viewId` null no lookup is done. A view with that id that is not an
                    // `InAppContainer` throws `ClassCastException`, which the catch below turns
                    // into IDLE.
                    InAppContainer container = viewId == null ? null :
                            (InAppContainer) currentActivity.findViewById(viewId);
                    if (container == null) {
                        Logger.debug(TAG, "Rendering new non-fragment in-app.");
                        //创建一个消息容器 InAppContainer ，具体消息内容会被添加到容器中
                        container = new InAppContainer(currentActivity, pushData, graphicPath);
                        // The container generates its own id. Storing it lets resume and removal
                        // find this same container later.
                        viewId = container.getId();

                        container.setInAppActionListener(this);

                        // `MATCH_PARENT` in both directions makes the dimmed overlay cover the
                        // whole activity content. Requesting focus afterwards lets the container's
                        // key listener receive the back key.
                        currentActivity.addContentView(container
                                , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                                        , ViewGroup.LayoutParams.MATCH_PARENT));
                        container.requestFocus();

                        state.set(State.SHOW);

                    } else {
                        // Resuming in the same activity finds the existing container, so nothing
                        // is added again.
                        Logger.debug(TAG, "Non-fragment in-app already rendered: " + viewId);
                        state.set(State.SHOW);
                    }
                } catch(Exception e){
                    // Any exception while building or attaching the container returns the handler
                    // to IDLE.
                    Logger.warn(TAG, "Failed to render IAM: "+e.getMessage());
                    state.set(State.IDLE);
                }
            }

        } else {
            Logger.warn(TAG,"Current Activity is no longer valid, unable to render IAM");
            state.set(State.IDLE);
        }
    }

    /**
     * 通知的创建
     * Shows a push notification
     *
     * @param applicationContext Application context
     * @param pushData PushData containing notification content
     * @param spotId Spot id to add to notification intent
     * @throws ClassNotFoundException If the messaging delegate fails to create the notification intent
     */
    private void showNotification(Context applicationContext, PushData pushData, String spotId) throws ClassNotFoundException {

        // Without a context no preferences, package info or notification service can be reached.
        if(applicationContext == null){
            Logger.error(TAG, "Null context passed to showNotification.");
            return;
        }

        ApplicationInfo appInfo;
        int icon;
        int iconColor;
        // Casting keeps the low 32 bits of the current time, so the value may be negative. The
        // same value is the notification id, an intent extra and the PendingIntent request code,
        // so notifications posted in different milliseconds neither replace nor share each other.
        int notificationId = (int) System.currentTimeMillis();

        SharedPreferences prefs = applicationContext.getSharedPreferences("com.ralnoro.mkt.mobile.sdk.SASCollector"
                , Context.MODE_PRIVATE);
        try {
            //ApplicationInfo包含app的基本和重要的信息.
            //PackageManager.GET_META_DATA -- 返回的ApplicationInfo包含metaData字段
            appInfo = applicationContext.getPackageManager().getApplicationInfo
                    (applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            // A configured icon resource wins; otherwise the app's own icon is used. A color of 0
            // means none is configured and is skipped later.
            icon = prefs.getInt("mobile.message.icon.resource", appInfo.icon);
            //getInt("mobile.message.icon.color.resource", 0) 从 SharedPreferences 中获取
            //mobile.message.icon.color.resource 对应的值，如果值为空，则将默认值设置为 0。
            iconColor = prefs.getInt("mobile.message.icon.color.resource", 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The package info is needed for the icon and the fallback title, so no notification
            // is posted without it.
            Logger.error(TAG, "Error loading application info: " + e.getMessage());
            return;
        }

        // android notification builder
        Notification.Builder builder = new Notification.Builder(applicationContext);

        Notification.Style style;

        // A null or blank graphic, for example "  " which trims to length 0, selects the big-text
        // style. Otherwise `graphic` holds a local file path set by `showPushNotification` after
        // its download.
        if (pushData.content.graphic == null
                || pushData.content.graphic.trim().length() == 0) {
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle()
                    .bigText(pushData.content.body);
            style = bigTextStyle;
            if (pushData.content.title != null) {
                style = bigTextStyle.setBigContentTitle(pushData.content.title);
            }
        } else {

            try {
                Bitmap graphic = null;
                //pushData.content.graphic 是已下载到本地的图片路径
                File graphicFile = new File(pushData.content.graphic);
                // `decodeStream` returns null for data it cannot decode. That case, like any
                // exception here, posts no notification at all rather than falling back to the
                // text style.
                FileInputStream fileInputStream = new FileInputStream(graphicFile);
                graphic = BitmapFactory.decodeStream(fileInputStream);
                fileInputStream.close();

                if (graphic == null) {
                    Logger.error(TAG, "Error loading notification graphic");
                    return;
                }

                // A null big large icon hides the icon in the expanded picture view, while
                // `setLargeIcon` below shows the graphic in the collapsed view.
                Notification.BigPictureStyle bigPicStyle = new Notification.BigPictureStyle()
                        .bigPicture(graphic)
                        .bigLargeIcon((Bitmap) null)
                        .setSummaryText(pushData.content.body);
                style = bigPicStyle;

                builder.setLargeIcon(graphic);
                if (pushData.content.title != null) {
                    style = bigPicStyle.setBigContentTitle(pushData.content.title);
                }

            } catch (Exception e) {
                Logger.error(TAG, "Error loading notification graphic: "
                        + e.getClass().getSimpleName() + " " + e.getMessage());
                return;
            }
        }

        builder.setStyle(style);
        builder.setSmallIcon(icon);

        // Without a message title the app's label is shown as the title.
        if (pushData.content.title != null) {
            builder.setContentTitle(pushData.content.title);
        } else {
            builder.setContentTitle(applicationContext.getPackageManager()
                    .getApplicationLabel(appInfo));
        }

        builder.setContentText(pushData.content.body);
        // Auto-cancel removes the notification when it is tapped; `showWhen` displays its post
        // time.
        builder.setAutoCancel(true);
        builder.setShowWhen(true);

        // The icon color is applied only from Android 8.0 on, and only when a nonzero color was
        // configured.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (iconColor != 0) {
                //设置在通知图标中使用的颜色。
                builder.setColor(iconColor);
            }
        }

        // The default tap target is the app's own launch intent, flagged to bring an existing task
        // to the front.
        Intent notificationIntent = applicationContext.getPackageManager()
                .getLaunchIntentForPackage(applicationContext.getPackageName());
        //Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT：将已存在的 Activity 带到前台
        notificationIntent.addFlags(Intent
                .FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // The delegate is asked only when the first action has a link and a delegate is
        // registered. A `ClassNotFoundException` from it propagates out of this method, and a null
        // result keeps the launch intent.
        if (null != pushData.actions && pushData.actions.length != 0 && pushData.actions[0].link != null
                && SASCollectorImpl.getSharedCollector().getMessagingDelegate() != null) {
            Intent delegateIntent =
                    SASCollectorImpl.getSharedCollector().getMessagingDelegate()
                            .getNotificationIntent(pushData.actions[0].link);

            if(delegateIntent != null) {
                notificationIntent = delegateIntent; //通过代理构建Intent
            } else {
                Logger.info(TAG, "No Notification Intent provided by MobileMessagingDelegate," +
                        " notification will open default launch Intent for app");
            }
        }

        // add notification id as extra to intent
        notificationIntent.putExtra(CollectorIntentService.NOTIFICATION_ID_EXTRA
                , notificationId);
        // Message identifiers travel as extras under `CollectorIntentService` keys, so the opened
        // intent carries them alongside the notification id.
        notificationIntent.putExtra(CollectorIntentService.NOTIFICATION_CREATIVE_ID_EXTRA
                , pushData.creativeId);
        notificationIntent.putExtra(CollectorIntentService.NOTIFICATION_TASK_ID_EXTRA
                , pushData.taskId);
        notificationIntent.putExtra(CollectorIntentService.NOTIFICATION_EVENT_ID_EXTRA
                , pushData.eventId);
        notificationIntent.putExtra(CollectorIntentService.NOTIFICATION_SPOT_ID_EXTRA
                , spotId);

        // Only the first action's event and link are attached to the intent.
        if (pushData.actions != null && pushData.actions.length > 0)  {
            Logger.debug(TAG, "Adding action: %s %s", pushData.actions[0].event,
                    pushData.actions[0].link);
            notificationIntent.putExtra(CollectorIntentService.NOTIFICATION_ACTION_EVENT_ID_EXTRA
                    , pushData.actions[0].event);
            notificationIntent.putExtra(CollectorIntentService.NOTIFICATION_ACTION_LINK_EXTRA
                    , pushData.actions[0].link);
        } else {
            Logger.warn(TAG, "No actions in message.");
        }

        // `getExtras()` is non-null here because extras were put just above; every extra is logged
        // at debug level.
        for (String key : notificationIntent.getExtras().keySet())
            Logger.debug(TAG, "Outbound Intent extra: %s=%s"
                    , key, notificationIntent.getExtras().get(key));

        // The stack holds only the single chosen intent. Its PendingIntent uses the notification
        // id as request code and is one-shot and immutable.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(applicationContext);
        stackBuilder.addNextIntent(notificationIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(notificationId,
                PendingIntent.FLAG_ONE_SHOT |
                        PendingIntent.FLAG_IMMUTABLE);

        // When relaunch on open is disabled, `PendingIntentFactory` builds a plain activity
        // PendingIntent from the same intent instead of the task-stack one built above.
        builder.setContentIntent(SASCollectorImpl.getSharedCollector()
                .isRelaunchOnNotificationOpenDisabled() ?
                new PendingIntentFactory().createPendingIntent(applicationContext, notificationIntent)
                : pendingIntent);

        // The channel is applied last; if it cannot be applied, the notification is still posted
        // without a channel id.
        applyNotificationChannel(applicationContext, builder);

        NotificationManager notificationManager = (NotificationManager) applicationContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same time-derived id carried in the intent extras.
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Implementation of {@link ImageDownloadTask.DownloadCallback} that is fired when there is an error downloading
     * IAM image from the corresponding source.
     *
     * @param error
     */
    @Override
    public void onError(String error) {
        //设置为IDLE
        state.set(State.IDLE);
    }

    /**
     * Implementation of {@link ImageDownloadTask.DownloadCallback} that is fired when the IAM image has been
     * downloaded and is local to the device.
     *
     * @param graphicPath
     */
    @Override
    public void onDownloaded(final String graphicPath) {
        // Stored before posting so the render on the UI thread reads this path.
        this.graphicPath = graphicPath;

        // render on the UI thread
        SASCollectorImpl.getSharedCollector().runOnUiThread(new Runnable() {
            // The "spot_viewable" event below is logged as soon as the render is posted, before it
            // runs or succeeds. If `pushData` has already been cleared, `collectEventData`
            // supplies an empty map.
            @Override
            public void run() {
                try {
                    // The message may have been dismissed or acted on since its download started,
                    // which nulls `pushData`.
                    if (pushData == null) {
                        Logger.warn(TAG, "In-app data no longer valid, unable to render.");
                        return;
                    }
                    //渲染InApp消息
                    renderInAppMessage();
                } catch(Exception e){
                    // Errors escaping the render are only logged, so they do not leave the posted
                    // runnable.
                    Logger.error(TAG, "Error rending in-app in UI thread: "+e.getMessage());
                }
            }
        });
        //记录一个消息展示事件
        Collector.getInstance().addAppEventWithAttributes("spot_viewable",
                collectEventData());
    }

    /**
     * Implementation of {@link InAppView.ActionListener} that is fired when the In-App message has been dismissed.
     */
    @Override
    public void onDismissed() {

        // Reached from the container's or fragment's listener after the user closes the message,
        // and through `removeInAppMessage`.
        Logger.debug(TAG, "In-app message dismissed.");

        try {
            // The delegate is told first; then the message's own dismiss event is logged with the
            // collected attributes.
            if (pushData != null) {
                if(Collector.getInstance().getMessagingDelegate() != null) {
                    Collector.getInstance().getMessagingDelegate()
                            .onDismissed();
                }
                //将 InApp 消息的事件和属性都保存在 Map 中，并记录为事件
                Map<String, String> attributes = collectEventData();
                Collector.getInstance().addAppEventWithAttributes(pushData.dismissEvent
                        , attributes);
            } else {
                Logger.error(TAG, "Unexpected in-app message dismiss, no current push data.");
            }
        } finally {
            // The `finally` block resets every field even when the delegate or event logging
            // throws, so the next `showInAppMessage` sees IDLE.
            pushData = null;
            graphicPath = null;
            viewId = null;
            //状态又变回初始的IDLE
            state.set(State.IDLE);
        }
    }

    /**
     * Adds attributes as expected by Push/IAM Dynamic metadata collection.
     * 获取分析事件数据
     */
    public Map collectEventData(){
        // Keys are creative_id, task_id, spot_id and event_id. For example, application id "app1"
        // with the small template gives spot_id "app1_creative.mobileInAppMessage.small". Without
        // `pushData` the map is empty, but callers may still add entries to it.
        Map ret = new HashMap();
        if(pushData != null){
            //创意 ID
            ret.put("creative_id", pushData.creativeId);
            //任务 ID
            ret.put("task_id", pushData.taskId);
            //spotId的构成规则为：应用程序ID_pushData模板
            ret.put("spot_id", String.format("%s_%s"
                    , Collector.getInstance().getApplicationId(), pushData.template));
            //事件 ID
            ret.put("event_id", pushData.eventId);
        } else {
            Logger.error(TAG,"Unable to gather event data, current PushData not available.");
        }
        return ret;
    }

    /**
     * Starts downloading the In-App message graphic; the message is rendered once the download completes.
     *
     * @param context
     * @param pushData
     * @param graphicUrl
     * @return true if the download was started
     */
    public boolean showInAppMessage(final Context context, PushData pushData, String graphicUrl) {

        //只有处于IDLE空闲状态时才接受新的IAM消息
        if (state.get() != State.IDLE) {
            // A request during DOWNLOADING or SHOW is refused with false, so a second message does
            // not replace the first.
            Logger.warn(TAG, "Ignoring in-app message request, IAM state is " + state.get());
            return false;
        }

        // A message needs a current activity and a graphic URL. Without either, nothing is
        // downloaded and the state stays IDLE.
        if(SASCollectorImpl.getSharedCollector().getCurrentActivity() == null ||
                pushData.content == null || pushData.content.graphic == null) {
            Logger.info(TAG, "No current activity, unable to show mobile message");
            return false;
        }

        // Stored before the download starts so the download callbacks see the message.
        this.pushData = pushData;
        //下载状态
        state.set(State.DOWNLOADING);
        //ImageDownloadTask：下载消息中的图片，完成后回调本类
        SASCollectorImpl.getSharedCollector().getTaskExecutor().execute(
                new ImageDownloadTask(this.pushData.content.graphic, this));

        // True only means the download was queued; rendering happens later in `onDownloaded`.
        return true;
    }

    /**
     * 处理App不可见下的消息通知
     * @param applicationContext app所在上下文 Context
     * @param pushData 消息数据
     * @param attributes 消息的其他属性，其中有 spotId
     * @throws ClassNotFoundException
     */
    public void showPushNotification(Context applicationContext, final PushData pushData, final Map attributes) throws ClassNotFoundException {

        // Notifications are posted only while no activity is current, that is, when the app is not
        // in the foreground.
        if (SASCollectorImpl.getSharedCollector().getCurrentActivity() == null) {

            // A non-blank graphic URL is downloaded first; any other value, including blank text,
            // posts the text-style notification at once.
            if (pushData.content.graphic != null
                    && pushData.content.graphic.trim().length() > 0) {

                SASCollectorImpl.getSharedCollector().getTaskExecutor()
                        .execute(new ImageDownloadTask(pushData.content.graphic,
                            new ImageDownloadTask.DownloadCallback() {

                                // The URL in `content.graphic` is replaced by the local path,
                                // because `showNotification` opens that field as a file.
                                @Override
                                public void onDownloaded(String path)
                                        throws ClassNotFoundException {

                                    pushData.content.graphic = path;

                                    // The caller's attributes supply "spot_id", which may be
                                    // absent and then arrives as null.
                                    String spotId=(String) attributes.get("spot_id");

                                    // display notification
                                    showNotification(SASCollectorImpl
                                                    .getSharedCollector().getApplicationContext()
                                            , pushData, spotId);

                                }

                                @Override
                                public void onError(String error) {
                                    // A failed graphic download posts no notification.
                                    Logger.error(
                                            TAG,
                                            "Error during notification graphic download: "
                                                    + error);
                                }
                            }));
            } else {
                // Without a graphic the notification is shown right away with the caller's
                // context.
                String spotId=(String) attributes.get("spot_id");
                // display notification
                showNotification(applicationContext, pushData, spotId);
            }

            // log receipt
            attributes.put("mobile_platform", IdentityHelper.getMobilePlatform());

            // The receipt is queued with the caller's map, now also carrying "mobile_platform",
            // without waiting for the download. `NO_NEW_SESSION` is passed so it does not start a
            // new session.
            SASCollectorImpl.getSharedCollector().enqueueEvent(
                    new AppEvent("spot_viewable", attributes),
                    MobileEvent.SessionIndicator.NO_NEW_SESSION);

        } else {

            // app is in focus, skip notification
            Logger.debug(TAG, "Ignoring push notification, app is in focus.");
        }
    }

    /**
     * Handles an activity pause, dismissing the current in-app message if so configured.
     *
     * @param activity -- the activity that has been paused
     */
    public void onActivityPaused(Activity activity) {

        // A configuration change such as rotation keeps the message, so `onActivityResumed` can
        // render it again in the recreated activity.
        if (!activity.isChangingConfigurations()) {
            // The property defaults to "false"; only a value `parseBoolean` reads as true, such as
            // "TRUE", enables dismissal on pause.
            String dismissOnActivityPause = SASCollectorImpl
                    .getSharedCollector().getConfigProperty
                            ("dismiss.in-app.on.activity.pause",
                                    Boolean.FALSE.toString());
            if (Boolean
                    .parseBoolean(dismissOnActivityPause)) {
                // dismiss in-app on activity pause
                removeInAppMessage();
            }
        } else {
            Logger.debug(TAG, "Configuration change.");
        }
    }

    /**
     * Handles an activity resume, rendering the in-app message again if one is being shown.
     *
     * @param activity -- the activity that has been resumed
     */
    public void onActivityResumed(Activity activity) {

        //处于SHOW状态时重新渲染消息
        if (state.get() == State.SHOW
                && pushData != null) {
            // After rotation, for example, the new activity holds no view with the old `viewId`,
            // so a new container is created and its id stored. The fragment path finds the
            // existing fragment and only reattaches this listener.
            renderInAppMessage();
        }
    }

    /**
     * This method is the callback that gets fired by the {@link InAppView.ActionListener} chain
     * when the user acts on the In-App message.
     *
     * @param source
     *            In-App message view that has been interacted with.
     * @param eventName
     *            Event name to associate with the interaction.
     * @param actionUrl
     *            URL associated with the action taken.
     */
    @Override
    public void onInAppAction(InAppView source, String eventName,
                              String actionUrl) {
        // Reached after the container or fragment has already removed itself. This path logs the
        // action event, not the dismiss event.
        Logger.debug(TAG, "In-app message action: " + eventName
                + " " + actionUrl);
        try {
            // The action URL is added as "uri" to the standard message attributes before the event
            // named by the view is logged.
            Map attributes = collectEventData();
            attributes.put("uri", actionUrl);

            Collector.getInstance().addAppEventWithAttributes(eventName, attributes);

            // The delegate receives the link tagged `IN_APP_MESSAGE`, so it can tell this source
            // apart from push notification opens.
            if(Collector.getInstance().getMessagingDelegate() != null) {
                Collector.getInstance().getMessagingDelegate()
                        .onAction(actionUrl, MessagingDelegate.Source.IN_APP_MESSAGE);
            }
        } finally {
            // As in `onDismissed`, the reset runs even if logging or the delegate throws,
            // returning the handler to IDLE.
            pushData = null;
            graphicPath = null;
            viewId = null;
            state.set(State.IDLE);
        }
    }
}
