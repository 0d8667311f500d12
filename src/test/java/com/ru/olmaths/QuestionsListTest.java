/*
 * Tests of the question list screen. It shows ten questions per page and gets its page count from
 * a total, which is either the totalQuiz extra or, for all questions, a number fetched from the
 * server. Next, Back and a number keypad fragment change pages, and the keypad refuses
 * out-of-range entries. The tag extra chooses the list's source: 0 for questions saved on the
 * device, 2 for the daily questions, 3 for the member's own. Any other launch lists a lesson.
 */
package com.ru.olmaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ru.olmaths.models.Question;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Question lists (QuestionsListActivity, QuestionsListAdapter, NumberFragment). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionsListTest extends AppTestCase {

    /**
     * Launches with the same lessonId, lessonName and totalQuiz extras that LessonsTest sees a
     * lesson row send.
     */
    private QuestionsListActivity lesson(int lessonId, String name, int totalQuiz) {
        return launch(QuestionsListActivity.class, new Intent().putExtra("lessonId", lessonId).putExtra("lessonName", name).putExtra("totalQuiz", totalQuiz));
    }

    @Test
    public void pagesALessonsQuestionsTenAtATime() {
        QuestionsListActivity list = lesson(1, "Algebra", 11);
        RecyclerView questions = list.findViewById(R.id.questionsRecyclerView);
        // 11 questions at ten per page round up to 2 pages, hence " / 2", and the first page holds
        // 10 rows.
        assertEquals(10, rows(questions));
        assertEquals(" / 2", text(list, R.id.tvTotalPages));
        assertEquals("Algebra", list.getSupportActionBar().getTitle().toString());

        list.findViewById(R.id.nextBtn).performClick();
        // Page 2 loads asynchronously and holds the one remaining question, numbered 11, so
        // numbering carries across pages.
        waitFor(() -> questions.getAdapter().getItemCount() == 1);
        assertEquals("Question 11", text(row(questions, 0), R.id.questionNo));
        assertEquals("2", text(list, R.id.etPage));

        // Keeping the adapter lets the test show that Next on the last page does nothing: after
        // 300 ms the same adapter instance is still attached.
        RecyclerView.Adapter<?> lastPage = questions.getAdapter();
        list.findViewById(R.id.nextBtn).performClick();
        idleFor(300);
        assertTrue(lastPage == questions.getAdapter());
        list.findViewById(R.id.backBtn).performClick();
        waitFor(() -> questions.getAdapter().getItemCount() == 10);
        assertEquals("1", text(list, R.id.etPage));
    }

    @Test
    public void allQuestionsTakeTheirPageCountFromTheServer() {
        // Lesson id 0 with totalQuiz 0 is the all-questions list. Its total of 13 comes from the
        // server, is appended to the title and gives 2 pages.
        QuestionsListActivity list = lesson(0, "All Questions", 0);
        assertEquals(10, rows(list.findViewById(R.id.questionsRecyclerView)));
        waitFor(() -> list.getSupportActionBar().getTitle().toString().equals("All Questions - 13"));
        assertEquals(" / 2", text(list, R.id.tvTotalPages));
    }

    @Test
    public void keypadRejectsZeroAndPagesPastTheLast() {
        QuestionsListActivity list = lesson(0, "All Questions", 0);
        RecyclerView questions = list.findViewById(R.id.questionsRecyclerView);
        // The keypad checks entries against the page count, so the test waits until that count is
        // known.
        waitFor(() -> text(list, R.id.tvTotalPages).equals(" / 2"));
        list.findViewById(R.id.etPage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the page field opens the keypad fragment, looked up by its "numberFragment" tag
        // in the framework fragment manager.
        View keypad = list.getFragmentManager().findFragmentByTag("numberFragment").getView();
        tap(keypad.findViewById(R.id.num3));
        assertEquals("3", text(keypad, R.id.tvNumber));
        // Page 3 is past the last of 2 pages, so the error is shown.
        tap(keypad.findViewById(R.id.btnOk));
        assertEquals(View.VISIBLE, keypad.findViewById(R.id.tvError).getVisibility());
        // Ten nines make a number above Integer.MAX_VALUE, which must also end in the error.
        for (int key = 0; key < 10; key++) {
            tap(keypad.findViewById(R.id.num9));
        }
        tap(keypad.findViewById(R.id.btnOk));
        assertEquals(View.VISIBLE, keypad.findViewById(R.id.tvError).getVisibility());
        // After Clear, OK leaves the list on page 1.
        tap(keypad.findViewById(R.id.btnClear));
        tap(keypad.findViewById(R.id.btnOk));
        assertEquals("1", text(list, R.id.etPage));

        tap(keypad.findViewById(R.id.num2));
        tap(keypad.findViewById(R.id.btnOk));
        // Page 2 is valid and holds the last 13 − 10 = 3 questions.
        waitFor(() -> questions.getAdapter().getItemCount() == 3);
        assertEquals("2", text(list, R.id.etPage));
    }

    @Test
    public void aMembersOwnQuestionsArePagedByTheirCount() {
        signIn(2, "Kumari Silva", "kumari@example.com");
        // Tag 3 with member 2 signed in lists that member's own questions, with pages taken from
        // their count.
        QuestionsListActivity mine = launch(QuestionsListActivity.class, new Intent().putExtra("tag", 3));
        assertEquals(10, rows(mine.findViewById(R.id.questionsRecyclerView)));
        waitFor(() -> text(mine, R.id.tvTotalPages).equals(" / 2"));
    }

    @Test
    public void savedQuestionsComeFromTheDeviceAndEmptyShowsTheEmptyLayout() throws Exception {
        QuestionsListActivity saved = launch(QuestionsListActivity.class, new Intent().putExtra("tag", 0));
        // The device holds no saved questions at start, so the empty layout shows and the totals
        // are hidden.
        assertEquals(View.VISIBLE, saved.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(View.GONE, saved.findViewById(R.id.totalLayout).getVisibility());

        Question question = new Question();
        question.setQuestionId(12);
        question.setQuestion("Find the area of a circle of radius 7 cm.");
        question.setLessonName("Geometry");
        // Inserting writes the question to the device store; only the pull-to-refresh reloads the
        // list.
        question.insertQuestions(app);
        pull(saved, R.id.refreshQuestions);
        RecyclerView list = saved.findViewById(R.id.questionsRecyclerView);
        assertEquals(View.GONE, saved.findViewById(R.id.emptyLayout).getVisibility());
        row(list, 0).performClick();
        Intent next = nextStarted();
        assertEquals(12, next.getIntExtra("id", 0));
        // The saved question opens with its id, 12, and tag 0, which marks it as a saved question.
        assertEquals(0, next.getIntExtra("tag", -1));
    }

    @Test
    public void todaysQuestionsShowTheDate() {
        QuestionsListActivity daily = launch(QuestionsListActivity.class, new Intent().putExtra("tag", 2));
        assertEquals(2, rows(daily.findViewById(R.id.questionsRecyclerView)));
        // The daily list (tag 2) shows dailyLayout in place of allLayout and uses the
        // daily-questions title.
        assertEquals(View.VISIBLE, daily.findViewById(R.id.dailyLayout).getVisibility());
        assertEquals(View.GONE, daily.findViewById(R.id.allLayout).getVisibility());
        assertEquals(daily.getString(R.string.daily_questions), daily.getSupportActionBar().getTitle().toString());
    }
}
