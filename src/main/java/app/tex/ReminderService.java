/*
 * Background job that reads pending reminders from a content provider and hands each to
 * ReminderUtils for scheduling. startReminderWork queues the intent under a fixed job id, and
 * onHandleWork then runs processReminders on the service's worker thread. Each matching row's item
 * field is split on '|' into title, type and body before scheduling.
 */
package app.tex;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.app.JobIntentService;

public class ReminderService extends JobIntentService {

    private ReminderReceiver helper;
    /**
     * Passed to String.split, which takes a regex, so it is escaped with a backslash where used,
     * since a bare "|" would match the empty string.
     */
    private static String delimiter= "|";
    private static int activeStatus=1;

    // Enqueues the given work for this service
    public static void startReminderWork(Context context, Intent work) {
        JobIntentService.enqueueWork( context, ReminderService.class,
                1, work);
    }

    public ReminderService() {
        helper = new ReminderReceiver();
    }


    private void processReminders(Context context) {

        Uri CONTENT_URI = Uri.parse("content://com.selvivex.android.txts2tex.provider.Level/items");
        String[] projection = new String[] { "id", "item", "level", "remdate", "creadate", "note", "remstatus" };
        String selection = " remdate != ? and remdate != ? and level =?";
        // Rows are kept only when remdate is neither the literal text "null" nor "No reminder" and
        // level is "1"; the row's remstatus is checked afterwards.
        String[] selectionArgs = {"null", "No reminder","1"};
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, projection, selection, selectionArgs, null);
        while (cursor.moveToNext()) {

            int status = cursor.getInt(cursor.getColumnIndex("remstatus"));

            // If reminder is pending only
            if(status == activeStatus)
            {
                String remDate= cursor.getString(cursor.getColumnIndex("remdate"));
                // Index 4 in the projection is "creadate", read by position rather than by name.
                long creDate= cursor.getLong(4);
                String item= cursor.getString(cursor.getColumnIndex("item"));
                String[] parts= item.split("\\"+delimiter);
                // A row with too few fields is skipped, so the other reminders are still scheduled.
                if (parts.length < (item.startsWith("hDdN|") ? 4 : 3))
                    continue;
                String type,title,body;
                // Items that begin with the "hDdN|" marker carry it as field 0, so their fields
                // start one slot later: "T|K|B" yields title T, type K, body B.
                if(item.startsWith("hDdN|"))
                {
                    title= parts[1];
                    type= parts[2];
                    body= parts[3];
                }
                else
                {
                    title= parts[0];
                    type= parts[1];
                    body= parts[2];
                }
                ReminderUtils.scheduleReminder(context, remDate, creDate, title, type, body);
            }

        }

        if(!cursor.isClosed())
            cursor.close();

    }

    @Override
    protected void onHandleWork(Intent intent) {

        Context context = getApplicationContext();
        processReminders(context);

    }


}
