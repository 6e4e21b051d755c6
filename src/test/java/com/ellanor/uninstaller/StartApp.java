package com.ellanor.uninstaller;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ellanor.uninstaller.frontend.MainActivity;
import com.ellanor.uninstaller.frontend.gridviewmainclass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: starts the app from its launcher with a few installed packages, prints what the
 * main screen lists and saves a picture of it as target/main-screen.png.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestApps.install("com.example.notes", "Notes", "1.2", false, 1700000000000L, 3 * 1024 * 1024);
        TestApps.install("com.example.game", "Example Game Pro", "2.0", false, 1710000000000L, 1536 * 1024);
        TestApps.install("org.weather.today", "Weather Today", "5.1", false, 1720000000000L, 700 * 1024);
        TestApps.install("com.android.clock", "Clock", "14", true, 1600000000000L, 2048 * 1024);

        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("MainActivity opened: " + next.getComponent().getClassName());

        gridviewmainclass main = Robolectric.buildActivity(gridviewmainclass.class, next).setup().visible().get();
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        System.out.println("Main screen: " + main.getTitle());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            System.out.println("  " + text(cell, R.id.grid_item_label) + " | installed" + text(cell, R.id.grid_item_date)
                    + " | " + text(cell, R.id.grid_item_size));
        }

        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/main-screen.png");
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }
}
