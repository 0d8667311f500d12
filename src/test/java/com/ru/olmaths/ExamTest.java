/*
 * Tests ExamQuestionActivity against the server's seeded data: the list, the lesson spinner, the
 * title count and page total, filtering by lesson, pull-to-refresh after changing the server data,
 * and the number keypad for choosing a page. The second test adds rows on the server before launch
 * to check how many questions one page holds.
 */
package com.ru.olmaths;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Exam questions (ExamQuestionActivity). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExamTest extends AppTestCase {

    @Test
    public void listsAllExamQuestionsThenALessonsAndRefreshes() throws Exception {
        ExamQuestionActivity exam = launch(ExamQuestionActivity.class, null);
        Spinner lessons = exam.findViewById(R.id.lessonSpinner);
        RecyclerView questions = exam.findViewById(R.id.questionsRecyclerView);
        assertEquals(3, rows(questions));
        assertEquals("All Questions", lessons.getAdapter().getItem(0).toString());
        assertEquals(3, lessons.getAdapter().getCount());
        // The title is the selected lesson's name, a dash, and the number of questions listed.
        assertEquals("All Questions - 3", exam.getSupportActionBar().getTitle().toString());
        // Three questions fit on a single page.
        assertEquals(" / 1", text(exam, R.id.tvTotalPages));

        // Spinner index 2 filters to one lesson, and the list shrinks to one row.
        lessons.setSelection(2);
        waitFor(() -> questions.getAdapter().getItemCount() == 1);
        assertEquals("Geometry - 1", exam.getSupportActionBar().getTitle().toString());
        assertEquals("Question 103", text(row(questions, 0), R.id.questionNo));

        // Setting status 0 on this server question hides it, so after a refresh the count falls
        // from 3 to 2.
        server.data.getJSONArray("questions").getJSONObject(16).put("status", 0);
        pull(exam, R.id.refreshQuestions);
        waitFor(() -> exam.getSupportActionBar().getTitle().toString().equals("All Questions - 2"));

        // Tapping the page field opens a number keypad fragment. Entering 1 and pressing OK shows
        // no error and reloads page 1, which has two questions.
        exam.findViewById(R.id.etPage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View keypad = exam.getFragmentManager().findFragmentByTag("numberFragment").getView();
        tap(keypad.findViewById(R.id.num1));
        tap(keypad.findViewById(R.id.btnOk));
        assertEquals(View.GONE, keypad.findViewById(R.id.tvError).getVisibility());
        waitFor(() -> questions.getAdapter().getItemCount() == 2);
    }

    @Test
    public void tenExamQuestionsMakeOnePage() throws Exception {
        // Ids 200 to 206 add seven copies of the same question, raising the list from 3 to 10. All
        // ten still show on one page, so a page holds at least ten questions.
        for (int id = 200; id < 207; id++) {
            server.data.getJSONArray("questions").put(new JSONObject(server.data.getJSONArray("questions").getJSONObject(16).toString()).put("id", id));
        }
        ExamQuestionActivity exam = launch(ExamQuestionActivity.class, null);
        assertEquals(10, rows(exam.findViewById(R.id.questionsRecyclerView)));
        assertEquals(" / 1", text(exam, R.id.tvTotalPages));
    }
}
