package com.ellanor.uninstaller.scanservice;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ellanor.uninstaller.R;
import com.ellanor.uninstaller.filetree.FileTree;
import com.ellanor.uninstaller.frontend.gridviewmainclass;
import com.ellanor.uninstaller.scanservice.scanthreads.ExternalScanThread;
import com.ellanor.uninstaller.scanservice.scanthreads.InternalScanThread;
import com.ellanor.uninstaller.scanservice.scanthreads.ResultsThread;
import com.ellanor.uninstaller.scanservice.scanthreads.SystemScanThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <p>This class is a service that searches for the leftovers of a package and deletes
 * the ones selected by the user.</p>
 * <p>A set of keywords is built from the package properties passed as intent extras
 * ("packageName", "appLabel", "versionName"), then the system, internal and external
 * storages are scanned for files matching those keywords.</p>
 *
 * @see ScanService.ServiceBinder
 * @see ExternalScanThread
 * @see InternalScanThread
 * @see SystemScanThread
 * @see ResultsThread
 */
public class ScanService extends Service {
    /**
     * The code that is used as a request code in the caller's startActivityForResult method.
     */
    private static final int REQUEST_CODE = 456;
    /**
     * Binder for outer classes.
     */
    private final IBinder binder = new ServiceBinder();
    /**
     * The list of file paths to be deleted by the performDelete method.
     *
     * @see #appendToDeleteList
     * @see #performDelete
     */
    private final List<String> toDelete = new ArrayList<String>();
    /**
     * The tree for the system storage.
     *
     * @see #setSystemTree(FileTree systemTree)
     * @see #startSystemResultsThread(Activity systemResultCaller)
     */
    private FileTree systemTree;
    /**
     * The tree for the internal storage.
     *
     * @see #setInternalTree(FileTree internalTree)
     * @see #startInternalResultsThread(Activity internalResultCaller)
     */
    private FileTree internalTree;
    /**
     * The tree for the external storage.
     *
     * @see #setExternalTree(FileTree externalTree)
     * @see #startExternalResultsThread(Activity externalResultCaller)
     */
    private FileTree externalTree;
    /**
     * Scan thread for the system storage.
     *
     * @see #showResults
     */
    private SystemScanThread systemScanThread;
    /**
     * Scan thread for the internal storage.
     *
     * @see #showResults
     */
    private InternalScanThread internalScanThread;
    /**
     * Scan thread for the external storage.
     *
     * @see #showResults
     */
    private ExternalScanThread externalScanThread;
    /**
     * Results thread for the system storage.
     *
     * @see #startSystemResultsThread
     */
    private ResultsThread systemResultsThread;
    /**
     * Results thread for the internal storage.
     *
     * @see #startInternalResultsThread
     */
    private ResultsThread internalResultsThread;
    /**
     * The activity used to start the system storage results screen.
     *
     * @see #startSystemResultsThread
     */
    private Activity systemResultsCaller;
    /**
     * The activity used to start the internal storage results screen.
     *
     * @see #startInternalResultsThread
     */
    private Activity internalResultsCaller;
    /**
     * The activity used to start the external storage results screen.
     *
     * @see #startExternalResultsThread
     */
    private Activity externalResultsCaller;
    /**
     * This is a flag that specifies whether the leftovers list was shown to
     * the user.
     *
     * @see #setLeftoversListShown
     * @see #performDelete
     */
    private boolean leftoversListShown;
    /**
     * The flag that specifies whether the user cancelled the deleting of the leftovers.
     *
     * @see #setDeleteCancelled
     */
    private boolean deleteCancelled;
    /**
     * Package name of the application.
     */
    private String packageName;
    /**
     * Author of the application, taken from the second part of the package name.
     */
    private String packageAuthor;
    /**
     * Version name of the application.
     */
    private String packageVersion;
    /**
     * Display application label.
     */
    private String appLabel;
    /**
     * Set on the first request for the system storage results; the caller is only stored then,
     * and the results thread is started on the next request.
     *
     * @see #startSystemResultsThread
     * @see #showResults(Activity, ResultsStorage)
     * @see #showResults(ResultsStorage)
     */
    private boolean systemThreadCalled;
    /**
     * Set on the first request for the internal storage results; the caller is only stored then,
     * and the results thread is started on the next request.
     *
     * @see #startInternalResultsThread
     * @see #showResults(Activity, ResultsStorage)
     * @see #showResults(ResultsStorage)
     */
    private boolean internalThreadCalled;
    /**
     * Set on the first request for the external storage results; the caller is only stored then,
     * and the results thread is started on the next request.
     *
     * @see #startExternalResultsThread
     * @see #showResults(Activity, ResultsStorage)
     * @see #showResults(ResultsStorage)
     */
    private boolean externalThreadCalled;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        Log.v("Maren Holt", "ScanService onStartCommand " + " " );

