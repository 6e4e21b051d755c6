package com.ellanor.uninstaller.filetreeview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellanor.uninstaller.R;
import com.ellanor.uninstaller.filetree.FileTreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Flattens a file tree into a list: visible holds nodes in display order, and the children of an
 * expanded folder always directly follow that folder.
 */
public class FileTreeViewAdapter extends BaseAdapter {

    private Activity context;                        // activity context
    private List<FileTreeNode> visible;                // all the visible nodes (all nodes of all expanded folders + the root nodes)
    private List<FileTreeNode> expanded;            // all the expanded folders (needed when expand/collapse all event is called)
    private Set<FileTreeNode> selected;                // all the selected nodes


    String MyPREFERENCES = "Revo7012";
    SharedPreferences sharedPref;
    int ThemeMode;

    /**
     * Instantiates a new FileTreeViewAdapter showing the nodes directly under the tree root
     */
    public FileTreeViewAdapter(Activity context, List<FileTreeNode> rootNodes, Set<FileTreeNode> selected, FileTreeView treeView) {
        this.context = context;
        this.expanded = new ArrayList<>();
        this.visible = new ArrayList<>();
        for (FileTreeNode root : rootNodes) {
            // Only nodes whose parent is the tree root start out visible, in input order; deeper
            // nodes appear only when a folder is expanded.
            if (root.getParent().equals(root.getTree().getRoot())) {
                visible.add(root);
            }
        }
        // The set is kept by reference, so every selection change made here is seen by whoever
        // passed it in.
        this.selected = selected;
    }

    private void expandCollapse(FileTreeNode node) {
        // Leaf nodes are not toggled, but the list is still refreshed.
        if (node.hasChildren()) {
            if (isNodeExpanded(node))
                collapseNode(node);
            else
                expandNode(node);
        }
        notifyDataSetChanged();
    }

    /**
     * Expands a given node
     *
     * @param node - the node to expand
     */
    private void expandNode(FileTreeNode node) {
        // Callers check isNodeExpanded first, so a node is not added twice to expanded.
        expanded.add(node);
        // Children are inserted right after their parent, e.g. a parent at position 3 puts its
        // children at 4, 5, and so on.
        int insertPos = visible.indexOf(node) + 1;
        visible.addAll(insertPos, node.getChildren());
    }

    /**
     * Collapses a given node
     *
     * @param node - the node to collapse
     */
    private void collapseNode(FileTreeNode node) {
        // Descendants are collapsed first so nested expanded folders also leave both lists;
        // reopening this folder then shows only one level.
        for (FileTreeNode child : node.getChildren()) {
            collapseNode(child);
            visible.remove(child);
        }
        expanded.remove(node);
    }

    @Override
    public int getCount() {
        return visible.size();
    }

    @Override
    public Object getItem(int position) {
        // getItemId returns the position unchanged, so this is visible.get(position).
        return visible.get((int) getItemId(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Handles view creation for each node: adds the appropriate margin depending on the node's level
     * Uses appropriate drawables for folders, files, expanded folders and collapsed folders
     */
    @Override
    public View getView(int position, View listItem, ViewGroup parent) {
        // get node for this view
        final FileTreeNode node = visible.get(position);
        if (listItem == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            listItem = inflater.inflate(R.layout.scan_results_row, parent, false);
        }

        final ImageView typeIcon = (ImageView) listItem.findViewById(R.id.type_icon);
        // The listener is reset on every bind because rows are recycled, and it must capture this
        // row's node; only the icon toggles, not the whole row.
        typeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandCollapse(node);
            }
        });
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) typeIcon.getLayoutParams();
        // Indent is 10 raw pixels per level, e.g. level 3 gives a 30 px left margin;
        // setLayoutParams is what applies it.
        params.leftMargin = node.getLevel() * 10;            // margin depends on level
        typeIcon.setLayoutParams(params);

        TextView nameView = (TextView) listItem.findViewById(R.id.scan_row_path);

        RelativeLayout layer = (RelativeLayout) listItem.findViewById(R.id.scan_row_back);

        sharedPref = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Theme 1 is the default; any other value than 1 or 2 leaves the colors and icon a
        // recycled row already had.
        ThemeMode = sharedPref.getInt("ThemeMode", 1);

