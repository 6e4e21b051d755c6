package com.ellanor.uninstaller.frontend.scan;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

import com.ellanor.uninstaller.scanservice.ResultsStorage;
import com.ellanor.uninstaller.scanservice.ScanService;

/**
 * Starts the leftover scan of an uninstalled package, then asks ScanService for the results of
 * each storage in ResultsStorage order, and at the end has the queued leftovers deleted.
 */
public class ScanActivityMiddle extends AppCompatActivity {

    private ScanService service;
    private int storage;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((ScanService.ServiceBinder) binder).getService();
            service.showResults(ScanActivityMiddle.this, ResultsStorage.values()[storage]);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        // the extras packageName, appLabel and versionName go on to ScanService
        Intent scan = new Intent(this, ScanService.class).putExtras(getIntent());
        startService(scan);
        bindService(scan, connection, BIND_AUTO_CREATE);
    }

    /**
     * Goes on with the next storage; after the last one, deletes what was queued and finishes.
     */
    public void startNextActivity() {
        if (++storage < ResultsStorage.values().length) {
            service.showResults(this, ResultsStorage.values()[storage]);
        } else {
            service.performDelete();
            unbindService(connection);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        startNextActivity();
    }
}
