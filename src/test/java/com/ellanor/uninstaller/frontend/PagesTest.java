/*
 * Exercises the per-app page, the settings page and the first-run walkthrough that the grid screen
 * opens. setUp installs a user app that requests the camera permission, registered with a readable
 * label, plus a system clock, and marks the walkthrough as seen. startMain runs the launcher and
 * then the grid screen; openPage clicks a grid cell by its label and builds the app_page it
 * starts. The page lists its actions in a grid where position picks the action, so action() clicks
 * by index and returns the started intent, and the tests check those intents for user, system and
 * history entries.
 */
package com.ellanor.uninstaller.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.ellanor.uninstaller.R;
import com.ellanor.uninstaller.TestApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    private SharedPreferences prefs;
    private gridviewmainclass main;

    @Before
    public void setUp() {
        PackageInfo notes = TestApps.install("com.example.notes", "Notes", "1.2", false, 1700049600000L, 3 * 1024 * 1024);
        notes.requestedPermissions = new String[]{"android.permission.CAMERA"};
        TestApps.install("com.android.clock", "Clock", "14", true, 1600000000000L, 1000);
        // Installs the changed PackageInfo again so the package manager reports the requested
        // permission.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(notes);
        PermissionInfo camera = new PermissionInfo();
        camera.name = "android.permission.CAMERA";
        camera.nonLocalizedLabel = "take pictures";
        // The page looks up this label for the permission and shows it in upper case.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(camera);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Revo7012", Context.MODE_PRIVATE);
        prefs.edit().putInt("first_open", 1).commit();
    }

    private void startMain() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        main = Robolectric.buildActivity(gridviewmainclass.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /**
     * Taps the grid cell with the given label and opens the app page it starts.
     */
    private app_page openPage(String label) {
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (((TextView) cell.findViewById(R.id.grid_item_label)).getText().toString().equals(label)) {
                // Clicks every cell whose label matches; the page is then built from the activity
                // the grid started.
                grid.performItemClick(cell, i, i);
            }
        }
        return Robolectric.buildActivity(app_page.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
    }

    private Intent action(app_page page, int position) {
        GridView actions = (GridView) page.findViewById(R.id.lvProfiles);
        actions.performItemClick(actions.getAdapter().getView(position, null, actions), position, position);
        // Returns null when the action starts no activity, for example opening an app that has no
        // launcher.
        return shadowOf(page).getNextStartedActivity();
    }

    private String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void userAppPageShowsTheAppAndItsActionsWork() {
        ComponentName launcher = new ComponentName("com.example.notes", "com.example.notes.Main");
        // A MAIN/LAUNCHER filter on a component of the package lets the open action find an
        // activity to start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        startMain();
        app_page page = openPage("Notes 1.2");
        assertEquals("Notes", text(page, R.id.apppage_name));
        // The version is shown with a "V. " prefix, and the date is the install time in
        // month-day-year form.
        assertEquals("V. 1.2", text(page, R.id.apppage_version));
        assertEquals("com.example.notes", text(page, R.id.apppage_package));
        assertEquals("3.0MB", text(page, R.id.apppage_size));
        assertEquals("Nov 15, 2023", text(page, R.id.apppage_date));

        // The show button switches between the actions grid and the permission text.
        page.findViewById(R.id.apppage_button_show).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.lvProfiles).getVisibility());
        assertTrue(text(page, R.id.app_permisions).contains("TAKE PICTURES"));
        page.findViewById(R.id.apppage_button_show).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.lvProfiles).getVisibility());

        // Position 0 opens the launcher activity that was registered above.
        assertEquals(launcher, action(page, 0).getComponent());
        Intent uninstall = action(page, 1);
        // The uninstall action hands the package name to the grid screen, which starts the delete
        // intent while it is being created.
        assertEquals("com.example.notes", uninstall.getStringExtra("from_app_page_uninstall_pkgname"));
        gridviewmainclass uninstaller = Robolectric.buildActivity(gridviewmainclass.class, uninstall).setup().get();
        assertEquals("package:com.example.notes", shadowOf(uninstaller).getNextStartedActivityForResult().intent.getDataString());
        // Position 2 opens the store page for the package through a market URI.
        assertEquals("market://details?id=com.example.notes", action(page, 2).getDataString());

        action(page, 3);
        AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
        // The search action opens a dialog filled with the label and the version; its search
        // button starts ACTION_SEARCH.
        assertEquals("Notes 1.2", ((TextView) search.findViewById(R.id.search_box_editText)).getText().toString());
        search.findViewById(R.id.search_box_search).performClick();
        assertEquals(Intent.ACTION_SEARCH, shadowOf(page).getNextStartedActivity().getAction());

        Intent info = action(page, 4);
        // Position 4 opens the system's details screen for the package.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.example.notes", info.getDataString());
        String share = action(page, 5).getStringExtra(Intent.EXTRA_TEXT);
        // The share text carries the label, the version and the stored size.
        assertTrue(share, share.contains("Notes") && share.contains("Version: 1.2") && share.contains("Size: 3.0MB"));
    }

    @Test
    public void openWithoutLauncherShowsTheError() {
        startMain();
        app_page page = openPage("Notes 1.2");
        // With no launcher activity registered, the open action starts nothing and shows
        // open_error as a toast.
        assertEquals(null, action(page, 0));
        assertEquals(page.getString(R.string.open_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemAppPageSearchesAndOpensAppDetails() {
        startMain();
        shadowOf(main).clickMenuItem(R.id.menu_system_apps);
        app_page page = openPage("Clock 14");
        // A system app page offers only two actions: search at 0 and app details at 1.
        assertEquals(2, ((GridView) page.findViewById(R.id.lvProfiles)).getAdapter().getCount());
        action(page, 0);
        assertEquals("Clock 14", ((TextView) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(R.id.search_box_editText)).getText().toString());
        assertEquals("package:com.android.clock", action(page, 1).getDataString());
    }

    /**
     * Writes every key of one history entry at index n and sets deselected_count to n + 1, so
     * calls must go in rising n with no gaps.
     */
    private void addHistory(int n, String packageName, String label) {
        prefs.edit().putString("deselect_pkgname_" + n, packageName).putString("deselect_pkglabel_" + n, label)
                .putString("deselect_pkgversion_" + n, "1.0")
                .putString("deselect_icon_" + n, "/nowhere").putString("deselect_icon_fname" + n, packageName)
                .putString("deselect_date_intalled_" + n, "1 Jan 2024 12:00:00 GMT")
                .putString("deselect_date_uninstalled_" + n, "2 Mar 2025 12:00:00 GMT")
                .putInt("deselected_count", n + 1).commit();
    }

    @Test
    public void historyEntryPageSearchesReinstallsAndDeletes() {
        addHistory(0, "com.old.one", "Old One");
        addHistory(1, "com.old.two", "Old Two");
        addHistory(2, "com.old.three", "Old Three");
        startMain();
        shadowOf(main).clickMenuItem(R.id.menu_uninstalled_apps);
        app_page page = openPage("Old One 1.0");
        // For a history entry, the size field shows the uninstall date instead.
        assertEquals("Mar 2, 2025", text(page, R.id.apppage_size));
        action(page, 0);
        assertEquals("Old One 1.0", ((TextView) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(R.id.search_box_editText)).getText().toString());
        assertEquals("market://details?id=com.old.one", action(page, 1).getDataString());

        // Position 2 deletes the history entry and returns to the grid screen with from_app_page
        // set.
        Intent back = action(page, 2);
        assertEquals(gridviewmainclass.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("from_app_page", false));
        assertEquals(2, prefs.getInt("deselected_count", 0));
        // Deleting entry 0 of 3 moves the last entry, Old Three, into slot 0 and lowers the count
        // to 2.
        assertEquals("com.old.three", prefs.getString("deselect_pkgname_0", null));
        assertEquals("Old Three", prefs.getString("deselect_pkglabel_0", null));
    }

    @Test
    public void settingsSaveAndRestartInTheChosenLanguage() {
        startMain();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        settings_page settings = Robolectric.buildActivity(settings_page.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // Runs the main-looper work that setup left pending before the controls are changed.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) settings.findViewById(R.id.settings_page_spinner)).setSelection(1);
        ((Switch) settings.findViewById(R.id.settings_page_animation_switch)).setChecked(false);
        // The home item saves the settings and restarts at the launcher.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertEquals("bg", prefs.getString("settings_lang", null));
        assertEquals(1, prefs.getInt("settings_lang_int", 0));
        assertEquals(false, prefs.getBoolean("settings_anim", true));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        MainActivity splash = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        main = Robolectric.buildActivity(gridviewmainclass.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // After the restart the grid title comes out in the chosen language, Bulgarian here.
        assertEquals("Потребителски приложения", main.getTitle().toString());

        settings.findViewById(R.id.setting_page_translate).performClick();
        // The translate button opens a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(settings).getNextStartedActivity().getAction());

        // Back with nothing changed returns to the main screen; with a change it saves and restarts
        settings = Robolectric.buildActivity(settings_page.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        settings.onBackPressed();
        assertEquals(gridviewmainclass.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings = Robolectric.buildActivity(settings_page.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) settings.findViewById(R.id.settings_page_spinner)).setSelection(8);
        settings.onBackPressed();
        assertEquals("ru", prefs.getString("settings_lang", null));
        splash = Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        main = Robolectric.buildActivity(gridviewmainclass.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // The title now comes out in Russian.
        assertEquals("Пользовательские приложения", main.getTitle().toString());
    }

    @Test
    public void walkThroughShowsThreePagesThenTheMainScreen() {
        prefs.edit().remove("first_open").commit();
        startMain();
        info_page info = Robolectric.buildActivity(info_page.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Opening the walkthrough stores first_open, so it will not show again.
        assertEquals(1, prefs.getInt("first_open", 0));
        TextView next = (TextView) info.findViewById(R.id.info_page_next);
        // Each next click moves the text on to the second and then the third info page.
        for (int page : new int[]{R.string.info_page_info2, R.string.info_page_info3}) {
            next.performClick();
            assertEquals(info.getString(page), text(info, R.id.info_page_info));
        }
        // Nothing is started before the last page.
        assertEquals(null, shadowOf(info).getNextStartedActivity());
        next.performClick();
        // The click on the last page opens the grid screen.
        assertEquals(gridviewmainclass.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }
}
