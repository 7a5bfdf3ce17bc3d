/*
 * Swipe-to-reveal list built on ListView. onInterceptTouchEvent and onTouchEvent both route into
 * onSwipeTouch. On down it records the touched row, on move it tells a vertical scroll from a
 * horizontal drag, and on up it settles the drag or treats it as a tap. Open state lives in
 * mOpened and running slides in mAnimators, both keyed by adapter position. animateFront and
 * layoutChildren apply that state to whichever row views are on screen.
 */
package com.jalrenex.activities.payments.adapter.swipehelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalrenex.activities.R;

/**
 * ListView whose rows slide open to the left. Each row is a FrameLayout holding a back view
 * (R.id.back) under a front view (R.id.front). Dragging a row sideways moves its front; released
 * past half of the way, or flung left, the row opens and shows the back view's buttons, otherwise
 * it goes back. A tap on an open row's front closes it; a tap on a closed row's front is reported
 * to the listener and is the list's item click.
 */
public class SwipeListView extends ListView {

    /**
     * The only action this list has: the front slides aside and reveals the back view.
     */
    private static final int SWIPE_ACTION_REVEAL = 0;
    /**
     * A release faster than this, in dp per second, opens or closes the row whatever its place.
     */
    private static final int FLING_VELOCITY_DP = 500;

    /**
     * Optional; every place that calls it checks it for null first.
     */
    private SwipeListViewListener mSwipeListViewListener;
    /**
     * Width of the front left on screen when a row is open. 0 slides the front fully away.
     */
    private float mOffsetLeft = 0;

    /**
     * Pixels a finger may move before the move counts as a drag, taken from the system touch slop.
     */
    private int mTouchSlop;
    /**
     * FLING_VELOCITY_DP scaled to pixels per second. At density 2.0 it is 1000 px/s.
     */
    private float mFlingVelocity;
    /**
     * Cap passed to computeCurrentVelocity, so measured speed never exceeds the system maximum.
     */
    private int mMaxFlingVelocity;
    /**
     * Duration of every open, close and settle slide: the platform's short animation time.
     */
    private long mAnimationTime;

    /**
     * Open state by list position, not by row view, because row views are recycled.
     */
    private SparseBooleanArray mOpened = new SparseBooleanArray();
    /**
     * At most one running slide per position, because a new slide for the same position cancels
     * the old one. layoutChildren and ACTION_DOWN skip positions that have an entry here.
     */
    private SparseArray<Animator> mAnimators = new SparseArray<Animator>();

