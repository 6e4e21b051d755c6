package com.ellanor.uninstaller.scanservice.scanthreads;

import com.ellanor.uninstaller.filetree.FileTree;
import com.ellanor.uninstaller.filetree.FileTreeNode;
import com.ellanor.uninstaller.scanservice.ScanService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Scan thread for the system storage.
 */
public class SystemScanThread extends ScanThread
{
    /**
     * This is the constructor of the class
     *
     * @param service                            A reference to the ScanService class,
     *                                           used to set the generated FileTree to it.
     * @param auxiliaryKeywords The list of keywords that's used for the current scan process.
     * @param packageName Package name of the application.
     * @param packageAuthor Author of the application.
     * @param appLabel Display application label.
     * @param packageVersion Version name of the application.
     */
    public SystemScanThread(ScanService service, Set<String> auxiliaryKeywords,String packageName,String packageAuthor,String appLabel,String packageVersion)
    {
        super(service,new FileTree(),auxiliaryKeywords,packageName,packageAuthor,appLabel,packageVersion);
    }

    @Override
    public void run()
    {

        // Build the starting directories to begin the scan for keywords
        tree.addNode("/",true,"data");
        // Starting directories that are searched for keyword-named entries.
        tree.addNode("/",true,"mnt");
        tree.addNode("/data",true,"data");
        tree.addNode("/data",true,"system");
        tree.addNode("/mnt",true,"asec");

       // The third package segment is added under /data/system, e.g. "com.example.app" gives
       // "app"; names with two or fewer segments skip it.
       if(packageName.split("\\.").length>2)
           tree.addNode("/data/system",false,packageName.split("\\.")[2]);

        /*
         Add a keyword-named node under every node of the tree,
         then keep scanning the new bottom nodes for children
         until no unscanned bottom node is left.
         */

        for(FileTreeNode node:tree.getNodes())
        {
            // Keyword nodes go under every starting directory, not only under bottom nodes.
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

        // The system tree keeps full paths because no storage prefix is stripped from its display
        // names.
        service.setSystemTree(tree);
    }
}
