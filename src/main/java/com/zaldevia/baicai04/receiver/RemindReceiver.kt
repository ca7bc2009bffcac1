/*
 * Turns a reminder broadcast into a notification on the "remind" channel. The notification is
 * titled with the intent's "title" extra and keyed by its "id" extra.
 */
package com.zaldevia.baicai04.receiver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat

/**
 * Posts the reminder that EditActivity.sendRemindBroadcast set, titled with the thing's title.
 */
class RemindReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O on. Creating a channel whose id
            // already exists does not add a second one.
            manager.createNotificationChannel(NotificationChannel("remind", "提醒", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val notification = NotificationCompat.Builder(context, "remind")
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(intent.getStringExtra("title"))
                .setAutoCancel(true)
                .build()
        // A missing id gives 0. A later reminder with the same id replaces the earlier
        // notification instead of adding another.
        manager.notify(intent.getIntExtra("id", 0), notification)
    }
}
