/*
 * Tour screen: a ViewFlipper of slides driven by the action bar's two buttons. Next advances and
 * relabels itself on reaching the last slide. Either button ends the tour through endTour, which
 * opens the entry screen and finishes this one.
 */
package com.jalrenex.activities.slides;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.login.StartActivity;

/**
 * The tour: a few slides stepped through with Next. Skip, or Next on the last slide, opens the
 * entry screen, which finishes itself when it starts the tour on a first run.
 */
public class SlidesActivity extends ProgressBarActivity {

    private ViewFlipper mSlides;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slides_activity);
        mSlides = (ViewFlipper) findViewById(R.id.slides_flipper);
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        setTitle(getString(R.string.tour));
        TextView skip = getLeftActionButton();
        // Final because the Next listener relabels it.
        final TextView next = getRightActionButton();
        skip.setText(getString(R.string.slides_skip));
        next.setText(getString(R.string.slides_next));
        skip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                endTour();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On the last slide (index childCount - 1) Next ends the tour instead of
                // advancing. With four slides, presses go 0→1, 1→2, 2→3 (now labelled done), and
                // the fourth press ends the tour.
                if (mSlides.getDisplayedChild() == mSlides.getChildCount() - 1) {
                    endTour();
                } else {
                    mSlides.showNext();
                    // Checked after showNext, so the label reads done while the last slide shows.
                    // A single-slide flipper never relabels, because its first press already ends
                    // the tour.
                    if (mSlides.getDisplayedChild() == mSlides.getChildCount() - 1) {
                        next.setText(getString(R.string.slides_done));
                    }
                }
            }
        });
    }

    /**
     * CLEAR_TOP drops the screens above an entry screen still in the task, e.g. sign-in when the
     * tour was opened from there.
     */
    private void endTour() {
        Intent intent = new Intent(this, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // finish removes the tour from the back stack, so Back from the entry screen does not
        // return here.
        finish();
    }
}