        if (ThemeMode == 1) {
            layer.setBackgroundColor(context.getResources().getColor(R.color.colorbackground_drawer_white));
            nameView.setTextColor(context.getResources().getColor(R.color.colortext_drawer_black));
        }
        if (ThemeMode == 2) {
            layer.setBackgroundColor(context.getResources().getColor(R.color.colorbackground_drawer_black));
            nameView.setTextColor(context.getResources().getColor(R.color.colortext_drawer_white));
        }

        nameView.setText(node.getDisplayName());
        // With marquee ellipsizing, a TextView scrolls long text only while it is selected.
        nameView.setSelected(true);

        // set drawables
        if (!node.isDirectory()) {
            typeIcon.setImageDrawable(context.getResources().getDrawable(file_icon(node.getDisplayName())));
        } else if (!node.hasChildren()) {
            if (ThemeMode == 1) {
                typeIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.folder_close_day));
            }
            if (ThemeMode == 2) {
                typeIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.folder_close_night));
            }

        } else {
            if (ThemeMode == 1) {
                typeIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.folder_file_day));
            }
            if (ThemeMode == 2) {
                typeIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.folder_file_night));
            }
        }
        // This block overrides the icon chosen above for folders with children: open icon when
        // expanded, closed-with-files icon otherwise.
        if (node.hasChildren()) {
            if (isNodeExpanded(node)) {
                if (ThemeMode == 1) {
                    typeIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.folder_open_day));
                }
                if (ThemeMode == 2) {
                    typeIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.folder_open_night));
                }
            } else {
                if (ThemeMode == 1) {
                    typeIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.folder_file_day));
                }
                if (ThemeMode == 2) {
                    typeIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.folder_file_night));
                }
            }

        } else typeIcon.setBackgroundResource(0);

        final CheckBox selected = (CheckBox) listItem.findViewById(R.id.selected);
        // A click listener, not a checked-change listener, so the setChecked calls below do not
        // start handleSelection again.
        selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSelection(node, selected.isChecked());
            }
        });
        // The checkbox state always comes from the selected set, because a recycled row still
        // shows the previous node's state.
        if (this.selected.contains(node))
            selected.setChecked(true);
        else
            selected.setChecked(false);

        Log.v("FileTreeViewAdapter", "FileTreeViewAdapter  path nameView   " + node.getDisplayName());
        return listItem;
    }

    /**
     * Returns whether or not a node is in the expanded list
     */
    private boolean isNodeExpanded(FileTreeNode node) {
        return expanded.contains(node);
    }

    /**
     * Handles click on the node's checkbox: selects/deselects the node and its children and calls to handle the node's parent
     *
     * @param node          - the node that's checkbox is clicked
     * @param isChecked     - whether the node's checkbox is checked/unchecked
     */
    private void handleSelection(FileTreeNode node, boolean isChecked) {
        // Order matters: the node and its descendants are updated first, because the parent check
        // reads the selected set.
        setNodeSelected(node, isChecked);
        if (node.isDirectory()) {
            setChildrenSelected(node, isChecked);
        }
        for (FileTreeNode parent = node.getParent(); parent != null; parent = parent.getParent())
            setFolderSelection(parent);
        notifyDataSetChanged();
    }

    /**
     * Adds/removes the given node to/from the selected set and updates its checkbox if it is visible
     *
     * @param node      - the node in question
     * @param isChecked - whether the node is checked or not
     */
    private void setNodeSelected(FileTreeNode node, boolean isChecked) {
        if (isChecked)
            selected.add(node);
        else
            selected.remove(node);
        if (!visible.contains(node))                    // if our node's parent isn't expanded, the node's view cannot be obtained
            return;
        CheckBox cb = (CheckBox) getView(visible.indexOf(node), null, null).findViewById(R.id.selected);
        cb.setChecked(isChecked);
    }

    /**
     * Recursively goes over children and adds/removes them to/from selected list
     *
     * @param node      - the node's children to check/uncheck
     * @param isChecked - whether the selected node is checked/unchecked
     */
    private void setChildrenSelected(FileTreeNode node, boolean isChecked) {
        for (FileTreeNode child : node.getChildren()) {
            setNodeSelected(child, isChecked);
            // Walks the tree, not visible, so nodes inside collapsed folders are selected too.
            if (child.isDirectory()) setChildrenSelected(child, isChecked);
        }
    }

    /**
     * Selects the given folder if all of its children are selected and deselects it otherwise,
     * checking sub-folders recursively
     *
     * @param node      - the node to get selected/unselected depending on its children
     */
    private void setFolderSelection(FileTreeNode node) {
        // terminating case: cannot select the root
        if (node.equals(node.getTree().getRoot()))
            return;

        // check if all children are selected
        boolean allSelected = true;
        // The loop stops at the first child that is not selected, so later sub-folders are not
        // re-evaluated.
        for (FileTreeNode sibling : node.getChildren()) {
            if (sibling.hasChildren())
                setFolderSelection(sibling);
            // E.g. unchecking one of three files clears the folder; checking the last unchecked of
            // three selects it. handleSelection updates every ancestor this way.
            if (!selected.contains(sibling)) {
                allSelected = false;
                break;
            }
        }
        setNodeSelected(node, allSelected);
    }

    /**
     * Expand All option in menu, expands the visible collapsed folders until none are left
     */
    public void expandAll() {
        // to expand we need to iterate over the visible items as we add one layer each iteration
        List<FileTreeNode> layer = new ArrayList<>();
        // Each pass expands every visible collapsed folder, adding one tree level; a tree three
        // levels deep takes three passes plus one empty pass that ends the loop.
        do {
            // Folders are collected first and expanded after, because expandNode inserts into
            // visible, which cannot change while it is being iterated.
            layer.clear();
            for (FileTreeNode node : visible)
                if (node.hasChildren() && !isNodeExpanded(node)) {
                    layer.add(node);
                }
            for (FileTreeNode node : layer)
                expandNode(node);
        } while (!layer.isEmpty());
        notifyDataSetChanged();
    }

    /**
     * Collapse All option in menu, calls collapseNode on the expanded nodes
     */
    public void collapseAll() {
        // create a copy of expanded items as it changes during iteration
        List<FileTreeNode> oldExpanded = new ArrayList<>(expanded);

        // Iterates over the copy because collapseNode removes nodes from expanded.
        for (FileTreeNode node : oldExpanded)
            try {
                collapseNode(node);
            } catch (NullPointerException e) {
            }
        notifyDataSetChanged();
    }

    /**
     * Select All option in menu, adds all to 'selected' array
     */
    public void selectAll() {
        expandAll();                    // we need to expand all first as the visible list changes as it expands
        // After expandAll, visible holds every node, so folders are selected as well as files.
        selected.addAll(visible);
        notifyDataSetChanged();
    }

    /**
     * Deselect All option in menu, removes all from the 'selected' array
     */
    public void deselectAll() {
        selected.clear();
        notifyDataSetChanged();
    }


    /**
     * Reads the ThemeMode field set in getView, so it must be called after that field is read; a
     * theme other than 1 or 2 returns 0.
     */
    int file_icon(String TitleOption) {
        int option = 0;
        if (ThemeMode == 1) {
            option = R.mipmap.file_d;
        }
        if (ThemeMode == 2) {
            option = R.mipmap.file_n;
        }
        // Matching is by substring anywhere in the name, not by suffix, and each later group
        // overwrites an earlier match, so the last matching group wins: "song.mp3.zip" gets the
        // archive icon.
        if     ((TitleOption.contains(".img"))||
                (TitleOption.contains(".ai"))||
                (TitleOption.contains(".bmp"))||
                (TitleOption.contains(".gif"))||
                (TitleOption.contains(".icon"))||
                (TitleOption.contains(".jpg"))||
                (TitleOption.contains(".png"))||
                (TitleOption.contains(".psd"))||
                (TitleOption.contains(".svg"))||
                (TitleOption.contains(".swf"))||
                (TitleOption.contains(".tga"))||
                (TitleOption.contains(".tiff"))){
            if (ThemeMode == 1) {
                option = R.mipmap.file_image_d;
            }
            if (ThemeMode == 2) {
                option = R.mipmap.file_image_n;
            }
        }
        if       ((TitleOption.contains(".avi"))||
                (TitleOption.contains(".asf"))||
                (TitleOption.contains(".avchd"))||
                (TitleOption.contains(".fly"))||
                (TitleOption.contains(".mpg"))||
                (TitleOption.contains(".mp4"))||
                (TitleOption.contains(".wmv"))||
                (TitleOption.contains(".h.264"))||
                (TitleOption.contains(".divx"))||
                (TitleOption.contains(".mov"))){
            if (ThemeMode == 1) {
                option = R.mipmap.file_video_d;
            }
            if (ThemeMode == 2) {
                option = R.mipmap.file_video_n;
            }
        }
        if   ((TitleOption.contains(".mp3"))||
                (TitleOption.contains(".acc"))||
                (TitleOption.contains(".ogg"))||
                (TitleOption.contains(".wma"))||
                (TitleOption.contains(".flac"))||
                (TitleOption.contains(".wav"))||
                (TitleOption.contains(".alac"))||
                (TitleOption.contains(".aiff"))){
            if (ThemeMode == 1) {
                option = R.mipmap.file_audio_d;
            }
            if (ThemeMode == 2) {
                option = R.mipmap.file_audio_n;
            }
        }
        if   ((TitleOption.contains(".pdf"))||
                (TitleOption.contains(".xfa"))){
            if (ThemeMode == 1) {
                option = R.mipmap.file_pdf_d;
            }
            if (ThemeMode == 2) {
                option = R.mipmap.file_pdf_n;
            }
        }
        if   ((TitleOption.contains(".doc"))||
                (TitleOption.contains(".dot"))||
                (TitleOption.contains(".odt"))){
            if (ThemeMode == 1) {
                option = R.mipmap.file_word_d;
            }
            if (ThemeMode == 2) {
                option = R.mipmap.file_word_n;
            }
        }
        if   ((TitleOption.contains(".xl"))||
                (TitleOption.contains(".ods"))){
            if (ThemeMode == 1) {
                option = R.mipmap.file_excel_d;
            }
            if (ThemeMode == 2) {
                option = R.mipmap.file_excel_n;
            }
        }
        if   ((TitleOption.contains(".pot"))||
                (TitleOption.contains(".pp"))||
                (TitleOption.contains(".sl"))||
                (TitleOption.contains(".odp"))){
            if (ThemeMode == 1) {
                option = R.mipmap.file_powerp_d;
            }
            if (ThemeMode == 2) {
                option = R.mipmap.file_powerp_n;
            }
        }
        if   ((TitleOption.contains(".vs"))||
                (TitleOption.contains(".vd"))||
                (TitleOption.contains(".vt"))){
            if (ThemeMode == 1) {
                option = R.mipmap.file_visio_d;
            }
            if (ThemeMode == 2) {
                option = R.mipmap.file_visio_n;
            }
        }
        if   ((TitleOption.contains(".stl"))||
                (TitleOption.contains(".wrl"))||
                (TitleOption.contains(".ply"))||
                (TitleOption.contains(".obj"))||
                (TitleOption.contains(".prt"))||
                (TitleOption.contains(".3ds"))||
                (TitleOption.contains(".fbx"))||
                (TitleOption.contains(".dae"))||
                (TitleOption.contains(".stp"))||
                (TitleOption.contains(".igs"))){
            if (ThemeMode == 1) {
                option = R.mipmap.file_ddd_d;
            }
            if (ThemeMode == 2) {
                option = R.mipmap.file_ddd_n;
            }
        }
        if   ((TitleOption.contains(".7z"))||
                (TitleOption.contains(".tar"))||
                (TitleOption.contains(".rar"))||
                (TitleOption.contains(".zip"))){
            if (ThemeMode == 1) {
                option = R.mipmap.file_rar_d;
            }
            if (ThemeMode == 2) {
                option = R.mipmap.file_rar_n;
            }
        }
        if       (TitleOption.contains(".apk")){
            if (ThemeMode == 1) {
                option = R.mipmap.file_apk_d;
            }
            if (ThemeMode == 2) {
                option = R.mipmap.file_apk_n;
            }
        }
        // ".tx" also matches ".txt", and since this group is checked last, a name like "a.zip.txt"
        // ends with the text icon.
        if (( TitleOption.contains(".rtf")) || ( TitleOption.contains(".tx"))){
            if (ThemeMode == 1) {
                option = R.mipmap.file_txt_d;
            }
            if (ThemeMode == 2) {
                option = R.mipmap.file_txt_n;
            }
        }
        return option;
    }

}
