package com.ellanor.uninstaller.frontend.scan;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ellanor.uninstaller.R;
import com.ellanor.uninstaller.filetree.FileTreeNode;
import com.ellanor.uninstaller.filetreeview.FileTreeView;
import com.ellanor.uninstaller.filetreeview.FileTreeViewAdapter;
import com.ellanor.uninstaller.scanservice.ScanService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows the leftovers one storage found as a tree; Delete queues the selected ones in ScanService,
 * Cancel and Back skip them.
 */
public class ScanResults extends AppCompatActivity {

    private ScanService service;
    private FileTreeView treeView;
    private FileTreeViewAdapter adapter;
    private List<FileTreeNode> nodes;
    private final Set<FileTreeNode> selected = new HashSet<>();

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((ScanService.ServiceBinder) binder).getService();
            nodes = service.getTree(getIntent().getStringExtra("title")).getNodes();
            service.setLeftoversListShown();
            adapter = new FileTreeViewAdapter(ScanResults.this, nodes, selected, treeView);
            treeView.setAdapter(adapter);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_results);
        setTitle(getIntent().getStringExtra("title"));
        treeView = (FileTreeView) findViewById(R.id.scan_results_tree);
        bindService(new Intent(this, ScanService.class), connection, BIND_AUTO_CREATE);

        findViewById(R.id.scan_results_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nodes are in the order added, so parents come before their children
                List<String> paths = new ArrayList<>();
                for (FileTreeNode node : nodes) {
                    if (selected.contains(node)) {
                        paths.add(node.getPath());
                    }
                }
                service.appendToDeleteList(paths.toArray(new String[0]));
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.scan_results_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        service.setDeleteCancelled();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scan_results_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_expand_all) {
            adapter.expandAll();
        } else if (id == R.id.menu_collapse_all) {
            adapter.collapseAll();
        } else if (id == R.id.menu_select_all) {
            adapter.selectAll();
        } else if (id == R.id.menu_deselect_all) {
            adapter.deselectAll();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }
}
