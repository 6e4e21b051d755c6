package com.ellanor.uninstaller.filetree;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One path of a FileTree: either a starting directory (a place the scan searches in) or a found
 * entry (a leftover).
 */
public class FileTreeNode {

    private final FileTree tree;
    private final String path;
    final boolean startingDirectory;
    final List<FileTreeNode> children = new ArrayList<>();
    FileTreeNode parent;
    String displayName;

    FileTreeNode(FileTree tree, FileTreeNode parent, String path, boolean startingDirectory) {
        this.tree = tree;
        this.parent = parent;
        this.path = path;
        this.startingDirectory = startingDirectory;
        this.displayName = new File(path).getName();
    }

    public String getPath() {
        return path;
    }

    /**
     * The root's parent is null.
     */
    public FileTreeNode getParent() {
        return parent;
    }

    public FileTree getTree() {
        return tree;
    }

    public List<FileTreeNode> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    /**
     * 0 for a node directly under the root, one more for each level below.
     */
    public int getLevel() {
        return parent == null || parent.parent == null ? 0 : parent.getLevel() + 1;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isDirectory() {
        return new File(path).isDirectory();
    }
}
