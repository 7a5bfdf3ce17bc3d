/*
 * Walks the intro slides: the right button moves the flipper one child at a time without closing,
 * and on the last slide it reads slides_done. Pressing it there, or the left button on a fresh
 * tour, starts StartActivity and finishes the tour.
 */
package com.jalrenex.activities.slides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ViewFlipper;

import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.login.StartActivity;
import com.jalrenex.activities.utils.PAUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlidesActivityTest {

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    @Test
    public void nextStepsThroughTheSlidesAndTheEndOrSkipLeadsBackToStart() throws Exception {
        // The first start has its guid: arriving in a later test, the reply would ask for a Stripe customer with this
        // test's application, for which VolleySingleton stops the request queue of the test then running.
        Network.await(() -> !PAUtils.getGUID(RuntimeEnvironment.getApplication()).isEmpty());
        SlidesActivity tour = Robolectric.buildActivity(SlidesActivity.class).setup().get();
        ViewFlipper slides = tour.findViewById(R.id.slides_flipper);
        // Starts at 1 because child 0 shows first, and each click must advance exactly one; with 4
        // children, for example, the loop clicks three times and ends on child 3.
        for (int i = 1; i < slides.getChildCount(); i++) {
            tour.getRightActionButton().performClick();
            assertEquals(i, slides.getDisplayedChild());
            assertFalse(tour.isFinishing());
        }
        assertEquals(tour.getString(R.string.slides_done), tour.getRightActionButton().getText().toString());
        tour.getRightActionButton().performClick();
        Intent start = shadowOf(tour).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(tour.isFinishing());

        // A second, fresh tour checks that the left button skips straight from the first slide.
        SlidesActivity skipped = Robolectric.buildActivity(SlidesActivity.class).setup().get();
        skipped.getLeftActionButton().performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
        assertTrue(skipped.isFinishing());
    }
}
