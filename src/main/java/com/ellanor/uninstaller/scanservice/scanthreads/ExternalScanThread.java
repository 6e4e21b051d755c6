package com.ellanor.uninstaller.scanservice.scanthreads;

import com.ellanor.uninstaller.filetree.FileTree;
import com.ellanor.uninstaller.filetree.FileTreeNode;
import com.ellanor.uninstaller.scanservice.ScanService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * <p>Scan thread for the external storage.</p>
 */
public class ExternalScanThread extends ScanThread
{
    /**
     * This is the constructor of the class
     *
     * @param service A reference to the ScanService class,
     *                used to set the generated FileTree to it.
     * @see com.ellanor.uninstaller.filetree.FileTree
     * @param auxiliaryKeywords The list of keywords that's used for the current scan process.
     * @param packageName Package name of the application.
     * @param packageAuthor Author of the application.
     * @param appLabel Display application label.
     * @param packageVersion Version name of the application.
     */

    public ExternalScanThread(ScanService service, Set<String> auxiliaryKeywords,String packageName,String packageAuthor,String appLabel,String packageVersion)
    {
        super(service,new FileTree(),auxiliaryKeywords,packageName,packageAuthor,appLabel,packageVersion);
    }


    @Override
    public void run()
    {
        // Only writable vold mounts are returned; when none match the array is empty and no
        // storage node is added.
        String[] externalStoragePaths=getExternalStoragePaths();

        scanStorages(externalStoragePaths, tree);

        /*
         Add a keyword-named node under every bottom directory node,
         then keep scanning the new bottom nodes for children
         until no unscanned bottom node is left.
         */

        for(FileTreeNode node:tree.getBottomNodes(true))
        {
            // Keyword nodes go only under bottom nodes here, whereas the internal and system scans
            // add them under every node.
            for(String keyword:auxiliaryKeywords)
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
        Collections.addAll(storageList,externalStoragePaths);// Used to remove the unnecessary part of the path
        tree.removeStringsFromDisplayNames(storageList);

        // The tree is handed over only after display names are finalised.
        service.setExternalTree(tree);
    }

}
