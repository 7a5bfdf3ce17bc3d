/*
 * Base activity that installs a custom action bar and exposes its parts to subclasses: a progress
 * bar, a title, an arrow, and left/right text and image action slots. attachBaseContext wraps the
 * context for Calligraphy fonts. onCreate then sets the default font, inflates the bar in
 * setupActionBar and calls NetworkHelper.checkConnection. The progress bar is reference-counted
 * through mLoadLaunchedCount, so overlapping loads keep it visible until the last one ends. Popups
 * slide across the bar and hide themselves when their animation ends, and starting, finishing and
 * going back all use custom transitions.
 */
package com.jalrenex.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.utils.ActionBarUtil;
import com.jalrenex.activities.utils.CodeDescription;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class ProgressBarActivity extends Activity {
	/**
	 * Popup types for showActionBarPopup(String, int). Any other value leaves the popup background
	 * as it was.
	 */
	public final static int POPUP_TYPE_ERROR = 0;
    public final static int POPUP_TYPE_INFORMATION = 1;

	protected SmoothProgressBar mProgressBar;
	private TextView mLeftAction;
	private TextView mRightAction;
	private ImageView mLeftActionImage;
	private ImageView mRightActionImage;
	private TextView mTitleTv;
    private ImageView mArrow;

	/**
	 * Number of showProgressBar calls not yet matched by hideProgressBar. It never goes below
	 * zero.
	 */
	protected int mLoadLaunchedCount = 0;

	@Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Runs before setupActionBar inflates the custom bar's views.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Avenir.ttc")
                .setFontAttrId(R.attr.fontPath)
                .build());
		setupActionBar();
        NetworkHelper.checkConnection(this);
	}

	/**
	 * All view fields below stay null until this runs. The getters and the arrow and title methods
	 * depend on onCreate having called it.
	 */
	protected void setupActionBar(){
		ActionBar actionBar = getActionBar();

		ActionBarUtil.disableShowHideAnimation(actionBar);


		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		// Home and title are hidden so only the custom layout shows. The title text goes through
		// mTitleTv instead.
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.action_bar);

		View actionBarView = actionBar.getCustomView();

		mProgressBar = (SmoothProgressBar) actionBarView.findViewById(R.id.progress_actionbar);
		mTitleTv = (TextView) actionBarView.findViewById(R.id.title_actionbar);
		mLeftAction = (TextView) actionBarView.findViewById(R.id.actionbar_action_left);
		mRightAction = (TextView) actionBarView.findViewById(R.id.actionbar_action_right);
		mLeftActionImage = (ImageView) actionBarView.findViewById(R.id.actionbar_action_image_left);
		mRightActionImage = (ImageView) actionBarView.findViewById(R.id.actionbar_action_image_right);
        mArrow = (ImageView) actionBarView.findViewById(R.id.title_arrow);
	}

    public void showTitleArrow(){
        mArrow.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE, so the arrow keeps its space in the layout.
     */
    public void hideTitleArrow(){
        mArrow.setVisibility(View.INVISIBLE);
    }

	/**
	 * Nothing is counted while the bar is null, so calls made before setupActionBar are ignored.
	 */
	public void showProgressBar(){
		if (mProgressBar != null){
			mProgressBar.setVisibility(View.VISIBLE);
			mLoadLaunchedCount++;
		}
	}

	/**
	 * Example: two shows raise the count to 2. The first hide drops it to 1 and the bar stays
	 * visible; the second drops it to 0 and hides the bar. Further hides keep the count at 0 and
	 * hide the bar again.
	 */
	public void hideProgressBar(){
		if (mProgressBar != null) {
			if (mLoadLaunchedCount > 0) mLoadLaunchedCount--;
			if (mLoadLaunchedCount == 0) {
				mProgressBar.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Resets the count to zero. Loads still in flight then call hideProgressBar at zero, which
	 * leaves the bar hidden.
	 */
	public void directHideProgressBar(){
		if (mProgressBar != null) {
			mLoadLaunchedCount = 0;
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	public TextView getTitleTv(){
		return mTitleTv;
	}

	/**
	 * Overloads Activity.setTitle for String arguments and writes to the custom title view, since
	 * the native title is hidden.
	 */
	public void setTitle(String title){
		mTitleTv.setText(title);
	}


	public TextView getLeftActionButton(){
		return mLeftAction;
	}

	public TextView getRightActionButton(){
		return mRightAction;
	}

    public ImageView getLeftImageActionButton() {
        return mLeftActionImage;
    }

    public ImageView getRightImageActionButton() {
        return mRightActionImage;
    }
	
	/**
	 * The popup layout lives inside the custom action bar view. It is made visible, runs
	 * action_bar_translate, and is set to GONE when the animation ends.
	 */
	public void showActionBarPopup(String text, int popupType) {
		final LinearLayout layout = (LinearLayout) getActionBar().getCustomView().findViewById(R.id.action_bar_popup_layout);
		TextView popupText = (TextView) layout.findViewById(R.id.action_bar_popup_text);
		popupText.setText(text);
		
		ImageView background = (ImageView) layout.findViewById(R.id.action_bar_popup_background);
		switch (popupType) {
		case POPUP_TYPE_ERROR:
			background.setBackgroundResource(R.drawable.alert_negative);
			break;
		case POPUP_TYPE_INFORMATION:
			background.setBackgroundResource(R.drawable.alert_information);
			break;
		default:
			break;
		}
		
		layout.setVisibility(View.VISIBLE);
		Animation animTranslate = AnimationUtils.loadAnimation(this, R.anim.action_bar_translate);
		animTranslate.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				layout.setVisibility(View.GONE);
			}
		});
		layout.startAnimation(animTranslate);
	}

    /**
     * DEFAULT_ERROR shows no popup at all. PAYMENT_ERROR gets the negative background, while
     * INFORMATION, APP_INFORMATION and SUCCESS share the information background. Any other type
     * falls back to the platform's light orange color.
     */
    public void showActionBarPopup(String text, CodeDescription.CodeType codeType) {
        if(codeType != CodeDescription.CodeType.DEFAULT_ERROR) {
            final LinearLayout layout = (LinearLayout) getActionBar().getCustomView().findViewById(R.id.action_bar_popup_layout);
            TextView popupText = (TextView) layout.findViewById(R.id.action_bar_popup_text);
            popupText.setText(text);

            ImageView background = (ImageView) layout.findViewById(R.id.action_bar_popup_background);
            switch (codeType) {
                case PAYMENT_ERROR:
                    background.setBackgroundResource(R.drawable.alert_negative);
                    break;
                case INFORMATION:
                    background.setBackgroundResource(R.drawable.alert_information);
                    break;
                case APP_INFORMATION:
                    background.setBackgroundResource(R.drawable.alert_information);
                    break;
                case SUCCESS:
                    background.setBackgroundResource(R.drawable.alert_information);
                    break;
                default:
                    background.setBackgroundResource(android.R.color.holo_orange_light);
                    break;
            }

            layout.setVisibility(View.VISIBLE);
            Animation animTranslate = AnimationUtils.loadAnimation(this, R.anim.action_bar_translate);
            animTranslate.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layout.setVisibility(View.GONE);
                }
            });
            layout.startAnimation(animTranslate);
        }
    }

    /**
     * Every startActivity call made through this activity gets the forward transition.
     * overridePendingTransition has to follow the start call to apply to it.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activ_in, R.anim.activ_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activ_back_in, R.anim.activ_back_out);
    }

    /**
     * Back uses the same reverse transition as finish, so leaving by either path looks the same.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activ_back_in, R.anim.activ_back_out);
    }
}
