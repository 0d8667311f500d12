/*
 * Robolectric tests that drive AnswerAddActivity and QuestionAddActivity against AppTestCase's
 * server, checking validation, permission prompts, picking images from the gallery and the camera,
 * and the records that get uploaded. The helpers tap a form button followed by a button of the
 * latest dialog, read the last row of a server array, and write an 800-by-400 PNG to the cache
 * directory. Each test signs in as member 1, submits, waits for the server's data to grow, then
 * checks the added row. It also checks that the picked file's bytes are unchanged and that no
 * progress dialog remains once the OK dialog shows.
 */
package com.ru.olmaths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Adding an answer (AnswerAddActivity) and a question (QuestionAddActivity). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddTest extends AppTestCase {

    /**
     * Tapping an image button opens a chooser dialog, and which picks one of its buttons; in these
     * tests the positive button leads to the camera capture intent. Idling the main looper lets
     * the click's effects, such as the started intent, settle before the caller reads them.
     */
    private static void choose(Activity form, int button, int which) {
        form.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject last(JSONArray rows) throws Exception {
        // On an empty array the index is -1, and getJSONObject throws.
        return rows.getJSONObject(rows.length() - 1);
    }

    private static boolean progressShown() {
        // Every shown dialog is scanned, so any ProgressDialog still showing counts, not only the
        // latest one.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /** A gallery photo 800 pixels wide, as the user's own file. */
    private File widePhoto() throws Exception {
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picked;
    }

    /** A gallery whose pictures have no file path: each query answers with no row. */
    public static class PathlessGallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // An empty cursor with the requested columns makes moveToFirst fail, so
            // GetRealFilePath returns null for this gallery's URIs.
            return new MatrixCursor(projection);
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void anAnswerNeedsTextAndIsUploadedWithAGalleryImage() throws Exception {
        signIn(1, "Nimal Perera", "nimal@example.com");
        AnswerAddActivity form = launch(AnswerAddActivity.class, new Intent().putExtra("questionId", 1));
        form.findViewById(R.id.btnAnsImg1).performClick();
        // Index 1 shows that the form asks for storage as the second of its requested permissions.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(form).getLastRequestedPermission().requestedPermissions[1]);
        shadowOf(form).getNextStartedActivity(); // the permission prompt
        // Request code 101 with results {0, -1} means camera granted (PERMISSION_GRANTED is 0) and
        // storage denied, which must raise the "Required Permission" dialog.
        form.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0, -1});
        assertEquals("Required Permission", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        EditText answer = form.findViewById(R.id.etAnswer);
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("This field required", answer.getError().toString());
        // A blank submit sends nothing; the server still holds the 3 answers it started with.
        assertEquals(3, server.data.getJSONArray("answers").length());

        // Granting on the application lets the later clicks skip the permission request and go
        // straight to the chooser.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(form, R.id.btnAnsImg1, DialogInterface.BUTTON_NEGATIVE);
        File picked = widePhoto();
        byte[] original = Files.readAllBytes(picked.toPath());
        // The pick result carries a file: URI, whose path GetRealFilePath returns directly.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // a second pick with no file path leaves the first in the slot and says so
        Robolectric.setupContentProvider(PathlessGallery.class, "pathless.gallery");
        choose(form, R.id.btnAnsImg1, DialogInterface.BUTTON_NEGATIVE);
        // This content: URI is not a media-documents URI, so it goes straight to a query on
        // PathlessGallery and yields no path.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pathless.gallery/1")));
        assertEquals("Sorry this image can not upload", ShadowToast.getTextOfLatestToast());

        answer.setText("2x = 8, x = 4");
        form.findViewById(R.id.btnSubmit).performClick();
        // 4 is the 3 answers the server started with plus this one.
        waitFor(() -> server.data.optJSONArray("answers").length() == 4);
        JSONObject added = last(server.data.getJSONArray("answers"));
        assertEquals("2x = 8, x = 4", added.getString("answer"));
        assertEquals(1, added.getInt("memberId"));
        assertTrue(added.getString("image").startsWith("uploads/"));
        // Only slot 1 got an image, so image2 is stored as "".
        assertEquals("", added.getString("image2"));
        // Compares with the bytes read before the pick, so any resizing or compression must not
        // have been written back into the user's file.
        assertArrayEquals(original, Files.readAllBytes(picked.toPath()));
        // the upload is served under siteUrl as the image it was
        try (InputStream image = new URL(server.siteUrl() + added.getString("image")).openStream()) {
            assertTrue(BitmapFactory.decodeStream(image).getWidth() > 0);
        }
        // The OK dialog marks the end of the request; only after it shows does the progress check
        // mean anything.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals("OK"));
        assertFalse(progressShown());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing OK closes the form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void aQuestionGoesToTheChosenLessonWithACameraAndAGalleryImage() throws Exception {
        signIn(1, "Nimal Perera", "nimal@example.com");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the lessons fail to load at first, and the form is submitted without one
        Object seedLessons = server.data.remove("lessons");
        // setup() runs create, start and resume, so the lesson request starts at once and meets
        // the server without lessons.
        ActivityController<QuestionAddActivity> controller = Robolectric.buildActivity(QuestionAddActivity.class).setup();
        QuestionAddActivity form = controller.get();
        waitFor(() -> form.getString(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) form.findViewById(R.id.etQuestion)).setText("What is 7 x 8?");
        form.findViewById(R.id.btnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no lesson list loaded nothing is selected, so submit stops with this toast before
        // sending.
        assertEquals("Please select a lesson", ShadowToast.getTextOfLatestToast());
        // The lessons are restored before recreation, so the recreated form's new load finds them.
        server.data.put("lessons", seedLessons);

        choose(form, R.id.btnAnsImg2, DialogInterface.BUTTON_POSITIVE);
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes where the FileProvider URI points, while the form is recreated
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera intent's output URI has a path under "/external_files/"; removing that prefix
        // gives the file's place relative to external storage, which is where the image is
        // written.
        File shot = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external_files/".length()));
        Files.copy(Paths.get("stubs/backend/files/theory1.png"), shot.toPath());
        // Recreating the form before the result arrives means the camera output target must
        // survive in the new instance; questionImage2 is checked below.
        QuestionAddActivity recreated = controller.recreate().get();
        // The result data is null because a capture writes to EXTRA_OUTPUT and returns no intent.
        shadowOf(recreated).receiveResult(camera, Activity.RESULT_OK, null);

        Spinner lessons = recreated.findViewById(R.id.lessonSpinner);
        waitFor(() -> lessons.getAdapter() != null);
        assertEquals("Other", lessons.getAdapter().getItem(0).toString());
        assertEquals("Geometry", lessons.getAdapter().getItem(2).toString());
        // Position 2 must send lessonId 2, as asserted below.
        lessons.setSelection(2);
        choose(recreated, R.id.btnAnsImg1, DialogInterface.BUTTON_NEGATIVE);
        File picked = widePhoto();
        byte[] original = Files.readAllBytes(picked.toPath());
        shadowOf(recreated).receiveResult(shadowOf(recreated).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ((EditText) recreated.findViewById(R.id.etQuestion)).setText("What is 7 x 8?");
        recreated.findViewById(R.id.btnSubmit).performClick();
        // 18 is one more than the questions the server started with.
        waitFor(() -> server.data.optJSONArray("questions").length() == 18);
        JSONObject added = last(server.data.getJSONArray("questions"));
        assertEquals("What is 7 x 8?", added.getString("question"));
        assertEquals(2, added.getInt("lessonId"));
        assertTrue(added.getString("questionImage").startsWith("uploads/"));
        // Both slots were uploaded: the camera shot in slot 2 and the gallery pick in slot 1.
        assertTrue(added.getString("questionImage2").startsWith("uploads/"));
        assertArrayEquals(original, Files.readAllBytes(picked.toPath()));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals("OK"));
        assertFalse(progressShown());
    }
}
