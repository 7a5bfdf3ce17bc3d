/*
 * Share helper for two networks. postTweet and postToFacebook hand share the network's package and
 * web share address; share picks an app intent or a browser intent and reports through the
 * ProgressController. By the time share returns, hideProgress has run, followed by messageSent or
 * onError.
 */
package com.jalrenex.activities.social;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Hands a text to Twitter or Facebook: to the network's own app when it is installed, otherwise to
 * the network's share page in the browser. The controller hears how it went.
 */
public class SocialSharing {

    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String TWITTER_SHARE_URL = "https://twitter.com/intent/tweet?text=";
    private static final String FACEBOOK_SHARE_URL = "https://www.facebook.com/sharer/sharer.php?u=";

    private Activity mActivity;
    private ProgressController mController;

    /**
     * All four callbacks are invoked on the calling thread, inside share.
     */
    public interface ProgressController {
        void showProgress();

        void hideProgress();

        void messageSent();

        void onError();
    }

    /**
     * Only keeps its arguments; nothing is asked of either network until a post.
     */
    public SocialSharing(Activity activity, ProgressController controller) {
        mActivity = activity;
        mController = controller;
    }

    public void postTweet(String message) {
        share(message, TWITTER_PACKAGE, TWITTER_SHARE_URL);
    }

    public void postToFacebook(String message) {
        share(message, FACEBOOK_PACKAGE, FACEBOOK_SHARE_URL);
    }

    /**
     * "Sent" means the app or page was opened with the text; the user still posts it there.
     */
    private void share(String message, String appPackage, String shareUrl) {
        mController.showProgress();
        Intent intent;
        // An installed app gets ACTION_SEND with the text as EXTRA_TEXT. setPackage limits the
        // intent to that app's activities.
        if (isInstalled(appPackage)) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.setPackage(appPackage);
        } else {
            // The browser route puts the encoded text in the address, so "hi there" becomes
            // "hi%20there" after the share parameter.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl + Uri.encode(message)));
        }
        try {
            mActivity.startActivity(intent);
            mController.hideProgress();
            mController.messageSent();
        } catch (ActivityNotFoundException e) {
            mController.hideProgress();
            mController.onError();
        }
    }

    private boolean isInstalled(String appPackage) {
        try {
            // Flag 0 asks for no extra package details; only whether the lookup succeeds matters.
            mActivity.getPackageManager().getPackageInfo(appPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
