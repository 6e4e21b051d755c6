/*
 * Drives the main grid screen under Robolectric from start to end. Each test installs fake
 * packages through TestApps, starts the launcher activity, and builds gridviewmainclass from the
 * intent that activity started, so the grid sees the preferences and sizes the launcher stored.
 * The helpers read the grid through its adapter, not through laid-out views, and turn each
 * position into its label text; assertions compare these labels as ordered lists. The tests cover
 * the user, system and history listings, selecting with the bin overlay, search, sort order and
 * how it persists, the uninstall-then-scan chain with its history records, and the theme and exit
 * menu items.
 */
package com.ellanor.uninstaller.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ellanor.uninstaller.R;
import com.ellanor.uninstaller.TestApps;
import com.ellanor.uninstaller.frontend.scan.ScanActivityMiddle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GridviewMainTest {

    /**
     * The launcher's preferences file, which the launcher and the main screen both read and write.
     */
    private SharedPreferences prefs;
    /**
     * Holds the screen built by the latest start() call; the test methods and helpers all read
     * this one instance.
     */
    private gridviewmainclass main;

    @Before
    public void setUp() {
        // Two user apps and one system app, where the boolean marks a system app. Notes is 3 *
        // 1024 * 1024 bytes, which the grid shows as 3.0MB, and the game is 1536 * 1024 bytes,
        // which is 1.5 MB.
        TestApps.install("com.example.notes", "Notes", "1.2", false, 1700000000000L, 3 * 1024 * 1024);
        TestApps.install("org.example.game", "Example Game Pro", "2.0", false, 1710000000000L, 1536 * 1024);
        TestApps.install("com.android.clock", "Clock", "14", true, 1600000000000L, 1000);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Revo7012", Context.MODE_PRIVATE);
        // A stored first_open makes the main screen skip the walkthrough; the first test removes
        // it to check that the walkthrough opens.
        prefs.edit().putInt("first_open", 1).commit();
    }

    /**
     * Starts the app from its launcher and opens the main screen it hands on to.
     */
    private gridviewmainclass start() {
        // The launcher counts apps and stores their sizes, then starts the grid screen, and the
        // grid screen is built from that intent so it gets the launcher's extras and stored data.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // visible() attaches the window, so the decor view holds the action bar where searchView()
        // looks.
        main = Robolectric.buildActivity(gridviewmainclass.class, shadowOf(splash).getNextStartedActivity()).setup().visible().get();
        // the action bar builds its menu on the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    private GridView grid() {
        return (GridView) main.findViewById(R.id.gridview);
    }

    /**
     * Passing no recycled view makes the adapter build a fresh cell from its current data, with
     * the click listeners it attaches.
     */
    private View cell(int position) {
        return grid().getAdapter().getView(position, null, grid());
    }

    /**
     * Labels come out in adapter order, as "label version", and the user listing also holds the
     * app itself as "Uninstaller 1.0".
     */
    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid().getAdapter().getCount(); i++) {
            labels.add(((TextView) cell(i).findViewById(R.id.grid_item_label)).getText().toString());
        }
        return labels;
    }

    private void tapBin(String label) {
        // Clicks the transparent overlay of the cell, which is the view that toggles selection.
        cell(labels().indexOf(label)).findViewById(R.id.grid_item_transparant).performClick();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first walk of the view tree that returns the first SearchView it finds, or null if
     * there is none.
     */
    private SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void gridListsUserAppsAndSwitchesToSystemAppsAndHistory() {
        prefs.edit().remove("first_open").commit();
        start();
        // With first_open gone, the main screen starts the walkthrough before it shows anything
        // else.
        assertEquals(info_page.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The default order puts the app itself first; sorting by name later gives a different
        // order.
        assertEquals(List.of("Uninstaller 1.0", "Notes 1.2", "Example Game Pro 2.0"), labels());
        // Position 1 is Notes, and its 3145728 bytes are formatted as 3.0MB.
        assertEquals("3.0MB", ((TextView) cell(1).findViewById(R.id.grid_item_size)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.menu_system_apps);
        // TypeApps records the listing shown: 2 after the system item and 3 after the history
        // item.
        assertEquals(2, main.TypeApps);
        assertEquals(List.of("Clock 14"), labels());
        // System app cells hide the bin, so they cannot be picked for removal.
        assertEquals(View.GONE, cell(0).findViewById(R.id.grid_item_bin).getVisibility());
        shadowOf(main).clickMenuItem(R.id.menu_uninstalled_apps);
        assertEquals(3, main.TypeApps);
        // History is empty because nothing has been uninstalled yet in this test.
        assertEquals(0, grid().getAdapter().getCount());
    }

    @Test
    public void binTapSelectsAndSecondTapUnselects() {
        start();
        tapBin("Notes 1.2");
        assertEquals("Selected: 1", text(R.id.gridview_appselect));
        // The summary sums the stored sizes of the selected apps and, unlike the cell, shows Notes
        // without a decimal.
        assertEquals("Size: 3MB", text(R.id.gridview_appsize));
        // The fab and the animated icon appear as soon as the selection is not empty.
        assertEquals(View.VISIBLE, main.fab.getVisibility());
        assertEquals(View.VISIBLE, main.anim_icon.getVisibility());
        assertTrue(main.isSelected("com.example.notes"));

        tapBin("Notes 1.2");
        assertFalse(main.isSelected("com.example.notes"));
        // With nothing left selected, the count line is hidden again.
        assertEquals(View.GONE, main.findViewById(R.id.gridview_appselect).getVisibility());

        // an app whose size is not stored yet counts as 0B
        prefs.edit().remove("org.example.game").commit();
        tapBin("Example Game Pro 2.0");
        assertEquals("Selected: 1", text(R.id.gridview_appselect));
    }

    @Test
    public void searchLeavesTheMatchingAppAndDeselectsTheOthers() {
        start();
        tapBin("Notes 1.2");
        // Passing false means the query is not submitted; the list filters as the text changes.
        searchView(main.getWindow().getDecorView()).setQuery("game", false);
        // "game" matches "Example Game Pro", so the match ignores case.
        assertEquals(List.of("Example Game Pro 2.0"), labels());
        // Filtering an app out also drops it from the selection and stops the icon's animation.
        assertFalse(main.isSelected("com.example.notes"));
        assertEquals(null, main.anim_icon.getAnimation());
    }

    @Test
    public void sameSortTwiceReversesAndIsRemembered() {
        start();
        // The first name sort is ascending by label.
        shadowOf(main).clickMenuItem(R.id.menu_sort_name);
        assertEquals(List.of("Example Game Pro 2.0", "Notes 1.2", "Uninstaller 1.0"), labels());
        // Choosing the same sort again reverses it.
        shadowOf(main).clickMenuItem(R.id.menu_sort_name);
        List<String> reversed = List.of("Uninstaller 1.0", "Notes 1.2", "Example Game Pro 2.0");
        assertEquals(reversed, labels());

        // A fresh launcher and a fresh main screen keep the reversed order, so the sort and its
        // direction live in the preferences, not in the activity.
        start();
        assertEquals(reversed, labels());
    }

    @Test
    public void uninstallRecordsHistoryAndScansEachApp() {
        start();
        tapBin("Notes 1.2");
        tapBin("Example Game Pro 2.0");
        // The fab starts one ACTION_DELETE at a time; each OK result starts a scan for that
        // package, and the scan's result moves on to the next selected app.
        main.fab.performClick();
        for (String packageName : new String[]{"com.example.notes", "org.example.game"}) {
            Intent uninstall = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
            assertEquals("package:" + packageName, uninstall.getDataString());
            // The package is removed before the result arrives, so the screen finds it gone and
            // records it in the history.
            shadowOf(main.getPackageManager()).removePackage(packageName);
            shadowOf(main).receiveResult(uninstall, Activity.RESULT_OK, null);

            Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(ScanActivityMiddle.class.getName(), scan.getComponent().getClassName());
            assertEquals(packageName, scan.getStringExtra("packageName"));
            shadowOf(main).receiveResult(scan, Activity.RESULT_OK, null);
        }
        // History entries are indexed from 0 in uninstall order: Notes goes to slot 0 and the game
        // to slot 1.
        assertEquals(2, prefs.getInt("deselected_count", 0));
        assertEquals("Notes", prefs.getString("deselect_pkglabel_0", null));
        assertEquals("2.0", prefs.getString("deselect_pkgversion_1", null));
        assertEquals(List.of("Uninstaller 1.0"), labels());
        // The query includes the version and is lowercase, so search matches the whole "label
        // version" text and ignores case.
        searchView(main.getWindow().getDecorView()).setQuery("uninstaller 1.0", false);
        assertEquals(List.of("Uninstaller 1.0"), labels());

        // Notes comes back, and the game's history entry says it went first
        TestApps.install("com.example.notes", "Notes", "1.2", false, 1700000000000L, 3 * 1024 * 1024);
        prefs.edit().putString("deselect_date_uninstalled_1", new Date(1000000000000L).toGMTString()).commit();
        start();
        // Each stored sort key is read when the history listing opens, and every one still lists
        // both entries.
        for (String sort : new String[]{"Name", "Size", "Date"}) {
            prefs.edit().putString("savedsortby", sort).commit();
            shadowOf(main).clickMenuItem(R.id.menu_uninstalled_apps);
            assertEquals(2, labels().size());
        }
        List<String> gameFirst = List.of("Example Game Pro 2.0", "Notes 1.2");
        // The loop leaves savedsortby at Date, and the game's earlier uninstall date puts it ahead
        // of Notes.
        assertEquals(gameFirst, labels());
        shadowOf(main).clickMenuItem(R.id.menu_uninstalled_apps);
        // By name, "Example Game Pro" also comes before "Notes", so the order stays the same.
        shadowOf(main).clickMenuItem(R.id.menu_sort_name);
        assertEquals(gameFirst, labels());
        searchView(main.getWindow().getDecorView()).setQuery("Game", false);
        assertEquals(List.of("Example Game Pro 2.0"), labels());
        int position = labels().indexOf("Example Game Pro 2.0");
        // The filtered list holds one entry at position 0, yet the page gets app_position "1", the
        // game's index in the stored history, together with app_type 3 for history.
        grid().performItemClick(cell(position), position, position);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(3, page.getIntExtra("app_type", 0));
        assertEquals("1", page.getStringExtra("app_position"));
        app_page appPage = Robolectric.buildActivity(app_page.class, page).setup().get();
        // From that index the app page loads the game's history entry and shows its label without
        // the version.
        assertEquals("Example Game Pro", ((TextView) appPage.findViewById(R.id.apppage_name)).getText().toString());
    }

    @Test
    public void appKeptByTheUserJustLeavesTheSelection() {
        start();
        tapBin("Notes 1.2");
        // Clears the activities already started, so the next one taken from the queue is the
        // delete intent started by the fab.
        shadowOf(main).clearNextStartedActivities();
        main.fab.performClick();
        // When the uninstall dialog is cancelled, the app leaves the selection, no history is
        // written, and no scan starts.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(main.isSelected("com.example.notes"));
        assertEquals(0, prefs.getInt("deselected_count", 0));
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void dayNightAndExitFromTheMenu() {
        start();
        shadowOf(main).clickMenuItem(R.id.menu_day_night);
        // The day/night item toggles ThemeMode between 2 and 1, and the launcher starts it at 1.
        assertEquals(2, prefs.getInt("ThemeMode", 0));
        shadowOf(main).clickMenuItem(R.id.menu_day_night);
        assertEquals(1, prefs.getInt("ThemeMode", 0));

        shadowOf(main).clickMenuItem(R.id.menu_exit);
        // Exit goes back to the launcher with EXIT set and CLEAR_TOP, and the launcher finishes at
        // once when it gets that extra.
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("EXIT", false));
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
