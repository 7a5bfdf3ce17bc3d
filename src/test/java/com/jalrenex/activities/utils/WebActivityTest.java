/*
 * Checks which page the web screen loads: with no extras it loads the terms page and titles itself
 * terms_policy, and with an external_url extra it loads that address.
 */
package com.jalrenex.activities.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    @Test
    public void showsTheTermsWithoutExtrasAndTheGivenUrlWithExternalUrl() throws Exception {
        // The first start has its guid: arriving in a later test, the reply would ask for a Stripe customer with this
        // test's application, for which VolleySingleton stops the request queue of the test then running.
        Network.await(() -> !PAUtils.getGUID(RuntimeEnvironment.getApplication()).isEmpty());
        WebActivity terms = Robolectric.buildActivity(WebActivity.class).setup().get();
        // Robolectric's WebView shadow only records the URL passed to it, so the check needs no
        // network.
        assertEquals("https://backend.example/terms.html",
                shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(terms.getString(R.string.terms_policy), terms.getTitleTv().getText().toString());

        Intent help = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("external_url", "http://app.example/help");
        // Only the loaded URL is checked for the external page, not its title.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, help).setup().get();
        assertEquals("http://app.example/help", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
