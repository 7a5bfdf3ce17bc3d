/*
 * Checks the application's first start. The first_start preference reads yes, a guid arrives and
 * is stored in preferences, the backend's users table holds a row with that guid, and the Parse
 * installation carries the same guid. Network.backend runs in @BeforeClass so that the application
 * Robolectric creates for the test talks to the local server.
 */
package com.jalrenex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalrenex.activities.utils.PAUtils;
import com.parse.ParseInstallation;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PAApplicationTest {

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    @Test
    public void firstStartGetsAGuidStoresItAndTagsTheInstallation() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        assertEquals("yes", PAUtils.getStringFromSP(app, "first_start"));
        // The guid arrives asynchronously, so the test polls until it has been stored.
        Network.await(() -> !PAUtils.getStringFromSP(app, "user_guid").isEmpty());

        String guid = PAUtils.getStringFromSP(app, "user_guid");
        boolean held = false;
        for (Map<String, String> user : Network.backend().rows("users")) {
            // The or-assignment keeps held true once any row matches.
            held |= guid.equals(user.get("user_guid"));
        }
        assertTrue(held);
        assertEquals(guid, ParseInstallation.getCurrentInstallation().get("user_guid"));
    }
}
