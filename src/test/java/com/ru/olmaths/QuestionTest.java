/*
 * Tests of the question detail screen. It shows a question in three tabs loaded into a ViewPager,
 * and its toolbar menu saves the question to the device or removes it. A saved question reopened
 * from the saved list is fetched again from the server. Each opening also bumps an "AppDetails"
 * counter that resets on the sixth.
 */
package com.ru.olmaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ru.olmaths.models.Question;

import org.junit.Test;

/** One question (QuestionActivity, QuestionTabFragment). */
public class QuestionTest extends AppTestCase {

    @Test
    public void showsTheQuestionInThreeTabs() {
        QuestionActivity question = launch(QuestionActivity.class, questionIntent(1, 11, 0));
        TabLayout tabs = question.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Comments", tabs.getTabAt(2).getText().toString());
        ViewPager pager = question.findViewById(R.id.viewpager);
        // Tab content arrives after launch, so the test waits until the question text view exists
        // inside the pager.
        waitFor(() -> pager.findViewById(R.id.tvQuestion) != null);
        assertEquals("Solve 2x + 3 = 11.", text(pager, R.id.tvQuestion));
        assertEquals("Question added by : Kumari Silva", text(pager, R.id.tvAddedBy));
    }

    @Test
    public void savesAQuestionThenRefetchesAndRemovesTheSavedOne() throws Exception {
        QuestionActivity question = launch(QuestionActivity.class, questionIntent(1, 11, 0));
        // An unsaved question offers Save and hides Remove; saving writes it to the device store,
        // which then holds one question.
        assertTrue(menu(question).findItem(R.id.menuSave).isVisible());
        assertFalse(menu(question).findItem(R.id.menuRemove).isVisible());
        shadowOf(question).clickMenuItem(R.id.menuSave);
        assertEquals(1, new Question().loadQuestions(app).length());

        // Tag 0 lists saved questions from the device. The server text is changed after the click,
        // so the detail screen showing "2x + 5" proves it fetched the question again rather than
        // using the stored copy.
        QuestionsListActivity saved = launch(QuestionsListActivity.class, new Intent().putExtra("tag", 0));
        row(saved.findViewById(R.id.questionsRecyclerView), 0).performClick();
        server.data.getJSONArray("questions").getJSONObject(0).put("question", "Solve 2x + 5 = 11.");
        QuestionActivity savedQuestion = launch(QuestionActivity.class, nextStarted());
        ViewPager pager = savedQuestion.findViewById(R.id.viewpager);
        waitFor(() -> pager.findViewById(R.id.tvQuestion) != null);
        assertEquals("Solve 2x + 5 = 11.", text(pager, R.id.tvQuestion));
        assertTrue(menu(savedQuestion).findItem(R.id.menuRemove).isVisible());
        // For a saved question Remove is offered, and it empties the device store.
        shadowOf(savedQuestion).clickMenuItem(R.id.menuRemove);
        assertEquals(0, new Question().loadQuestions(app).length());
    }

    /**
     * The toolbar menu is filled in after launch, so this waits for menuSave to exist before
     * returning the menu.
     */
    private static Menu menu(QuestionActivity question) {
        Toolbar toolbar = question.findViewById(R.id.action_bar);
        waitFor(() -> toolbar.getMenu().findItem(R.id.menuSave) != null);
        return toolbar.getMenu();
    }

    @Test
    public void countsOpeningsForAnInterstitialOnEverySixth() {
        android.content.SharedPreferences prefs = app.getSharedPreferences("AppDetails", Context.MODE_PRIVATE);
        // With the count at 5, this opening is the sixth, and the counter resets to 0 instead of
        // going to 6.
        prefs.edit().putInt("screenOpenCount", 5).commit();
        launch(QuestionActivity.class, questionIntent(1, 11, 0));
        assertEquals(0, prefs.getInt("screenOpenCount", -1));
    }
}
