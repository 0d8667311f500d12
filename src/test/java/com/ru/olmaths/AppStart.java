/*
 * Runs the app's start-up as a user would. It launches SplashActivity with a launcher intent
 * against the test server, follows the intent Splash starts to the next screen and lets that
 * screen load. It then prints the title, the advertisement count and every visible text, and
 * writes a PNG of the window. ShadowLog is sent to standard output so the app's logs appear beside
 * the printout.
 */
package com.ru.olmaths;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;

/**
 * README's start: the app in its host. Starts the launcher activity, SplashActivity, against the
 * backend stand-in, follows it to the home screen, prints what that shows and saves a screenshot
 * to target/home.png. Run with: mvn -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        System.out.println("backend stand-in: " + server.serverUrl());
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Intent next = nextStarted();
        System.out.println("SplashActivity opened " + next.getComponent().getShortClassName());
        // The next screen's class is read from the intent Splash started, so whichever screen it
        // chooses is the one launched. asSubclass fails at once if that class is not an
        // AppCompatActivity.
        AppCompatActivity home = (AppCompatActivity) launch(Class.forName(next.getComponent().getClassName()).asSubclass(AppCompatActivity.class), next);
        ViewPager ads = home.findViewById(R.id.adsPager);
        // Only a screen that has an advertisement pager waits for its adapter; other screens go
        // straight to the idle step.
        if (ads != null) {
            waitFor(() -> ads.getAdapter() != null);
        }
        // An extra 1.5 s of looper time lets images and late replies settle before the printing
        // and drawing.
        idleFor(1500);

        System.out.println("screen: " + home.getClass().getSimpleName() + ", title: " + home.getSupportActionBar().getTitle());
        if (ads != null) {
            System.out.println("advertisements: " + ads.getAdapter().getCount());
        }
        printTexts(home.getWindow().getDecorView());

        View root = home.getWindow().getDecorView();
        // Draws the decor view into an ARGB_8888 bitmap of its laid-out size. Native graphics mode
        // is needed for real pixels to be drawn.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/home.png");
    }

    /**
     * Depth-first walk that prints each non-empty TextView text. It returns at any view that is
     * not VISIBLE, so whole hidden subtrees are skipped.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
