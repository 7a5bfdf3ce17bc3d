/*
 * Counts down a reservation hold in a TextView, one second per tick. When time runs out, it ends
 * the activity with RESULT_OK and the extra need_to_update set to 1. startTimer replaces any
 * running timer; stopTimer cancels it and resets the view to the full time.
 */
package com.jalrenex.activities.payments.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.TextView;

public class TimerManager {
    private int mTotalTime;
    private CountDownTimer mWaitTimer;
    private int mTimeLeft;
    private TextView mTimerView;
    private Activity mActivity;

    public TimerManager(TextView timerView, int totalTime, Activity reserveActivity) {
        mTimerView = timerView;
        mTotalTime = totalTime;
        mActivity = reserveActivity;
    }

    private CountDownTimer initTimer() {
        // One second is added because the display is the remaining milliseconds divided by 1000,
        // truncated; with a total of 60, the timer runs 61000 ms and the display counts down from
        // about 60.
        mWaitTimer = new CountDownTimer(((mTotalTime + 1) * 1000), 1000) {
            public void onTick(long millisUntilFinished) {
                mTimerView.setText(String.valueOf(millisUntilFinished / 1000));
                mTimeLeft = ((int) millisUntilFinished / 1000);
                // The activity is finished on the tick that shows 1; onFinish does the same when
                // that tick was skipped.
                if (mTimeLeft == 1) {
                    stopTimer();
                    mTimeLeft = 0;
                    Intent intent = new Intent();
                    intent.putExtra("need_to_update", 1);
                    mActivity.setResult(Activity.RESULT_OK, intent);
                    mActivity.finish();
                }
            }
            public void onFinish() {
                // Calling onTick with 1000 sets mTimeLeft to 1, which runs the finishing branch.
                onTick(1000);
            }
        };
        return mWaitTimer;
    }

    public void startTimer() {
        if (mWaitTimer != null) {
            mWaitTimer.cancel();
            mWaitTimer = null;
        }
        initTimer().start();
    }

    public void stopTimer(){
        if (mWaitTimer != null) {
            mWaitTimer.cancel();
            mWaitTimer = null;
            // The view is reset only when a timer was actually running.
            mTimerView.setText(String.valueOf(mTotalTime));
        }
    }

    public int getTimeLeft(){
        return this.mTimeLeft;
    }

    /**
     * Also true before the first tick, since mTimeLeft starts at 0.
     */
    public boolean isTimeSpend(){
        return mTimeLeft == 0;
    }

    public boolean isTimerStarted(){
        return mWaitTimer != null;
    }
}
