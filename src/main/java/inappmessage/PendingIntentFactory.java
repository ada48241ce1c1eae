package inappmessage;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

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
        PendingIntent ret = PendingIntent.getActivity
                (context, 421, intent, PendingIntent.FLAG_ONE_SHOT |
                        PendingIntent.FLAG_IMMUTABLE);
        // The fixed request code 421 means every call targets the same PendingIntent for equal
        // intents, and extras are not part of that comparison.
        return ret;
    }
}
