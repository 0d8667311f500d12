/*
 * Base for the app's Robolectric tests. Before each test it starts a BackendServer on a free port,
 * points HelperMethods' URLs at it and turns the static feature flags off. After each test it
 * stops the server and clears static singletons, so the next test builds them against its own
 * Application. Every helper drives the main looper through waitFor, which steps the looper in
 * small slices and polls a condition until the app's network replies arrive, with a 10 s limit.
 * launch, nextStarted, row, tap and signIn combine into the paths the subclasses follow from
 * screen to screen.
 */
package com.ru.olmaths;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ru.olmaths.helpers.AppProgressDialog;
import com.ru.olmaths.helpers.AppRequestQueue;
import com.ru.olmaths.helpers.DBHelper;
import com.ru.olmaths.helpers.HelperMethods;
import com.ru.olmaths.models.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs each test against a fresh backend stand-in on a free port, with the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BackendServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, so tests never compete for a fixed one.
        server = BackendServer.start(0);
        HelperMethods.serverUrl = server.serverUrl();
        HelperMethods.siteUrl = server.siteUrl();
        // The flags are static, and some tests set them to 1, so each test starts with them at 0.
        HelperMethods.isEnableDailyQuiz = 0;
        HelperMethods.isEnableRateUsMessage = 0;
        HelperMethods.isEnableAddQuiz = 0;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Glide and the progress dialog are held statically too. Tearing them down keeps one
        // test's image loads and dialog out of the next test.
        Glide.tearDown();
        AppProgressDialog.hideProgressDialog();
        // the app's singletons hold the previous test's Application
        for (Class<?> type : new Class<?>[]{DBHelper.class, AppRequestQueue.class}) {
            // Sets every static, non-primitive field of these classes to null, so their cached
            // instances are rebuilt for the current Application. Primitive statics keep their
            // values.
            for (Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds, as the app's answers arrive from the server. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 s of wall-clock time. The looper's own clock moves separately, by 16
        // ms on each pass.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before the check so that posted work, such as network callbacks,
            // runs first. A condition that is already true therefore passes on the first pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails only after a pass on which the condition was false and the deadline had
            // passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The real sleep gives the server and the network threads time to answer between
                // looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Keeps running the looper for millis of wall time. The condition stays false until then, so
     * this returns normally only when millis is under waitFor's 10 s limit.
     */
    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // A null intent becomes a plain intent for type. A given intent has its component
        // overwritten with type, so an intent captured by nextStarted can be launched directly.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent == null ? new Intent(app, type) : intent.setClass(app, type));
        // setup runs the activity through create, start, resume and visible, so the activity
        // returned is on screen.
        return controller.setup().get();
    }

    /** Waits for the next activity that the app starts. */
    protected Intent nextStarted() {
        // The one-element array lets the lambda keep the intent it polls for, because
        // getNextStartedActivity removes an intent from the queue when it returns it.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The row at position once the list has it laid out. */
    protected static View row(RecyclerView list, int position) {
        // Waits until the adapter is set and the holder at position is bound, because rows are
        // laid out only after the data arrives. A position that never gets laid out times out.
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static int rows(RecyclerView list) {
        waitFor(() -> list.getAdapter() != null);
        // Counts the adapter's items rather than the laid-out rows. It returns as soon as any
        // adapter is set, even one that is still empty.
        return list.getAdapter().getItemCount();
    }

    /** Pulls a SwipeRefreshLayout down, as the user does. */
    protected static void pull(Activity activity, int id) throws Exception {
        // Reads the private mListener field and calls onRefresh directly, which skips the drag
        // gesture and the spinner.
        Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(id))).onRefresh();
    }

    /** The intent with which a lesson's question list opens the question at position. */
    protected Intent questionIntent(int lessonId, int totalQuiz, int position) {
        // Opens the question list for lessonId with the lesson name set to Algebra and the given
        // totalQuiz. It clicks the row at position and returns the intent that click starts.
        QuestionsListActivity list = launch(QuestionsListActivity.class, new Intent().putExtra("lessonId", lessonId)
                .putExtra("lessonName", "Algebra").putExtra("totalQuiz", totalQuiz));
        row(list.findViewById(R.id.questionsRecyclerView), position).performClick();
        return nextStarted();
    }

    /** Taps the middle of view through its window, as a finger does, once each text in it can be read. */
    protected static void tap(View view) {
        // Readability is checked first, so tapping a hidden or clipped control fails the test.
        assertReadable(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Down, then up, at the same time and point, dispatched from the root view. The hierarchy
        // routes the touch as it would a finger, so a view covering the target would receive it
        // instead.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        // Runs the click handling that the touch posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fails unless view is laid out on screen with each text in it whole inside its box; needs native graphics. */
    protected static void assertReadable(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        // isShown also requires every ancestor to be visible and the view to be attached.
        assertTrue(view + " is not shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        // Only VISIBLE children are checked; INVISIBLE and GONE children are skipped.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) {
                    assertReadable(((ViewGroup) view).getChildAt(i));
                }
            }
        } else if (view instanceof TextView) {
            TextView label = (TextView) view;
            Layout layout = label.getLayout();
            // Text fits when the layout's height is within the view's height minus its total top
            // and bottom padding. Each line's width is then checked against the view's width minus
            // its left and right padding.
            assertTrue(label.getText() + " is cut off", layout.getHeight() <= label.getHeight() - label.getTotalPaddingTop() - label.getTotalPaddingBottom());
            for (int line = 0; line < layout.getLineCount(); line++) {
                assertTrue(label.getText() + " is cut off", layout.getLineMax(line) <= label.getWidth() - label.getTotalPaddingLeft() - label.getTotalPaddingRight());
            }
        }
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Stores a member as SignInActivity does. */
    protected User signIn(int memberId, String name, String email) {
        // The image is set to the text "null". insert stores the member through the app's model,
        // which is the record the screens read when they choose between SignInActivity and the
        // requested action.
        User user = new User();
        user.setUserId(memberId);
        user.setName(name);
        user.setEmail(email);
        user.setImage("null");
        user.insert(app);
        return user;
    }
}
