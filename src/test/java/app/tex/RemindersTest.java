package app.tex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.selvivex.android.txts2tex.Host;
import com.selvivex.android.txts2tex.ItemAdd;
import com.selvivex.android.txts2tex.ItemProvider;
import com.selvivex.android.txts2tex.ItemRecords;
import com.selvivex.android.txts2tex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;

/** Reminders from alarm to notification to ItemAdd, and after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private Application app;
    private AlarmManager alarms;
    private ItemProvider.ItemLookup lookup;

    @Before
    public void setUp() throws Exception {
        app = Host.setUp();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        alarms = app.getSystemService(AlarmManager.class);
        lookup = new ItemProvider.ItemLookup(app);
        ItemRecords.addItem(app, "Work");
        ItemRecords.addCategoryItem(app, "Work", "Intro");
    }

    /** Schedules the note's reminder, fires the alarm, and returns the notification's tap intent. */
    private Intent fire(String date, long created) throws Exception {
        ReminderUtils.scheduleReminder(app, date, created, "Work", "Intro", "plan");
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date).getTime(), alarm.triggerAtTime);
        new ReminderReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());

        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification((int) created);
        assertEquals("plan", shadowOf(posted).getContentTitle().toString());
        assertEquals(app.getString(R.string.notif_reminder) + " 2030-1-2 09:05", shadowOf(posted).getContentText().toString());
        return shadowOf(posted.contentIntent).getSavedIntent();
    }

    @Test
    public void alarmPostsANotificationWhoseTapOpensTheNoteAndEndsTheReminder() throws Exception {
        ItemRecords.addReminder(app, "Work", "Intro", "plan", "text", "2030-01-02 09:05", 77L, 1, ".txt");
        Intent tap = fire("2030-01-02 09:05", 77L);
        assertEquals(ItemAdd.class.getName(), tap.getComponent().getClassName());

        ItemAdd add = Robolectric.buildActivity(ItemAdd.class, tap).setup().get();

        assertEquals(2, lookup.getItemByName("Work|Intro|plan").getRemStatus());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertEquals("plan", ((android.widget.EditText) add.findViewById(R.id.add_item)).getText().toString());
    }

    @Test
    public void tapOnAHiddenNotesReminderOffersToRestoreIt() throws Exception {
        ItemRecords.addReminder(app, "hDdN|Work", "Intro", "plan", "text", "2030-01-02 09:05", 78L, 1, ".txt");
        Intent tap = fire("2030-01-02 09:05", 78L);

        Robolectric.buildActivity(ItemAdd.class, tap).setup();
        assertEquals("plan " + app.getString(R.string.item_is_hid), Host.dialogTitle());
        Host.click(DialogInterface.BUTTON_POSITIVE);
        Host.await(() -> shadowOf(alarms).getScheduledAlarms().isEmpty());

        assertEquals(2, lookup.getItemByName("Work|Intro|plan").getRemStatus());
        assertEquals("text", lookup.getItemByName("Work|Intro|plan").getNote());
    }

    @Test
    public void bootReschedulesOnlyThePendingReminders() {
        ContentValues shortRow = new ContentValues();
        shortRow.put("item", "Work|Intro");
        shortRow.put("level", 1);
        shortRow.put("remdate", "2030-01-05 09:05");
        shortRow.put("remstatus", 1);
        app.getContentResolver().insert(Uri.parse(ItemProvider.URL), shortRow);
        ItemRecords.addReminder(app, "Work", "Intro", "pending", "", "2030-01-02 09:05", 81L, 1, ".txt");
        ItemRecords.addReminder(app, "hDdN|Work", "Intro", "hidden", "", "2030-01-03 09:05", 82L, 1, ".txt");
        ItemRecords.addReminder(app, "Work", "Intro", "done", "", "2030-01-04 09:05", 83L, 2, ".txt");
        ItemRecords.addReminder(app, "Work", "Intro", "none", "", null, 84L, 0, ".txt");

        new ReminderReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(ReminderService.class.getName(), work.getComponent().getClassName());
        ReminderService service = Robolectric.buildService(ReminderService.class, work).create().get();
        service.onHandleWork(work);

        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            assertTrue(fired.getStringExtra("pKW1").equals("pending") || fired.getStringExtra("pKW1").equals("hidden"));
            assertEquals("Work", fired.getStringExtra("pKW2"));
        }
        assertNull(ItemRecords.getRemindDate(app, "Work", "Intro", "none"));
        assertNull(ItemRecords.getRemindDate(app, "Work", "Intro", "missing"));
        assertEquals(0L, ItemRecords.getCreateDate(app, "Work", "Intro", "missing"));
    }
}
