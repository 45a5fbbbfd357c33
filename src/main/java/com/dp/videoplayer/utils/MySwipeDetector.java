/*
 * Turns raw touch events on one view into a single swipe classification per gesture and reports it
 * to a listener. On down it records the start point. Once a move passes 50 pixels on either axis,
 * it fixes a trigger point, classifies the gesture as a horizontal swipe or as a vertical swipe on
 * the left or right half of the screen, and calls onSwipeStart. Later moves report progress
 * measured from the trigger point, and the direction chosen at the trigger is kept for the rest of
 * the gesture. Up or cancel resets all state and reports the end.
 */
package com.dp.videoplayer.utils;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.MotionEventCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class MySwipeDetector {

    public enum SwipeDetector {
        None, LeftSideUp, LeftSideDown, RightSideUp, RightSideDown, SwipeLeft, SwipeRight
    }

    public interface SwipeDetectorListener{
        void onUserTouchView();

        void onUserLeaveView();

        void onSwipeStart(SwipeDetector swipeDetector);

        void onSwipeProgress(SwipeDetector swipeDetector, float progress);

        void onSwipeEnd(SwipeDetector swipeDetector);
    }

    /**
     * The threshold is in raw pixels, not density-independent units, and is checked on each axis
     * separately against the start point.
     */
    private final int DISTANCE_MIN = 50;

    private View mView;
    private Context mContext;
    private PointF mStartPoint = new PointF(0,0);
    private PointF mTriggerPoint = new PointF(0,0);
    private PointF mMovePoint = new PointF(0,0);

    private SwipeDetector mSwipeDetector = SwipeDetector.None;

    private long mActionDownTime;

    private SwipeDetectorListener mSwipeDetectorListener;

    public MySwipeDetector(Context context, View viewToDetect, SwipeDetectorListener swipeDetectorListener) {
        mView = viewToDetect;
        mContext = context;
        mSwipeDetectorListener = swipeDetectorListener;
        setupGestureDetector();
    }

    /**
     * Horizontal wins only when it is strictly larger, so a tie goes to the vertical branch.
     * Example: start (100,200), trigger (130,260) gives |30| < |60| with dy > 0, and on a
     * 1080-pixel-wide display start x 100 < 540, so the result is LeftSideDown.
     */
    private SwipeDetector getSwipeAction(){
        float distanceX = (mTriggerPoint.x - mStartPoint.x);
        float distanceY = (mTriggerPoint.y - mStartPoint.y);

        if(Math.abs(distanceX) > Math.abs(distanceY)){
            if(distanceX > 0){
                return SwipeDetector.SwipeRight;
            }else{
                return SwipeDetector.SwipeLeft;
            }
        }else{
            DisplayMetrics displaymetrics = mContext.getResources().getDisplayMetrics();
            int screenWidth = displaymetrics.widthPixels;
            if(distanceY > 0){
                // The side comes from where the gesture began, not from where it crossed the
                // threshold.
                if(mStartPoint.x < screenWidth / 2){
                    return SwipeDetector.LeftSideDown;
                }else{
                    return SwipeDetector.RightSideDown;
                }
            }else{
                if(mStartPoint.x < screenWidth / 2){
                    return SwipeDetector.LeftSideUp;
                }else{
                    return SwipeDetector.RightSideUp;
                }
            }
        }
    }


    private void setPoint(PointF point, float x, float y){
        point.x = x;
        point.y = y;
    }

    private void setupGestureDetector() {
        // Replaces any touch listener already set on the view.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                final int action = MotionEventCompat.getActionMasked(event);

                // Only the first pointer is tracked; secondary pointer actions match no case and
                // are ignored.
                switch (action) {

                    case MotionEvent.ACTION_DOWN:
                        setPoint(mStartPoint, event.getX(), event.getY());
                        LogUtils.d("ACTION_DOWN , point: " + mStartPoint.toString());
                        if (mSwipeDetectorListener != null)
                            mSwipeDetectorListener.onUserTouchView();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        setPoint(mMovePoint, event.getX(), event.getY());

                        //Only detect action when user drag distance greater distance min
                        if (mSwipeDetector == SwipeDetector.None) {
                            // Example: start (100,100), move (140,160) gives dy 60 > 50, so the
                            // swipe triggers at (140,160).
                            if (Math.abs(mMovePoint.x - mStartPoint.x) > DISTANCE_MIN || Math.abs(mMovePoint.y - mStartPoint.y) > DISTANCE_MIN) {
                                setPoint(mTriggerPoint, event.getX(), event.getY());
                                mSwipeDetector = getSwipeAction();

                                LogUtils.d("Swipe action: " + mSwipeDetector.name());

                                if (mSwipeDetectorListener != null)
                                    mSwipeDetectorListener.onSwipeStart(mSwipeDetector);
                            }
						}

                        if (mSwipeDetector != SwipeDetector.None) {
                            if (mSwipeDetectorListener != null) {
								switch (mSwipeDetector) {
									case LeftSideDown:
									case LeftSideUp:
									case RightSideDown:
									case RightSideUp:
                                    // Progress is the absolute distance from the trigger point
                                    // along the swipe's axis, so it starts near 0 after the
                                    // threshold and stays positive when the finger reverses,
                                    // giving listeners no sign of direction.
                                    mSwipeDetectorListener.onSwipeProgress(mSwipeDetector, Math.abs(mMovePoint.y - mTriggerPoint.y));
										break;

									case SwipeLeft:
									case SwipeRight:
                                    mSwipeDetectorListener.onSwipeProgress(mSwipeDetector, Math.abs(mMovePoint.x - mTriggerPoint.x));
										break;
								}
							}
						}

                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // An up, or a cancel when a parent takes the gesture, resets all points so
                        // the next gesture starts clean. onSwipeEnd fires only if a swipe began,
                        // but onUserLeaveView always fires.
                        setPoint(mMovePoint, 0, 0);
                        setPoint(mStartPoint, 0, 0);
                        setPoint(mTriggerPoint, 0, 0);

                        if(mSwipeDetector != SwipeDetector.None){
                            if (mSwipeDetectorListener != null)
                                mSwipeDetectorListener.onSwipeEnd(mSwipeDetector);
                            mSwipeDetector = SwipeDetector.None;
                        }

                        if (mSwipeDetectorListener != null)
                            mSwipeDetectorListener.onUserLeaveView();
                        break;
                }
                // Returning true for every event consumes it, which keeps the later move and up
                // events of the gesture coming here; the view's own click handling does not
                // receive them.
                return true;
            }
        });
    }

}
