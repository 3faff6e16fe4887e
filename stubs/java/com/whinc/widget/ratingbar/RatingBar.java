// Stand-in for the whinc RatingBar view library, written from the app's calls: a row of five stars; a tap
// (click rating) or a drag (touch rating) across them sets how many are lit.
package com.whinc.widget.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RatingBar extends LinearLayout {

    private static final int MAX = 5;
    private int count;
    private boolean clickRating = true;
    private boolean touchRating = true;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < MAX; i++) {
            addView(new ImageView(context));
        }
        setCount(0);
    }

    /** Lights the first count stars (0 to 5). */
    public void setCount(int count) {
        this.count = Math.max(0, Math.min(MAX, count));
        for (int i = 0; i < MAX; i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < this.count
                    ? android.R.drawable.star_big_on : android.R.drawable.star_big_off);
        }
    }

    public int getCount() {
        return count;
    }

    /** Whether a tap on a star sets the count. */
    public void setClickRating(boolean clickRating) {
        this.clickRating = clickRating;
    }

    /** Whether a drag across the stars sets the count. */
    public void setTouchRating(boolean touchRating) {
        this.touchRating = touchRating;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!clickRating && !touchRating) {
            return super.onTouchEvent(event);
        }
        if ((event.getActionMasked() == MotionEvent.ACTION_MOVE && touchRating)
                || (event.getActionMasked() == MotionEvent.ACTION_UP && clickRating)) {
            setCount(starsUpTo(event.getX()));
        }
        return true;
    }

    /** The number of stars that begin at or left of x. */
    private int starsUpTo(float x) {
        int stars = 0;
        for (int i = 0; i < MAX; i++) {
            if (x >= getChildAt(i).getLeft()) {
                stars = i + 1;
            }
        }
        return stars;
    }
}
