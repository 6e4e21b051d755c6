package com.ellanor.uninstaller.scanservice.scanthreads;

import android.app.Activity;
import android.content.Intent;

import com.ellanor.uninstaller.filetree.FileTree;
import com.ellanor.uninstaller.frontend.scan.ScanActivityMiddle;
import com.ellanor.uninstaller.frontend.scan.ScanResults;

/**
 * Waits for the scan of a storage and for the previous results thread,
 * then either starts the ScanResults activity for the found leftovers
 * or, if nothing was found, lets the caller continue with its next activity.
 *
 * @see ScanThread
 */
public class ResultsThread extends Thread {
    /**
     * The activity used to start the results activity.
     */
    protected Activity caller;
    /**
     * The FileTree that the result activity should show.
     */
    protected FileTree tree;
    /**
     * Scan thread of the current storage.
     */
    protected ScanThread scanThread;
    /**
     * Results thread of the previous storage.
     */
    protected Thread previousResultsThread;
    /**
     * The code that is used as a request code in the caller's startActivityForResult method.
     */
    protected int resultCode;
    /**
     * The title of the results activity that describes to which storage the leftovers found there belong.
     */
    protected String title;


    /**
     * This is the constructor of the class.
     *
     * @param caller                 The activity used to start the results activity.
     * @param tree                   The FileTree that the result activity should show.
     * @param scanThread             Scan thread of the current storage whose results should be shown.
     * @param previousResultsThread  The ResultsThread of the storage previous to the current, or null.
     * @param resultCode             The code that is used as a request code in the caller's startActivityForResult method.
     * @param title                  The title of the results activity that describes to which storage the leftovers found there belong.
     */
    public ResultsThread(Activity caller, FileTree tree, ScanThread scanThread, ResultsThread previousResultsThread, int resultCode, String title) {
        this.caller = caller;
        this.tree = tree;
        this.scanThread = scanThread;
        this.previousResultsThread = previousResultsThread;
        this.resultCode = resultCode;
        this.title = title;
    }

    @Override
    public void run() {
        Intent intent = new Intent(caller, ScanResults.class);
        try {
            // Waits for the scan so the tree is complete; join returns at once if the thread is
            // not alive.
            scanThread.join();
        } catch (InterruptedException e) {
            // An interruption is only logged, and the results are shown anyway.
            e.printStackTrace();
        }
        // Waiting for the previous storage keeps the results screens in storage order.
        if (previousResultsThread != null) //If the current storage is not the first...
        {
            try {
                previousResultsThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // With no leftovers the caller moves on without a results screen; the caller must then be
        // a ScanActivityMiddle, or the cast throws ClassCastException.
        if (tree.isEmpty()) {
            ((ScanActivityMiddle) caller).startNextActivity();
        } else {
            // The title must equal one of the storage names that ScanService.getTree matches, or
            // the results screen gets no tree.
            intent.putExtra("title", title);//Specifies the exact storage the leftovers belong to.
            caller.startActivityForResult(intent, resultCode);
        }
    }
}
