/*
 * Checks a question's comments tab with a stored member. It opens the first question of lesson 1,
 * moves the pager to the third tab and reads the single comment from the test server. It then
 * opens the add-comment dialog fragment, submits it empty to get the field error, and submits
 * again with text. The final checks cover the list, which grows to two rows, the server's comments
 * array, and the dialog, which must be gone.
 */
package com.ru.olmaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Comments (CommentTabFragment, CommentsAdapter, CommentAddFragment). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentsTest extends AppTestCase {

    @Test
    public void listsCommentsAndAddsOneWithANameAndAComment() throws Exception {
        signIn(2, "Kumari Wickramasinghe Silva", "kumari@example.com");
        QuestionActivity question = launch(QuestionActivity.class, questionIntent(1, 11, 0));
        ViewPager pager = question.findViewById(R.id.viewpager);
        // The comments tab is at index 2, and its views are inflated only once the pager reaches
        // it, which is why the test waits.
        pager.setCurrentItem(2);
        waitFor(() -> pager.findViewById(R.id.commentRecycleView) != null);
        RecyclerView comments = pager.findViewById(R.id.commentRecycleView);
        assertEquals(1, rows(comments));
        assertEquals("Check by putting x back in.", text(row(comments, 0), R.id.tvComment));

        pager.findViewById(R.id.fabAddComment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DialogFragment add = (android.app.DialogFragment) question.getFragmentManager().findFragmentByTag("feedbackAddFragment");
        View form = add.getView();
        // The name field opens already filled with the stored member's name.
        assertEquals("Kumari Wickramasinghe Silva", text(form, R.id.etUsername));
        assertReadable(form.findViewById(R.id.etUsername));
        tap(form.findViewById(R.id.btnSubmitFeedback));
        // An empty comment is refused with this error on the comment field. The server's second
        // comment later turns out to be the typed text, which shows that the empty submit added
        // nothing.
        assertEquals("Required this field", ((EditText) form.findViewById(R.id.etFeedback)).getError().toString());

        ((EditText) form.findViewById(R.id.etFeedback)).setText("Nice question");
        assertReadable(form.findViewById(R.id.etFeedback));
        tap(form.findViewById(R.id.btnSubmitFeedback));
        // Waits for the list to grow from 1 to 2 rows after the comment is sent.
        waitFor(() -> comments.getAdapter().getItemCount() == 2);
        assertEquals("Nice question", server.data.getJSONArray("comments").getJSONObject(1).getString("comment"));
        assertNull(question.getFragmentManager().findFragmentByTag("feedbackAddFragment"));
    }
}
