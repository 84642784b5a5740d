/*
 * Schedules a delayed notification through AlarmManager and shows it when the alarm fires.
 * sendNotification and cancelAlarm both rebuild the same broadcast PendingIntent (AlarmReceiver,
 * request code 0), so the system treats them as one alarm. AlarmReceiver later runs on its own,
 * reads title and text from the extras and posts a notification that opens the launch activity.
 */
package com.obvifen.base_lib;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * One scheduled notification at a time: sendNotification sets an alarm that, after the delay,
 * makes AlarmReceiver show the notification; a new schedule replaces the pending one and
 * cancelAlarm removes it.
 */
public class NotificationHelper {
    private static final String TAG = "NotificationHelper";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_TEXT = "text";
    private static final String CHANNEL_ID = "x3dgame_notification";
    private static final int NOTIFICATION_ID = 1;

    private final Context mContext;

    public NotificationHelper(Context context) {
        // Keeps the application context, so a helper made from an activity does not hold on to
        // that activity.
        mContext = context.getApplicationContext();
    }

    /**
     * @param delay seconds from now
     */
    public void sendNotification(String title, String text, int delay) {
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TEXT, text);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The 1000L makes the product a long, so a large delay cannot overflow int; 90 seconds
        // gives 90000 ms from now.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000L, pendingIntent(intent));
        Log.i(TAG, "notification scheduled in " + delay + "s");
    }

    public void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Matching PendingIntents ignores extras, so this bare intent still finds the scheduled
        // one.
        alarmManager.cancel(pendingIntent(new Intent(mContext, AlarmReceiver.class)));
    }

    private PendingIntent pendingIntent(Intent intent) {
        // FLAG_UPDATE_CURRENT puts the new title and text into an existing PendingIntent;
        // FLAG_IMMUTABLE is required from Android 12 on.
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Registered in the manifest; shows the notification when the alarm goes off. */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O a notification needs a channel; creating one whose id already
                // exists leaves it in place, so doing it on every alarm is harmless.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            int icon = context.getApplicationInfo().icon;
            // An icon of 0 means the app sets none, so the platform's default app icon is used
            // instead.
            builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                    .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                    .setContentText(intent.getStringExtra(EXTRA_TEXT))
                    .setAutoCancel(true);
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // The fixed id makes each new notification replace one still shown.
            manager.notify(NOTIFICATION_ID, builder.build());
        }
    }
}
