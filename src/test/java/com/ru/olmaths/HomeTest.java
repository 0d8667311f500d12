/*
 * Tests MainActivity. home builds the launch intent from requestId, title and message. Each test
 * checks one thing the screen does with the server or with that intent: advertisements in a pager,
 * a pushed-message dialog, a rating prompt behind the static flag, and the daily questions button.
 */
package com.ru.olmaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.ru.olmaths.helpers.HelperMethods;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The home screen (MainActivity). */
public class HomeTest extends AppTestCase {

    private MainActivity home(int requestId, String title, String message) {
        return launch(MainActivity.class, new Intent().putExtra("requestId", requestId).putExtra("title", title).putExtra("message", message));
    }

    @Test
    public void showsTheServersAdvertisementsAndOpensOne() throws Exception {
        MainActivity home = home(0, "", "");
        ViewPager ads = home.findViewById(R.id.adsPager);
        // Waits for both the adapter and an inflated page image, because the pager fills only
        // after the advertisements arrive.
        waitFor(() -> ads.getAdapter() != null && ads.findViewById(R.id.ivImage) != null);
        assertEquals(2, ads.getAdapter().getCount());
        ads.findViewById(R.id.ivImage).performClick();
        Intent detail = nextStarted();
        assertEquals(AdsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The advertisement reaches the detail screen as JSON text in the objData extra.
        assertTrue(new JSONObject(detail.getStringExtra("objData")).getString("image").startsWith("files/ad"));
        // With the rating flag at 0, no AlertDialog has been shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void showsAPushedMessage() {
        // requestId 3 makes the screen show the title and message in a dialog fragment during
        // launch, so the test reads it without waiting.
        MainActivity home = home(3, "Exam day", "Good luck");
        android.app.DialogFragment message = (android.app.DialogFragment) home.getFragmentManager().findFragmentByTag("messageDialogFragment");
        assertEquals("Exam day", ((TextView) message.getView().findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Good luck", ((TextView) message.getView().findViewById(R.id.tvMsg)).getText().toString());
    }

    @Test
    public void asksForARatingWhenTheServerEnablesIt() {
        HelperMethods.isEnableRateUsMessage = 1;
        home(0, "", "");
        // The test polls the shown dialogs for the rating prompt. Its positive button opens the
        // app's market page.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog));
        Dialog rate = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).findFirst().get();
        ((AlertDialog) rate).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.ru.olmaths", nextStarted().getDataString());
    }

    @Test
    public void opensTodaysQuestions() {
        home(0, "", "").findViewById(R.id.btnDailyQuestions).performClick();
        Intent next = nextStarted();
        assertEquals(QuestionsListActivity.class.getName(), next.getComponent().getClassName());
        // Daily questions open the question list with tag 2. The default of 1 shows that the extra
        // is really set.
        assertEquals(2, next.getIntExtra("tag", 1));
    }
}
