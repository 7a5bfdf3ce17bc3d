/*
 * Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (not
 * served): a small working replacement. A ViewGroup holding the menu layout on the left and the
 * activity's content, showMenu/showContent switching between them; no dragging.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** The menu sits on the left. */
    public static final int LEFT = 0;
    /** The menu can be dragged open from the content's edge only. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** attachToActivity takes the window's content. */
    public static final int SLIDING_WINDOW = 0;

    private final FrameLayout mMenu;
    private View mContent;
    private boolean mMenuShowing;

    // Kept as settings; this replacement slides without dragging, shadow or parallax.
    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mShadowWidth;
    private int mShadowDrawableRes;
    private float mBehindScrollScale;
    // How much of the content stays in view beside the open menu.
    private int mBehindOffset;

    public SlidingMenu(Context context) {
        super(context);
        mMenu = new FrameLayout(context);
        mMenu.setVisibility(GONE);
        addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawableRes = resId;
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        ((LayoutParams) mMenu.getLayoutParams()).rightMargin = mBehindOffset;
        mMenu.requestLayout();
        requestLayout();
    }

    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
    }

    /**
     * Moves the activity's content view (the child of android.R.id.content) into this menu, beside
     * the menu, and puts this menu in its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored and the view is always taken from android.R.id.content, whereas
        // the library's SLIDING_WINDOW moves the whole window decor, action bar included.
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        mContent = contentParent.getChildAt(0);
        contentParent.removeView(mContent);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Inflates the layout into the menu, replacing what it held. */
    public void setMenu(int layoutRes) {
        mMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, mMenu, true);
    }

    public View getContent() {
        return mContent;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    /** Shows the menu, sliding the content right so only the behind offset of it stays in view. */
    public void showMenu() {
        // Switches at once with no animation, whereas the library's showMenu slides the content
        // over.
        mMenuShowing = true;
        mMenu.setVisibility(VISIBLE);
        placeContent();
    }

    /** Hides the menu and slides the content back. */
    public void showContent() {
        mMenuShowing = false;
        mMenu.setVisibility(GONE);
        placeContent();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeContent();
    }

    private void placeContent() {
        if (mContent != null) {
            mContent.setTranslationX(mMenuShowing ? getWidth() - mBehindOffset : 0);
        }
    }
}
