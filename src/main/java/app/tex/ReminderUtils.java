/*
 * Links reminder dates stored as text to the alarms and notifications handled by ReminderReceiver.
 * Each alarm and notification is keyed by the item's creation timestamp, so scheduling, cancelling
 * and updating all pass that value along. The update methods compare the new date string with the
 * previous one to choose between cancelling, rescheduling and doing nothing.
 */
package app.tex;

import android.app.NotificationManager;
import android.content.Context;

import com.selvivex.android.txts2tex.ItemRecords;
import com.selvivex.android.txts2tex.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ReminderUtils {

    /**
     * Returns 0 when no time was picked. If parsing fails, rDate keeps its initial value, the
     * current time, so an unparsable string yields an alarm time of now.
     */
    private static long parseDateTime(Context mContext, String remDate) {
        long lReminderDate = 0;
        if (!remDate.equals(mContext.getResources().getString(R.string.no_time_picked))) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date rDate = new Date();

            try {
                rDate = df.parse(remDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            lReminderDate = rDate.getTime();
        }

        return lReminderDate;
    }

    public static void scheduleReminder(Context mContext, String remDate, long createDate, String item, String note, String level) {
        long remMillis = ReminderUtils.parseDateTime(mContext, remDate);
        ReminderReceiver pushReceiver = new ReminderReceiver();

        pushReceiver.scheduleAlarm(mContext, remMillis, createDate, note, level, item);
    }

    public static void cancelReminder(Context mContext, String item, String note, String level) {
        ReminderReceiver pushReceiver = new ReminderReceiver();

        // Both values are looked up in ItemRecords for the item with this text, note and level;
        // nothing is cancelled when that lookup gives no remind date.
        final long createDate = ItemRecords.getCreateDate(mContext, item, note, level);
        String remindDate = ItemRecords.getRemindDate(mContext, item, note, level);
        if (remindDate != null) {
            pushReceiver.cancelAlarm(mContext, createDate);
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel((int) createDate);
        }
    }

    public static void cancelReminderById(Context mContext, long createDate) {
        ReminderReceiver pushReceiver = new ReminderReceiver();

        pushReceiver.cancelAlarm(mContext, createDate);
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel((int) createDate);
    }

    /**
     * Handles three cases: a new date that differs from the previous one, iRem, cancels any old
     * alarm and schedules the new one; a date reset to no_time_picked while a previous one existed
     * cancels it; an unchanged date does nothing. remDate must not be null, since equals is called
     * on it.
     */
    public static void updateReminder(Context mContext, String item, String note, String level, String remDate, String iRem, long createDate) {
        if (!remDate.equals(mContext.getResources().getString(R.string.no_time_picked)) && !remDate.equals(iRem)) {
            if (iRem != null) {
                cancelReminderById(mContext, createDate);
            }
            scheduleReminder(mContext, remDate, createDate, item, note, level);
        } else {
            if (iRem != null && !remDate.equals(iRem)) {
                cancelReminderById(mContext, createDate);
            }
        }
    }

    /**
     * Makes the same decision as updateReminder, but a new alarm is scheduled only when iChanged
     * is 1; with a changed date the old alarm is still cancelled when iChanged is not 1, which
     * leaves no alarm at all.
     */
    public static void updateReminderIfChanged(Context mContext, String item, String note, String level, String remDate, String iRem, long createDate, int iChanged) {
        if (!remDate.equals(mContext.getResources().getString(R.string.no_time_picked)) && !remDate.equals(iRem)) {
            if (iRem != null) {
                cancelReminderById(mContext, createDate);
                if (iChanged == 1) {
                    scheduleReminder(mContext, remDate, createDate, item, note, level);
                }
            } else {
                if (iChanged == 1) {
                    scheduleReminder(mContext, remDate, createDate, item, note, level);
                }
            }
        } else {
            if (iRem != null && !remDate.equals(iRem)) {
                cancelReminderById(mContext, createDate);
            }
        }
    }
}
