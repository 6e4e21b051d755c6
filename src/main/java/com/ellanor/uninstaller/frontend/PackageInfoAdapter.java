/*
 * Supplies list rows for a list of installed packages. Each row shows the app icon, a "label
 * version" text and the install date, and it also carries the version string, last-update date and
 * package name as keyed tags on the row view. The adapter keeps the caller's list as allObjects
 * and shows a separate copy, shownObjects, which getCount, getItem and getView all read. Sizes can
 * be looked up through the hidden getPackageSizeInfo method, and the calling thread waits on a
 * latch for the asynchronous observer. A comparator orders packages by a SortBy value.
 */
package com.ellanor.uninstaller.frontend;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.res.Configuration;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellanor.uninstaller.R;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PackageInfoAdapter extends BaseAdapter {
    String MyPREFERENCES = "my123";
    MainActivity context;
    int layoutResourceId;
    /**
     * The caller's list is kept by reference, and shownObjects is built from it once in the
     * constructor.
     */
    List<PackageInfo> allObjects;
    List<PackageInfo> shownObjects;
    public SortBy savedsortedby;
    private boolean sortedAscending;
    private PackageManager packageManager;
    private String filterString;
    public SortBy lastSortedBy;

    /**
     * The stats observer writes this on its own thread, and getRawPackageSize then reads it on the
     * calling thread.
     */
    long totalSize;

    public PackageInfoAdapter(MainActivity context, int layoutResourceId,
                              List<PackageInfo> objects) {
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.allObjects = objects;
        this.shownObjects = new ArrayList<PackageInfo>(allObjects);
        this.filterString = "";
        this.packageManager = context.getPackageManager();

    }

    @Override
    public int getCount() {
        return shownObjects.size();
    }

    @Override
    public Object getItem(int position) {
        // Because getItemId returns the position itself, this is a plain index into shownObjects.
        return shownObjects.get((int) getItemId(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    public void changebutton() {
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        PackageInfoHolder holder = null;

        // A new row is inflated only when there is no view to recycle. A recycled row gets its
        // holder back from the keyed tag, so the lookups run once per row view.
        if (convertView == null) {


            convertView = context.getLayoutInflater().inflate(layoutResourceId,
                    parent, false);


            holder = new PackageInfoHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.label = (TextView) convertView.findViewById(R.id.label);
            holder.dateInstalled = (TextView) convertView
                    .findViewById(R.id.date_installed);
            holder.size = (TextView) convertView.findViewById(R.id.size);

            holder.imagebin = (ImageView) convertView.findViewById(R.id.imageViewlin);
            // Using a keyed tag lets the three other keyed tags set at the end of getView share
            // the same view without overwriting the holder.
            convertView
                    .setTag(R.id.package_info_adapter_holder, holder);

        } else {
            holder = (PackageInfoHolder) convertView
                    .getTag(R.id.package_info_adapter_holder);

        }


        PackageInfo packageInfo = shownObjects.get(position);

        holder.icon.setImageDrawable(packageManager
                .getApplicationIcon(packageInfo.applicationInfo));

        String appLabel = packageManager.getApplicationLabel(
                packageInfo.applicationInfo).toString();

        // Only the size class bits of screenLayout are kept, such as small, normal or large.
        int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;




        // String concatenation turns a null versionName into the text "null", as in "Maps null".
        String label = appLabel.concat(" " + packageInfo.versionName);

        if (!filterString.equals("")) {
            Spannable newLabel = new SpannableString(label);
            // Matching is done on the lowercased label, so only a lowercase filterString can
            // match. The next search starts one character later, so overlapping hits are all
            // highlighted; for example, "aa" in "aaa" is marked at 0 and at 1.
            int filterTerm = label.toLowerCase().indexOf(filterString);

            while (filterTerm >= 0) {

                newLabel.setSpan(
                        new BackgroundColorSpan(context.getResources().getColor(R.color.background_highlight)), filterTerm,
                        filterTerm + filterString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                filterTerm = label.toLowerCase().indexOf(filterString,
                        filterTerm + 1);
            }
            holder.label.setText(newLabel);

        } else {

            holder.label.setText(label);

        }

        // The install date is shown with a leading space.
        SpannableString dateInstLable = new SpannableString(" "
                + getPackageDateInstalled(packageInfo));
        holder.dateInstalled.setText(dateInstLable);


        // The version and update-date strings are not shown in this row. They are only stored as
        // tags below.
        SpannableString versionLabel = new SpannableString(context.getResources().getString(R.string.version) + " " + packageInfo.versionName);


        // Large and extra-large screens only add a log line. The row content is the same.
        if (screenLayout != Configuration.SCREENLAYOUT_SIZE_SMALL && screenLayout != Configuration.SCREENLAYOUT_SIZE_NORMAL) {


            Log.v("Jonas Berg", "screeen BIGGGGGG  ");

        }


        SpannableString dateUpdatedLabel = new SpannableString(context.getResources().getString(R.string.date_updated) + " " + getPackageDateLastUpdated(packageInfo));

        // The tags set here are rewritten on every bind, so a recycled row always carries the
        // current package's values.
        convertView.setTag(R.id.version_string_uncut_tag, versionLabel);
        convertView.setTag(R.id.last_updated_tag, dateUpdatedLabel);
        convertView.setTag(R.id.packagename_tag, packageInfo.packageName);

        return convertView;
    }

    /**
     * The stats observer runs asynchronously on another thread. totalSize is reset to 0 here, and
     * the method waits up to five seconds for the observer before it returns the field.
     */
    long getRawPackageSize(ApplicationInfo pInfo) {

        // The reset is needed because the field is shared. On timeout the method returns whatever
        // value the field holds then, and it does not check the succeeded flag.
        totalSize = 0;
        final CountDownLatch statsDone = new CountDownLatch(1);

        Log.v("Jonas Berg", "preidiii " + pInfo.packageName);
        try {
            Method method = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, Class.forName("android.content.pm.IPackageStatsObserver"));

            method.invoke(packageManager, pInfo.packageName, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {


                    // Six fields are summed here, leaving out the external media and OBB sizes.
                    totalSize = pStats.cacheSize + pStats.dataSize + pStats.codeSize +
                            pStats.externalCacheSize + pStats.externalDataSize + pStats.externalCodeSize;
                    Log.v(" JONAS allsizeces ", "" + totalSize);
                    // The countdown releases the await below as soon as the stats arrive.
                    statsDone.countDown();

                }
            });
            statsDone.await(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            // After an exception the call is repeated with an observer that does nothing, so its
            // result is thrown away and the method returns the current totalSize.
            try {
                Method method = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, Class.forName("android.content.pm.IPackageStatsObserver"));

                method.invoke(packageManager, pInfo.packageName, new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                    }
                });
            } catch (Exception retryError) {

                Log.d("eeeeeeeeeee", "error");
                retryError.printStackTrace();
            }
        } finally {
            Log.v("Jonas Berg", "slededdd  size " + totalSize + "" + pInfo.packageName);

        }
        return totalSize;

    }

    /* size in Kb 1000 versus size in KiB (actualy kb) 1024 */
    String getFormattedPackageSize(ApplicationInfo pInfo) {
        // getRawPackageSize can block the calling thread for up to five seconds per package. For
        // example, 1610612736 bytes gives "1.5GB" and 5368709120 gives "5GB".
        Log.v(" JONAS getForm ", " " + pInfo.packageName);
        long size = getRawPackageSize(pInfo);
        if (size > 1073741824) { //1024*1024*1024
            double gbs = ((double) size / 1073741824);
            if (gbs == ((long) gbs)) {
                return String.valueOf((long) gbs) + "GB";
            }
            return String.format("%.1f", gbs) + "GB";
        }
        if (size > 1048576) { // 1024*1024
            double mbs = ((double) size / 1048576);
            if (mbs == ((long) mbs)) {
                return String.valueOf((long) mbs) + "MB";
            }
            return String.format("%.1f", mbs) + "MB";
        }
        if (size > 1024) {
            double kbs = ((double) size / 1024);
            if (kbs == ((long) kbs)) {
                return String.valueOf((long) kbs) + "KB";
            }
            return String.format("%.1f", kbs) + "KB";
        }
        return String.valueOf(size) + "B";

    }

    /**
     * Returns 0 for a null or empty listing. Otherwise it adds file lengths and recurses into
     * subdirectories.
     */
    long recursivelyGetFolderSize(File f) {
        long currentSize = 0;
        File[] fileList = f.listFiles();
        if (fileList == null) {
            return 0;
        }
        if (fileList.length == 0) {
            return 0;
        }
        for (File file : fileList) {
            if (file.isDirectory()) {
                currentSize += recursivelyGetFolderSize(file);
            } else {
                currentSize += file.length();
            }
        }
        return currentSize;
    }

    /**
     * firstInstallTime is in milliseconds since the epoch and is formatted in the default locale's
     * date style.
     */
    private String getPackageDateInstalled(PackageInfo packageInfo) {

        return SimpleDateFormat.getDateInstance().format(
                new Date(packageInfo.firstInstallTime));
    }

    private String getPackageDateLastUpdated(PackageInfo packageInfo) {

        return SimpleDateFormat.getDateInstance().format(
                new Date(packageInfo.lastUpdateTime));
    }

    public enum SortBy {
        Name, Date, Size
    }

    /**
     * Name ordering compares application labels without regard to case. Date ordering compares
     * firstInstallTime, so older installs come first.
     */
    private class PackageInfoComparator implements Comparator<PackageInfo> {

        private SortBy sortBy;

        public PackageInfoComparator(SortBy sortBy) {
            this.sortBy = sortBy;
        }

        @Override
        public int compare(PackageInfo object1, PackageInfo object2) {

            switch (sortBy) {

                case Name:
                    // Labels are looked up again through the PackageManager on every comparison.
                    return packageManager
                            .getApplicationLabel(object1.applicationInfo)
                            .toString()
                            .compareToIgnoreCase(
                                    packageManager.getApplicationLabel(
                                            object2.applicationInfo).toString());

                case Date:
                    return Long.valueOf(object1.firstInstallTime).compareTo(
                            Long.valueOf(object2.firstInstallTime));

                case Size:
                    return Long.valueOf(object1.firstInstallTime).compareTo(
                            Long.valueOf(object2.firstInstallTime));
            }
            return 0;
        }

    }

    static class PackageInfoHolder {
        ImageView icon, imagebin;
        TextView label;
        TextView dateInstalled;
        TextView size;
    }


}
