/*
 * Reads every installed package, splits it into user and system apps by the FLAG_SYSTEM bit, and
 * writes the two counts to shared preferences. It then works out each package's size and stores it
 * in the same preferences file, both as a display string under the package name and as bytes under
 * "Long" plus the name. Below API 26 the sizes come from the hidden getPackageSizeInfo method
 * through reflection, and each result arrives in a callback that is moved onto the UI thread. From
 * API 26 on, the sizes are summed from files on disk, synchronously and in list order. Once the
 * last index is handled, the activity opens gridviewmainclass and passes it the Banner bitmap,
 * which DownloadImage fills in from the background.
 */
package com.ellanor.uninstaller.frontend;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellanor.uninstaller.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Every package whose FLAG_SYSTEM bit is clear goes here. It is a disjoint subset of
     * packageListALL.
     */
    private List<PackageInfo> packageListuser;

    /**
     * Every package with FLAG_SYSTEM set goes here. It is the complement of packageListuser within
     * packageListALL.
     */
    private List<PackageInfo> packageListsystem;

    /**
     * Holds every installed package in the order getInstalledPackages returned them. This is the
     * list the size pass walks.
     */
    private List<PackageInfo> packageListALL;

    private PackageManager packageManager;

    /**
     * These counts are reset before the scan and then stored as "ALLnumbuerUSER" and
     * "ALLnumbuerSYSTEM".
     */
    private int numberus = 0;

    private int numbersys = 0;

    /**
     * Each user package appends one line of the form "\nUser app <name>", so the string begins
     * with a newline.
     */
    private String allsysteamappsUSER = "";

    private String allsysteamappsSystem = "";

    /**
     * This field is shared by every size callback and overwritten by each one in turn. After a
     * failed callback it holds 1, not a real size.
     */
    long totalSize;

    private CheckBox box1;

    private CheckBox box2;

    private PackageManager packageManagerPER;

    private List<String> selectedForBatch;

    private List<String> allsizelist;

    private boolean batch;

    /**
     * This is the preferences file name used for every read and write in this class, including the
     * per-package size keys.
     */
    String MyPREFERENCES = "Revo7012";

    SharedPreferences sharedPref;

    boolean sizeok = false;

    private PackageInfo selectedPackageInfo;

    ImageView mainimgpkg;

    TextView maintextpkg;


    private ProgressBar mProgress;

    private int mProgressStatus = 0;

    TextView nodata;

    private Menu optionsMenu;

    Intent intent;

    /**
     * The flag is set false when the size pass starts and true inside each loop iteration, so it
     * stays false when the package list is empty.
     */
    boolean oncalculating = true;

    private android.view.ContextMenu.ContextMenuInfo info;

    /**
     * Banner is null until DownloadImage.onPostExecute assigns it, and it stays null if the
     * download threw.
     */
    Bitmap Banner;
    String URL = "";

    ProgressDialog mProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        DisplayMetrics dm = new DisplayMetrics();
        // The metrics give pixel counts and physical dpi, which the next lines turn into a screen
        // diagonal in inches.
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);


        int pixelsX = dm.widthPixels;
        int pixelsY = dm.heightPixels;
        double dpiX = dm.xdpi;
        double dpiY = dm.ydpi;
        // For example, 1080x1920 px at 400 dpi on both axes gives 2.7 in by 4.8 in, so sqrt(7.29 +
        // 23.04) is about 5.51 in, which is below 6.05, so the orientation is locked to portrait.
        double size = Math.sqrt(Math.pow(pixelsX / dpiX, 2) + Math.pow(pixelsY / dpiY, 2));
        Log.d("debug", "Screen inches : " + size);

        if (size < 6.05) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        maintextpkg = (TextView) findViewById(R.id.main_text_pkg);
        mainimgpkg = (ImageView) findViewById(R.id.main_img_pkg);


        packageManager = getPackageManager();

        // installed packages
        List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
        packageListuser = new ArrayList<PackageInfo>();
        packageListsystem = new ArrayList<PackageInfo>();
        packageListALL = new ArrayList<PackageInfo>();

        // When the launching intent carries EXIT=true, the activity finishes at once, and it
        // neither scans sizes nor opens the next screen.
        boolean result = getIntent().getBooleanExtra("EXIT", false);

        if (result)
            finish();
        else {


            numberus = 0;
            numbersys = 0;

            for (final PackageInfo packageInfo : packages) {
                // If the FLAG_SYSTEM bit is clear, the package counts as a user app. Every package
                // lands in exactly one of the two lists and also in packageListALL.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    packageListuser.add(packageInfo);
                    packageListALL.add(packageInfo);
                    numberus++;

                    allsysteamappsUSER = allsysteamappsUSER + "\nUser app " + packageInfo.packageName;
                    Log.v("Jonas Berg", "USER " + numberus + "  " + packageInfo.toString());
                } else {

                    allsysteamappsSystem = allsysteamappsSystem + "\nSystem app " + packageInfo.packageName;
                    packageListsystem.add(packageInfo);
                    packageListALL.add(packageInfo);
                    numbersys++;
                    Log.v("Jonas Berg", "system  " + numbersys + "  " + packageInfo.toString());

                }
            }

            sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();
            // A missing ThemeMode reads as 0, and so does a stored 0; either one is replaced by 1,
            // while any other stored value is left alone.
            int i = sharedPref.getInt("ThemeMode", 0);

            editor.putInt("ALLnumbuerUSER", numberus);
            editor.putInt("ALLnumbuerSYSTEM", numbersys);
            if (i == 0) {
                editor.putInt("ThemeMode", 1);
            }


            // commit() writes synchronously, so the counts are on disk before the size pass
            // starts.
            editor.commit();

            splashimage = (ImageView) findViewById(R.id.imageViewsplash);
            animfadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            animfadeout = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);


            getItemSizeNEW(packageListALL);
        }

    }

    /**
     * Runs on the UI thread. It starts the banner download, then fills the preferences with the
     * size of every package in mylyst and launches the next screen when the last index is reached.
     */
    public void getItemSizeNEW(List<PackageInfo> mylyst) {

        oncalculating = false;
        // The download runs in the background, and its result reaches Banner only through
        // onPostExecute on the UI thread.
        new DownloadImage().execute(URL);

        // The API level picks one of two paths: the asynchronous stats callbacks below API 26, or
        // the synchronous disk walk from API 26 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            for (int i = 0; i < mylyst.size(); i++) {
                oncalculating = true;

                final String finalPkName = mylyst.get(i).packageName;
                try {


                    // The index is captured so that each callback can find its own package and
                    // recognise the last one.
                    final int finalI = i;
                    // The reflective call returns at once. Results come back later through the
                    // observer, one callback per package.
                    PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class).invoke(packageManager,
                            finalPkName, new IPackageStatsObserver.Stub() {


                                @Override
                                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {

                                    // The observer may run on a binder thread, so the preference
                                    // writes and view updates are posted to the UI thread.
                                    runOnUiThread(new Runnable() {
                                        public void run() {

                                            if (succeeded) {
                                                // Eight PackageStats fields are added together:
                                                // code, cache and data, both internal and external,
                                                // plus external media and OBB.
                                                totalSize = pStats.codeSize + pStats.cacheSize + pStats.dataSize + pStats.externalCodeSize + pStats.externalCacheSize + pStats.externalDataSize + pStats.externalMediaSize + pStats.externalObbSize;

                                                sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sharedPref.edit();

                                                // Each package gets two keys: a formatted string
                                                // such as "1.5MB" under the package name, and the
                                                // raw byte count under "Long" plus the name.
                                                editor.putString(finalPkName, getFormattedPackageSize(totalSize));
                                                editor.putLong("Long" + finalPkName, totalSize);

                                                // Callbacks can arrive in any order. Only the
                                                // callback for the last index starts the next
                                                // screen, here or in the failure branch below.
                                                if (finalI == mylyst.size() - 1) {
                                                    SharedPreferences.Editor bannerEditor = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).edit();

                                                    editor.putString("mybanner_icon", saveToInternalStorage(Banner, "mybanner"));
                                                    editor.putString("mybanner_icon_fname", "mybanner");
                                                    bannerEditor.commit();


                                                    intent = new Intent(MainActivity.this, gridviewmainclass.class);
                                                    intent.putExtra("HeaderImage", Banner);
                                                    startActivity(intent);

                                                }

                                                editor.commit();

                                                // The percentage is only logged. For example, index
                                                // 49 of 200 gives round(24.5) = 25.
                                                int percent = Math.round(finalI * 100f / mylyst.size());

                                                Log.v(" JONAS allsizeces ", finalPkName + "size " + totalSize + "  " + sizeok + percent);
                                                PackageInfo packageInfo = mylyst.get(finalI);
                                                // The current package name and icon are shown as
                                                // progress while the callbacks come in.
                                                maintextpkg.setText(finalPkName);
                                                mainimgpkg.setImageDrawable(packageManager.getApplicationIcon(packageInfo.applicationInfo));

                                            } else {
                                                // On failure nothing is stored for this package,
                                                // but the last index still opens the next screen.
                                                totalSize = 1;
                                                if (finalI == mylyst.size() - 1) {
                                                    intent = new Intent(MainActivity.this, gridviewmainclass.class);
                                                    intent.putExtra("HeaderImage", Banner);
                                                    startActivity(intent);
                                                }
                                            }

                                        }
                                    });


                                }
                            });
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }

        } else {

            // From API 26 on, every package is measured on the UI thread by walking its files, one
            // package after another.
            for (int i = 0; i < mylyst.size(); i++) {
                oncalculating = true;
                String packageName = mylyst.get(i).packageName;

                Log.v("Jonas Berg", "Calculate size version 8.0 =" + i + " " + mylyst.size());

                sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();

                // Three keys are written per package. Each call to getRawPackageSizeold walks the
                // directories again, so the tree is scanned three times.
                editor.putString(packageName, getFormattedPackageSizeold(mylyst.get(i).applicationInfo));
                editor.putLong("PackageSizeLong" + packageName, getRawPackageSizeold(mylyst.get(i).applicationInfo));

                editor.putLong("Long" + packageName, getRawPackageSizeold(mylyst.get(i).applicationInfo));
                // startActivity does not block, so the commit below still runs for the last
                // package after the next screen is requested.
                if (i == mylyst.size() - 1) {

                    intent = new Intent(MainActivity.this, gridviewmainclass.class);
                    intent.putExtra("HeaderImage", Banner);
                    startActivity(intent);
                    // The fade-out animation starts on the splash image while the next screen
                    // opens.
                    splashimage.startAnimation(animfadeout);


                }
                editor.commit();

                Log.v(" JONAS allsizeces ", packageName + "size " + totalSize + "  " + sizeok);
            }
        }
    }

    Animation animfadein;
    Animation animfadeout;
    ImageView splashimage;

    /**
     * Thresholds are strict. For example, 1572864 bytes gives "1.5MB", 2097152 gives "2MB", and
     * exactly 1048576 is not above the MB limit, so it gives "1024KB". String.format uses the
     * default locale, so the decimal mark may be a comma.
     */
    String getFormattedPackageSizeold(ApplicationInfo pInfo) {

        long sizebyte= getRawPackageSizeold(pInfo);
        if (sizebyte > 1073741824) { //1024*1024*1024
            double gbs = ((double) sizebyte / 1073741824);
            if (gbs == ((long) gbs)) {
                return String.valueOf((long) gbs) + "GB";
            }
            return String.format("%.1f", gbs) + "GB";
        }
        if (sizebyte > 1048576) { // 1024*1024
            double mbs = ((double) sizebyte / 1048576);
            if (mbs == ((long) mbs)) {
                return String.valueOf((long) mbs) + "MB";
            }
            return String.format("%.1f", mbs) + "MB";
        }
        if (sizebyte > 1024) {
            double kbs = ((double) sizebyte / 1024);
            if (kbs == ((long) kbs)) {
                return String.valueOf((long) kbs) + "KB";
            }
            return String.format("%.1f", kbs) + "KB";
        }
        return String.valueOf(sizebyte) + "B";

    }

    /**
     * The result is the APK file length plus the recursive size of the data and native library
     * directories. A directory that cannot be listed adds 0.
     */
    long getRawPackageSizeold(ApplicationInfo pInfo) {

        long appSize = new File(pInfo.sourceDir).length();
        long dataSize = recursivelyGetFolderSize(new File(pInfo.dataDir));
        long nativeLibSize = recursivelyGetFolderSize(new File(pInfo.nativeLibraryDir));

        return appSize + dataSize + nativeLibSize;
    }

    /**
     * listFiles returns null for a non-directory or an unreadable path, and both cases add 0, as
     * does an empty directory. Subdirectories are summed recursively.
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
     * Uses the same strict byte, KB, MB and GB thresholds as getFormattedPackageSizeold, but takes
     * a byte count that is already known.
     */
    String getFormattedPackageSize(long size) {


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
     * Fetches one bitmap off the UI thread and hands it to Banner on the UI thread.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... str) {
            // Only the first argument is used.
            String imageURL = str[0];
            Bitmap bitmap = null;
            try {
                // Download Image from URL
                InputStream input = new java.net.URL(imageURL).openStream();
                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception from opening or decoding leaves the bitmap null.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            Banner = result;
        }
    }

    /**
     * Writes the bitmap as PNG at quality 100 into the app-private "imageDir" directory, under
     * Filname plus ".jpg". It returns the directory path, not the file path, so callers must store
     * the file name separately, as the "mybanner_icon_fname" key does.
     */
    private String saveToInternalStorage(Bitmap bitmapImage, String Filname) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        FileOutputStream fos = null;
        Log.v("Jonas Berg", "saveToInternalStorage " + Filname);
        // app-private directory "app_imageDir"
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

        File mypath = new File(directory, Filname + ".jpg");

        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitmapImage object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }


    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    private AlertDialog sendmaildialog;

}
