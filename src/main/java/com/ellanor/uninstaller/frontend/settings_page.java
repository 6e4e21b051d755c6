/*
 * Lets the user pick the interface language and turn animations on or off, keeps both in the
 * shared preferences file, and logs each choice to Firebase Analytics. onCreate applies the saved
 * language, locks small screens to portrait, loads a banner ad, and fills the spinner and switch
 * from preferences. Leaving through Up or Back calls setings_run to save the selections into
 * lang_later and switch_later, then compares them with the values read at start. If both match, it
 * opens gridviewmainclass; otherwise it relaunches the package's launch activity. The translate
 * label opens an email chooser with device details.
 */
package com.ellanor.uninstaller.frontend;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ellanor.uninstaller.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class settings_page extends AppCompatActivity {

    String MyPREFERENCES = "Revo7012";
    SharedPreferences sharedPref;

    /**
     * Language code and animation flag as read in onCreate; on exit they are compared with
     * lang_later and switch_later to choose between returning and relaunching.
     */
    Boolean switch_now;
    String lang_now;

    /**
     * Values chosen on exit, set only by setings_run; lang_later stays null if no spinner label
     * ever matched.
     */
    Boolean switch_later;
    String lang_later;
    Spinner spinner;
    Switch anim_switch;
    private FirebaseAnalytics mFBanalytics;
    Boolean Changes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_page);

        sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        double x = 0, y = 0;
        int mWidthPixels, mHeightPixels;
        float mXDpi, mYDpi;
        mWidthPixels = metrics.widthPixels;
        mHeightPixels = metrics.heightPixels;

        mXDpi = metrics.xdpi;
        mYDpi = metrics.ydpi;

        // Physical size in inches is pixels divided by dots per inch on each axis, and the
        // diagonal follows by Pythagoras. For example, 1080 by 1920 pixels at 420 dpi gives 2.57
        // and 4.57 inches, a diagonal of about 5.24, which is below 6.05, so the activity is
        // locked to portrait.
        x = (double) mWidthPixels / mXDpi;
        y = (double) mHeightPixels / mYDpi;
        double screenInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        Log.d("debug", "Screen inches : " + screenInches);

        if (screenInches < 6.05) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Defaults to en when nothing was saved. The locale is set as the default and on the
        // resource configuration, so getString calls after this point use it. For that reason the
        // title and labels below are set in code.
        String lang = sharedPref.getString("settings_lang", "en");

        Locale myLocale = new Locale("" + lang);
        Locale.setDefault(myLocale);
        Resources res = this.getResources();
        Configuration conf = new Configuration(res.getConfiguration());
        conf.locale = myLocale;
        res.updateConfiguration(conf, res.getDisplayMetrics());

        Changes=false;

        mFBanalytics = FirebaseAnalytics.getInstance(this);

        AdView mAdView = (AdView) findViewById(R.id.settings_adView);
        // A default request with no extra options is used for the banner in this layout.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        setTitle("" + getResources().getString(R.string.nav_settings));

        final TextView language_text = (TextView) findViewById(R.id.settings_page_language);
        spinner = (Spinner) findViewById(R.id.settings_page_spinner);

        final TextView animation_text = (TextView) findViewById(R.id.settings_page_animation);
        anim_switch = (Switch) findViewById(R.id.settings_page_animation_switch);

        final TextView info_text = (TextView) findViewById(R.id.setting_page_information);
        TextView translate_text = (TextView) findViewById(R.id.setting_page_translate);

        language_text.setText(getResources().getString(R.string.settings_language));
        animation_text.setText(getResources().getString(R.string.settings_animation));
        info_text.setText(getResources().getString(R.string.settings_information));
        translate_text.setText(getResources().getString(R.string.settings_translate));

        translate_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Collects manufacturer, model, build display string, screen size in pixels and
                // SDK level, which are appended below a separator line in the mail body.
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                String device = Build.DEVICE;
                String display = Build.DISPLAY;
                int width = 0, height = 0;
                Display mdisp = getWindowManager().getDefaultDisplay();
                Point mdispSize = new Point();
                mdisp.getSize(mdispSize);
                width = mdispSize.x;
                height = mdispSize.y;
                int version = Build.VERSION.SDK_INT;

                String this_device =
                        "Go2 Uninstaller Mobile version: " + getString(R.string.fversion) + "\n" +
                                "\n" +
                                "Brand: " + manufacturer + "\n" +
                                "Model: " + model + "\n" +
                                "Device: " + device + "\n" +
                                "Display: " + display + "\n" +
                                "Resolution height: " + height + "\n" +
                                "Resolution width: " + width + "\n" +
                                "API level: " + version;

                // The message/rfc822 type limits the chooser to apps that handle email-style
                // messages; recipient, subject and body are preset.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"translations@mail.example"});

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Translate Go2 Uninstaller Mobile ");
                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.settings_translate_mailtxt) + "\n\n_______________________\n" + this_device);

                try {
                    // the user can choose the email client
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));

                } catch (ActivityNotFoundException ex) {
                    // startActivity throws ActivityNotFoundException when no app can handle the
                    // chooser intent; a short toast reports this instead.
                    Toast.makeText(settings_page.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The order of this list fixes the spinner positions that settings_lang_int stores: the
        // pt_br label is 0, bg is 1, en is 2, and so on down the list.
        List<String> categories = new ArrayList<String>();
        categories.add(getResources().getString(R.string.settings_lang_pt_br));
        categories.add(getResources().getString(R.string.settings_lang_bg));
        categories.add(getResources().getString(R.string.settings_lang_en));
        categories.add(getResources().getString(R.string.settings_lang_iw));
        categories.add(getResources().getString(R.string.settings_lang_el));
        categories.add(getResources().getString(R.string.settings_lang_in));
        categories.add(getResources().getString(R.string.settings_lang_it));
        categories.add(getResources().getString(R.string.settings_lang_pt));
        categories.add(getResources().getString(R.string.settings_lang_ru));
        categories.add(getResources().getString(R.string.settings_lang_sk));
        categories.add(getResources().getString(R.string.settings_lang_tr));
        categories.add(getResources().getString(R.string.settings_lang_uk));
        categories.add(getResources().getString(R.string.settings_lang_vi));

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, categories);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);

        spinner.setPopupBackgroundResource(R.color.colorPrimary);

        lang_now = sharedPref.getString("settings_lang", "en");
        switch_now = sharedPref.getBoolean("settings_anim", true);

        // Saved spinner position, defaulting to 2, which is the en entry in the list above.
        final int pos = sharedPref.getInt("settings_lang_int", 2);

        // post queues this to run on the main thread after onCreate returns, so it executes after
        // the direct setSelection calls below, and the saved position is what the spinner finally
        // shows.
        spinner.post(new Runnable() {
            @Override
            public void run() {
                spinner.setSelection(pos);
            }
        });

        if (lang_now.equalsIgnoreCase("en")) {
            spinner.setSelection(0);
        }

        if (lang_now.equalsIgnoreCase("bg")) {
            spinner.setSelection(1);
        }

        if (lang_now.equalsIgnoreCase("it")) {
            spinner.setSelection(2);
        }

        if (lang_now.equalsIgnoreCase("zh")) {
            spinner.setSelection(3);
        }

        // The switch starts from the saved animation flag, which defaults to true.
        anim_switch.setChecked(switch_now);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Only the Up button saves the selections, while the comparison below runs for every menu
        // item. If setings_run has not run, lang_later is null, equalsIgnoreCase returns false,
        // and the restart branch is taken.
        if (id == android.R.id.home) {
            setings_run();
        }

         // The single & evaluates both sides. When the language code and the animation flag both
         // equal their starting values, the app returns to the main grid; otherwise it relaunches
         // from the package's launch intent.
         if (lang_now.equalsIgnoreCase(lang_later) & switch_now == switch_later)
        {
            Intent mainpage = new Intent(getApplicationContext(), gridviewmainclass.class);
            startActivity(mainpage);

        }
        else
            {
            Intent restart = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of the
            // launch activity in the task.
            restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(restart);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back saves as Up does, then relaunches the app only if the language or animation changed.
        setings_run();
        if (lang_now.equalsIgnoreCase(lang_later) & switch_now == switch_later)
        {
            Intent mainpage = new Intent(getApplicationContext(), gridviewmainclass.class);
            startActivity(mainpage);

        }
        else
        {
            Intent restart = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(restart);
        }
        // Finishes this activity after the next screen has already been started.
        super.onBackPressed();
    }

    /**
     * Maps the spinner's label to a language code and writes settings_lang, settings_lang_int and
     * settings_anim in one commit. Each label check is a separate if. The pt_br and pt labels both
     * map to the code pt, but each keeps its own position in settings_lang_int. Labels are
     * compared case-insensitively with the current locale's strings, so they must match the list
     * built in onCreate.
     */
    public void setings_run() {

        sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        // String.valueOf turns a null selection into the text null, which matches no label, so
        // nothing is written for the language.
        String spinner_text = String.valueOf(spinner.getSelectedItem());
        int spinner_int = spinner.getSelectedItemPosition();

        if (spinner_text.equalsIgnoreCase(getResources().getString(R.string.settings_lang_en))) {
            editor.putString("settings_lang", "en");
            editor.putInt("settings_lang_int", spinner_int);
            click_firebase("Settings_page_language", "language", spinner_int);
            lang_later="en";
            Changes=true;
        }
        if (spinner_text.equalsIgnoreCase(getResources().getString(R.string.settings_lang_bg))) {
            editor.putString("settings_lang", "bg");
            editor.putInt("settings_lang_int", spinner_int);
            click_firebase("Settings_page_language", "language", spinner_int);
            lang_later="bg";
            Changes=true;
        }

        if (spinner_text.equalsIgnoreCase(getResources().getString(R.string.settings_lang_iw))) {
            editor.putString("settings_lang", "iw");
            editor.putInt("settings_lang_int", spinner_int);
            click_firebase("Settings_page_language", "language", spinner_int);
            lang_later="iw";
            Changes=true;
        }
        if (spinner_text.equalsIgnoreCase(getResources().getString(R.string.settings_lang_it))) {
            editor.putString("settings_lang", "it");
            editor.putInt("settings_lang_int", spinner_int);
            click_firebase("Settings_page_language", "language", spinner_int);
            lang_later="it";
            Changes=true;
        }
        if (spinner_text.equalsIgnoreCase(getResources().getString(R.string.settings_lang_pt_br))) {
            editor.putString("settings_lang", "pt");
            editor.putInt("settings_lang_int", spinner_int);
            click_firebase("Settings_page_language", "language", spinner_int);
            lang_later="pt";
            Changes=true;
        }
        if (spinner_text.equalsIgnoreCase(getResources().getString(R.string.settings_lang_vi))) {
            editor.putString("settings_lang", "vi");
            editor.putInt("settings_lang_int", spinner_int);
            click_firebase("Settings_page_language", "language", spinner_int);
            lang_later="vi";
            Changes=true;
        }
        if (spinner_text.equalsIgnoreCase(getResources().getString(R.string.settings_lang_uk))) {
            editor.putString("settings_lang", "uk");
            editor.putInt("settings_lang_int", spinner_int);
            click_firebase("Settings_page_language", "language", spinner_int);
            lang_later="uk";
            Changes=true;
        }
        if (spinner_text.equalsIgnoreCase(getResources().getString(R.string.settings_lang_pt))) {
            editor.putString("settings_lang", "pt");
            editor.putInt("settings_lang_int", spinner_int);
            click_firebase("Settings_page_language", "language", spinner_int);
            lang_later="pt";
            Changes=true;
        }
        if (spinner_text.equalsIgnoreCase(getResources().getString(R.string.settings_lang_ru))) {
            editor.putString("settings_lang", "ru");
            editor.putInt("settings_lang_int", spinner_int);
            click_firebase("Settings_page_language", "language", spinner_int);
            lang_later="ru";
            Changes=true;
        }
        if (spinner_text.equalsIgnoreCase(getResources().getString(R.string.settings_lang_el))) {
            editor.putString("settings_lang", "el");
            editor.putInt("settings_lang_int", spinner_int);
            click_firebase("Settings_page_language", "language", spinner_int);
            lang_later="el";
            Changes=true;
        }
        if (spinner_text.equalsIgnoreCase(getResources().getString(R.string.settings_lang_in))) {
            editor.putString("settings_lang", "in");
            editor.putInt("settings_lang_int", spinner_int);
            click_firebase("Settings_page_language", "language", spinner_int);
            lang_later="in";
            Changes=true;
        }
        if (spinner_text.equalsIgnoreCase(getResources().getString(R.string.settings_lang_sk))) {
            editor.putString("settings_lang", "sk");
            editor.putInt("settings_lang_int", spinner_int);
            click_firebase("Settings_page_language", "language", spinner_int);
            lang_later="sk";
            Changes=true;
        }
        if (spinner_text.equalsIgnoreCase(getResources().getString(R.string.settings_lang_tr))) {
            editor.putString("settings_lang", "tr");
            editor.putInt("settings_lang_int", spinner_int);
            click_firebase("Settings_page_language", "language", spinner_int);
            lang_later="tr";
            Changes=true;
        }

        // The animation flag is saved whether or not a label matched. commit writes synchronously,
        // so the callers can relaunch the app right after this method returns.
        editor.putBoolean("settings_anim", anim_switch.isChecked());

        editor.commit();

        // Logged as 1 for on and 0 for off under the parameter animation.
        if (anim_switch.isChecked()) {
            click_firebase("Settings_page_animation", "animation", 1);
            switch_later=true;
        } else {
            click_firebase("Settings_page_animation", "animation", 0);
            switch_later=false;
        }

        Log.v("SettingsDebug", "!!!!!!!!!!!!!!!!!!!! " + spinner_text.equalsIgnoreCase(getResources().getString(R.string.settings_lang_en)) + " " + anim_switch.isChecked());

    }

    /**
     * Logs an event named name with one integer parameter; language events carry the spinner
     * position, not the language code.
     */
    public void click_firebase(String name, String par, int par_value) {
        Bundle bundle = new Bundle();
        bundle.putInt(par, par_value);
        mFBanalytics.logEvent(name, bundle);
    }
}