    // Reset on every start so that the first results request for each storage again only records
    // its caller.
    systemThreadCalled=false;
    internalThreadCalled=false;
    externalThreadCalled=false;
    packageName=intent.getStringExtra("packageName");
    // The author is the second dot-separated segment, e.g. "com.example.app" gives "example"; a
    // package name without a dot throws ArrayIndexOutOfBoundsException here.
    packageAuthor=packageName.split("\\.")[1];
    appLabel=intent.getStringExtra("appLabel");
    packageVersion=intent.getStringExtra("versionName");
        // The three scans run on their own thread, so the main thread stays free.
        new Thread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }).start();
        super.onStartCommand(intent,flags,startId);
        // The service is not recreated after being killed, so a scan never resumes with a missing
        // intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent){
        Log.v("Maren Holt", "ScanService onBind void " + " " );
        return binder;}

    /**
     * Appends the given file paths to the files to delete.
     *
     * @param keywords file paths to be appended to the list
     */
    public void appendToDeleteList(String[] keywords){
        Log.v("Maren Holt", "ScanService appendToDeleteList void " + " " );
        // Paths are appended as given; duplicates are kept and are simply tried again during
        // deletion.
        Collections.addAll(toDelete,keywords);}

    /**
     * Displays a separated results activity for each storage
     *
     * @param caller calling activity
     * @param resultsStorage enum value
     * @see #startSystemResultsThread(Activity)
     * @see #startInternalResultsThread(Activity)
     * @see #startExternalResultsThread(Activity)
     * @see ResultsStorage
     */
    public void showResults(Activity caller,ResultsStorage resultsStorage){
    Log.v("Maren Holt", "ScanService showResults void " + " " );

        // Each storage keeps its own caller and called flag, so the storages can be requested
        // independently.
        switch(resultsStorage)
        {
            case SYSTEM:
                startSystemResultsThread(caller);
                break;
            case INTERNAL:
                startInternalResultsThread(caller);
                break;
            case EXTERNAL:
                startExternalResultsThread(caller);
                break;
        }
    }

    /**
     * Displays a separated results activity for each storage,
     * using the previously stored caller of that storage.
     *
     * @param resultsStorageType the storage whose results are displayed
     * @see ResultsStorage
     */
    public void showResults(final ResultsStorage resultsStorageType){
        // Called from init's scan thread; the request runs on the main thread, as the activity's
        // requests do. When no activity asked yet, the stored caller is still null, so it only
        // records null and sets the flag.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (resultsStorageType) {
                    case SYSTEM:
                        startSystemResultsThread(systemResultsCaller);
                        break;
                    case INTERNAL:
                        startInternalResultsThread(internalResultsCaller);
                        break;
                    case EXTERNAL:
                        startExternalResultsThread(externalResultsCaller);
                        break;
                }
            }
        });
    }

    /**
     * Displays the system scan results of the leftovers from the package.
     *
     * @param externalHelperActivity currently visible activity that will be used to call the activity
     *                               that will show the results above.
     * @see SystemScanThread
     */
    private void startSystemResultsThread(Activity externalHelperActivity){
        // The first request only records the caller; the results screen starts on the second
        // request.
        if(!systemThreadCalled){
            systemResultsCaller=externalHelperActivity;
            systemThreadCalled=true;
            return;}
        // On the second request the stored caller is null when the first request came from init,
        // so the caller passed now is used instead.
        systemResultsThread=new ResultsThread(systemResultsCaller==null?
                externalHelperActivity:systemResultsCaller,
                systemTree,systemScanThread,null,REQUEST_CODE,getString(R.string.system_storage));
        systemResultsThread.run();
    }

    /**
     * Displays the internal scan results of the leftovers from the package.
     *
     * @param externalHelperActivity currently visible activity that will be used to call the activity
     *                               that will show the results above.
     * @see InternalScanThread
     */
    private void startInternalResultsThread(Activity externalHelperActivity){
        if(!internalThreadCalled){
            internalResultsCaller=externalHelperActivity;
            internalThreadCalled=true;
            return;}
        internalResultsThread=new ResultsThread(internalResultsCaller==null?
                externalHelperActivity:internalResultsCaller,
                internalTree,internalScanThread,systemResultsThread,REQUEST_CODE,getString(R.string.internal_storage));
        internalResultsThread.run();}

    /**
     * Displays the external scan results of the leftovers from the package.
     *
     * @param externalHelperActivity currently visible activity that will be used to call the activity
     *                               that will show the results above.
     * @see ExternalScanThread
     */
    private void startExternalResultsThread(Activity externalHelperActivity){
        if(!externalThreadCalled){
            externalResultsCaller=externalHelperActivity;
            externalThreadCalled=true;
            return;}
        // Kept local because no later storage waits on the external results.
        ResultsThread externalResultsThread=new ResultsThread(externalResultsCaller==null?
                externalHelperActivity:externalResultsCaller,
                externalTree,externalScanThread,internalResultsThread,REQUEST_CODE,getString(R.string.external_storage));
        externalResultsThread.run();
    }

    /**
     * Deletes the files appended by appendToDeleteList.
     * Files that couldn't be deleted will be shown as a list at the end using Toast.
     *
     * @see #appendToDeleteList
     */
    public void performDelete(){
        Log.v("Maren Holt", "ScanService performDelete void " + " " );
        // With nothing to delete, the message depends on the flags: list never shown means none
        // found; shown and cancelled means cancelled; shown and not cancelled means none selected.
        if(toDelete.size()==0)
        {
            gridviewmainclass.set_text(
                    (leftoversListShown ? (deleteCancelled ?
                            getResources().getString(R.string.leftovers_deletion_cancelled):
                            getResources().getString(R.string.no_leftovers_selected)):
                            getResources().getString(R.string.no_leftovers_found)));
            stopSelf();
            return;
        }
        int allLeftovers=toDelete.size();
        List<String> undeletedLeftovers=new ArrayList<String>();
        // Paths are taken from the end; a failed one goes back to the front. File.delete fails on
        // a directory that still has entries, so a directory can succeed once its contents are
        // gone.
        int retry=5;
        int notDeletedLeftoversSize=0;

        // Failed deletions are retried until the list stops shrinking for five rounds
        while (!toDelete.isEmpty())
        {
        Log.v("Maren Holt", "ScanService performDelete void " + " !toDelete.isEmpty()  " );
            String currentNode=toDelete.remove(toDelete.size()-1);
            File nodeFile=new File(currentNode);
            if(!nodeFile.delete())
            {
                if(retry>0)
                    toDelete.add(0,currentNode);
                else
                    undeletedLeftovers.add(currentNode);
            }

            // Each attempt that leaves the size unchanged uses up one retry, and any shrink resets
            // the counter to five. With two stuck files A and B, they alternate until five
            // failures in a row; the next failure then moves that file to the undeleted list, the
            // size shrinks and the counter resets.
            if(toDelete.size()==notDeletedLeftoversSize)
                retry--;
            else
            {
                notDeletedLeftoversSize=toDelete.size();
                retry=5;
            }

        }

        // All deleted gives a short toast, none deleted another short toast; otherwise a long
        // toast lists each undeleted path on its own line.
        if(undeletedLeftovers.isEmpty())
        {
            Toast.makeText(getApplicationContext(),R.string.leftovers_deleted,Toast.LENGTH_SHORT).show();
        }
        else if(undeletedLeftovers.size()==allLeftovers)
        {
            Toast.makeText(getApplicationContext(),R.string.no_leftovers_deleted,Toast.LENGTH_SHORT).show();
        }
        else
        {
            StringBuilder toastMessage=new StringBuilder();
            toastMessage.append(getString(R.string.some_leftovers_deleted));
            for(String leftover:undeletedLeftovers)
            {
                toastMessage.append("\n").append(leftover);
            }

            Toast.makeText(getApplicationContext(),toastMessage.toString(),Toast.LENGTH_LONG).show();
        }

        toDelete.clear();

        // The service stops after every deletion outcome, as it does in the empty case.
        stopSelf();}

    /**
     * This method should be called by SystemScanThread after finishing scanning.
     * It sets the tree that the thread generated.
     *
     * @param systemTree the generated tree
     * @see #getTree(String)
     */
    public void setSystemTree(FileTree systemTree) {
        this.systemTree = systemTree;
    }

    /**
     * This method should be called by InternalScanThread after finishing scanning.
     * It sets the tree that the thread generated.
     *
     * @param internalTree the generated tree
     * @see #getTree(String)
     */
    public void setInternalTree(FileTree internalTree) {
        this.internalTree = internalTree;
    }

    /**
     * This method should be called by ExternalScanThread after finishing scanning.
     * It sets the tree that the thread generated.
     *
     * @param externalTree the generated tree
     * @see #getTree(String)
     */
    public void setExternalTree(FileTree externalTree) {
        this.externalTree = externalTree;
    }

    /**
     * Returns the generated tree of the storage with the given name.
     *
     * @param storageName the name of the storage transferred to the ScanResults activity.
     * @return The FileTree object for the storage from the parameters list,
     * or null if the name matches no storage.
     * @see #setSystemTree(FileTree systemTree)
     * @see #setInternalTree(FileTree internalTree)
     * @see #setExternalTree(FileTree externalTree)
     */
    public FileTree getTree(String storageName) {
        // Matches against the same string resources that the results threads pass as the activity
        // title, so titles and these names must stay equal; a null name throws
        // NullPointerException.
        if (storageName.equals(getString(R.string.system_storage))) {
            return systemTree;
        } else if (storageName.equals(getString(R.string.internal_storage))) {
            return internalTree;
        } else if (storageName.equals(getString(R.string.external_storage))) {
            return externalTree;
        }
        return null;
    }

    /**
     * Marks that the user cancelled the deletion of the leftovers.
     *
     * @see #deleteCancelled
     */
    public void setDeleteCancelled() {
        deleteCancelled = true;
    }

    /**
     * Marks that the leftovers list has been shown to the user.
     *
     * @see #leftoversListShown
     */
    public void setLeftoversListShown() {
        leftoversListShown = true;
    }

    /**
     * Converts the package properties into a keywords set,
     * then scans the system, internal and external storages with that set
     * and requests the results of each storage.
     *
     *  @see FileTree
     */
    private void init() {

        Log.v("Maren Holt", "ScanService init " + " " );
        // A set, so identical keywords produced by different rules are kept once.
        Set<String> auxiliaryKeywords=new HashSet<String>();
        Log.v("Maren Holt", "ScanService init packageAuthor "+packageAuthor );
        // Each rule removes every occurrence of the fragment, not only a prefix: "usgames" keeps
        // "usgames" for the rules that don't match and adds "games" for the "us" rule. A result
        // that becomes empty is not added.
        if(!packageAuthor.replace("usa","").equals(""))
            auxiliaryKeywords.add(packageAuthor.replace("usa",""));
        if(!packageAuthor.replace("us","").equals(""))
            auxiliaryKeywords.add(packageAuthor.replace("us",""));
        if(!packageAuthor.replace("uk","").equals(""))
            auxiliaryKeywords.add(packageAuthor.replace("uk",""));
        if(!packageAuthor.replace("cn","").equals(""))
            auxiliaryKeywords.add(packageAuthor.replace("cn",""));
        if(!packageAuthor.replace("tw","").equals(""))
            auxiliaryKeywords.add(packageAuthor.replace("tw",""));

        // The label as shown and a compact lowercase form, e.g. "My App" and "myapp".
        auxiliaryKeywords.add(appLabel);
        auxiliaryKeywords.add(appLabel.replace(" ","").toLowerCase());

        // Each suffix is stripped separately, e.g. "Foo Pro" also gives "Foo".
        if(!auxiliaryKeywords.contains(appLabel.replace(" Pro","")))
            auxiliaryKeywords.add(appLabel.replace(" Pro",""));
        Log.v("Maren Holt", "ScanService init appLabel "+appLabel );
        Log.v("Maren Holt", "ScanService init packageName "+packageName );
        if(!auxiliaryKeywords.contains(appLabel.replace(" Full","")))
            auxiliaryKeywords.add(appLabel.replace(" Full",""));
        if(!auxiliaryKeywords.contains(appLabel.replace(" Free","")))
            auxiliaryKeywords.add(appLabel.replace(" Free",""));
        if(!auxiliaryKeywords.contains(appLabel.replace(" Basic","")))
            auxiliaryKeywords.add(appLabel.replace(" Basic",""));
        // Strips the version when it follows a space, e.g. "Foo 2.0" with version "2.0" gives
        // "Foo".
        if(!auxiliaryKeywords.contains(appLabel.replace(" "+packageVersion,"")))
            auxiliaryKeywords.add(appLabel.replace(" "+packageVersion,""));
        // The added value has all known suffixes and the version stripped together, e.g. "Foo Pro
        // 2.0" gives "Foo".
        if(!auxiliaryKeywords.contains(appLabel.replace(appLabel.replace(" Pro","").replace(" Full","").replace(" Free","").replace(" Basic","").replace(" "+packageVersion,""),"")))
            auxiliaryKeywords.add(appLabel.replace(" Pro","").replace(" Full","").replace(" Free","").replace(" Basic","").replace(" "+packageVersion,""));
        if(!auxiliaryKeywords.contains(appLabel.replace(appLabel+" "+packageVersion,"")))
            auxiliaryKeywords.add(appLabel.replace(appLabel+" "+packageVersion,""));
        // The full package name and the unmodified author are always keywords.
        auxiliaryKeywords.add(packageName);
        auxiliaryKeywords.add(packageAuthor);

        // Hidden variants of every keyword
        Set<String> withDotAuxiliaryKeywords=new HashSet<String>();
        // Every keyword also gets a dot-prefixed form, e.g. "myapp" and ".myapp", so the set at
        // most doubles.
        for(String value:auxiliaryKeywords){
            withDotAuxiliaryKeywords.add("."+value);
        }
        auxiliaryKeywords.addAll(withDotAuxiliaryKeywords);

        // The dotted forms were already copied into the keyword set by addAll.
        withDotAuxiliaryKeywords.clear();

        // All three scan threads share this one keyword set.
        systemScanThread =
                new SystemScanThread(this, auxiliaryKeywords,packageName,packageAuthor,appLabel,packageVersion);
        // run() executes the scan on the current thread, so the tree is set on the service before
        // the next line.
        systemScanThread.run();
        showResults(ResultsStorage.SYSTEM);

        internalScanThread =
                new InternalScanThread(this, auxiliaryKeywords,packageName,packageAuthor,appLabel,packageVersion);
        internalScanThread.run();
        showResults(ResultsStorage.INTERNAL);

        externalScanThread =
                new ExternalScanThread(this, auxiliaryKeywords,packageName,packageAuthor,appLabel,packageVersion);
        externalScanThread.run();
        showResults(ResultsStorage.EXTERNAL);
    }

    /**
     * The binder that's used by outer classes
     * to get the ScanService from IBinder.
     */
    public class ServiceBinder extends Binder {
        /**
         * Helper method to return the service currently running.
         *
         * @return The current instance of the ScanService class.
         */
        public ScanService getService() {
        Log.v("Maren Holt", "ScanService ServiceBinder void " + " " );
            // Returns the running instance, so bound clients in the same process call its methods
            // directly.
            return ScanService.this;
        }
    }
}
