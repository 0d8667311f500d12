/*
 * Drives a question's answers tab through Robolectric. It opens the lesson question list, follows
 * a row into QuestionActivity and waits for the tab's RecyclerView to fill from the test server,
 * then checks rows, vote counts and where taps lead. answersTab and answerIntent chain the
 * AppTestCase helpers so that each test reaches the list or an answer screen the same way. Tests
 * that vote or add call signIn first, because a stored member decides whether SignInActivity opens
 * instead.
 */
package com.ru.olmaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Answers (AnswerListTabFragment, AnswersAdapter, ViewAnswerActivity). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnswersTest extends AppTestCase {

    /**
     * Position picks which row of lesson 1's question list to open, with 11 passed as totalQuiz.
     * The pager is returned only after the answers list has been inflated inside it, because that
     * view appears after the server replies.
     */
    private ViewPager answersTab(int position) {
        QuestionActivity question = launch(QuestionActivity.class, questionIntent(1, 11, position));
        ViewPager pager = question.findViewById(R.id.viewpager);
        waitFor(() -> pager.findViewById(R.id.answerRecycleView) != null);
        return pager;
    }

    /**
     * Clicks the answer row at position on the first question's answers tab and returns the intent
     * that the click starts, so a test can launch ViewAnswerActivity with it.
     */
    private Intent answerIntent(int position) {
        RecyclerView answers = answersTab(0).findViewById(R.id.answerRecycleView);
        row(answers, position).performClick();
        return nextStarted();
    }

    @Test
    public void listsAQuestionsAnswersAndOpensOne() throws Exception {
        RecyclerView answers = answersTab(0).findViewById(R.id.answerRecycleView);
        assertEquals(2, rows(answers));
        View first = row(answers, 0);
        // Non-breaking spaces are turned into plain ones before comparing, because the displayed
        // answer text can hold them.
        assertEquals("2x = 8, so x = 4", text(first, R.id.tvAnswer).replace('\u00a0', ' '));
        assertEquals("1", text(first, R.id.tvTrueCount));
        first.performClick();
        Intent next = nextStarted();
        assertEquals(ViewAnswerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("answerId", 0));

        ViewAnswerActivity answer = launch(ViewAnswerActivity.class, next);
        // For this answer the test expects the first image view to be shown and the second to be
        // hidden.
        assertEquals(View.VISIBLE, answer.findViewById(R.id.ivAnsImg1).getVisibility());
        assertEquals(View.GONE, answer.findViewById(R.id.ivAnsImg2).getVisibility());
    }

    @Test
    public void aFirstVoteAddsAndAChangedVoteMovesTheCount() throws Exception {
        signIn(1, "Nimal Perera", "nimal@example.com");
        ViewAnswerActivity answer = launch(ViewAnswerActivity.class, answerIntent(0));
        // A false vote with no earlier vote raises the false count from 0 to 1 and leaves the true
        // count at 1.
        tap(answer.findViewById(R.id.falseLayout));
        waitFor(() -> text(answer, R.id.tvFalseCount).equals("1"));
        assertEquals("1", text(answer, R.id.tvTrueCount));

        // When the same member switches to true, the vote moves: true goes from 1 to 2 and false
        // falls back to 0, so the vote is not counted twice.
        tap(answer.findViewById(R.id.trueLayout));
        waitFor(() -> text(answer, R.id.tvTrueCount).equals("2"));
        assertEquals("0", text(answer, R.id.tvFalseCount));
        // Index 1 of the server's likes array is checked as this member's vote, which now has
        // likeStatus 1 after the switch.
        JSONObject vote = server.data.getJSONArray("likes").getJSONObject(1);
        assertEquals(1, vote.getInt("memberId"));
        assertEquals(1, vote.getInt("likeStatus"));
    }

    @Test
    public void votingOrAddingWithoutAMemberOpensSignInAndTheVoteGoesOnceSignedIn() {
        // With no stored member, the add button leads to SignInActivity.
        answersTab(0).findViewById(R.id.fabAddAnswer).performClick();
        assertEquals(SignInActivity.class.getName(), nextStarted().getComponent().getClassName());

        ViewAnswerActivity answer = launch(ViewAnswerActivity.class, answerIntent(0));
        tap(answer.findViewById(R.id.trueLayout));
        assertEquals(SignInActivity.class.getName(), nextStarted().getComponent().getClassName());
        // After the member is stored, the same tap goes through and the true count goes from 1 to
        // 2.
        signIn(1, "Nimal Perera", "nimal@example.com");
        tap(answer.findViewById(R.id.trueLayout));
        waitFor(() -> text(answer, R.id.tvTrueCount).equals("2"));
    }

    @Test
    public void theAddButtonOpensTheFormUnlessTheQuestionIsAnswered() {
        signIn(1, "Nimal Perera", "nimal@example.com");
        answersTab(0).findViewById(R.id.fabAddAnswer).performClick();
        Intent add = nextStarted();
        assertEquals(AnswerAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(1, add.getIntExtra("questionId", 0));

        // Opens the question at position 1. Its add button is expected to end hidden, and the test
        // waits because the visibility changes only after the server replies.
        View done = answersTab(1).findViewById(R.id.fabAddAnswer);
        waitFor(() -> done.getVisibility() != View.VISIBLE);
        assertNotEquals(View.VISIBLE, done.getVisibility());
    }
}
