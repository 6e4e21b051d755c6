/*
 * Shows a short tutorial of screenshots with captions, then opens gridviewmainclass. Opening it
 * also stores first_open = 1 in the shared preferences file. Tapping either the text button or the
 * arrow image advances the slides, and both taps share the count field as the index of the next
 * slide.
 */
package com.ellanor.uninstaller.frontend;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellanor.uninstaller.R;

public class info_page extends AppCompatActivity {

    /**
     * Name of the shared preferences file; settings_page uses the same name, so both classes read
     * and write one store.
     */
    String MyPREFERENCES = "Revo7012";
    SharedPreferences sharedPref;

    /**
     * Index of the next slide to show; starts at 1 because slide 0 is shown as soon as the screen
     * opens.
     */
    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_page);

        getSupportActionBar().hide();

        final ImageView img = (ImageView) findViewById(R.id.info_page_img);

        ImageView img_next = (ImageView) findViewById(R.id.info_page_img_next);

        final TextView next = (TextView) findViewById(R.id.info_page_next);
        final TextView info = (TextView) findViewById(R.id.info_page_info);

        // Only indices 0 to 2 are ever shown, because the handlers open the main screen once count
        // passes 2. info_array is indexed in step with this array.
        final int[] image_array = {
                R.drawable.screen1,
                R.drawable.screen2,
                R.drawable.screen3,
                R.drawable.screen3,
                R.drawable.screen3,
                R.drawable.screen3,
                R.drawable.screen3,
                R.drawable.screen3,
                R.drawable.screen3,
                R.drawable.screen3,
        };

        final int[] info_array = {
                R.string.info_page_info1,
                R.string.info_page_info2,
                R.string.info_page_info3,
                R.string.info_page_info3,
                R.string.info_page_info3,
                R.string.info_page_info3,
                R.string.info_page_info3,
                R.string.info_page_info3,
                R.string.info_page_info3,
                R.string.info_page_info3,
        };


        sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // commit writes synchronously, and the flag is written again on every open.
        editor.putInt("first_open",1);
        editor.commit();



        img.setImageResource(image_array[0]);
        info.setText(getResources().getString(info_array[0]));

        next.setText(getResources().getString(R.string.info_page_next));

        count = 1;

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace from count = 1: the first tap shows slide 1 and sets count to 2. The
                // second tap relabels the button Exit, shows slide 2 and sets count to 3. The
                // third and later taps start gridviewmainclass without changing count.
                if (count > 1) {
                    next.setText("Exit");
                }
                if (count > 2) {
                    Intent intent = new Intent(info_page.this, gridviewmainclass.class);
                    startActivity(intent);
                } else {
                    img.setImageResource(image_array[count]);
                    info.setText(getResources().getString(info_array[count]));
                    count++;
                }
            }
        });

        // Does exactly what the text button does and shares count with it, so mixing the two still
        // advances one slide per tap.
        img_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count > 1) {
                    next.setText("Exit");
                }
                if (count > 2) {
                    Intent intent = new Intent(info_page.this, gridviewmainclass.class);
                    startActivity(intent);
                } else {
                    img.setImageResource(image_array[count]);
                    info.setText(getResources().getString(info_array[count]));
                    count++;
                }
            }
        });
    }
}
