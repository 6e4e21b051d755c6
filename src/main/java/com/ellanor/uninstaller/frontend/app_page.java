/*
 * Shows the details page for one app and the actions the user can take on it, chosen by the
 * integer extra "app_type": 1 is a user app, 2 is a system app and 3 is an entry in the saved list
 * of uninstalled apps. onCreate reads the app's name, package, version, dates and icon from the
 * launching intent, and reads its size, theme, language and uninstalled-list records from a
 * private SharedPreferences file. It then builds matching lists of labels and icons that
 * MyAppAdapter shows in a grid. The grid's click listener maps each position to an action for the
 * current type. Every action is logged through click_firebase, and deleting an uninstalled entry
 * rewrites the shared list before returning to the grid screen.
 */
package com.ellanor.uninstaller.frontend;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.transition.TransitionInflater;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellanor.uninstaller.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Activity for one app's page. All state it shares with its listeners is set up in onCreate, which
 * must run before any grid click or button click.
 */
public class app_page extends AppCompatActivity {
    /**
     * Action labels for the grid, in the same order as profileIMGArrayList. Grid positions in the
     * click listener refer to this order.
     */
    private ArrayList<String> profileModelArrayList;
    /**
     * Action icons, one per label, added only when ThemeMode is 1 or 2.
     */
    private ArrayList<Drawable> profileIMGArrayList;
    private MyAppAdapter myAppAdapter;
    private PackageManager packageManager;
    private GridView lvProfiles;
    /**
     * Filled from the "SelectedAppName" preference, but inside onCreate a local variable with the
     * same name, taken from the intent, hides it. Everything shown and searched there uses the
     * intent value.
     */
    String AppName;
    String transitionName;
    /**
     * Preference store opened in onCreate. It is read for size, theme and language, and written
     * when an uninstalled entry is deleted.
     */
    SharedPreferences sharedPref;
    /**
     * Name of the private preferences file. Every read and write in this class goes through it.
     */
    String MyPREFERENCES = "Revo7012" ;
    /**
     * ThemeMode is 1 or 2 for the two colour schemes. Other values leave icons and colours unset.
     * appPOS is the index of an uninstalled-list entry and is only parsed when app_type is 3;
     * otherwise it stays 0.
     */
    int ThemeMode,appPOS;
    ImageView appimage;
    Button appshow;
    /**
     * VersionName and AppLabel are not assigned in this class.
     */
    String VersionName,AppLabel;
    private FirebaseAnalytics mFBanalytics;

