package com.ellanor.uninstaller.scanservice.scanthreads;

import android.util.Log;

import com.ellanor.uninstaller.filetree.FileTree;
import com.ellanor.uninstaller.filetree.FileTreeNode;
import com.ellanor.uninstaller.scanservice.ScanService;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * <p>This is the base class responsible for receiving a set of keywords and creating a FileTree.</p>
 */
public abstract class ScanThread extends Thread
{
    /**
     * A reference to the ScanService class,
     * used to set the generated FileTree to it.
     *
     * @see com.ellanor.uninstaller.filetree.FileTree
     */
    protected ScanService service;
    /**
     * The FileTree object responsible for storing the files found by the current scan session.
     */
    protected FileTree tree;
    /**
     * The list of keywords that's used for the current scan process.
     */
    protected Set<String> auxiliaryKeywords;
    /**
     * Package name of the application.
     */
    protected String packageName;
    /**
     * Author of the application.
     */
    protected String packageAuthor;
    /**
     * Display application label.
     */
    protected String appLabel;
    /**
     * Version name of the application.
     */
    protected String packageVersion;

    /**
     * This is the constructor of the class
     * @param service reference to the ScanService class,
     *                used to set the generated FileTree to it.
     *
     * @see FileTree
     * @param tree the tree to be filled by the scan.
     * @param auxiliaryKeywords list of keywords that's used for the current scan process.
     *
     * @param packageName Package name of the application.
     * @param packageAuthor Author of the application.
     * @param appLabel Display application label.
     * @param packageVersion Version name of the application.
     */
    public ScanThread(ScanService service,FileTree tree,Set<String> auxiliaryKeywords,String packageName,String packageAuthor,String appLabel,String packageVersion)
    {
        this.service = service;
        this.tree=tree;
        this.auxiliaryKeywords = auxiliaryKeywords;
        this.packageName=packageName;
        this.packageAuthor=packageAuthor;
        this.appLabel=appLabel;
        this.packageVersion=packageVersion;
    }

    /**
     * Adds the files directly inside the node's directory to the node's tree,
     * provided the parent directory of the node is writable.
     *
     * @param node a node already stored in the tree.
     */
    protected void scanDirectoryForChildren(FileTreeNode node)
    {
        // Writability is checked on the parent's directory, not on the node's own directory.
        if(!new File(node.getParent().getPath()).canWrite())
        {
            return;
        }

        // listFiles returns null when the path is not a directory or cannot be read.
        File[] children = new File(node.getPath()).listFiles();

        if (children == null)
        {
            return;
        }

        if(children.length==0)
        {
            return;
        }

        // Children go into the tree that owns the node, which may differ from this thread's tree
        // field.
        FileTree tree=node.getTree();

        for (File child : children)
        {
            // Each child becomes a new bottom node, which the scan loops pick up on their next
            // pass.
            tree.addNode(child.getAbsolutePath(), false);
        }
    }

    /**
     * Adds the storage folders to the tree and combines them with packageName and the keywords
     * from the keywords list.
     * @param storages array containing the folders absolute path
     * @param tree the tree that will be filled with the generated entries
     *
     * @see com.ellanor.uninstaller.scanservice.scanthreads.ScanThread#getExternalStoragePaths()
     */

    protected void scanStorages(String [] storages, FileTree tree)
    {
        Log.v("Maren Holt", "ScanThread scanStorages " + appLabel);
        String currentFolder;

        for(String storage:storages)
        {
            // Every path component is added under its parent, e.g. "/storage/sdcard1" adds
            // "storage" under "/" and "sdcard1" under "/storage"; empty pieces from the leading
            // slash or doubled slashes are skipped.
            String[] storagePathAsStringArray = storage.split("/");
            currentFolder="/";
            for(String partialStoragePath:storagePathAsStringArray)
            {
                if(!partialStoragePath.equals(""))
                {
                    tree.addNode(currentFolder, true, partialStoragePath);
                    if(currentFolder.equals("/"))
                        currentFolder = "/" + partialStoragePath;
                    else
                        currentFolder = currentFolder + "/" + partialStoragePath;
                }
            }
            // Fixed folders under each storage where leftovers are searched.
            tree.addNode(storage,true,"games");
            tree.addNode(storage,true,"Android");
            tree.addNode(storage,true,"mnt");
            tree.addNode(storage+"/Android",true,"data");
            tree.addNode(storage,true,"gamecfg");

            // Per-package folders named after the package and the label.
            tree.addNode(storage+"/Android",false,packageName);
            tree.addNode(storage+"/Android/data",false,packageName);
            tree.addNode(storage+"/Pictures",false,appLabel);
        }

        // Every keyword is tried directly in the storage and under the gamecfg, author, games and
        // games/author folders.
        for(String storage:storages)
        {
            for (String value : auxiliaryKeywords)
            {
                tree.addNode(storage, false, value);
                tree.addNode(storage + "/gamecfg/", false, value);
                tree.addNode(storage + "/" + packageAuthor, false, value);
                tree.addNode(storage + "/games/", false, value);
                tree.addNode(storage + "/games/" + packageAuthor, false, value);
            }
        }
    }

    /**
     * Runs the "mount" command to identify the currently mounted writable storages.
     * @return Array of Strings containing the storages' absolute path.
     * The file systems that are recognised are the following
     * <ol type="1">
     * <li>VFAT</li>
     * <li>NTFS</li>
     * <li>exFAT</li>
     * <li>FAT32</li>
     * <li>ext3</li>
     * <li>ext4</li>
     * </ol>
     * Mount points containing "asec" are skipped.
     */

    public static String[] getExternalStoragePaths()
    {
        final HashSet<String> availableStorage = new HashSet<String>();
        String mountedPoints = "";
        final Process shellProcess;
        try
        {
            // Error output is merged into the same stream, so it is read and filtered like the
            // mount lines.
            shellProcess=new ProcessBuilder().command("mount").redirectErrorStream(true).start();
            shellProcess.waitFor();
            final InputStream is = shellProcess.getInputStream();
            final byte[] buffer = new byte[1024];
            int read;
            while((read = is.read(buffer)) != -1)
            {
                mountedPoints = mountedPoints + new String(buffer, 0, read);
            }
            is.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        for(final String line: mountedPoints.split("\n"))
        {
            // Case-insensitive; a line containing "asec" is skipped even if it matches below.
            if(line.toLowerCase(Locale.US).contains("asec"))
                continue;

            // Case-insensitive: the line needs "vold", then a listed file system type, then "rw"
            // somewhere after it, e.g. "/dev/block/vold/x /storage/sdcard1 vfat rw,dirsync".
            if(line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*"))
            {
                for(String staticPoint : line.split(" "))
                {
                    // Keeps only absolute paths without "vold", so in that example the device
                    // token is dropped and "/storage/sdcard1" is kept.
                    if(!staticPoint.startsWith("/") || staticPoint.toLowerCase(Locale.US).contains("vold"))
                        continue;

                    // A mount point listed on several lines is kept once; the order of the
                    // returned array is not defined.
                    availableStorage.add(staticPoint);
                }
            }
        }
        return availableStorage.toArray(new String[availableStorage.size()]);
    }

    /**
     * Performs the scan and hands the resulting tree to the service.
     */

    @Override
    public abstract void run();
}
