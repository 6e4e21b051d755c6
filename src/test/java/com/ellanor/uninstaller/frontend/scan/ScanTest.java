/*
 * Runs the leftover scan for an uninstalled app through ScanActivityMiddle, ScanService and
 * ScanResults, using Robolectric's external storage. scan() wires the service by hand: it creates
 * the service, registers its binder for bindService, delivers the start command the middle screen
 * queued, then resumes the middle screen and waits while the service thread and the main looper
 * make progress. Tests create files under storage, check what the results tree shows, delete or
 * cancel, feed the results code back to the middle screen, and then check which files remain, the
 * toast, and the message the grid screen shows afterwards.
 */
package com.ellanor.uninstaller.frontend.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.ellanor.uninstaller.R;
import com.ellanor.uninstaller.filetree.FileTreeNode;
import com.ellanor.uninstaller.filetreeview.FileTreeView;
import com.ellanor.uninstaller.frontend.gridviewmainclass;
import com.ellanor.uninstaller.scanservice.ScanService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private Application app;
    private File storage;
    /**
     * Set by scan() and then read by close() and by the assertions in the tests.
     */
    private ScanActivityMiddle middle;
    /**
     * The intent middle used to open the results screen; close() reports the result against it.
     */
    private Intent resultsIntent;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        storage = Environment.getExternalStorageDirectory();
    }

    /**
     * Creates the missing parent folders and an empty file under external storage.
     */
    private File make(String path) throws IOException {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /**
     * Starts ScanActivityMiddle for an uninstalled app, with the service it starts and binds run as
     * the system would, and returns the results screen it opened, or null.
     */
    private ScanResults scan(String packageName, String label, String version) {
        Intent intent = new Intent(app, ScanActivityMiddle.class).putExtra("packageName", packageName)
                .putExtra("appLabel", label).putExtra("versionName", version);
        // Clearing earlier services makes getNextStartedService return the one this middle screen
        // starts.
        shadowOf(app).clearStartedServices();
        ServiceController<ScanService> service = Robolectric.buildService(ScanService.class).create();
        // Gives bindService the binder of this service instance, so the binding reaches the same
        // service that runs the start command.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ScanService.class), service.get().onBind(intent));
        // Only create() runs here, which starts the service; the binding connects after the start
        // command.
        ActivityController<ScanActivityMiddle> controller = Robolectric.buildActivity(ScanActivityMiddle.class, intent).create();
        // the service runs the start command before the binding connects
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        middle = controller.start().resume().visible().get();
        waitForMiddle();
        resultsIntent = shadowOf(middle).getNextStartedActivity();
        // When the scan finds nothing, middle finishes without opening a results screen, so this
        // returns null.
        return resultsIntent == null ? null : Robolectric.buildActivity(ScanResults.class, resultsIntent).setup().get();
    }

    /**
     * The scans run on the service's own thread; lets them and the main looper go on until the
     * middle screen opens a results screen or finishes.
     */
    private void waitForMiddle() {
        // At most 500 rounds of 10 ms each, about 5 seconds. It stops early once an activity is
        // queued or middle is finishing; peek leaves the intent in the queue for scan() to take.
        for (int i = 0; i < 500 && shadowOf(middle).peekNextStartedActivity() == null && !middle.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000);
        }
    }

    private void close(ScanResults results) {
        // Passes the code the results screen set back to middle, as the system would when that
        // screen finishes.
        shadowOf(middle).receiveResult(resultsIntent, shadowOf(results).getResultCode(), null);
        waitForMiddle();
    }

    @Test
    public void leftoversOfAnUninstalledAppAreShownAndDeleted() throws IOException {
        // The package's data folder, a hidden folder, and folders named after the label in other
        // forms; a data folder of another package is also made and must stay untouched.
        make("Android/data/com.example.game/files/save.dat");
        make("Android/data/com.example.game/cache.txt");
        make(".examplegamepro/config");
        make("Example Game/shot.png");
        make("example/notes.txt");
        File unrelated = make("Android/data/com.other.app/keep.txt");

        ScanResults results = scan("com.example.game", "Example Game Pro", "2.0");
        // The results title names the storage that was scanned.
        assertEquals(app.getString(R.string.internal_storage), results.getTitle().toString());
        shadowOf(results).clickMenuItem(R.id.menu_select_all);
        FileTreeView tree = (FileTreeView) results.findViewById(R.id.scan_results_tree);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            shown.add(((FileTreeNode) tree.getAdapter().getItem(i)).getDisplayName());
        }
        // Top-level matches show as paths with a leading slash, and their contents show by name.
        assertTrue(shown.toString(), shown.containsAll(List.of("/Android/data/com.example.game", "files", "save.dat",
                "cache.txt", "/.examplegamepro", "config", "/Example Game", "/example", "notes.txt")));
        assertFalse(shown.toString().contains("com.other.app"));

        results.findViewById(R.id.scan_results_delete).performClick();
        // Deleting sets RESULT_OK on the results screen, and close() then lets middle finish its
        // work.
        assertEquals(Activity.RESULT_OK, shadowOf(results).getResultCode());
        close(results);

        for (String gone : new String[]{"Android/data/com.example.game", ".examplegamepro", "Example Game", "example"}) {
            assertFalse(gone, new File(storage, gone).exists());
        }
        assertTrue(unrelated.exists());
        assertEquals(app.getString(R.string.leftovers_deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(middle.isFinishing());
    }

    @Test
    public void aFileUncheckedInsideASelectedFolderIsKept() throws IOException {
        // Unchecking save.dat inside a selected folder keeps the file, while cache.txt in the same
        // folder is still removed.
        File kept = make("Android/data/com.example.game/files/save.dat");
        File cache = make("Android/data/com.example.game/cache.txt");
        ScanResults results = scan("com.example.game", "Example Game", "2.0");
        shadowOf(results).clickMenuItem(R.id.menu_select_all);
        FileTreeView tree = (FileTreeView) results.findViewById(R.id.scan_results_tree);
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            if (((FileTreeNode) tree.getAdapter().getItem(i)).getDisplayName().equals("save.dat"))
                tree.getAdapter().getView(i, null, tree).findViewById(R.id.selected).performClick();
        }
        results.findViewById(R.id.scan_results_delete).performClick();
        close(results);
        assertTrue(kept.exists());
        assertFalse(cache.exists());
        // its folders were deselected with it, so no delete of them fails
        assertEquals(app.getString(R.string.leftovers_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingFoundOrCancelledSaysSoOnTheMainScreen() throws IOException {
        // A grid screen built on its own shows the message after the scan, and it is cleared of
        // its own started activities first.
        ActivityController<gridviewmainclass> main = Robolectric.buildActivity(gridviewmainclass.class).setup();
        shadowOf(main.get()).clearNextStartedActivities();
        // With nothing to find there is no results screen, and middle just finishes.
        assertNull(scan("com.nothing.here", "Nothing Here", "1.0"));
        assertTrue(middle.isFinishing());
        // Pausing and resuming makes the grid screen show the scan's outcome message.
        main.pause().resume();
        TextView message = (TextView) main.get().findViewById(R.id.gridview_message);
        assertEquals(app.getString(R.string.no_leftovers_found), message.getText().toString());

        File leftover = make("Android/data/com.example.game/save.dat");
        ScanResults results = scan("com.example.game", "Example Game", "2.0");
        shadowOf(results).clickMenuItem(R.id.menu_select_all);
        // Cancel finishes the results screen without deleting anything, even with everything
        // selected.
        results.findViewById(R.id.scan_results_cancel).performClick();
        assertTrue(results.isFinishing());
        close(results);
        assertTrue(leftover.exists());
        main.pause().resume();
        assertEquals(app.getString(R.string.leftovers_deletion_cancelled), message.getText().toString());
    }

    @Test
    public void aLeftoverThatCannotBeDeletedIsListed() throws IOException {
        File deletable = make("Example/old.txt");
        String stuck = new File(storage, "missing/file.txt").getPath();
        ScanService service = Robolectric.buildService(ScanService.class).create().get();
        // The service is used directly: one path exists and one does not, so only the first can be
        // deleted.
        service.appendToDeleteList(new String[]{deletable.getPath(), stuck});
        service.performDelete();
        assertFalse(deletable.exists());
        // A partial delete shows some_leftovers_deleted, followed after a newline by each path
        // that could not be removed.
        assertEquals(app.getString(R.string.some_leftovers_deleted) + "\n" + stuck, ShadowToast.getTextOfLatestToast());
    }
}
