/*
 * Checks StartActivity's two modes. At the first start it opens the tour and finishes itself. On
 * the next build it starts nothing, and each of its four buttons opens its own screen. Each of
 * those screens is then built from the started intent and must still be open after setup. The test
 * needs the guid already stored and resets MainActivity's static tab before running.
 */
package com.jalrenex.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.discover.MainActivity;
import com.jalrenex.activities.slides.SlidesActivity;
import com.jalrenex.activities.utils.PAUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    @Test
    public void firstStartOpensTheTourOnceThenEachButtonOpensItsScreen() throws Exception {
        // The first start has its guid: arriving in a later test, the reply would ask for a Stripe customer with this
        // test's application, for which VolleySingleton stops the request queue of the test then running.
        Network.await(() -> !PAUtils.getGUID(RuntimeEnvironment.getApplication()).isEmpty());
        // As in a new process: MainActivity keeps its tab in a static, which earlier tests may have left on My Activities.
        MainActivity.active_fragment = MainActivity.WIZARD;
        // PAApplication found no stored guid, so this is a first start: the tour opens instead.
        ActivityController<StartActivity> first = Robolectric.buildActivity(StartActivity.class).setup();
        Intent tour = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(SlidesActivity.class.getName(), tour.getComponent().getClassName());
        // StartActivity finishes itself after starting the tour.
        assertTrue(first.get().isFinishing());

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The second build starts nothing by itself: the tour opens only at the first start.
        assertNull(shadowOf(start).getNextStartedActivity());
        // buttons and screens are paired by index and must keep the same length.
        int[] buttons = {R.id.sign_button, R.id.sign_up_button, R.id.sign_up_facebook_button, R.id.later_button};
        Class<?>[] screens = {SignInActivity.class, SignUpActivity.class, FacebookLogInActivity.class, MainActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            start.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(start).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Each target is built from the exact intent that was started and must still be open
            // after setup.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
            assertFalse(screen.isFinishing());
        }
    }
}
