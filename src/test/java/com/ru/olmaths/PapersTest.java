/*
 * Tests of the papers screen. A view click hands the paper's full address to an ACTION_VIEW
 * intent. A download click first requests storage permission, then fetches the file into external
 * storage and posts a notification. The saved bytes are compared with the stub backend's file, and
 * a paper the backend lacks must end in a failure notification.
 */
package com.ru.olmaths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Papers (PaperActivity, PapersAdapter). */
public class PapersTest extends AppTestCase {

    @Test
    public void viewsAPaperAndDownloadsItAfterTheStoragePermission() throws Exception {
        PaperActivity papers = launch(PaperActivity.class, new Intent().putExtra("tag", 1));
        View paper = row(papers.findViewById(R.id.papersRecyclerView), 0);
        assertEquals("2025 Paper", text(paper, R.id.tvPaperName));
        paper.findViewById(R.id.tvPaperView).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The paper's relative path is joined to server.siteUrl(), so "files/paper2025.pdf"
        // becomes a full address.
        assertEquals(server.siteUrl() + "files/paper2025.pdf", view.getDataString());

        paper.findViewById(R.id.tvPaperDownload).performClick();
        // The first download click only requests WRITE_EXTERNAL_STORAGE. The download begins from
        // onRequestPermissionsResult, which the test calls itself with request code 101 and a
        // result of 0, which is PERMISSION_GRANTED.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(papers).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        papers.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download finishes asynchronously, so the test waits for the completion notification,
        // which is posted on the "olmaths" channel.
        waitFor(() -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "Paper Download complete".equals(n.extras.getString(Notification.EXTRA_TITLE))));
        assertNotNull(notifications.getNotificationChannel("olmaths"));
        // The file is saved under "OL Maths" in external storage and named after the paper; it
        // must match the stub file byte for byte.
        File saved = new File(Environment.getExternalStorageDirectory(), "OL Maths/2025 Paper.pdf");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/files/paper2025.pdf")), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aPaperThatIsNotThereIsReportedAsFailed() throws Exception {
        // The paper is pointed at a file the stub backend does not hold, and permission is granted
        // beforehand so the click downloads straight away.
        server.data.getJSONArray("papers").getJSONObject(0).put("paper", "files/paper2024.pdf");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PaperActivity papers = launch(PaperActivity.class, new Intent().putExtra("tag", 1));
        row(papers.findViewById(R.id.papersRecyclerView), 0).findViewById(R.id.tvPaperDownload).performClick();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The wait matches any notification without a content intent; the first posted
        // notification must then carry the failed title.
        waitFor(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> n.contentIntent == null));
        assertEquals("Paper Download failed", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
