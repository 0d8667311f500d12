/*
 * Tests of what a signed-in member can do. The sign-in result is handled for both cancel and
 * success, and the profile opens the member's lists and logs out. Those lists can show, open and
 * delete the member's own questions and answers, the add button obeys a static switch, and a
 * message can be sent. Most tests seed a member with signIn, launch one screen and check two
 * things: the intents it starts, and the JSON in server.data after the screen's requests have gone
 * out.
 */
package com.ru.olmaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.ru.olmaths.helpers.HelperMethods;
import com.ru.olmaths.models.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Sign in, profile, the member's questions and answers, and the message. */
public class MemberTest extends AppTestCase {

    @Test
    public void signInRegistersAndStoresTheMemberWhileACancelKeepsTheScreen() {
        SignInActivity signIn = launch(SignInActivity.class, null);
        // SignInButton takes its clicks on the button inside it
        ((ViewGroup) signIn.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        // Keeping the started sign-in intent lets the test deliver two outcomes, a cancel and then
        // a success, back to the same request.
        Intent page = shadowOf(signIn).getNextStartedActivityForResult().intent;
        shadowOf(signIn).receiveResult(page, Activity.RESULT_CANCELED, null);
        // Time is let pass after the cancel so any delayed handling has run; the screen must still
        // be open and no email stored.
        idleFor(200);
        assertFalse(signIn.isFinishing());
        assertNull(new User().getDetails(app).getEmail());

        // A successful result carries the display name, email and photo URL as extras. The screen
        // finishes only after the member has been registered and stored.
        shadowOf(signIn).receiveResult(page, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Sunil Fernando")
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "sunil@example.com").putExtra(GoogleSignIn.EXTRA_PHOTO_URL, "https://photos.example/sunil.png"));
        // Finishing is awaited rather than asserted at once because it follows the registration
        // round trip.
        waitFor(signIn::isFinishing);
        User user = new User().getDetails(app);
        // The stored id of 3 is the one expected for this newly registered member.
        assertEquals(3, user.getUserId());
        assertEquals("Sunil Fernando", user.getName());
        assertEquals("https://photos.example/sunil.png", user.getImage());
    }

    @Test
    public void profileShowsTheMemberOpensTheirListsAndLogsOut() {
        signIn(1, "Nimal Perera", "nimal@example.com");
        ProfileActivity profile = launch(ProfileActivity.class, null);
        assertEquals("Nimal Perera", text(profile, R.id.tvName));
        assertEquals("nimal@example.com", text(profile, R.id.tvEmail));
        profile.findViewById(R.id.btnMyQuestions).performClick();
        // Both profile buttons open a list screen told apart by the tag extra: 1 for the member's
        // questions, 2 for their answers. These are the same tags the list tests below launch
        // with.
        assertEquals(1, nextStarted().getIntExtra("tag", 0));
        profile.findViewById(R.id.btnMyAnswers).performClick();
        assertEquals(2, nextStarted().getIntExtra("tag", 0));

        // Logout returns to the lessons screen and clears the stored details, so a fresh
        // getDetails then has no email.
        profile.findViewById(R.id.btnLogout).performClick();
        assertEquals(LessonActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(new User().getDetails(app).getEmail());
    }

    /**
     * Clicks the row's remove link, confirms with the positive button of the latest AlertDialog,
     * then idles the main looper. The idle lets work queued by the confirmation start before the
     * caller waits for the list to shrink.
     */
    private void remove(View row) {
        row.findViewById(R.id.tvBtnRemove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myQuestionsShowTheirReviewAndAreDeletedAfterConfirmation() throws Exception {
        signIn(1, "Nimal Perera", "nimal@example.com");
        // Tag 1 is the member's own questions list.
        MyDataListActivity mine = launch(MyDataListActivity.class, new Intent().putExtra("tag", 1));
        RecyclerView list = mine.findViewById(R.id.recyclerView);
        assertEquals(2, rows(list));
        assertEquals("My Questions", mine.getSupportActionBar().getTitle().toString());
        // Row 1 is an inactive question whose review shows its status followed by the note; row 0
        // has no review, so its review view is hidden.
        assertEquals("Inactive Please add the units", text(row(list, 1), R.id.tvReview));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tvReview).getVisibility());

        row(list, 0).findViewById(R.id.tvBtnQuestion).performClick();
        Intent question = nextStarted();
        // Opening one's own question passes tag 3 and the question id, 13 for the first row.
        assertEquals(3, question.getIntExtra("tag", 0));
        assertEquals(13, question.getIntExtra("id", 0));

        remove(row(list, 0));
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Deletion is checked on both sides: the adapter drops to one row, and the server's
        // questions array holds 16 entries.
        assertEquals(16, server.data.getJSONArray("questions").length());
    }

    @Test
    public void myAnswersOpenAndAreDeleted() throws Exception {
        signIn(2, "Kumari Silva", "kumari@example.com");
        MyDataListActivity mine = launch(MyDataListActivity.class, new Intent().putExtra("tag", 2));
        RecyclerView list = mine.findViewById(R.id.recyclerView);
        assertEquals(2, rows(list));
        // On the answers list (tag 2) the add-question button is hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.fabAddQuestion).getVisibility());
        row(list, 0).findViewById(R.id.tvBtnAnswer).performClick();
        Intent answer = nextStarted();
        assertEquals(ViewAnswerActivity.class.getName(), answer.getComponent().getClassName());
        // An answer row opens ViewAnswerActivity with its answerId, 2 for the first row.
        assertEquals(2, answer.getIntExtra("answerId", 0));

        remove(row(list, 0));
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(2, server.data.getJSONArray("answers").length());
    }

    @Test
    public void theAddQuestionButtonFollowsTheServersSwitch() {
        signIn(1, "Nimal Perera", "nimal@example.com");
        MyDataListActivity mine = launch(MyDataListActivity.class, new Intent().putExtra("tag", 1));
        mine.findViewById(R.id.fabAddQuestion).performClick();
        // Before the switch is set to 1, the add button only shows an AlertDialog and starts no
        // screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // isEnableAddQuiz is the static switch the splash screen fills from server settings, as
        // StartTest shows. Once it is 1, the same click starts QuestionAddActivity.
        HelperMethods.isEnableAddQuiz = 1;
        mine.findViewById(R.id.fabAddQuestion).performClick();
        assertEquals(QuestionAddActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aMembersMessageReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
        signIn(1, "Nimal Perera", "nimal@example.com");
        MessageActivity message = launch(MessageActivity.class, null);
        EditText text = message.findViewById(R.id.etMessage);
        message.findViewById(R.id.btnSend).performClick();
        // An empty message is refused on the field itself with an error, before anything is sent.
        assertEquals("This field required", text.getError().toString());

        text.setText("Please add more geometry questions");
        message.findViewById(R.id.btnSend).performClick();
        // The field being cleared marks a finished send. The server then stores the text together
        // with the member id, which it holds as the string "1".
        waitFor(() -> text.getText().length() == 0);
        assertEquals("Please add more geometry questions", server.data.getJSONArray("messages").getJSONObject(0).getString("message"));
        assertEquals("1", server.data.getJSONArray("messages").getJSONObject(0).getString("memberId"));
    }
}
