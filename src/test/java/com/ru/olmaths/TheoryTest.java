/*
 * Tests of the theory screens. A lesson's theory list leads to a detail screen showing title,
 * description, note and images. Tapping an image opens a full-screen dialog fragment given the
 * image's full address. Each opening of the detail screen bumps an "AppDetails" counter that
 * resets on the seventh.
 */
package com.ru.olmaths;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

/** Theories (TheoryActivity, TheoryAdapter, TheoryDetailsActivity, ImageDetailsFragment). */
public class TheoryTest extends AppTestCase {

    /**
     * Opens the theories of lesson 1, checks its two rows and clicks the first. It returns the
     * started intent so each test can launch the detail screen from it.
     */
    private Intent openFirstTheory() {
        TheoryActivity theories = launch(TheoryActivity.class, new Intent().putExtra("lessonId", 1).putExtra("lessonName", "Algebra"));
        RecyclerView list = theories.findViewById(R.id.recyclerView);
        assertEquals(2, rows(list));
        assertEquals("Linear equations", text(row(list, 0), R.id.tvTheory));
        row(list, 0).performClick();
        return nextStarted();
    }

    @Test
    public void listsALessonsTheoriesAndShowsOneWithItsImageFullScreen() {
        Intent details = openFirstTheory();
        TheoryDetailsActivity theory = launch(TheoryDetailsActivity.class, details);
        // The detail title joins "Theories - " with the lesson name passed along from the list.
        assertEquals("Theories - Algebra", theory.getSupportActionBar().getTitle().toString());
        assertEquals("Linear equations", text(theory, R.id.tvTitle));
        // trim() lets the comparison ignore whitespace around the description text.
        assertEquals("Do the same to both sides until x stands alone.", text(theory, R.id.tvDescription).trim());
        assertEquals(View.VISIBLE, theory.findViewById(R.id.tvNote).getVisibility());
        assertEquals(View.GONE, theory.findViewById(R.id.ivImage2).getVisibility());

        theory.findViewById(R.id.ivImage1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The image dialog fragment is found by its "functionDetailsFragment" tag, and its
        // imageUrl argument joins server.siteUrl() with the image's relative path.
        android.app.DialogFragment image = (android.app.DialogFragment) theory.getFragmentManager().findFragmentByTag("functionDetailsFragment");
        assertEquals(server.siteUrl() + "files/theory1.png", image.getArguments().getString("imageUrl"));
    }

    @Test
    public void countsOpeningsForAnInterstitialOnEverySeventh() {
        Intent details = openFirstTheory();
        android.content.SharedPreferences prefs = app.getSharedPreferences("AppDetails", Context.MODE_PRIVATE);
        launch(TheoryDetailsActivity.class, details);
        // The first opening counts 1; set to 6, the next opening would be the seventh and instead
        // resets the counter to 0.
        assertEquals(1, prefs.getInt("theoryScreenOpenCount", -1));
        prefs.edit().putInt("theoryScreenOpenCount", 6).commit();
        launch(TheoryDetailsActivity.class, details);
        assertEquals(0, prefs.getInt("theoryScreenOpenCount", -1));
    }
}
