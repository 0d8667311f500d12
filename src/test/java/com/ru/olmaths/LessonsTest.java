/*
 * Tests of the lessons screen. Each test launches it through the inherited helpers, reads one row,
 * clicks it and checks which screen the started intent names and which extras it carries. Without
 * extras, a row shows its quiz count and leads to a question list. With lessonType 0, the count is
 * hidden and the row leads to that lesson's theories.
 */
package com.ru.olmaths;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

/** Lessons and theories (LessonActivity, LessonsAdapter). */
public class LessonsTest extends AppTestCase {

    @Test
    public void withoutExtrasListsLessonsWithQuizCountsAndOpensTheirQuestions() {
        // A null intent means no lessonType extra, so rows lead to question lists rather than
        // theories.
        LessonActivity lessons = launch(LessonActivity.class, null);
        RecyclerView list = lessons.findViewById(R.id.recyclerView);
        assertEquals(4, rows(list));
        View algebra = row(list, 0);
        assertEquals("Algebra", text(algebra, R.id.tvLesson));
        assertEquals("11", text(algebra, R.id.tvQuizCount));
        algebra.performClick();
        Intent next = nextStarted();
        assertEquals(QuestionsListActivity.class.getName(), next.getComponent().getClassName());
        // The row's id and the count it displays travel as extras, so the question list receives
        // 11, the same number shown as text on the row.
        assertEquals(1, next.getIntExtra("lessonId", 0));
        assertEquals(11, next.getIntExtra("totalQuiz", 0));
    }

    @Test
    public void theoryTypeOpensALessonsTheories() {
        // lessonType 0 selects the theory mode, in which rows carry the lesson name on to the
        // theory screen.
        LessonActivity lessons = launch(LessonActivity.class, new Intent().putExtra("lessonType", 0));
        View geometry = row(lessons.findViewById(R.id.recyclerView), 1);
        assertEquals(View.GONE, geometry.findViewById(R.id.tvQuizCount).getVisibility());
        geometry.performClick();
        Intent next = nextStarted();
        assertEquals(TheoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("lessonId", 0));
        assertEquals("Geometry", next.getStringExtra("lessonName"));
    }
}