    /**
     * The mDown fields describe the touch in progress, and resetTouch clears them all. A null
     * mDownFront means no row is tracked, so move and up do nothing.
     */
    private int mDownPosition = INVALID_POSITION;
    private View mDownFront;
    private boolean mDownOnFront;
    private float mDownX;
    private float mDownY;
    /**
     * Set once a move passes the slop mostly sideways. From then on the row follows the finger and
     * ListView's own handling gets no more events of this touch.
     */
    private boolean mSwiping;
    /**
     * Obtained on each tracked down and recycled in resetTouch, so it is non-null only while a row
     * is tracked.
     */
    private VelocityTracker mVelocityTracker;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mFlingVelocity = FLING_VELOCITY_DP * context.getResources().getDisplayMetrics().density;
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mAnimationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
        mSwipeListViewListener = swipeListViewListener;
    }

    public void setOffsetLeft(float offsetLeft) {
        // Taken as pixels and subtracted from the front's width in getOpenDistance. Open rows take
        // the new value at the next layout or slide.
        mOffsetLeft = offsetLeft;
    }

    /**
     * Any change of the data closes every row at once: the positions the open state was kept for
     * may now hold other items.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Cleared after super.setAdapter, so a new adapter starts with every row closed.
        mOpened.clear();
        if (adapter != null) {
            // Only onChanged is overridden, so an invalidation leaves the open rows as they were.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    mOpened.clear();
                }
            });
        }
    }

    /**
     * Slides the row at this position back. A row that is not open is left alone.
     */
    public void closeAnimate(int position) {
        if (!mOpened.get(position)) {
            return;
        }
        // Removed before the slide starts, so settle and a second closeAnimate already see the row
        // as closed, and the second call returns early.
        mOpened.delete(position);
        if (mSwipeListViewListener != null) {
            mSwipeListViewListener.onStartClose(position, false);
        }
        // getFrontView returns null when the position is scrolled off screen.
        View front = getFrontView(position);
        if (front != null) {
            animateFront(position, front, false, true);
        } else if (mSwipeListViewListener != null) {
            // Not on screen: the next layout draws the row closed.
            mSwipeListViewListener.onClosed(position, false);
        }
    }

    /**
     * Marks the row open before the slide, mirroring closeAnimate. Every callback's direction flag
     * is false because rows only move to the left.
     */
    private void openAnimate(int position, View front) {
        mOpened.put(position, true);
        if (mSwipeListViewListener != null) {
            mSwipeListViewListener.onStartOpen(position, SWIPE_ACTION_REVEAL, false);
        }
        animateFront(position, front, true, true);
    }

    /**
     * Slides the front to its open or closed place; with report set, onOpened or onClosed follows
     * when it gets there.
     */
    private void animateFront(final int position, View front, final boolean open, final boolean report) {
        // cancel() runs the old listener's cancel and end at once. The end removes the old map
        // entry, and mCanceled keeps it from firing onOpened or onClosed.
        Animator running = mAnimators.get(position);
        if (running != null) {
            running.cancel();
        }
        // Open means a negative translation. A 1080 px front with mOffsetLeft 200 ends at -880;
        // closed is 0.
        float targetX = open ? -getOpenDistance(front) : 0;
        // With a single value the animator starts from the current translation, so a slide begun
        // after a drag continues from where the finger left the front.
        ObjectAnimator animator = ObjectAnimator.ofFloat(front, View.TRANSLATION_X, targetX);
        animator.setDuration(mAnimationTime);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes the entry only if it is still this animator, so a newer slide stored for
                // the position is kept.
                if (mAnimators.get(position) == animation) {
                    mAnimators.remove(position);
                }
                if (mCanceled || !report || mSwipeListViewListener == null) {
                    return;
                }
                if (open) {
                    mSwipeListViewListener.onOpened(position, false);
                } else {
                    mSwipeListViewListener.onClosed(position, false);
                }
            }
        });
        mAnimators.put(position, animator);
        animator.start();
    }

    /**
     * How far the front moves left when open: its width less the part kept on screen.
     */
    private float getOpenDistance(View front) {
        // Clamped at 0, so a front narrower than mOffsetLeft never moves right. Width 150 with
        // offset 200 gives 0, as does a front not yet laid out (width 0).
        return Math.max(0, front.getWidth() - mOffsetLeft);
    }

    private View getFrontView(int position) {
        // Child index is the position minus the first visible one; an index outside the children
        // gives null.
        View row = getChildAt(position - getFirstVisiblePosition());
        return row == null ? null : row.findViewById(R.id.front);
    }

    /**
     * Recycled row views get the front position of the item they now show. Rows being dragged or
     * animated keep theirs. A front without a click listener gets one, so a tap on it never falls
     * through to the back view's buttons beneath.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            // After super.layoutChildren has bound the views, child i shows adapter position first
            // + i.
            int position = first + i;
            View front = getChildAt(i).findViewById(R.id.front);
            if (front == null) {
                continue;
            }
            if (!front.hasOnClickListeners()) {
                front.setOnClickListener(mFrontClickListener);
            }
            if (mAnimators.get(position) != null || (mSwiping && position == mDownPosition)) {
                continue;
            }
            // Rows scrolled back into view snap to their stored state without animation.
            front.setTranslationX(mOpened.get(position) ? -getOpenDistance(front) : 0);
        }
    }

    /**
     * A tap on a closed front is the row's item click.
     */
    private OnClickListener mFrontClickListener = new OnClickListener() {
        @Override
        public void onClick(View front) {
            // INVALID_POSITION when the front's row is no longer attached to the list, in which
            // case the tap does nothing.
            int position = getPositionForView(front);
            if (position != INVALID_POSITION) {
                View row = getChildAt(position - getFirstVisiblePosition());
                // performItemClick fires the list's OnItemClickListener as if the whole row had
                // been clicked.
                performItemClick(row, position, getItemIdAtPosition(position));
            }
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Interception sees events before the children. Returning true takes the rest of the
        // gesture away from a child, such as a button on the front.
        return onSwipeTouch(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When onSwipeTouch takes the event, ListView's scrolling, pressing and clicking are
        // skipped for it.
        return onSwipeTouch(ev) || super.onTouchEvent(ev);
    }

    /**
     * Seen by onInterceptTouchEvent while a row's child has the touch, and by onTouchEvent
     * otherwise (a down may pass both, so its handling is repeatable). Returns true when the event
     * belongs to a swipe or closes an open row, and so must go no further.
     */
    private boolean onSwipeTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Clears any state left by a touch whose up or cancel never reached here.
                resetTouch();
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (position == INVALID_POSITION) {
                    return false;
                }
                View row = getChildAt(position - getFirstVisiblePosition());
                View front = row.findViewById(R.id.front);
                // A row still sliding is left to finish before it can be touched again.
                if (front == null || mAnimators.get(position) != null) {
                    return false;
                }
                mDownPosition = position;
                mDownFront = front;
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                // The front is a direct child of the row, so its bounds in the row are its
                // left/right moved by its translation.
                float x = ev.getX() - row.getLeft();
                // For example, a front with left 0 and right 1080 translated to -880 covers x from
                // -880 to 200. Only a down in the 200 px still showing counts as on the front.
                mDownOnFront = x >= front.getLeft() + front.getTranslationX()
                        && x < front.getRight() + front.getTranslationX();
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                // Returns false so the list and the children still see the down; nothing is taken
                // until a move or an up decides.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mDownFront == null) {
                    return false;
                }
                mVelocityTracker.addMovement(ev);
                float dx = ev.getRawX() - mDownX;
                float dy = ev.getRawY() - mDownY;
                if (!mSwiping) {
                    // A vertical move ends tracking only past the slop, and vertical wins ties.
                    // With slop 16, dx 10 and dy 20 reset; dx 30 and dy 10 start a swipe; dx 10
                    // and dy 5 keep waiting.
                    if (Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx)) {
                        // A vertical move: the list scrolls and this touch is no swipe or tap.
                        resetTouch();
                        return false;
                    }
                    if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
                        return false;
                    }
                    mSwiping = true;
                    // Stops any parent from intercepting the drag. The cancel makes the list drop
                    // its pressed row and pending long press.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    cancelListTouch(ev);
                }
                float distance = getOpenDistance(mDownFront);
                float start = mOpened.get(mDownPosition) ? -distance : 0;
                // The front follows the finger from where it started, clamped between fully open
                // (-distance) and closed (0). With distance 880, an open row dragged +300 sits at
                // -580, and a closed row dragged right stays at 0.
                mDownFront.setTranslationX(Math.min(0, Math.max(-distance, start + dx)));
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (mDownFront == null) {
                    return false;
                }
                // Copied into locals because resetTouch, called below, clears the fields.
                int position = mDownPosition;
                View front = mDownFront;
                if (mSwiping) {
                    mVelocityTracker.addMovement(ev);
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    float velocityX = mVelocityTracker.getXVelocity();
                    float velocityY = mVelocityTracker.getYVelocity();
                    boolean open;
                    // A fling counts only if it is fast enough and more horizontal than vertical.
                    // Its direction alone decides: leftward (negative) opens, rightward closes,
                    // wherever the front is.
                    if (Math.abs(velocityX) >= mFlingVelocity && Math.abs(velocityX) > Math.abs(velocityY)) {
                        open = velocityX < 0;
                    } else {
                        // Otherwise the position decides. With distance 880 the halfway mark is
                        // -440, so a front at -500 opens and one at -400 closes.
                        open = front.getTranslationX() < -getOpenDistance(front) / 2;
                    }
                    resetTouch();
                    settle(position, front, open);
                    return true;
                }
                boolean onFront = mDownOnFront;
                resetTouch();
                // A tap outside the front, such as on the exposed back view, is left to the back
                // view's own buttons.
                if (!onFront) {
                    return false;
                }
                if (mOpened.get(position)) {
                    // The tap only closes the row; the views under it get no click.
                    cancelListTouch(ev);
                    closeAnimate(position);
                    return true;
                }
                if (mSwipeListViewListener != null) {
                    mSwipeListViewListener.onClickFrontView(position);
                }
                // Returns false so the tap still reaches the front, whose click listener performs
                // the item click.
                return false;
            }
            case MotionEvent.ACTION_CANCEL: {
                int position = mDownPosition;
                View front = mDownFront;
                boolean swiping = mSwiping;
                resetTouch();
                if (swiping) {
                    // A cancelled drag returns to the state it had before, open or closed, through
                    // settle's no-callback branch.
                    settle(position, front, mOpened.get(position));
                }
                return false;
            }
            default:
                return false;
        }
    }

    /**
     * Ends a drag: a row that changes state opens or closes with its callbacks, one that keeps its
     * state slides back to where it was.
     */
    private void settle(int position, View front, boolean open) {
        // When the state does not change, the slide runs with report false, so the listener hears
        // nothing.
        boolean wasOpen = mOpened.get(position);
        if (open && !wasOpen) {
            openAnimate(position, front);
        } else if (!open && wasOpen) {
            closeAnimate(position);
        } else {
            animateFront(position, front, open, false);
        }
    }

    /**
     * Sends the list a cancel so it drops its pressed row and pending clicks.
     */
    private void cancelListTouch(MotionEvent ev) {
        // Works on a copy so the event still being dispatched keeps its own action; the copy is
        // recycled afterwards.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        // Calls super.onTouchEvent rather than onTouchEvent, so the cancel does not loop back into
        // onSwipeTouch.
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void resetTouch() {
        mDownPosition = INVALID_POSITION;
        mDownFront = null;
        mDownOnFront = false;
        mSwiping = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
