package com.ru.olmaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Job 10, adding an answer (AnswerAddActivity) and a question (QuestionAddActivity). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddTest extends AppTestCase {

    private static void choose(Activity form, int button, int which) {
        form.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject last(JSONArray rows) throws Exception {
        return rows.getJSONObject(rows.length() - 1);
    }

    @Test
    public void anAnswerNeedsTextAndIsUploadedWithAGalleryImage() throws Exception {
        signIn(1, "Nimal Perera", "nimal@example.com");
        AnswerAddActivity form = launch(AnswerAddActivity.class, new Intent().putExtra("questionId", 1));
        form.findViewById(R.id.btnAnsImg1).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(form).getLastRequestedPermission().requestedPermissions[1]);
        shadowOf(form).getNextStartedActivity(); // the permission prompt
        form.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0, -1});
        assertEquals("Required Permission", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        EditText answer = form.findViewById(R.id.etAnswer);
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("This field required", answer.getError().toString());
        assertEquals(3, server.data.getJSONArray("answers").length());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(form, R.id.btnAnsImg1, DialogInterface.BUTTON_NEGATIVE);
        File picked = new File(app.getCacheDir(), "picked.png");
        Files.copy(Paths.get("stubs/backend/files/q1.png"), picked.toPath());
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        answer.setText("2x = 8, x = 4");
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> server.data.optJSONArray("answers").length() == 4);
        JSONObject added = last(server.data.getJSONArray("answers"));
        assertEquals("2x = 8, x = 4", added.getString("answer"));
        assertEquals(1, added.getInt("memberId"));
        assertTrue(added.getString("image").startsWith("uploads/"));
        assertEquals("", added.getString("image2"));
        // the upload is served under siteUrl as the image it was
        try (InputStream image = new URL(server.siteUrl() + added.getString("image")).openStream()) {
            assertTrue(BitmapFactory.decodeStream(image).getWidth() > 0);
        }
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals("OK"));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
    }

    @Test
    public void aQuestionGoesToTheChosenLessonWithACameraImage() throws Exception {
        signIn(1, "Nimal Perera", "nimal@example.com");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        QuestionAddActivity form = launch(QuestionAddActivity.class, null);
        Spinner lessons = form.findViewById(R.id.lessonSpinner);
        waitFor(() -> lessons.getAdapter() != null);
        assertEquals("Other", lessons.getAdapter().getItem(0).toString());
        assertEquals("Geometry", lessons.getAdapter().getItem(2).toString());
        lessons.setSelection(2);

        choose(form, R.id.btnAnsImg2, DialogInterface.BUTTON_POSITIVE);
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes where the FileProvider URI points
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external_files/".length()));
        Files.copy(Paths.get("stubs/backend/files/theory1.png"), shot.toPath());
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);

        ((EditText) form.findViewById(R.id.etQuestion)).setText("What is 7 x 8?");
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> server.data.optJSONArray("questions").length() == 18);
        JSONObject added = last(server.data.getJSONArray("questions"));
        assertEquals("What is 7 x 8?", added.getString("question"));
        assertEquals(2, added.getInt("lessonId"));
        assertEquals("", added.getString("questionImage"));
        assertTrue(added.getString("questionImage2").startsWith("uploads/"));
    }
}
