package com.ellanor.uninstaller.filetree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileTreeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String storage;
    private FileTree tree;

    @Before
    public void setUp() throws Exception {
        storage = folder.getRoot().getPath();
        new File(storage, "Android/data/com.x/files").mkdirs();
        new File(storage, "Android/data/com.x/files/save.dat").createNewFile();
        new File(storage, "Android/data/com.x/log.txt").createNewFile();
        tree = new FileTree();
    }

    private List<String> paths(List<FileTreeNode> nodes) {
        List<String> paths = new ArrayList<>();
        for (FileTreeNode node : nodes) {
            paths.add(node.getPath());
        }
        return paths;
    }

    @Test
    public void foundEntryIsAddedOnlyWhenItExistsAndOnce() {
        tree.addNode(storage + "/Android/data", false, "com.missing");
        assertTrue(tree.getNodes().isEmpty());

        tree.addNode(storage + "/Android/data/", false, "com.x");
        tree.addNode(storage + "//Android/data/com.x/", false);
        List<String> paths = paths(tree.getNodes());
        assertEquals(1, Collections.frequency(paths, storage + "/Android/data/com.x"));
        assertFalse(tree.isEmpty());
    }

    @Test
    public void missingParentsBecomeStartingDirectoriesAndStayOne() {
        tree.addNode(storage + "/Android/data", false, "com.x");
        FileTreeNode found = tree.getNodes().get(tree.getNodes().size() - 1);
        FileTreeNode data = found.getParent();
        assertEquals(storage + "/Android/data", data.getPath());
        assertSame(tree.getRoot(), tree.getNodes().get(0).getParent());
        // a keyword that names a starting directory never turns it into a leftover
        tree.addNode(storage + "/Android", false, "data");
        assertEquals(List.of(storage + "/Android/data"), paths(tree.getBottomNodes(true)));
        assertEquals(List.of(storage + "/Android/data/com.x"), paths(tree.getBottomNodes(false)));

        FileTree startingOnly = new FileTree();
        startingOnly.addNode("/", true, "data");
        startingOnly.addNode("/data", true, "system");
        assertTrue(startingOnly.isEmpty());
        assertEquals(List.of("/data", "/data/system"), paths(startingOnly.getNodes()));
    }

    @Test
    public void displayNamesShowLeftoversUnderTheRoot() {
        tree.addNode(storage, true, "Android");
        tree.addNode(storage + "/Android", true, "data");
        tree.addNode(storage + "/Android/data", false, "com.x");
        for (String child : new String[]{"/log.txt", "/files"}) {
            tree.addNode(storage + "/Android/data/com.x" + child, false);
        }
        tree.addNode(storage + "/Android/data/com.x/files/save.dat", false);

        tree.displayNameOptimisation();
        tree.removeStringsFromDisplayNames(List.of(storage));

        List<FileTreeNode> top = tree.getRoot().getChildren();
        assertEquals(1, top.size());
        FileTreeNode app = top.get(0);
        assertEquals("/Android/data/com.x", app.getDisplayName());
        assertEquals(0, app.getLevel());
        assertTrue(app.isDirectory());
        assertEquals(4, tree.getNodes().size());
        FileTreeNode files = app.getChildren().get(1);
        assertEquals("files", files.getDisplayName());
        assertEquals(1, files.getLevel());
        assertEquals("save.dat", files.getChildren().get(0).getDisplayName());
        assertEquals(2, files.getChildren().get(0).getLevel());
    }
}
