/*
 * Schedules, cancels and delivers one-shot reminder alarms. scheduleAlarm registers a broadcast
 * PendingIntent back to this receiver with AlarmManager, using the reminder's creation time cast
 * to int as its request code, and cancelAlarm rebuilds a matching PendingIntent from the same
 * value to remove it. When the alarm fires, onReceive posts a notification whose id is that same
 * int, and tapping the notification opens ItemAdd with the reminder's fields; on boot it starts
 * ReminderService instead. A partial wake lock keeps the CPU awake while onReceive runs.
 */
package app.tex;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.selvivex.android.txts2tex.ItemAdd;
import com.selvivex.android.txts2tex.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReminderReceiver extends BroadcastReceiver {

    private String formatDate(Long date) {
        Date date1 = new Date(date.longValue());
        // Month and day are unpadded while hours and minutes are two digits, unlike the yyyy-MM-dd
        // pattern that ReminderUtils parses.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d HH:mm");
        return simpleDateFormat.format(date1);
    }

    public void cancelAlarm(Context context, long datetime) {
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.putExtra("onetime", Boolean.TRUE).putExtra("mycreadate", datetime);
        // PendingIntent matching ignores extras, so only the target class and the request code
        // have to equal those used in scheduleAlarm. The long-to-int cast keeps the low 32 bits,
        // so two creation times that differ by a multiple of 2^32 ms (about 49.7 days) share a
        // code.
        PendingIntent sender = PendingIntent.getBroadcast(context, (int) datetime, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    public void scheduleAlarm(Context context, long datetime, long datetimeothers, String note, String item, String level) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.putExtra("onetime", Boolean.TRUE).putExtra("myremtitle", item).putExtra("myremdate", datetime).putExtra("mycreadate", datetimeothers);
        intent.putExtra("pKW0", note);
        intent.putExtra("pKW1", item);
        intent.putExtra("pKW2", level);

        // With FLAG_UPDATE_CURRENT, rescheduling the same creation time replaces the extras of the
        // earlier PendingIntent instead of keeping the old ones; FLAG_IMMUTABLE is added because
        // Android S and later require a mutability flag.
        PendingIntent sender = PendingIntent.getBroadcast(context, (int) datetimeothers, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; set replaces any alarm
        // already registered with an equal PendingIntent, and a time already in the past fires at
        // once.
        am.set(AlarmManager.RTC_WAKEUP, datetime, sender);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
        // Acquired without a timeout, so the lock is held until the release at the end of this
        // method.
        wl.acquire();

        // Any broadcast other than boot completion is handled as a fired alarm.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

            Intent pushIntent = new Intent(context, ReminderService.class);
            ReminderService.startReminderWork(context, pushIntent);

            // From Android 8.0 on the service has to be started in the foreground
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(pushIntent);
            } else {
                context.startService(pushIntent);
            }

        } else {

            Bundle bundle = intent.getExtras();
            StringBuilder cs1 = new StringBuilder();
            StringBuilder cs2 = new StringBuilder();

            // The title is filled only for alarms marked onetime; otherwise the notification has
            // an empty title.
            if (bundle != null && bundle.getBoolean("onetime", Boolean.FALSE)) {
                cs1.append(bundle.getString("myremtitle"));
            }

            long mydate = intent.getLongExtra("myremdate", 0);
            long mydatecrea = intent.getLongExtra("mycreadate", 0);
            // scheduleAlarm does not put pmPage or pmpos, so for its alarms both default to 0
            // before being passed on to ItemAdd.
            int mPage = intent.getIntExtra("pmPage", 0);
            int mpos = intent.getIntExtra("pmpos", 0);
            String pKW0 = intent.getStringExtra("pKW0");
            // Same truncated value as the PendingIntent request code, which lets ReminderUtils
            // remove the notification with (int) createDate.
            int mpushid = (int) mydatecrea;

            String pKW1 = intent.getStringExtra("pKW1");
            String pKW2 = intent.getStringExtra("pKW2");

            String formattedDate = formatDate(Long.valueOf(mydate));
            cs2.append(context.getResources().getString(R.string.notif_reminder) + " " + formattedDate);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist only from Android O on; creating one again with an existing id leaves
            // a single channel, so this runs on every alarm without duplicates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID = "my_notification_channel";

                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Notifications", importance);

                notificationChannel.setDescription("Channel description");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(context.getResources().getColor(R.color.red));
                notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                notificationChannel.enableVibration(true);

                notificationManager.createNotificationChannel(notificationChannel);
            }

            // The channel id must match the one created above; before Android O it is ignored.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "my_notification_channel");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setSmallIcon(R.drawable.ic_notif);
            } else {
                notificationBuilder.setSmallIcon(R.drawable.app_notes);
            }
            notificationBuilder.setContentTitle(cs1);
            notificationBuilder.setContentText(cs2);
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            notificationBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000});
            notificationBuilder.setOngoing(false);
            // The notification is dismissed on tap only when the checkIfItemAddIsRunning
            // preference is false or was never set.
            if (!PrefsUtils.getBooleanPref(context, "checkIfItemAddIsRunning")) {
                notificationBuilder.setAutoCancel(true);
            }

            Intent hostIntent = new Intent(context, ItemAdd.class);
            // SINGLE_TOP hands the intent to an ItemAdd already at the top of the stack instead of
            // creating a second one.
            hostIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            hostIntent.putExtra("pmPage", mPage);
            hostIntent.putExtra("pmpos", mpos);
            hostIntent.putExtra("pKW0", pKW0);
            hostIntent.putExtra("pKW1", pKW1);
            hostIntent.putExtra("pKW2", pKW2);
            hostIntent.putExtra("fromNotification", true);
            hostIntent.putExtra("creadatefromnot", mydatecrea);

            // Using mpushid as the request code gives each reminder its own PendingIntent, so a
            // tap opens the entry that belongs to that notification.
            PendingIntent tapDestinationIntent = PendingIntent.getActivity(context, mpushid, hostIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
            notificationBuilder.setContentIntent(tapDestinationIntent);
            notificationManager.notify(mpushid, notificationBuilder.build());
        }
        wl.release();
    }
}
