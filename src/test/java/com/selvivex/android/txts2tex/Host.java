package com.selvivex.android.txts2tex;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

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
