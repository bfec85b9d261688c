/*
 * Adds scroll-state reporting to HorizontalListView. While a finger moves, each move event reports
 * TOUCH_SCROLL. On release a runnable samples getScrollX every 50 ms, reporting FLING while the
 * position changes and IDLE once two samples match, then stops. The constructor also starts one
 * polling round.
 */
package gov.jalbera.nhsag2020;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class MyHorizontalListView extends HorizontalListView {

    private Handler mHandler = new Handler();
    private ScrollViewListener mScrollViewListener;
    private static final String TAG = "MyHorizontalScrollView";


    public MyHorizontalListView(Context con, AttributeSet attrs) {
        super(con, attrs);
        // With currentX at its start value, the first run sees a change and reports FLING, and 50
        // ms later reports IDLE if nothing moved.
        mHandler.postDelayed(scrollRunnable, 50);
    }

    public enum ScrollType {
        IDLE, TOUCH_SCROLL, FLING
    }

    /**
     * Start value chosen so the first sample differs from it and counts as movement.
     */
    private int currentX = -9999999;
    private ScrollType scrollType = ScrollType.IDLE;

    // Polls the scroll position every 50 ms until it stops changing.
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("Milo", "getScrollX:" + getScrollX() +"currentX:"+ currentX);
            // Two equal samples 50 ms apart mean the list has stopped, so IDLE is reported and
            // polling ends.
            if(getScrollX() == currentX){
                scrollType = ScrollType.IDLE;
                if (mScrollViewListener != null) {
                    mScrollViewListener.onScrollChanged(scrollType);
                }
                mHandler.removeCallbacks(this);
            } else{
                scrollType = ScrollType.FLING;
                if (mScrollViewListener != null) {
                    mScrollViewListener.onScrollChanged(scrollType);
                }
                // Remembers this sample for the next comparison 50 ms later.
                currentX = getScrollX();
                mHandler.postDelayed(this, 50);
            }
        }
    };



    public void setOnScrollViewListener(ScrollViewListener scrollViewListener) {
        mScrollViewListener = scrollViewListener;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                scrollType = ScrollType.TOUCH_SCROLL;
                if (mScrollViewListener != null) {
                    mScrollViewListener.onScrollChanged(scrollType);
                }
                // Stops any pending poll during a drag so it cannot report IDLE while the finger
                // is still down.
                mHandler.removeCallbacks(scrollRunnable);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The first poll runs at once and compares against the last polled position, so a
                // release after dragging first reports FLING.
                mHandler.post(scrollRunnable);
                break;
        }
        // The event is always passed on, so normal scrolling is unchanged.
        return super.onTouchEvent(ev);
    }

    public static interface ScrollViewListener {
        public void onScrollChanged(ScrollType scrollType);
    }

}
