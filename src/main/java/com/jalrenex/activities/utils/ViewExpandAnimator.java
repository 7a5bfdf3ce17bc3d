/*
 * Collapses and expands a header view in response to vertical flings and scrolling on a list
 * beneath it. attachAnimation makes this object both the list's touch listener and its scroll
 * listener. Touches are fed to a gesture detector whose fling handler picks the direction, and
 * scrolling past the first row collapses the header. isExpanded records the last requested state
 * so repeated scroll callbacks do not restart a collapse, and an optional HeightChangedListener
 * hears each change when its animation starts.
 */
package com.jalrenex.activities.utils;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;

import com.jalrenex.activities.R;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

public class ViewExpandAnimator implements View.OnTouchListener,
        AbsListView.OnScrollListener {

    /**
     * Fling thresholds in pixels and pixels per second, as MotionEvent and GestureDetector report
     * them: more than 60 vertical travel, at most 250 sideways drift, and speed above 400.
     */
    private static final int SWIPE_MIN_DISTANCE = 60;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 400;

    private View mTopView;
    /**
     * Starts true, so the header counts as open until the first collapse; it changes when an
     * animation starts, not when it ends.
     */
    private boolean isExpanded = true;
    private Context mContext;
    private int mTopViewHeight;
    private GestureDetectorCompat mDetector;
    private ExpandableStickyListHeadersListView mStickListView;
    private AbsListView mListView;
    private HeightChangedListener heightChangedListener;


    /**
     * The listener is stored even when a null view makes attaching return early.
     */
    public void attachAnimation(View topView,
                                AbsListView listView, HeightChangedListener heightChangedListener) {

        attachAnimation(topView, listView);
        this.heightChangedListener = heightChangedListener;

    }

    /**
     * Listeners go on the sticky-header wrapper, while the fling handler's scroll-limit checks use
     * the list it wraps. The expanded height is the animated_header_height dimension in pixels,
     * truncated to an int.
     */
    public void attachAnimation(View topView,
                                 ExpandableStickyListHeadersListView listView) {

        if (topView == null || listView == null) {
            return;
        }

        mTopView = topView;
        mStickListView = listView;
        mListView = mStickListView.getWrappedList();
        mContext = topView.getContext();

        mDetector = new GestureDetectorCompat(mContext, new MyGestureDetector());
        mTopViewHeight = (int) mContext.getResources().getDimension(R.dimen.animated_header_height);

        mStickListView.setOnTouchListener(this);
        mStickListView.setOnScrollListener(this);
    }

    public void attachAnimation(View topView,
                                 AbsListView listView) {

        if(topView == null || listView == null) {
            return;
        }

        mTopView = topView;
        mListView = listView;
        mContext = topView.getContext();

        mDetector = new GestureDetectorCompat(mContext,new MyGestureDetector());
        mTopViewHeight = (int) mContext.getResources().getDimension(R.dimen.animated_header_height);

        listView.setOnTouchListener(this);
        listView.setOnScrollListener(this);
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true claims the down event so the detector keeps following the gesture and can
         * later report a fling.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Example: a finger going from y=500 to y=420 with 30 px sideways drift and velocityY
            // of -900 passes every check as an upward fling. Any exception here is swallowed, and
            // false is returned so the event counts as unconsumed.
            try {


                if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH) {
                    return false;
                }

                if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

                     if(mListView.canScrollVertically(-1)) { //only when the list is not at its top
                         collapseView(mTopView);
                     }

                } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

                    if(mListView.canScrollVertically(1)) {//only when the list is not at its bottom
                        expandView(mTopView);
                    }

                    // Needed because the check above never passes when nothing can scroll.
                    if(!mListView.canScrollVertically(-1) && !mListView.canScrollVertically(1)) { //list content fits without scrolling
                        expandView(mTopView);
                    }
                }

            } catch (Exception e) {
            }
            return false;
        }
    }

    /**
     * Runs a 400 ms ResizeAnimation toward mTopViewHeight; the listener is told at the start,
     * before the height has changed.
     */
    private void expandView(View topView) {
        isExpanded = true;
        ResizeAnimation resizeAnimation = new ResizeAnimation(topView, mTopViewHeight);
        resizeAnimation.setDuration(400);
        resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (heightChangedListener != null)
                    heightChangedListener.onExpanded();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        topView.startAnimation(resizeAnimation);
    }

    /**
     * Mirror of expandView with a target of 0; isExpanded turns false at once, so onScroll stops
     * asking for collapses while this one runs.
     */
    private void collapseView(View topView) {
        isExpanded = false;
        ResizeAnimation animation = new ResizeAnimation(topView, 0);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (heightChangedListener != null)
                    heightChangedListener.onCollapsed();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        topView.startAnimation(animation);
    }

    public void setHeightChangedListener(HeightChangedListener heightChangedListener) {
        this.heightChangedListener = heightChangedListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Collapses once the first visible row is past index 0; after that further scroll callbacks do
     * nothing until a fling expands the header again.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        if(firstVisibleItem > 0 && isExpanded) {
            collapseView(mTopView);
        }
    }

    /**
     * Returning false lets the list still handle the touch and scroll normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mDetector.onTouchEvent(event);
        return false;
    }

    public interface HeightChangedListener {

        void onExpanded();

        void onCollapsed();
    }
}
