/*
 * Launches the app's entry activity under Robolectric with native graphics, follows every activity
 * it starts in turn, and reports on the last one reached. That last activity's visible texts go to
 * standard output and a rendering of its window goes to a PNG file.
 */
package com.selvivex.android.txts2tex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: starts the app in its host, Robolectric, as a launcher does, follows the activity
 * it starts, prints the texts on screen and writes the screen to target/screen.png.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * An activity that finishes inside onCreate, such as a forwarding screen, is returned without
     * being started, resumed or made visible.
     */
    private static Activity show(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        return controller.get().isFinishing() ? controller.get() : controller.start().resume().visible().get();
    }

    @Test
    public void start() throws Exception {
        Application app = Host.setUp();
        Activity activity = show(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The shadow queue hands back each started intent once, oldest first, so the loop ends
        // when the latest shown activity starts nothing more.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            activity = show(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        // isShown also skips texts whose ancestors are hidden.
        for (TextView text : Host.findAll(screen, TextView.class)) {
            if (text.isShown()) System.out.println("  " + text.getText());
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument has no effect; the file path is relative to
            // the working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
