package inappmessage;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import sas.mobile.collector.CollectorIntentService;

/**
 * Produces the PendingIntent for a notification when relaunch on notification open
 * is disabled.
 *
 * 创建 PendingIntent ，用户点击通知时会使用这个待定意图
 */
public class PendingIntentFactory {
    /**
     * Creates a PendingIntent from the specified Intent
     *
     * @param context Application context
     * @param intent Intent to create PendingIntent from
     */
    public PendingIntent createPendingIntent(Context context, Intent intent){
        //PendingIntent.getActivity(Context, int requestCode, Intent intent, int flags)：返回一个启动 Activity 的 PendingIntent
        //PendingIntent.FLAG_ONE_SHOT：生成的PendingIntent 只能用一次
        //PendingIntent.FLAG_IMMUTABLE：表明PendingIntent是不可改变的
        // The notification's own id is the request code (421 when the intent carries none), so
        // that PendingIntents of equal intents, whose extras are not compared, stay apart.
        return PendingIntent.getActivity
                (context, intent.getIntExtra(CollectorIntentService.NOTIFICATION_ID_EXTRA, 421), intent, PendingIntent.FLAG_ONE_SHOT |
                        PendingIntent.FLAG_IMMUTABLE);
    }
}
