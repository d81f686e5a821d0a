/*
 * Stand-in for SimpleRatingBar's com.willy.ratingbar.BaseRatingBar (the real library is not
 * served here). A horizontal row of five stars (TextViews "★", tags "star1".."star5") that
 * layouts can inflate through the (Context, AttributeSet) constructor. Tapping star n sets the
 * rating to n and fills stars 1..n; getRating() gives it. The rating starts at 0.
 */
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseRatingBar extends LinearLayout {

    private static final int NUM_STARS = 5;
    private static final int FILLED_COLOR = Color.rgb(0xFF, 0xB3, 0x00);
    private static final int EMPTY_COLOR = Color.rgb(0xCC, 0xCC, 0xCC);

    private float rating;

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 1; i <= NUM_STARS; i++) {
            TextView star = new TextView(context);
            star.setText("★");
            star.setTag("star" + i);
            star.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            star.setPadding(4, 0, 4, 0);
            final int value = i;
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(value);
                }
            });
            addView(star);
        }
        setRating(0);
    }

    public void setRating(float rating) {
        this.rating = rating;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i < rating ? FILLED_COLOR : EMPTY_COLOR);
        }
    }

    public float getRating() {
        return rating;
    }
}
