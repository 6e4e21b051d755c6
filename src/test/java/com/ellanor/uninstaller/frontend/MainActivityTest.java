/*
 * Checks the launcher activity and PackageInfoAdapter. On a normal start the launcher counts user
 * and system packages, stores each package's size in the preferences both as text and as a byte
 * count, sets the theme mode and starts the grid screen; with the EXIT extra it finishes during
 * create and starts nothing. The adapter's size query waits for a package-stats callback that is
 * delivered on the main looper, so the test runs the query on a worker thread while it keeps
 * idling the main looper.
 */
package com.ellanor.uninstaller.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ellanor.uninstaller.R;
import com.ellanor.uninstaller.TestApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startCountsAppsStoresSizesAndOpensTheMainScreen() {
        TestApps.install("com.example.notes", "Notes", "1.2", false, 1700000000000L, 3 * 1024 * 1024);
        TestApps.install("com.android.clock", "Clock", "14", true, 1600000000000L, 1000);
        TestApps.install("com.android.phone", "Phone", "14", true, 1600000000000L, 1000);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        SharedPreferences prefs = activity.getSharedPreferences("Revo7012", Context.MODE_PRIVATE);
        // this app itself is a user app too
        assertEquals(2, prefs.getInt("ALLnumbuerUSER", 0));
        // Clock and Phone are both flagged as system apps.
        assertEquals(2, prefs.getInt("ALLnumbuerSYSTEM", 0));
        assertEquals(1, prefs.getInt("ThemeMode", 0));
        // apk plus the 1 KB data file
        assertEquals("3.0MB", prefs.getString("com.example.notes", null));
        // The Long-prefixed key stores the raw byte count, 3 * 1024 * 1024 + 1024 = 3146752, which
        // the text key rounds to 3.0MB.
        assertEquals(3 * 1024 * 1024 + 1024, prefs.getLong("Longcom.example.notes", 0));
        // Clock adds up the same way: 1000 + 1024 = 2024 bytes, about 1.98 KB, shown as 2.0KB.
        assertEquals("2.0KB", prefs.getString("com.android.clock", null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(gridviewmainclass.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void exitExtraClosesAtOnce() {
        Intent exit = new Intent().putExtra("EXIT", true);
        // Only create() runs, and the EXIT extra makes the activity finish there without starting
        // the grid screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, exit).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void packageInfoAdapterRowShowsLabelVersionAndPackageTag() {
        PackageInfo notes = TestApps.install("com.example.notes", "Notes", "1.2", false, 1700000000000L, 100);
        // The EXIT extra gives a live activity to use as the adapter's context without running the
        // launcher's start flow.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("EXIT", true)).create().get();
        PackageInfoAdapter adapter = new PackageInfoAdapter(activity, R.layout.package_info_item, List.of(notes));
        View row = adapter.getView(0, null, null);
        assertEquals("Notes 1.2", ((TextView) row.findViewById(R.id.label)).getText().toString());
        // The row keeps the package name as a tag under packagename_tag.
        assertEquals("com.example.notes", row.getTag(R.id.packagename_tag));

        // the size waits for the stats observer, which Robolectric calls back on the main looper
        PackageStats stats = new PackageStats("com.example.notes");
        // codeSize plus externalCodeSize is 1000 + 7 = 1007 bytes, which is under 1 KB and so is
        // shown in plain bytes as 1007B.
        stats.codeSize = 1000;
        stats.externalCodeSize = 7;
        shadowOf(activity.getPackageManager()).addPackage(notes, stats);
        AtomicReference<String> size = new AtomicReference<>();
        // The query runs on its own thread, and the loop keeps idling the main looper until that
        // thread ends, so the callback it waits for can be delivered.
        Thread query = new Thread(() -> size.set(adapter.getFormattedPackageSize(notes.applicationInfo)));
        query.start();
        while (query.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("1007B", size.get());
    }
}
