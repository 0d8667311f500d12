/*
 * Tests the navigation drawer from MainActivity and other screens. select launches the home screen
 * once, keeps its drawer menu, and fires one item per call, returning the intent that item starts.
 * Because the activity and menu are reused, the order of selections within a test matters, and by
 * the end the home screen is finishing. Other tests check items that depend on a stored member, on
 * the static daily-quiz flag, and on each screen's back arrow and checked item.
 */
package com.ru.olmaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.navigation.NavigationView;
import com.ru.olmaths.helpers.HelperMethods;

import org.junit.Test;

/** The navigation drawer (BaseActivity.actionBarStyle). */
public class DrawerTest extends AppTestCase {

    /**
     * select creates this on first use and shares it across that test's selections. JUnit makes a
     * new instance for each test, so it starts as null.
     */
    private MainActivity home;
    private Menu menu;

    private Intent select(int itemId) {
        if (home == null) {
            // requestId 0 is the plain start that HomeTest also uses.
            home = launch(MainActivity.class, new Intent().putExtra("requestId", 0));
            menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        }
        // Runs the item's selection handler, as a drawer tap would.
        menu.performIdentifierAction(itemId, 0);
        return nextStarted();
    }

    private void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void everyItemOpensItsScreen() {
        assertOpens(MainActivity.class, select(R.id.nav_home));
        // Theories and lessons open with lessonType 0 and 1. The default of -1 shows that the
        // extra is really set.
        assertEquals(0, select(R.id.nav_theories).getIntExtra("lessonType", -1));
        Intent lessons = select(R.id.nav_lessons);
        assertOpens(LessonActivity.class, lessons);
        assertEquals(1, lessons.getIntExtra("lessonType", -1));
        Intent all = select(R.id.nav_all_quiz);
        assertOpens(QuestionsListActivity.class, all);
        // All quizzes opens the question list with lessonId 0 instead of one lesson's id.
        assertEquals(0, all.getIntExtra("lessonId", -1));
        assertOpens(ExamQuestionActivity.class, select(R.id.nav_exam_quiz));
        assertOpens(PaperActivity.class, select(R.id.nav_papers));
        // Saved questions open with tag 0.
        assertEquals(0, select(R.id.nav_save_questions).getIntExtra("tag", -1));
        assertOpens(AboutAppActivity.class, select(R.id.nav_about_app));
        // Rate us opens a market details URI for the app's own package.
        assertEquals("market://details?id=com.ru.olmaths", select(R.id.nav_rate_us).getDataString());
        assertEquals(Intent.ACTION_VIEW, select(R.id.nav_privacy).getAction());
        // By this point, one of the selections has finished the home screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void profileAndMessageNeedAStoredMember() {
        // Without a stored member, both items go to SignInActivity. After signIn, the same items
        // open their own screens.
        assertOpens(SignInActivity.class, select(R.id.nav_profile));
        assertOpens(SignInActivity.class, select(R.id.nav_message));
        signIn(1, "Nimal Perera", "nimal@example.com");
        assertOpens(ProfileActivity.class, select(R.id.nav_profile));
        assertOpens(MessageActivity.class, select(R.id.nav_message));
    }

    @Test
    public void dailyQuizShowsOnlyWhenEnabledAndOpensTheSmsRegistration() {
        // The flag is 0 from setup, so the item is hidden. A fresh launch after setting the flag
        // to 1 is needed to see the change.
        home = launch(MainActivity.class, new Intent());
        assertFalse(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_daily_quiz).isVisible());

        HelperMethods.isEnableDailyQuiz = 1;
        home = launch(MainActivity.class, new Intent());
        menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_daily_quiz).isVisible());
        menu.performIdentifierAction(R.id.nav_daily_quiz, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Instead of starting an activity, this item shows a dialog fragment under this tag.
        assertNotNull(home.getFragmentManager().findFragmentByTag("ideamartDialogFragment"));
    }

    @Test
    public void exitClosesAndOtherScreensGetABackArrowAndTheirCheckedItem() {
        home = launch(MainActivity.class, new Intent());
        // The home screen has no back arrow, and its exit item finishes it.
        assertEquals(0, home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_exit, 0);
        assertTrue(home.isFinishing());

        PaperActivity papers = launch(PaperActivity.class, new Intent().putExtra("tag", 1));
        // With tag 1, the papers screen checks the menu item at index 5 and shows a back arrow,
        // and pressing that arrow finishes the screen.
        assertTrue(((NavigationView) papers.findViewById(R.id.nav_view)).getMenu().getItem(5).isChecked());
        assertTrue((papers.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(papers).clickMenuItem(android.R.id.home);
        assertTrue(papers.isFinishing());
    }
}
