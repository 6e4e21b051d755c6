/*
 * Backs a grid of packages recorded under deselect_ preference keys, where each row is a package
 * name and every shown field comes from SharedPreferences entries written elsewhere. The full list
 * of names sits beside a visible copy. filter() rebuilds the copy from the full list and asks the
 * activity to deselect the names it hides, while sort() orders both lists together and stores the
 * key and direction. The constructor can replay the stored sort, and getView maps each visible
 * name back to its stored index before reading its label, version, icon and dates. addsizes and
 * calcsize convert between size strings ending in KB, MB, GB or B and byte counts.
 */
package com.ellanor.uninstaller.frontend;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellanor.uninstaller.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GridItemAdapterUninstall extends BaseAdapter {
    int layoutResourceId;
    /**
     * Activity that supplies the preferences, the inflater, icon loading, deselect(), TypeApps and
     * allsizelist used throughout this adapter.
     */
    gridviewmainclass context;
    /**
     * The caller's list, kept by reference and reordered in place by sort().
     */
    List<String> allObjectUninstall;
    /**
     * The adapter's own copy and the rows actually shown; filter() rebuilds it from
     * allObjectUninstall.
     */
    List<String> showObjectUninstall;
    SharedPreferences sharedPref;
    List<String> allrunugapps;
    private PackageManager packageManager;
    /**
     * Key of the previous sort, which sort() compares against to decide whether to flip direction.
     */
    public GridItemAdapter.SortBy lastSortedBy;

    /**
     * Starts false and holds the direction of the last sort.
     */
    private boolean sortedAscending;
    String MyPREFERENCES = "Revo7012";
    private String[] mobileValues;
    /**
     * Lowercased text of the last filter; while empty, getView adds no highlight.
     */
    private String filterString;
    /**
     * Chooses which icon the size field gets in either theme.
     */
    Boolean myuninstalled;


    public GridItemAdapterUninstall(gridviewmainclass context, int layoutResourceId, Boolean sortAtStart, Boolean myuninstalled, List<String> allObjectUninstall) {

        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.allObjectUninstall = allObjectUninstall;
        this.showObjectUninstall = new ArrayList<String>(this.allObjectUninstall);
        this.myuninstalled = myuninstalled;
        this.filterString = "";
        packageManager = this.context.getPackageManager();

        // The stored key defaults to Date; a value matching none of the branches below leaves the
        // lists in their given order and lastSortedBy null.
        String recallsortby = this.context.sharedPref.getString("savedsortby", "Date");
        Boolean recallasceding = this.context.sharedPref.getBoolean("savedasceding", false);

        if (sortAtStart == true) {
            if (recallsortby.equalsIgnoreCase("Name")) {
                Log.v("UninstallAdapter", "sortby ????????? " + "Name" + " " + recallasceding);
                lastSortedBy = GridItemAdapter.SortBy.Name;
                // Passing true makes sort() restore the stored direction instead of toggling it.
                this.sort(lastSortedBy, true);
            }

            if (recallsortby.equalsIgnoreCase("Date")) {
                Log.v("UninstallAdapter", "sortby ????????? " + "Date" + " " + recallasceding);
                lastSortedBy = GridItemAdapter.SortBy.Date;
                this.sort(lastSortedBy, true);
            }

            if (recallsortby.equalsIgnoreCase("Size")) {
                Log.v("UninstallAdapter", "sortby ????????? " + "Size" + " " + recallasceding);
                lastSortedBy = GridItemAdapter.SortBy.Size;
                this.sort(lastSortedBy, true);
            }
        }


    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        GridItemAdapter.PackageInfoHolder holder;

        LayoutInflater inflater = context.getLayoutInflater();
        if (view == null) {
            view = inflater.inflate(R.layout.gridview_item, null);

            holder = new GridItemAdapter.PackageInfoHolder();

            holder.applabel = (TextView) view.findViewById(R.id.grid_item_label);
            holder.appdate = (TextView) view.findViewById(R.id.grid_item_date);
            holder.appsize = (TextView) view.findViewById(R.id.grid_item_size);
            holder.appicon = (ImageView) view.findViewById(R.id.grid_item_image);
            holder.apptrans = (ImageView) view.findViewById(R.id.grid_item_transparant);
            holder.appbin = (ImageView) view.findViewById(R.id.grid_item_bin);
            holder.app_size_icon = (ImageView) view.findViewById(R.id.grid_item_size_icon);
            holder.app_date_icon = (ImageView) view.findViewById(R.id.grid_item_date_icon);

            // The holder is kept under an id-keyed tag so recycled views skip the findViewById
            // calls.
            view.setTag(R.id.package_info_adapter_holder, holder);
        } else {
            holder = (GridItemAdapter.PackageInfoHolder) view.getTag(R.id.package_info_adapter_holder);
        }


        // Preferences are reread for each row, so a theme change shows on the next redraw; a
        // ThemeMode other than 1 or 2 leaves the layout's colors, or whatever a recycled view last
        // had.
        context.sharedPref = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        int thememode = context.sharedPref.getInt("ThemeMode", 0);

        if (thememode == 1) {
            view.setBackgroundResource(R.color.colorbackground_drawer_white);
            holder.applabel.setTextColor(context.getResources().getColor(R.color.colortext_drawer_black));
            holder.appdate.setTextColor(context.getResources().getColor(R.color.colortext_drawer_black));
            holder.appsize.setTextColor(context.getResources().getColor(R.color.colortext_drawer_black));
            if (myuninstalled)
                holder.app_size_icon.setImageResource(R.mipmap.upload_date_day);
            else holder.app_size_icon.setImageResource(R.drawable.data_size_day);
            holder.app_date_icon.setImageResource(R.drawable.download_date_day);
        }


        if (thememode == 2) {
            view.setBackgroundResource(R.color.colorbackground_drawer_black);
            holder.applabel.setTextColor(context.getResources().getColor(R.color.colortext_drawer_white));
            holder.appdate.setTextColor(context.getResources().getColor(R.color.colortext_drawer_white));
            holder.appsize.setTextColor(context.getResources().getColor(R.color.colortext_drawer_white));
            if (myuninstalled)
                holder.app_size_icon.setImageResource(R.mipmap.upload_date_night);
            else holder.app_size_icon.setImageResource(R.drawable.data_size);
            holder.app_date_icon.setImageResource(R.drawable.donwload_date);
        }


        Log.v("UninstallAdapter", "GridItemAdapter  p[osition Uninstall  " + showObjectUninstall.size() + " " + position);
        String packageName;


        // Every visible field below is read from preference keys suffixed with the history index
        // of the row's package, which a sort or filter no longer matches to the row position.
        packageName = showObjectUninstall.get(position);
        // The count is reread on each pass; the last matching index wins, and with no match
        // position stays the row index. Example: if deselect_pkgname_2 equals the name in row 0,
        // row 0 reads the keys ending in 2.
        for (int i = 0; i < context.sharedPref.getInt("deselected_count", 0); i++)
            if (context.sharedPref.getString("deselect_pkgname_" + i, "No info").equals(packageName)) position = i;


        Log.v("UninstallAdapter", "GridItemAdapter  p[osition Uninstall  " + position);
        Log.v("UninstallAdapter", "GridItemAdapter  p[osition Uninstall  " + packageName);


        // get packageinfo from  shared


        holder.applabel.setText(context.sharedPref.getString("deselect_pkglabel_" + position, "No info") + " " + context.sharedPref.getString("deselect_pkgversion_" + position, "No info"));
        // NO is the sentinel for an icon that was never stored.
        String icon_path = context.sharedPref.getString("deselect_icon_" + position, "NO");
        String icon_fname = context.sharedPref.getString("deselect_icon_fname" + position, "NO");


        // The icon is loaded only when a path was stored. Otherwise it is cleared, so a recycled
        // view does not keep the icon of the row it showed before.
        if (!icon_path.equalsIgnoreCase("NO")) {
            context.loadImageFromStorage(icon_path, holder.appicon, "" + icon_fname);
        } else holder.appicon.setImageDrawable(null);
        // The size field shows the uninstall date and the date field the install date.
        holder.appsize.setText("" + context.sharedPref.getString("deselect_date_uninstalled_" + position, "No info"));
        holder.appdate.setText("" + context.sharedPref.getString("deselect_date_intalled_" + position, "No info"));


        // Label and version joined without a space; both branches below replace the spaced text
        // set earlier.
        String filteredname = context.sharedPref.getString("deselect_pkglabel_" + position, "No info") + context.sharedPref.getString("deselect_pkgversion_" + position, "No info");

        // A TypeApps above 1 hides the bin icon.
        if (context.TypeApps > 1)
            holder.appbin.setVisibility(View.GONE);
        else holder.appbin.setVisibility(View.VISIBLE);


        if (!filterString.equals("")) {
            //Now highlight
            final Spannable sb = new SpannableString(filteredname);

            final String string = filteredname.toLowerCase();
            // filterString is already lowercased by filter(), so the search ignores case. Each
            // next search starts one past the last match, so overlapping matches are all marked:
            // filter aa in aaa spans 0 to 2 and 1 to 3.
            int index = string.indexOf(filterString);

            while (index >= 0) {
                final int len = filterString.length() + index;
                sb.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.background_highlight)), index, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = filteredname.toLowerCase().indexOf(filterString, index + 1);
            }


            //Set as your text
            holder.applabel.setText(sb);
        } else {
            holder.applabel.setText(filteredname);
        }

        return view;
    }

    @Override
    public int getCount() {

        // getView indexes showObjectUninstall by position, so the row count is its size, which
        // filter() shrinks.
        return showObjectUninstall.size();

    }


    @Override
    public Object getItem(int position) {
        // getItemId returns the position unchanged, so this is the visible name at that row.
        return showObjectUninstall.get((int) getItemId(position));
    }

    public enum SortBy {
        Name,
        Date,
        Size
    }

    /**
     * Orders PackageInfo objects by application label ignoring case, by the long stored under Long
     * plus the package name (0 when absent), or by first install time.
     */
    private class PackageInfoComparator implements Comparator<PackageInfo> {
        private GridItemAdapter.SortBy sortBy;

        public PackageInfoComparator(GridItemAdapter.SortBy sortBy) {
            this.sortBy = sortBy;
        }

        public int compare(PackageInfo p1, PackageInfo p2) {
            switch (this.sortBy) {
                case Name:
                    return packageManager.getApplicationLabel(p1.applicationInfo).toString().compareToIgnoreCase(packageManager.getApplicationLabel(p2.applicationInfo).toString());
                case Size:

                    Long longValue1 = context.sharedPref.getLong("Long" + p1.packageName, 0);
                    Long longValue2 = context.sharedPref.getLong("Long" + p2.packageName, 0);

                    return longValue1.compareTo(longValue2);

                case Date:

                    return Long.compare(p1.firstInstallTime, p2.firstInstallTime);
            }
            return 0;
        }
    }

    private String getPackageDateInstalled(PackageInfo pkg) {
        Date date = new Date(pkg.firstInstallTime);
        // Formats with the default date style of the device's default locale.
        return SimpleDateFormat.getDateInstance().format(date);
    }

    /**
     * Sums the byte counts of every entry in context.allsizelist and returns it with the largest
     * unit it exceeds. Example: 1.5MB and 512KB give 1572864 plus 524288, which is 2097152 bytes,
     * exactly 2.0 MB, printed as 2MB. The sum comes only from the list; siz is parsed, so it must
     * also be in calcsize's format.
     */
    public String addsizes(String siz, boolean last) {
        String stringinstalled;
        calcsize(siz);
        Double[] sizes = new Double[context.allsizelist.size()];

        for (int u = 0; u < context.allsizelist.size(); u++) {
            sizes[u] = calcsize(context.allsizelist.get(u));
            Log.v("UninstallAdapter", "allsizelist    " + sizes[u]);
        }

        double tempsum = 0;
        for (int i = 0; i < context.allsizelist.size(); i++) {
            tempsum = tempsum + sizes[i];
        }


        // Thresholds are strict: exactly 1048576 bytes fails the MB test and prints as 1024KB.
        if (tempsum > 1024 * 1024 * 1024) {


            if (tempsum / (1024 * 1024 * 1024) == (long) (tempsum / (1024 * 1024 * 1024))) {
                long whole = (long) (tempsum / (1024 * 1024 * 1024));
                stringinstalled = String.valueOf(whole) + "GB";
            } else
                stringinstalled = String.format("%.1f", tempsum / (1024 * 1024 * 1024)) + "GB";

        } else if (tempsum > 1024 * 1024) {
            if (tempsum / (1024 * 1024) == (long) (tempsum / (1024 * 1024))) {
                long whole = (long) (tempsum / (1024 * 1024));
                stringinstalled = String.valueOf(whole) + "MB";
            } else
                stringinstalled = String.format("%.1f", tempsum / (1024 * 1024)) + "MB";
        } else if (tempsum > 1024) {
            if (tempsum / 1024 == (long) (tempsum / 1024)) {
                long whole = (long) (tempsum / 1024);
                stringinstalled = String.valueOf(whole) + "KB";
            } else
                stringinstalled = String.format("%.1f", tempsum / 1024) + "KB";
        } else {
            // At or below 1024 bytes the double prints raw, so 300 bytes becomes 300.0B.
            stringinstalled = String.valueOf(tempsum) + "B";

        }


        return stringinstalled;

    }

    /**
     * Parses a size string into bytes with 1024 as the unit step and a comma read as a decimal
     * point. Example: 1,5MB gives 1.5 times 1048576, which is 1572864. Text that is not a number
     * before the suffix throws NumberFormatException.
     */
    public double calcsize(String s) {
        double sizeint = 0;
        if (s.endsWith("KB")) {
            sizeint = (1024) * (Double.parseDouble((s.substring(0, s.length() - 2).replace(",", "."))));
        }


        if (s.endsWith("MB")) {
            sizeint = (1024 * 1024) * (Double.parseDouble((s.substring(0, s.length() - 2).replace(",", "."))));
        }

        if (s.endsWith("GB")) {
            sizeint = (1024 * 1024 * 1024) * (Double.parseDouble((s.substring(0, s.length() - 2).replace(",", "."))));
        }
        // Without KB, MB or GB the last character is dropped as the B suffix, so 300B gives 300;
        // an empty string throws StringIndexOutOfBoundsException.
        if (!s.endsWith("GB") && !s.endsWith("MB") && !s.endsWith("KB")) {
            String number = s.substring(0, s.length() - 1);
            Log.v("UninstallAdapter", "calcsize B " + number + "  ");
            sizeint = Double.parseDouble(number.replace(",", "."));
        }


        return sizeint;
    }


    /**
     * Holds the child views of one grid cell so they are looked up once per inflated view.
     */
    static class PackageInfoHolder {

        TextView applabel;
        TextView appdate;
        TextView appsize;
        ImageView appicon;
        ImageView apptrans;
        ImageView appbin;
        ImageView app_size_icon;
        ImageView app_date_icon;
    }

    /**
     * Matching is a lowercase substring test on the package name and keeps the order of
     * allObjectUninstall. Empty text matches every name, which restores the full list and
     * deselects nothing.
     */
    public void filter(String chartext) {
        chartext = chartext.toLowerCase(Locale.getDefault());
        filterString = chartext;
        Log.v("UninstallAdapter", "filter uninstall   " + "");

        showObjectUninstall.clear();

        for (int i = 0; i < allObjectUninstall.size(); i++) {
            if (allObjectUninstall.get(i).toLowerCase().contains(chartext)) {
                Log.v("UninstallAdapter", "filter uninstall   " + allObjectUninstall.get(i) + " " + chartext + " " + showObjectUninstall.size() + "   " + i);
                showObjectUninstall.add(allObjectUninstall.get(i));
            } else {
                Log.v("UninstallAdapter", "filter uninstall deselect   " + allObjectUninstall.get(i));
                // Each hidden name is passed to the activity's deselect, so hiding a row also
                // clears its selection there.
                context.deselect(allObjectUninstall.get(i));
            }


        }
        Log.v("UninstallAdapter", "filter uninstall   " + showObjectUninstall.size());
        notifyDataSetChanged();


    }

    /**
     * A user call picks ascending for a new key or after a descending sort, and descending
     * otherwise. Example: Name, Name, Name gives ascending, descending, ascending, and then Date
     * gives ascending. The return value is the direction applied.
     */
    public boolean sort(GridItemAdapter.SortBy sortBy, boolean fromsave) {
        context.sharedPref = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = context.sharedPref.edit();
        editor.putString("savedsortby", sortBy.toString());


        // Read only by a restoring call, with ascending as the default when nothing is stored.
        Boolean lastsorted = context.sharedPref.getBoolean("sortedAscending", true);
        Log.v("UninstallAdapter", "sortBy   " + sortBy + " lastSortedBy " + lastSortedBy + " lastsorted " + lastsorted + " saved " + fromsave);
        if (!fromsave) {
            if ((this.lastSortedBy != sortBy) || !this.sortedAscending) {
                sortedAscending = true;
            } else {
                sortedAscending = false;
            }
            this.lastSortedBy = sortBy;
        } else {

            sortedAscending = lastsorted;
            this.lastSortedBy = sortBy;

        }


        // The Date case, like any key without a case, compares as 0, so the stable sort keeps the
        // current order and only the reversal below changes it.
        Collections.sort(showObjectUninstall, new PackageInfoComparatorUninstall(sortBy));


        // The full list is ordered too, so a later filter rebuild keeps the sorted order.
        Collections.sort(allObjectUninstall, new PackageInfoComparatorUninstall(sortBy));

        if (!sortedAscending) {
            Collections.reverse(showObjectUninstall);
            Collections.reverse(allObjectUninstall);
        }
        editor.putBoolean("sortedAscending", sortedAscending);

        // commit writes the key and direction synchronously before the grid is redrawn.
        editor.commit();

        this.notifyDataSetChanged();

        return sortedAscending;
    }

    public void changebutton() {


    }

    /**
     * Orders package names ignoring case, or by the long stored under Long plus the name, with 0
     * for a missing value.
     */
    private class PackageInfoComparatorUninstall implements Comparator<String> {
        private GridItemAdapter.SortBy sortBy;

        public PackageInfoComparatorUninstall(GridItemAdapter.SortBy sortBy) {
            this.sortBy = sortBy;
        }

        @Override
        public int compare(String p1, String p2) {
            switch (this.sortBy) {
                case Name:
                    return p1.compareToIgnoreCase(p2);
                case Size:

                    Long longValue1 = context.sharedPref.getLong("Long" + p1, 0);
                    Long longValue2 = context.sharedPref.getLong("Long" + p2, 0);

                    return longValue1.compareTo(longValue2);

            }
            return 0;
        }

    }
}
