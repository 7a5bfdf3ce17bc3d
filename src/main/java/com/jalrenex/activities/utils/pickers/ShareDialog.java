/*
 * An AlertDialog with its own layout of share choices. The constructor only stores the listener
 * and the flag; onCreate applies them after inflating share_dialog, so both take effect when the
 * dialog is first shown. All five choices report to one shared listener, and a separate cancel
 * view closes the dialog.
 */
package com.jalrenex.activities.utils.pickers;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jalrenex.activities.R;

/**
 * Share sheet: post in the app, SMS, Twitter, Facebook or email. Each choice goes to the listener
 * given, which tells them apart by view id and dismisses the dialog; cancel only dismisses.
 */
public class ShareDialog extends AlertDialog {

    /**
     * Every id here must exist in share_dialog, because onCreate uses each findViewById result
     * directly.
     */
    private static final int[] SHARE_IDS = {R.id.post_in_app_sharing, R.id.sms_sharing, R.id.twitter_sharing,
            R.id.facebook_sharing, R.id.email_sharing};

    private View.OnClickListener mOnShareSelected;
    private boolean mShowInAppPost;

    /**
     * showInAppPost false hides "post in app", for hosts that have no invited friends to post to.
     */
    public ShareDialog(Context context, View.OnClickListener onShareSelected, boolean showInAppPost) {
        super(context);
        mOnShareSelected = onShareSelected;
        mShowInAppPost = showInAppPost;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_dialog);

        for (int id : SHARE_IDS) {
            findViewById(id).setOnClickListener(mOnShareSelected);
        }
        // The post-in-app view still has the listener but is hidden; GONE also removes the space
        // it would take in the layout.
        if (!mShowInAppPost) {
            findViewById(R.id.post_in_app_sharing).setVisibility(View.GONE);
        }

        // Cancel only closes the dialog; the share listener is not called.
        findViewById(R.id.cancel_sharing).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
