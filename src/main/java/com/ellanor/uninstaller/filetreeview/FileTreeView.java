/*
 * A ListView that loads five icon drawables once, at construction, and hands them out through
 * getters. Every constructor calls init, so the icons and nodesVisible exist before any adapter is
 * attached. Both setAdapter overloads end in the ListAdapter version, which keeps a typed copy so
 * getAdapter can return a FileTreeViewAdapter.
 */
package com.ellanor.uninstaller.filetreeview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ellanor.uninstaller.R;
import com.ellanor.uninstaller.filetree.FileTreeNode;

import java.util.ArrayList;
import java.util.List;

public class FileTreeView extends ListView {
    private Drawable collapseIcon, expandIcon,            // collapsed/expanded icons
            fileIcon, emptyFolderIcon, nonEmptyFolderIcon;    // file/folder icons
    private FileTreeViewAdapter adapter;                // my list adapter

    /**
     * Created empty in init; this class never reads or changes it afterwards.
     */
    public List<FileTreeNode> nodesVisible;            // nodes that are displayed at the moment

    public FileTreeView(Context context) {
        super(context);
        init(context);
    }

    public FileTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FileTreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Used specifically for this list view
     * Initialize different icons for collapsed/expanded states
     */
    private void init(Context context) {
        // Levels above LOLLIPOP use the overload that takes a theme, passing no theme; LOLLIPOP
        // itself and older levels use the single-argument form.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            collapseIcon = context.getResources().getDrawable(R.drawable.collapse, null);
            expandIcon = context.getResources().getDrawable(R.drawable.expand, null);
            fileIcon = context.getResources().getDrawable(R.drawable.file, null);
            emptyFolderIcon = context.getResources().getDrawable(R.drawable.empty_folder, null);
            nonEmptyFolderIcon = context.getResources().getDrawable(R.drawable.non_empty_folder, null);
        } else {
            collapseIcon = context.getResources().getDrawable(R.drawable.collapse);
            expandIcon = context.getResources().getDrawable(R.drawable.expand);
            fileIcon = context.getResources().getDrawable(R.drawable.file);
            emptyFolderIcon = context.getResources().getDrawable(R.drawable.empty_folder);
            nonEmptyFolderIcon = context.getResources().getDrawable(R.drawable.non_empty_folder);
        }
        nodesVisible = new ArrayList<>();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any ListAdapter that is not a FileTreeViewAdapter throws ClassCastException here, before
        // the list sees it.
        this.adapter = (FileTreeViewAdapter) adapter;
        super.setAdapter(adapter);
    }

    public void setAdapter(FileTreeViewAdapter adapter) {
        // The cast selects the ListAdapter overload; without it this method would call itself
        // endlessly.
        setAdapter((ListAdapter) adapter);
    }

    /**
     * Returns the stored field, so it is null until setAdapter has run.
     */
    @Override
    public FileTreeViewAdapter getAdapter() {
        return adapter;
    }

    public Drawable getCollapseIcon() {
        return collapseIcon;
    }

    public Drawable getExpandIcon() {
        return expandIcon;
    }

    public Drawable getFileIcon() {
        return fileIcon;
    }

    public Drawable getEmptyFolderIcon() {
        return emptyFolderIcon;
    }

    public Drawable getNonEmptyFolderIcon() {
        return nonEmptyFolderIcon;
    }
}
