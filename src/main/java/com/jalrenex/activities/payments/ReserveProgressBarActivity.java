/*
 * Base for the reservation screens; it puts a custom action bar on top holding a progress bar, a
 * left action label, a countdown label and a transaction layout. The progress bar is reference
 * counted: showProgressBar adds one to the inherited load counter and hideProgressBar removes one,
 * hiding the bar only at zero, so two overlapping loads keep it visible until both end. lockScreen
 * covers the window with a dialog that cannot be cancelled, and unlockScreen removes it.
 */
package com.jalrenex.activities.payments;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.utils.ActionBarUtil;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class ReserveProgressBarActivity extends ProgressBarActivity {

    private TextView mLeftAction;
    private TextView mWatcherTv;
    private RelativeLayout tranactionLayout;
    private Dialog mOverlayDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the parent's onCreate, so a subclass override of setupActionBar already takes
        // effect during that subclass's super.onCreate call.
        setupActionBar();
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        ActionBar actionBar = getActionBar();
        ActionBarUtil.disableShowHideAnimation(actionBar);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_reserve);
        View actionBarView = actionBar.getCustomView();
        mProgressBar = (SmoothProgressBar) actionBarView.findViewById(R.id.progress_actionbar);
        mLeftAction = (TextView) actionBarView.findViewById(R.id.actionbar_action_left);
        mWatcherTv = (TextView) actionBarView.findViewById(R.id.time_count);
        tranactionLayout = (RelativeLayout) actionBarView.findViewById(R.id.transaction_layout);

    }

    public TextView getWatcherTv() {
        return mWatcherTv;
    }

    @Override
    public TextView getLeftActionButton() {
        return mLeftAction;
    }

    @Override
    public void hideProgressBar() {
        if (mProgressBar != null) {
            // Never drops below zero, so an extra hide call cannot make the count negative.
            if (mLoadLaunchedCount > 0) {
                mLoadLaunchedCount--;
            }
            if (mLoadLaunchedCount == 0) {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void showProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
            mLoadLaunchedCount++;
        }
    }

    public void lockScreen(Context context) {
        // A full-window dialog with the panel theme that the back button cannot dismiss; it takes
        // all input until unlockScreen runs.
        mOverlayDialog = new Dialog(context, android.R.style.Theme_Panel);
        mOverlayDialog.setCancelable(false);
        mOverlayDialog.show();
    }

    public void unlockScreen() {
        if (mOverlayDialog != null && mOverlayDialog.isShowing()) {
            // An IllegalArgumentException from dismiss is caught and ignored, so unlocking does
            // not throw.
            try {
                mOverlayDialog.dismiss();
            } catch (IllegalArgumentException e) {
            }
        }
    }

}
