package com.ellanor.uninstaller.filetree;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The paths a leftover scan searched and found, as a tree under "/". Starting directories are
 * where the scan searches; found entries are the leftovers, added only when they exist on disk.
 */
public class FileTree {

    private final FileTreeNode root = new FileTreeNode(this, null, "/", true);
    // every node but the root, by path, in the order added
    private final Map<String, FileTreeNode> nodes = new LinkedHashMap<>();

    public FileTreeNode getRoot() {
        return root;
    }

    public void addNode(String parentPath, boolean startingDirectory, String name) {
        addNode(parentPath + "/" + name, startingDirectory);
    }

    /**
     * Adds the node for path once. Missing ancestors are added first as starting directories.
     */
    public void addNode(String path, boolean startingDirectory) {
        path = path.replaceAll("/+", "/");
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.equals("/") || nodes.containsKey(path) || (!startingDirectory && !new File(path).exists())) {
            return;
        }
        int slash = path.lastIndexOf('/');
        String parentPath = slash <= 0 ? "/" : path.substring(0, slash);
        if (!parentPath.equals("/") && !nodes.containsKey(parentPath)) {
            addNode(parentPath, true);
        }
        FileTreeNode parent = parentPath.equals("/") ? root : nodes.get(parentPath);
        FileTreeNode node = new FileTreeNode(this, parent, path, startingDirectory);
        parent.children.add(node);
        nodes.put(path, node);
    }

    public List<FileTreeNode> getNodes() {
        return new ArrayList<>(nodes.values());
    }

    /**
     * The nodes of the given kind that have no children of that kind.
     */
    public List<FileTreeNode> getBottomNodes(boolean startingDirectory) {
        List<FileTreeNode> bottomNodes = new ArrayList<>();
        for (FileTreeNode node : nodes.values()) {
            if (node.startingDirectory != startingDirectory) {
                continue;
            }
            boolean bottom = true;
            for (FileTreeNode child : node.children) {
                bottom &= child.startingDirectory != startingDirectory;
            }
            if (bottom) {
                bottomNodes.add(node);
            }
        }
        return bottomNodes;
    }

    /**
     * True when the tree holds no found entry.
     */
    public boolean isEmpty() {
        for (FileTreeNode node : nodes.values()) {
            if (!node.startingDirectory) {
                return false;
            }
        }
        return true;
    }

    /**
     * Drops the starting directories. A found entry whose parent was one hangs under the root and
     * shows its full path; the others show their own name.
     */
    public void displayNameOptimisation() {
        root.children.clear();
        for (FileTreeNode node : getNodes()) {
            if (node.startingDirectory) {
                nodes.remove(node.getPath());
            } else if (node.parent.startingDirectory) {
                node.parent = root;
                root.children.add(node);
                node.displayName = node.getPath();
            }
        }
    }

    public void removeStringsFromDisplayNames(List<String> strings) {
        for (FileTreeNode node : nodes.values()) {
            for (String string : strings) {
                node.displayName = node.displayName.replace(string, "");
            }
        }
    }
}
