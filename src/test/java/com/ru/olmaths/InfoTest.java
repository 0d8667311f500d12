/*
 * Checks AboutAppActivity, which loads its text from the server and reloads it after the server
 * data changes. Also checks AdsDetailActivity built from each seeded advertisement: a full one
 * whose contact buttons start dial and web intents, and one whose empty parts are hidden.
 */
package com.ru.olmaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

/** About (AboutAppActivity) and advertisement details (AdsDetailActivity). */
public class InfoTest extends AppTestCase {

    @Test
    public void aboutShowsTheServersTextAndRefreshes() throws Exception {
        AboutAppActivity about = launch(AboutAppActivity.class, null);
        waitFor(() -> text(about, R.id.description).contains("Questions, answers and theories"));
        // The about text is HTML, and after the refresh the screen shows it without tags. The test
        // trims the surrounding whitespace before comparing.
        server.data.put("about", "<p>Version 6.1</p>");
        pull(about, R.id.refreshAboutApp);
        waitFor(() -> text(about, R.id.description).trim().equals("Version 6.1"));
    }

    private AdsDetailActivity ad(int index) throws Exception {
        // Passes the server's advertisement at index as JSON text, in the form the home screen
        // sends.
        return launch(AdsDetailActivity.class, new Intent().putExtra("objData", server.data.getJSONArray("advertisements").getJSONObject(index).toString()));
    }

    @Test
    public void anAdvertisementOffersItsPhoneAndWebLink() throws Exception {
        AdsDetailActivity ad = ad(0);
        assertEquals("Maths classes every Saturday", text(ad, R.id.tvDescription));
        assertEquals("classes@example.com", text(ad, R.id.tvEmail));
        ad.findViewById(R.id.btnContact).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0112345678", dial.getDataString());
        ad.findViewById(R.id.btnWeb).performClick();
        assertEquals("http://www.example.com", nextStarted().getDataString());
    }

    @Test
    public void anAdvertisementHidesItsEmptyParts() throws Exception {
        // For the second advertisement, the email, contact and web rows are hidden while the image
        // stays visible.
        AdsDetailActivity ad = ad(1);
        assertEquals(View.GONE, ad.findViewById(R.id.emailLayout).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.contactLayout).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.webLayout).getVisibility());
        assertTrue(ad.findViewById(R.id.ivImage).getVisibility() == View.VISIBLE);
    }
}
