/*
 * Tests of the splash and update screens. The splash screen fetches server settings, stores three
 * feature switches in HelperMethods and goes on to MainActivity, carrying over any push extras. It
 * can instead show a maintenance text with retry, or go to UpdateActivity for a newer version, an
 * unexpected status or no response. When offline it offers retry and settings while still showing
 * a pushed message. UpdateActivity opens the store page, and its cancel button either continues to
 * the lessons or only closes.
 */
package com.ru.olmaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.ru.olmaths.helpers.HelperMethods;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The start (SplashActivity), and the update prompt (UpdateActivity). */
public class StartTest extends AppTestCase {

    @Test
    public void onlineStartStoresSwitchesAndOpensHome() throws Exception {
        // The rate-us switch is set in the server settings; the splash screen copies all three
        // switches into the HelperMethods statics.
        server.data.getJSONObject("settings").put("isEnableRateUsMessage", 1);
        // Push extras pass through: requestId arrives as the string "3" and reaches MainActivity
        // as int 3.
        launch(SplashActivity.class, new Intent().putExtra("requestId", "3").putExtra("title", "Hi").putExtra("message", "News"));
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("requestId", 0));
        assertEquals("News", next.getStringExtra("message"));
        assertEquals(1, HelperMethods.isEnableDailyQuiz);
        assertEquals(1, HelperMethods.isEnableRateUsMessage);
        assertEquals(1, HelperMethods.isEnableAddQuiz);
    }

    @Test
    public void maintenanceShowsItsTextUntilARetrySucceeds() throws Exception {
        // With maintain set to 1, the splash screen shows the maintenance text and the retry
        // button and starts nothing.
        server.data.getJSONObject("settings").put("maintain", 1);
        SplashActivity splash = launch(SplashActivity.class, null);
        View retry = splash.findViewById(R.id.retryBtn);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(splash.getString(R.string.server_maintain_msg), text(splash, R.id.maintainTxt));
        assertNull(shadowOf(app).getNextStartedActivity());

        server.data.getJSONObject("settings").put("maintain", 0);
        // Retry fetches the settings again; with maintain back at 0 it goes on to MainActivity.
        retry.performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void newerServerVersionOpensTheUpdatePrompt() throws Exception {
        // An android_version of 6.2 with update_required 1 sends the user to UpdateActivity, with
        // the flag and the message passed on as extras.
        server.data.getJSONObject("settings").put("android_version", 6.2).put("update_required", 1).put("message", "Please update");
        launch(SplashActivity.class, null);
        Intent next = nextStarted();
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("updateRequired", 0));
        assertEquals("Please update", next.getStringExtra("message"));
    }

    @Test
    public void otherStatusOrBadBodyOpensAForcedUpdate() {
        HelperMethods.serverUrl = server.serverUrl() + "/missing"; // answers status "fail"
        launch(SplashActivity.class, null);
        Intent next = nextStarted();
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
        // An unexpected status is handled as a forced update, with updateRequired 1.
        assertEquals(1, next.getIntExtra("updateRequired", 0));

        server.stop(); // no body at all
        launch(SplashActivity.class, null);
        next = nextStarted();
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
        // With no body the message extra is empty, the case in which UpdateActivity hides
        // alertMsg, as the forced-update test below shows.
        assertEquals("", next.getStringExtra("message"));
    }

    @Test
    public void offlineOffersRetryAndSettingsAndShowsAPushedMessage() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = launch(SplashActivity.class, new Intent().putExtra("requestId", "3").putExtra("title", "Exam day").putExtra("message", "Good luck"));
        // Idling lets the splash screen post its settings dialog and its message fragment.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.retryBtn).getVisibility());
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        // Even offline, a pushed message is shown in a dialog fragment tagged
        // "messageDialogFragment", and no activity is started.
        android.app.DialogFragment message = (android.app.DialogFragment) splash.getFragmentManager().findFragmentByTag("messageDialogFragment");
        assertNotNull(message);
        assertEquals("Good luck", ((android.widget.TextView) message.getView().findViewById(R.id.tvMsg)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void optionalUpdateCancelContinuesToLessons() {
        UpdateActivity update = launch(UpdateActivity.class, new Intent().putExtra("updateRequired", 0).putExtra("message", "Version 6.2 is out"));
        assertEquals("Version 6.2 is out", text(update, R.id.alertMsg));
        update.findViewById(R.id.updateBtn).performClick();
        // Update opens the store page through a market URI for the package.
        assertEquals("market://details?id=com.ru.olmaths", nextStarted().getDataString());
        // On an optional update, Cancel continues to LessonActivity and finishes the prompt.
        update.findViewById(R.id.cancelBtn).performClick();
        Intent next = nextStarted();
        assertEquals(LessonActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(update.isFinishing());
    }

    @Test
    public void forcedUpdateCancelReadsExitAndOnlyCloses() {
        UpdateActivity update = launch(UpdateActivity.class, new Intent().putExtra("updateRequired", 1).putExtra("message", ""));
        // On a forced update the cancel button reads "Exit", the empty message hides alertMsg, and
        // a click only finishes without starting anything.
        assertEquals("Exit", text(update, R.id.cancelBtn));
        assertEquals(View.GONE, update.findViewById(R.id.alertMsg).getVisibility());
        update.findViewById(R.id.cancelBtn).performClick();
        assertTrue(update.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
