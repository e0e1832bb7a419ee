package com.selvivex.android.txts2tex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.setUp();
    }

    private MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).create();
        return controller.get().isFinishing() ? controller.get() : controller.start().resume().get();
    }

    @Test
    public void savedCategoryOpensWithItsTitlesAsTabs() {
        ItemRecords.addItem(app, "Work");
        ItemRecords.addItem(app, "work");
        ItemRecords.addCategoryItem(app, "work", "intro");
        ItemRecords.addCategoryItem(app, "Work", "Intro");
        ItemRecords.addCategoryItem(app, "Work", "Ideas");
        ItemRecords.addCategoryItem(app, "Home", "Garden");
        ItemRecords.addReminder(app, "Work", "Ideas", "plan", "text", null, 1L, 0, ".txt");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("spKW2", "Work").commit();

        MainActivity main = launch();

        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Intro", tabs.getTabAt(0).getText().toString());
        assertEquals("Ideas", tabs.getTabAt(1).getText().toString());
        assertEquals("Work", main.getCurrentCategory());
        assertEquals("Ideas", main.getTabName(1));
        // Every label, the selected one included, stands out from the strip.
        int strip = ContextCompat.getColor(app, R.color.colorPrimary);
        int selected = tabs.getTabTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0);
        int other = tabs.getTabTextColors().getDefaultColor();
        assertTrue(ColorUtils.calculateContrast(selected, strip) >= 3);
        assertTrue(ColorUtils.calculateContrast(other, strip) >= 3);
        assertTrue(selected != other);

        // Back goes to the home screen and leaves this one as it is.
        main.onBackPressed();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(!main.isFinishing());
    }

    @Test
    public void withoutCategoryListCatsIsOpened() {
        MainActivity main = launch();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ListCats.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // A saved notebook that was renamed or deleted is not opened.
        ItemRecords.addCategoryItem(app, "Gone", "Intro");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("spKW2", "Gone").commit();
        assertTrue(launch().isFinishing());
        assertEquals(ListCats.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addTitleStoresItAndRefusesAnEmptyName() {
        ItemRecords.addItem(app, "Work");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("pKW2", "Work")).setup().get();

        shadowOf(main).clickMenuItem(R.id.add_title);
        Host.type("  ");
        Host.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.cat_empty), Host.dialogTitle());
        assertEquals(0, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());

        shadowOf(main).clickMenuItem(R.id.add_title);
        Host.type("Intro");
        Host.click(DialogInterface.BUTTON_POSITIVE);

        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(1, tabs.getTabCount());
        assertEquals("Intro", tabs.getTabAt(0).getText().toString());
    }
}
