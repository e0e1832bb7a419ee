package com.selvivex.android.txts2tex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric, as a device has it: the app's data directory under
 * Environment.getDataDirectory()/data/<package> (where the code opens its database directly),
 * and nativeLibraryDir holding the pdftex stand-in of stubs/. Plus view look-ups for the tests.
 */
public final class Host {

    public static Application setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Path link = new File(Environment.getDataDirectory(), "data/" + app.getPackageName()).toPath();
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, app.getDataDir().toPath());
        app.getApplicationInfo().nativeLibraryDir = new File("stubs").getAbsolutePath();
        return app;
    }

    /** Lets queued work and due frames run, time moving on by the given milliseconds. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The stored item keys of one level, in the provider's order. */
    public static List<String> items(Context context, int level) {
        List<String> items = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ItemProvider.CONTENT_URI, null, "level=?",
                new String[]{String.valueOf(level)}, null);
        while (cursor.moveToNext()) items.add(cursor.getString(cursor.getColumnIndex("item")));
        cursor.close();
        return items;
    }

    private static void send(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle(20);
    }

    /** A tap, or a long press, on a row of the list, as a finger gives it. */
    public static void touch(RecyclerView list, int position, boolean longPress) {
        idle(100);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        send(list, MotionEvent.ACTION_DOWN, x, y);
        if (longPress) idle(1000);
        send(list, MotionEvent.ACTION_UP, x, y);
    }

    /** Drags a row by its handle (the view with id handle) down by the given number of rows. */
    public static void drag(RecyclerView list, int position, int handle, int rows) {
        idle(100);
        View row = list.getLayoutManager().findViewByPosition(position);
        View grip = row.findViewById(handle);
        float x = row.getLeft() + grip.getLeft() + grip.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        send(list, MotionEvent.ACTION_DOWN, x, y);
        // A row is passed once the dragged row's bottom is below the other row's bottom.
        for (int step = 1; step <= 10 * rows + 5; step++) {
            send(list, MotionEvent.ACTION_MOVE, x, y + step * row.getHeight() / 10f);
        }
        send(list, MotionEvent.ACTION_UP, x, y + (rows + 0.5f) * row.getHeight());
        idle(1000);
    }

    /** Swipes a row to the right, past half the list's width. */
    public static void swipe(RecyclerView list, int position) {
        idle(100);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
        send(list, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 10; step++) {
            send(list, MotionEvent.ACTION_MOVE, x + step * list.getWidth() * 0.08f, y);
        }
        send(list, MotionEvent.ACTION_UP, x + list.getWidth() * 0.8f, y);
        idle(2000);
    }

    /** Runs the main looper until the condition holds, for work handed to background threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 4000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(10);
        }
    }

    /** True when a shown text view of the activity's window holds the text. */
    public static boolean shows(Activity activity, String text) {
        idle(500);
        for (TextView view : findAll(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.isShown() && text.equals(view.getText().toString())) return true;
        }
        return false;
    }

    /** Every view of the given type under root, in tree order. */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    public static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog and runs what the click posts. */
    public static void click(int which) {
        latestDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String dialogTitle() {
        return ((TextView) latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Types into the first text field of the latest dialog. */
    public static void type(String text) {
        findAll(latestDialog().getWindow().getDecorView(), EditText.class).get(0).setText(text);
    }
}
