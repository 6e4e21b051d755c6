package com.ellanor.uninstaller.scanservice.scanthreads;

import android.os.Environment;

import com.ellanor.uninstaller.filetree.FileTree;
import com.ellanor.uninstaller.filetree.FileTreeNode;
import com.ellanor.uninstaller.scanservice.ScanService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Scan thread for the internal storage.
 */
public class InternalScanThread extends ScanThread
{


    /**
     * This is the constructor of the class
     *
     * @param service A reference to the ScanService class,
     *                used to set the generated FileTree to it.
     * @see com.ellanor.uninstaller.filetree.FileTree
     * @param auxiliaryKeywordsList The list of keywords that's used for the current scan process.
     * @param packageName Package name of the application.
     * @param packageAuthor Author of the application.
     * @param appLabel Display application label.
     * @param packageVersion Version name of the application.
     */
    public InternalScanThread(ScanService service, Set<String> auxiliaryKeywordsList, String packageName, String packageAuthor, String appLabel, String packageVersion)
    {
        super(service, new FileTree(), auxiliaryKeywordsList, packageName, packageAuthor, appLabel, packageVersion);
    }

    @Override
    public void run()
    {
        // The primary shared storage directory is scanned as the "internal" storage.
        String [] internalStorageDirAsStringArray={Environment.getExternalStorageDirectory().getAbsolutePath()};

        scanStorages(internalStorageDirAsStringArray, tree);

        /*
         Add a keyword-named node under every node of the tree,
         then keep scanning the new bottom nodes for children
         until no unscanned bottom node is left.
         */

        for(FileTreeNode node:tree.getNodes())
        {
            for(String keyword: auxiliaryKeywords)
            {
                tree.addNode(node.getPath(),false,keyword);
            }
        }

        List<FileTreeNode> previouslyScanned=new ArrayList<FileTreeNode>();

        // Each pass scans only bottom nodes not scanned before, so every node is listed once; the
        // loop ends on a pass that finds no new bottom node.
        while (true)
        {
            List<FileTreeNode> bottomNodesExcludingPreviouslyScanned=tree.getBottomNodes(false);
            bottomNodesExcludingPreviouslyScanned.removeAll(previouslyScanned);
            for(FileTreeNode node:bottomNodesExcludingPreviouslyScanned)
            {
                scanDirectoryForChildren(node);
                previouslyScanned.add(node);
            }
            if(bottomNodesExcludingPreviouslyScanned.isEmpty())
                break;
        }

        tree.displayNameOptimisation();

        List<String> storageList=new ArrayList<String>();
        storageList.add(internalStorageDirAsStringArray[0]);//Used to remove the unnecessary part of the path
        tree.removeStringsFromDisplayNames(storageList);

        // The tree is handed over only after display names are finalised.
        service.setInternalTree(tree);
    }
}