    MainActivity main;
    Intent in;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_page);

        // Shared-element transitions exist only from API 21, so older devices skip them.
        if (Build.VERSION.SDK_INT >= 21){
            getWindow().setSharedElementEnterTransition(TransitionInflater.from(this).inflateTransition(R.transition.shared_element_transition));
        }

        // lock small screens (phones) to portrait
        DisplayMetrics dm = new DisplayMetrics();
        // Works out the physical diagonal from pixels divided by dots per inch on each axis. For
        // example, 1080 by 1920 pixels at 420 dpi gives about 2.57 by 4.57 inches, a diagonal of
        // about 5.24, which is under 6.05 and locks portrait.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        double wi = (double) width / dm.xdpi;
        double hi = (double) height / dm.ydpi;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        double screenInches = Math.sqrt(x + y);
        Log.d("debug","Screen inches : " + screenInches);
        // Any diagonal below 6.05 inches counts as a phone-sized screen. Larger screens keep their
        // default orientation.
        if (screenInches<6.05){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must be set before any click_firebase call, since that method logs through this
        // instance.
        mFBanalytics = FirebaseAnalytics.getInstance(this);

        // Requests a banner ad for the layout's ad view as soon as the page opens.
        final AdView adView = (AdView) findViewById(R.id.apppage_adView1);
        adView.loadAd(new AdRequest.Builder().build());

        packageManager = getPackageManager();
        sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Default "???" applies when no name was saved. This field is hidden later by the local
        // AppName.
        AppName = sharedPref.getString("SelectedAppName", "???");

        // Applies the saved UI language code, default "en", to the default Locale and the resource
        // configuration. Text fetched with getString after this point resolves in that language.
        String uiLangCode = sharedPref.getString("settings_lang", "en");
        Locale locale = new Locale(""+uiLangCode);
        Locale.setDefault(locale);
        Resources res = getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());

        // 0 when no theme was ever saved. In that case none of the icon or colour branches below
        // run.
        ThemeMode = sharedPref.getInt("ThemeMode", 0);
        Log.v("Sam Rivers", "app_page "+" "+AppName +" pos "+ getIntent().getStringExtra("app_position"));
        ImageView datesize = (ImageView) findViewById(R.id.app_page_img_size) ;
        // getExtras() must not be null, so the caller has to pass at least the "app_type" extra.
        final int AppType = getIntent().getExtras().getInt("app_type");

        // Only uninstalled entries carry "app_position". It must be a decimal string, or parseInt
        // throws NumberFormatException.
        if(AppType == 3){
            appPOS =  Integer.parseInt(getIntent().getStringExtra("app_position"));
        }

        final String AppName =  getIntent().getStringExtra("app_name");
        final String AppPkg =  getIntent().getStringExtra("app_package");
        final String AppVersion =  getIntent().getStringExtra("app_version");
        final String AppDateInstall =  getIntent().getStringExtra("app_date_install");
        final String AppDateUninstall =  getIntent().getStringExtra("app_date_uninstall");
        // The icon comes as a Bitmap parcelable. It is wrapped in dIcon for installed apps;
        // uninstalled entries load theirs from storage instead.
        final Bitmap AppIcon =  getIntent().getParcelableExtra("app_icon");
        // Looks up the saved icon directory and file name for entry appPOS. "NO" marks a missing
        // record, and in that case no image is loaded.
        final String filepath = sharedPref.getString("deselect_icon_"+appPOS, "NO");
        final String fname = sharedPref.getString("deselect_icon_fname"+appPOS, "NO");
        // Wraps the intent bitmap using this activity's resources so it scales to the screen
        // density.
        Drawable dIcon = new BitmapDrawable(getResources(),AppIcon);

        TextView name = (TextView)findViewById(R.id.apppage_name);
        final TextView version = (TextView)findViewById(R.id.apppage_version);
        TextView pkg = (TextView)findViewById(R.id.apppage_package);
        TextView size = (TextView)findViewById(R.id.apppage_size);
        TextView date = (TextView)findViewById(R.id.apppage_date);
        appimage = (ImageView)findViewById(R.id.apppage_image);
        final TextView appper = (TextView)findViewById(R.id.app_permisions);

        // appshow has to be found before getpermission runs for types 1 and 2, because
        // getpermission shows or hides this button.
        appshow = (Button)findViewById(R.id.apppage_button_show);
        appshow.setText(getString(R.string.app_page_permissions_hide));
        appper.setVisibility(View.GONE);

        // Size text is stored under the package name as key. "waiting..." shows until a value has
        // been saved there.
        final String SIZE = sharedPref.getString(AppPkg, "waiting...");
        date.setText(""+AppDateInstall);

        // Types 3 and up reuse the size row for the uninstall date and swap its icon. They also
        // take the app image from storage rather than from the intent.
        if(AppType>2){
            datesize.setImageDrawable(getResources().getDrawable(R.mipmap.upload_date_night));
            size.setText(""+AppDateUninstall);

            // Only loads when a path was stored for this entry. Otherwise the image view keeps
            // whatever the layout gives it.
            if(!filepath.equalsIgnoreCase("NO")){
                loadImageFromStorage(filepath,appimage, fname+"");
            }
        }else {
            // Installed apps show the stored size next to the data-size icon, with the intent's
            // icon as the app image.
            datesize.setImageDrawable(getResources().getDrawable(R.drawable.data_size));
            size.setText("" +SIZE);
            appimage.setImageDrawable(dIcon);
        }

        name.setText(""+AppName);
        version.setText("V. "+AppVersion);
        pkg.setText(AppPkg);
        name.setSelected(true);
        pkg.setSelected(true);
        setTitleColor(getResources().getColor(R.color.colorPrimaryDark));

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Labels and icons must be added in step, because getView reads both lists at the same
        // position.
        profileModelArrayList = new ArrayList<String>();
        profileIMGArrayList = new ArrayList<Drawable>();

        // User apps get six actions, at positions 0 to 5: open, uninstall, store, search, info and
        // share. The permission text is built first and hidden until the user toggles it.
        if(AppType == 1) {
            appper.setText(Html.fromHtml(getpermission(AppPkg)));
            setTitle(""+getResources().getString(R.string.nav_user_apps));
            profileModelArrayList.add(getResources().getString(R.string.app_page_open));
            profileModelArrayList.add(getResources().getString(R.string.app_page_uninstall));
            profileModelArrayList.add(getResources().getString(R.string.app_page_store));
            profileModelArrayList.add(getResources().getString(R.string.app_page_search));
            profileModelArrayList.add(getResources().getString(R.string.app_page_info));
            profileModelArrayList.add(getResources().getString(R.string.app_page_share));

            // If ThemeMode is neither 1 nor 2, no icons are added here, so the icon list stays
            // shorter than the label list.
            if(ThemeMode == 1){
                profileIMGArrayList.add(getResources().getDrawable(R.drawable.apppage_day_open));
                profileIMGArrayList.add(getResources().getDrawable(R.drawable.apppage_day_uninstall));
                profileIMGArrayList.add(getResources().getDrawable(R.drawable.apppage_day_playstore));
                profileIMGArrayList.add(getResources().getDrawable(R.drawable.apppage_day_google));
                profileIMGArrayList.add(getResources().getDrawable(R.drawable.apppage_day_info));
                profileIMGArrayList.add(getResources().getDrawable(R.drawable.apppage_day_share));
            }

            if(ThemeMode == 2){
                profileIMGArrayList.add(getResources().getDrawable(R.drawable.apppage_night_open));
                profileIMGArrayList.add(getResources().getDrawable(R.drawable.apppage_night_uninstall));
                profileIMGArrayList.add(getResources().getDrawable(R.drawable.apppage_night_playstore));
                profileIMGArrayList.add(getResources().getDrawable(R.drawable.apppage_night_google));
                profileIMGArrayList.add(getResources().getDrawable(R.drawable.apppage_night_info));
                profileIMGArrayList.add(getResources().getDrawable(R.drawable.apppage_night_share));
            }
        }

        // System apps get two actions: search at position 0 and app settings at position 1.
        if(AppType == 2){
            appper.setText(Html.fromHtml(getpermission(AppPkg)));
            setTitle(""+getResources().getString(R.string.nav_system_apps));
            profileModelArrayList.add(getResources().getString(R.string.app_page_search));
            profileModelArrayList.add(getResources().getString(R.string.app_page_settings));

            if(ThemeMode == 1){
                profileIMGArrayList.add(getResources().getDrawable(R.drawable.apppage_day_google));
                profileIMGArrayList.add(getResources().getDrawable(R.drawable.apppage_day_settings));
            }

            if(ThemeMode == 2){
                profileIMGArrayList.add(getResources().getDrawable(R.drawable.apppage_night_google));
                profileIMGArrayList.add(getResources().getDrawable(R.drawable.apppage_night_settings));
            }
        }

        // Uninstalled entries have no permission list to show, so the toggle button is hidden.
        // Their actions are search, reinstall from the store and delete from the saved list, at
        // positions 0 to 2.
        if(AppType == 3) {
            appshow.setVisibility(View.GONE);
            setTitle(""+getResources().getString(R.string.nav_uninstalled_apps));
            profileModelArrayList.add(getResources().getString(R.string.app_page_search));
            profileModelArrayList.add(getResources().getString(R.string.app_page_reinstall));
            profileModelArrayList.add(getResources().getString(R.string.app_page_delete));

            if(ThemeMode == 1){
                profileIMGArrayList.add(getResources().getDrawable(R.drawable.apppage_day_google));
                profileIMGArrayList.add(getResources().getDrawable(R.drawable.apppage_day_playstore));
                profileIMGArrayList.add(getResources().getDrawable(R.drawable.apppage_day_uninstall));
            }

            if(ThemeMode == 2){
                profileIMGArrayList.add(getResources().getDrawable(R.drawable.apppage_night_google));
                profileIMGArrayList.add(getResources().getDrawable(R.drawable.apppage_night_playstore));
                profileIMGArrayList.add(getResources().getDrawable(R.drawable.apppage_night_uninstall));
            }
        }

        // The adapter holds the same list objects, so the lists must be complete before it is set.
        lvProfiles = (GridView)findViewById(R.id.lvProfiles);
        myAppAdapter = new MyAppAdapter(profileModelArrayList,profileIMGArrayList, this);
        lvProfiles.setAdapter(myAppAdapter);

        RelativeLayout appinfolayout = (RelativeLayout)findViewById(R.id.apppage_gridLayout);

        // Colours the info area, toggle button, permission text and grid background to match the
        // saved theme. Grid cells are themed separately in getView.
        if(ThemeMode==1) {
            appinfolayout.setBackgroundColor(getResources().getColor(R.color.colorbackgroundgrid_drawer_gray));
            appshow.setBackgroundColor(getResources().getColor(R.color.colorbackground_drawer_white));
            appshow.setTextColor(getResources().getColor(R.color.colortext_drawer_black));
            appper.setBackgroundColor(getResources().getColor(R.color.colorbackground_drawer_white));
            appper.setTextColor(getResources().getColor(R.color.colortext_drawer_black));
            lvProfiles.setBackgroundColor(getResources().getColor(R.color.colorbackgroundgrid_drawer_gray));
        }
        if(ThemeMode==2) {
            appinfolayout.setBackgroundColor(getResources().getColor(R.color.colorbackgroundgrid_drawer_black));
            appshow.setBackgroundColor(getResources().getColor(R.color.colorbackground_drawer_black));
            appshow.setTextColor(getResources().getColor(R.color.colortext_drawer_white));
            appper.setBackgroundColor(getResources().getColor(R.color.colorbackground_drawer_black));
            appper.setTextColor(getResources().getColor(R.color.colortext_drawer_white));
            lvProfiles.setBackgroundColor(getResources().getColor(R.color.colorbackgroundgrid_drawer_black));
        }

        // Positions match the order in which labels were added for the current AppType. The
        // AppType and the other final locals are captured from onCreate.
        lvProfiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,final int position , long arg3) {
                // Shows a short toast with the tapped position on every click, before the action
                // runs.
                Toast.makeText(getApplicationContext(), "LIST" +position, Toast.LENGTH_SHORT).show();
                if (AppType == 1) {
                    switch (position){
                        case 0 :
                            //OPEN
                            click_firebase("APPpage_open","TypeApps",AppType);
                            try {
                                // getLaunchIntentForPackage returns null for packages with no
                                // launcher activity. Turning that into ActivityNotFoundException
                                // sends both cases to the same error toast.
                                Intent open = getPackageManager().getLaunchIntentForPackage(AppPkg);
                                if (open == null) throw new ActivityNotFoundException();
                                startActivity(open);

                            } catch (ActivityNotFoundException error) {
                                Log.v("Sam Rivers", "gershkaaaaa =  "+ error);
                                Toast.makeText(getApplicationContext(), getString(R.string.open_error) ,
                                        Toast.LENGTH_LONG).show();}
                            break;
                        case 1 :
                            //UNINSTALL
                            click_firebase("APPpage_uninstall","TypeApps",AppType);
                            // Uninstalling is handed to the grid screen, which receives a flag and
                            // the package name as extras.
                            Intent uninstall = new Intent(app_page.this, gridviewmainclass.class);
                            uninstall.putExtra("from_app_page_uninstall",true);
                            Log.v("Sam Rivers", "uninstalllllll apppage =  "+ AppPkg);
                            uninstall.putExtra("from_app_page_uninstall_pkgname",""+AppPkg);
                            startActivity(uninstall);
                            break;
                        case 2 :
                            //PLAYSTORE
                            click_firebase("APPpage_store","TypeApps",AppType);
                            // Tries the market: scheme first. If no installed activity handles it,
                            // ActivityNotFoundException is caught and the Play Store web page
                            // opens instead.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+AppPkg)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+AppPkg)));
                            }
                            break;
                        case 3 :
                            //GOOGLE
                            click_firebase("APPpage_search","TypeApps",AppType);
                            // Opens the search dialog pre-filled with the name and version, for
                            // example "Maps 10.2".
                            showsearch(AppName, AppVersion);
                            break;
                        case 4 :
                            //SETTINGS
                            click_firebase("APPpage_info","TypeApps",AppType);
                            // Opens the system app-details screen for this package through a
                            // "package:" URI.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:" + AppPkg);
                            intent.setData(uri);
                            startActivity(intent);
                            break;
                        case 5 :
                            //SHARE
                            click_firebase("APPpage_share","TypeApps",AppType);
                            Intent send = new Intent();
                            send.setAction(Intent.ACTION_SEND);
                            // Share text is built from the shared-from string, the name, the
                            // version, the stored SIZE value and a Play Store web link for the
                            // package.
                            send.putExtra(Intent.EXTRA_TEXT,getString(R.string.sharedfrom)+"\n "+ AppName +"\n Version: "+ AppVersion+"\n Size: "+ SIZE +"\n http://play.google.com/store/apps/details?id="+AppPkg);
                            send.setType("text/plain");
                            startActivity(send);
                            break;
                    }
                }

                if (AppType == 2) {
                    switch (position){
                        case 0 :
                            //GOOGLE
                            click_firebase("APPpage_search","TypeApps",AppType);
                            showsearch(AppName, AppVersion);
                            break;
                        case 1 :
                            //SETTINGS
                            click_firebase("APPpage_settings","TypeApps",AppType);
                            // Same system details screen as the user-app info action, but the URI
                            // is built with Uri.fromParts and the intent is started in a new task.
                            Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS   , Uri.fromParts("package", AppPkg, null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                    }
                }

                // appPOS here is the index parsed from the intent in onCreate.
                if(AppType==3){
                    appshow.setVisibility(View.GONE);
                    switch (position){

                        case 0:
                            //GOOGLE
                            click_firebase("APPpage_search","TypeApps",AppType);
                            showsearch(AppName, AppVersion);
                            break;
                        case 1:
                           //PLAYSTORE
                            click_firebase("APPpage_reinstall","TypeApps",AppType);
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+AppPkg)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+AppPkg)));
                            }
                            break;
                        case 2:
                            //DELETE
                            click_firebase("APPpage_clear","TypeApps",AppType);
                            // The uninstalled list is kept as indexed preference keys from 0 to
                            // deselected_count minus 1. Deleting keeps that range without gaps.
                            int deselectedCount = sharedPref.getInt("deselected_count", 0);
                            Log.v("Sam Rivers", "app_POS  "+ appPOS +" size "+ deselectedCount);

                            // With two or more entries, the list shrinks by one. With at most one
                            // entry, the count is simply reset to 0.
                            if(deselectedCount>1){
                                // Deleting the last index only needs the count lowered. For
                                // example, count 5 and appPOS 4 give a new count of 4, and the
                                // keys at index 4 are left but are now out of range.
                                if(appPOS == (deselectedCount-1)){
                                    // removing the last entry only shrinks the count
                                    Log.v("Sam Rivers", "size-1  "+ appPOS);
                                    // commit writes synchronously, so the grid screen started next
                                    // reads the new count.
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putInt("deselected_count",appPOS);
                                    editor.commit();
                                    Intent gride  = new Intent(app_page.this, gridviewmainclass.class);
                                    gride.putExtra("from_app_page",true);
                                    startActivity(gride);
                                }else{
                                    // move the last entry into the removed slot
                                    SharedPreferences.Editor editor = sharedPref.edit();

                                    // Swap-with-last removal. For example, with count 5 and appPOS
                                    // 2, every field of entry 4 is copied into slot 2 and the
                                    // count becomes 4, so the list order changes.
                                    Log.v("Sam Rivers","for delete   "+sharedPref.getString("deselect_pkgname_"+appPOS, "No info")+" for translate "+sharedPref.getString("deselect_pkgname_"+(deselectedCount-1),"No info"));
                                    // Each copy reads from the old preferences before commit. "No
                                    // info" is stored if the last slot lacks a field.
                                    editor.putString("deselect_pkgname_"+appPOS, sharedPref.getString("deselect_pkgname_"+(deselectedCount-1),"No info"));
                                    editor.putString("deselect_pkglabel_"+appPOS, sharedPref.getString("deselect_pkglabel_"+(deselectedCount-1),"No info"));
                                    editor.putString("deselect_pkgversion_"+appPOS, sharedPref.getString("deselect_pkgversion_"+(deselectedCount-1),"No info"));
                                    Log.v("Sam Rivers", "appPOS  "+ appPOS +" lastitem "+ (deselectedCount-1));
                                    editor.putString("deselect_icon_"+appPOS, sharedPref.getString("deselect_icon_"+(deselectedCount-1),"No info"));
                                    editor.putString("deselect_icon_fname"+appPOS, sharedPref.getString("deselect_icon_fname"+(deselectedCount-1),"No info"));
                                    editor.putString("deselect_date_intalled_"+appPOS, sharedPref.getString("deselect_date_intalled_"+(deselectedCount-1),"No info"));
                                    editor.putString("deselect_date_uninstalled_"+appPOS, sharedPref.getString("deselect_date_uninstalled_"+(deselectedCount-1),"No info"));
                                    // Lowering the count drops the now-duplicated last slot from
                                    // the valid range.
                                    editor.putInt("deselected_count",deselectedCount-1);
                                    editor.commit();
                                    Intent gride  = new Intent(app_page.this, gridviewmainclass.class);
                                    gride.putExtra("from_app_page",true);
                                    startActivity(gride);
                                }
                            }else{
                                Log.v("Sam Rivers", "ALLLL  ");
                                // Reached when the count is 0 or 1. Setting 0 empties the whole
                                // list, and the grid screen is told via a false "from_app_page"
                                // extra.
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putInt("deselected_count",0);
                                editor.commit();
                                Intent gride  = new Intent(app_page.this, gridviewmainclass.class);
                                gride.putExtra("from_app_page",false);
                                startActivity(gride);
                            }
                            break;
                    }
                }
            }
        });

        // Toggles between the action grid and the permission text. When the grid is visible it is
        // hidden, the permissions are shown and the label changes. The analytics event is logged
        // only when switching back to the grid.
        appshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grid's visibility is the only state the toggle reads.
                if(lvProfiles.getVisibility() == View.VISIBLE){
                    appshow.setText(getString(R.string.app_page_permissions_show));
                    lvProfiles.setVisibility(View.GONE);
                    appper.setVisibility(View.VISIBLE);
                }else {
                    appshow.setText(getString(R.string.app_page_permissions_hide));
                    lvProfiles.setVisibility(View.VISIBLE);
                    appper.setVisibility(View.GONE);
                    click_firebase("APPpage_permisions","TypeApps",AppType);
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home arrow behaves like the back key. The call still falls through to the
        // superclass afterwards.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // On API 21 and up, supportFinishAfterTransition plays the shared-element return
        // transition. On older versions, overridePendingTransition applies the fade and slide
        // animations instead.
        super.onBackPressed();
        new Intent(this, gridviewmainclass.class);

        transitionName = getString(R.string.grid_item_image);
        View gridlay = findViewById(R.id.apppage_gridLayout);

        Pair<View, String>[] pairs = new Pair[]{
                new Pair<>(gridlay,getString(R.string.grid_item_image)),
                new Pair<>(gridlay,getString(R.string.grid_item_txt)),
                new Pair<>(gridlay,getString(R.string.grid_item_txt2)),
                new Pair<>(gridlay,getString(R.string.grid_item_txt3))
        };
        if(Build.VERSION.SDK_INT >= 21){
            supportFinishAfterTransition();
        }else {
            overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
        }
    }


    /**
     * Formats the package's firstInstallTime, in milliseconds since the epoch, with the default
     * locale's date style.
     */
    private String getPackageDateInstalled(PackageInfo packageInfo) {
        DateFormat dateFormat = SimpleDateFormat.getDateInstance();
        return dateFormat.format(new Date(packageInfo.firstInstallTime));
    }

    /**
     * Returns an HTML string with one block per requested permission: an upper-cased label, the
     * permission name and, when one exists, its description. As a side effect it shows or hides
     * appshow. An unknown package gives an empty string.
     */
    public String getpermission(String pkg) {
        PackageManager pm = getPackageManager();
        // The result of this call is not used. The permission list comes from getPackageInfo
        // below.
        pm.getInstalledApplications(PackageManager.GET_META_DATA);
        String permi="";
        try {
            // Throws NameNotFoundException for a missing package. That is caught at the end, so
            // the method then returns an empty string and leaves appshow unchanged.
            PackageInfo appinfo = pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = appinfo.requestedPermissions;
            // requestedPermissions is null when the app requests none. The toggle button is then
            // hidden, since there is nothing to show.
            if (requestedPermissions!=null){
                Log.d("SAM RIVERS PP test","App:!!!!!!!!!!!!!!!!! " + pkg + " Package: " + requestedPermissions.length );
                appshow.setVisibility(View.VISIBLE);
            }else{
                appshow.setVisibility(View.GONE);
            }
            // build an HTML list of label, name and description for each requested permission
            if (requestedPermissions!= null) {
                // Appends to permi in request order. Each permission's text is built from
                // loadLabel and loadDescription against the same PackageManager.
                for (int i = 0; i < requestedPermissions.length; i++) {
                    Log.d("---SAM RIVERS test "+i+" ",requestedPermissions[i]);
                    try {
                        // Permissions unknown to the system throw here. They are logged and
                        // skipped, so the loop continues with the next one.
                        PermissionInfo permissionInfo = pm.getPermissionInfo(requestedPermissions[i], PackageManager.GET_PERMISSIONS);

                        // The description is optional, so the block without it omits the second
                        // italic line.
                        if((permissionInfo.loadDescription(pm)  != null)){
                            permi = permi + "<strong> &nbsp <center>" + permissionInfo.loadLabel(pm).toString().toUpperCase()+"</center></strong><small><br/>" +
                                    " &nbsp &nbsp &nbsp <i>" + requestedPermissions[i]
                                    +"<br /> &nbsp &nbsp &nbsp "+ permissionInfo.loadDescription(pm).toString() +"</i></small><br /><br />";

                        }else {
                            permi = permi + "<strong> &nbsp <center>" + permissionInfo.loadLabel(pm).toString().toUpperCase()+"</center></strong><small><br/>" +
                                    " &nbsp &nbsp &nbsp <i>" + requestedPermissions[i]+"</i></small><br /><br />";
                        }

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return permi;
    }

    /**
     * Shows a dialog with an editable query prefilled as name plus a space plus version. The
     * search button starts a web search for whatever text is in the box at that moment.
     */
    private void showsearch(String name, String version) {
        try {

            getPackageManager().getPackageInfo(getPackageName(), 0);
            View dialoglayout = getLayoutInflater().inflate(R.layout.search_box, (ViewGroup) findViewById(R.id.search_layout));
            ((TextView) dialoglayout.findViewById(R.id.search_box_label)).setText(getString(R.string.search_label));
            ((TextView) dialoglayout.findViewById(R.id.search_box_main_label)).setText(getString(R.string.app_name) + "\n");
            final Button searchbutton = (Button) dialoglayout.findViewById(R.id.search_box_search);
            searchbutton.setText(getString(R.string.search_search));
            final Button nobutton = (Button) dialoglayout.findViewById(R.id.search_box_no);
            nobutton.setText("" + getString(R.string.search_no));
            final EditText edittxt = (EditText) dialoglayout.findViewById(R.id.search_box_editText);
            // Null version or name values appear as the text "null" because of string
            // concatenation.
            edittxt.setText(name + " " + version);
            // Cancelable, so the back key or an outside tap also closes it, like the no button.
            final AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setCancelable(true);
            alert.setView(dialoglayout);
            alert.show();

            // Listeners are attached after show, which works because they only act on later
            // clicks.
            searchbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(edittxt.getText() != null) {
                        try {

                            // The query is percent-encoded with Uri.encode, so "Maps 10.2" becomes
                            // "Maps%2010.2". If no activity handles ACTION_SEARCH for this URI,
                            // the catch below opens it as an http link with ACTION_VIEW.
                            startActivity(new Intent(Intent.ACTION_SEARCH, Uri.parse("google.com/search?q=" + Uri.encode("" + edittxt.getText()))));

                        } catch (ActivityNotFoundException error) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://google.com/search?q=" + Uri.encode("" + edittxt.getText()))));}
                    }
                }
            });

            // The no button only cancels the dialog, with no other effect.
            nobutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.cancel();
                }
            });

        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the file named fname plus ".jpg" from directory path. A missing file is only logged,
     * and BitmapFactory returns null for undecodable data, which leaves the view empty.
     */
    public void loadImageFromStorage(String path,ImageView im,String fname)
    {

        Log.v("Sam Rivers", "loadImageFromStorage "+path+ " fname "+ fname);
        // The file is fname with ".jpg" appended, inside directory path. For example, fname
        // "icon3" gives "icon3.jpg".
        File f=new File(path, fname+".jpg");
        // try-with-resources closes the stream whether decoding succeeds or fails.
        try (FileInputStream in = new FileInputStream(f)) {
            Bitmap b = BitmapFactory.decodeStream(in);
            im.setImageBitmap(b);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Adapts the two parallel lists to grid cells, recycling cell views through a ViewHolder kept
     * in each view's tag. It reads ThemeMode from the enclosing activity.
     */
    public class MyAppAdapter extends BaseAdapter {
        public ArrayList<String> profileList;
        public ArrayList<Drawable> imageList;
        public Context context;

        /**
         * Stores the lists themselves, not copies, so later changes to them appear after
         * notifyDataSetChanged.
         */
        private MyAppAdapter(ArrayList<String> profileList,ArrayList<Drawable> imageList, Context context) {
            this.profileList = profileList;
            this.imageList = imageList;
            this.context = context;
        }

        @Override
        public int getCount() {
            // The label list decides the cell count. The icon list must be at least as long, or
            // getView throws IndexOutOfBoundsException.
            return profileList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, boxed as an Integer, rather than a label.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates item_profile only when no recycled view is given. Otherwise it reuses the
         * cached holder, then always resets text, icon and theme colours for the new position.
         */
        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            // Without a recycled view, a new cell is inflated and its child views are looked up
            // once. They are stored in the tag for later reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_profile, parent, false);
                holder = new ViewHolder();

                holder.img = (ImageView) convertView.findViewById(R.id.item_img);
                holder.title = (TextView) convertView.findViewById(R.id.item_text);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Recycled cells keep old content, so text and image are set on every call.
            holder.title.setText("" + profileList.get(position));
            // Requires an icon at this index. That only holds when ThemeMode is 1 or 2, because
            // onCreate adds icons only then.
            holder.img.setImageDrawable(imageList.get(position));

            // For other theme values, the cell keeps the layout's own colours.
            if(ThemeMode==1) {
                convertView.setBackgroundResource(R.color.colorbackground_drawer_white);
                holder.title.setTextColor(context.getResources().getColor(R.color.colortext_drawer_black));
            }
            if(ThemeMode==2) {
                convertView.setBackgroundResource(R.color.colorbackground_drawer_black);
                holder.title.setTextColor(context.getResources().getColor(R.color.colortext_drawer_white));
            }
            return convertView;
        }

        /**
         * Caches a cell's title and icon views so recycled cells skip findViewById.
         */
        public class ViewHolder {
            TextView title;
            ImageView img;
        }
    }

    /**
     * Logs an analytics event named ID with one int parameter keyed by ID_normal. In this class
     * every call passes "TypeApps" and the page's app type.
     */
    public void click_firebase(String ID,String ID_normal, int type) {
        Bundle clickbundle = new Bundle();
        clickbundle.putInt(ID_normal,type);
        mFBanalytics.logEvent(ID,clickbundle);
    }


    /**
     * Joins the decimal code of each character and parses the result. For example, "AB" gives 65
     * and 66, so "6566" becomes 6566.
     */
    public static long toAscii(String s) {

        StringBuilder sb = new StringBuilder();
        // A character such as 'A' widens to the int 65, so append adds its decimal digits, not the
        // character.
        for(int i=0 ;i<s.length(); i++){
            int c = s.charAt(i);
            sb.append(c);
        }
        // An empty string, or more than 19 digits (about 7 to 9 characters), makes Long.parseLong
        // throw NumberFormatException.
        return Long.parseLong(sb.toString());
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public void okttt(){}
}
