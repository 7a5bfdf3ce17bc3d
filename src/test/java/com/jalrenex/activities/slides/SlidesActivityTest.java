package com.jalrenex.activities.slides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ViewFlipper;

import com.jalrenex.activities.R;
import com.jalrenex.activities.login.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidesActivityTest {

    @Test
    public void nextStepsThroughTheSlidesAndTheEndOrSkipLeadsBackToStart() {
        SlidesActivity tour = Robolectric.buildActivity(SlidesActivity.class).setup().get();
        ViewFlipper slides = tour.findViewById(R.id.slides_flipper);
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

        SlidesActivity skipped = Robolectric.buildActivity(SlidesActivity.class).setup().get();
        skipped.getLeftActionButton().performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
        assertTrue(skipped.isFinishing());
    }
}
