/*
 * Draws a row of numStars star drawables and fills them according to a rating on a 0 to totalScore
 * scale. setRating maps the rating onto star units, keeping the whole count and the fractional
 * remainder. onDraw paints every background star, lays the foreground over the whole stars, and
 * reveals the fraction of the next star through a ClipDrawable. Star size comes from
 * rectangleHeight when positive, else from the background drawable's intrinsic size, and onMeasure
 * sizes the view exactly to the row.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;

import com.zalnelia.app.base.util.StringUtils2;
import com.live.viewer.R;

public class SquareRatingBar extends View{

    private int numStars = 5;//总分个数
    private float scaledRating = 0f;//将分转换成星星个数
    private float partialStar = 0f;//发光星星所占整个星星的比例
    private int totalScore = 5;//总分
    private int rectangleHeight = 0;
    private float rating = 0f;
    private Drawable backgroundDrawable;
    private Drawable foregroundDrawable;
    private int starWidth;
    private int starHeight;
    private int starMargin;

    public SquareRatingBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareRatingBar);
        backgroundDrawable = a.getDrawable(R.styleable.SquareRatingBar_background);
        foregroundDrawable = a.getDrawable(R.styleable.SquareRatingBar_foreground);
        numStars = a.getInteger(R.styleable.SquareRatingBar_numStars, 5);
        totalScore = a.getInteger(R.styleable.SquareRatingBar_totalScore, 5);
        rating = a.getFloat(R.styleable.SquareRatingBar_rating, 0);
        rectangleHeight = a.getInteger(R.styleable.SquareRatingBar_rectangleHeight, 0);
        starMargin = a.getDimensionPixelSize(R.styleable.SquareRatingBar_starMargin, 0);
        a.recycle();

        // A positive rectangleHeight goes through StringUtils2.dpToPx and serves as both width and
        // height, giving square stars; otherwise the background drawable must be present for its
        // intrinsic size.
        if (rectangleHeight > 0) {
            starWidth = StringUtils2.dpToPx(rectangleHeight);
            starHeight = StringUtils2.dpToPx(rectangleHeight);
        } else {
            starWidth = backgroundDrawable.getIntrinsicWidth();
            starHeight = backgroundDrawable.getIntrinsicHeight();
        }
        // A zero rating needs no call, since scaledRating and partialStar already start at zero.
        if (Math.abs(rating) > 0.000001) {
            setRating(rating);
        }
    }

    /**
     * Ratings above totalScore become 0. Example: totalScore 10, numStars 5 and rating 7 give
     * scaledRating 3.5, so three full stars and half of the fourth.
     */
    public void setRating(float rating) {
        this.rating = rating > totalScore ? 0 : rating;
        this.scaledRating = this.rating / totalScore * numStars;
        partialStar = scaledRating - (int)scaledRating;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are overridden by the size of the star row. Example: 5 stars 20 px
        // wide with a 4 px margin give 5*20 + 4*4 = 116 px.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        /**
         * 多计算一个星星的间隔,减掉最后一个,星星绘制的时候没算间隔
         */
        setMeasuredDimension(starWidth * numStars + starMargin * (numStars -1), starHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Star i spans from i*(starWidth + starMargin) to that plus starWidth; the i == 0 branch
        // gives the same bounds as the general formula.
        for (int i = 0; i < numStars; i++) {
            if (i == 0) {
                backgroundDrawable.setBounds(0, 0, starWidth, starHeight);
            } else {
                backgroundDrawable.setBounds(starWidth * i + starMargin * i, 0, (i +1) * starWidth + starMargin * i, starHeight);
            }
            backgroundDrawable.draw(canvas);
        }
        // Truncation gives the number of fully lit stars; in the 3.5 example, indices 0 to 2 get
        // the foreground.
        int fullStars = (int) scaledRating;
        for (int i = 0; i < fullStars; i++) {
            if (i == 0) {
                foregroundDrawable.setBounds(0, 0, starWidth, starHeight);
            } else {
                foregroundDrawable.setBounds(starWidth * i + starMargin * i, 0, (i +1) * starWidth + starMargin * i, starHeight);
            }
            foregroundDrawable.draw(canvas);
        }

        if (Math.abs(partialStar) > 0.000001) {
            // The clip wraps the shared foreground drawable, so setting its bounds also moves the
            // foreground; it is placed at index fullStars, the star after the last full one.
            ClipDrawable foregroundCurrentDrawable = new ClipDrawable(foregroundDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            if (fullStars == 0) {
                foregroundCurrentDrawable.setBounds(0, 0, starWidth, starHeight);
            } else {
                foregroundCurrentDrawable.setBounds(starWidth * fullStars + starMargin * (fullStars), 0, (fullStars + 1) * starWidth + starMargin * (fullStars), starHeight);
            }
            // ClipDrawable levels run from 0 to 10000, so 0.5 becomes 5000 and the left half of
            // the star shows.
            foregroundCurrentDrawable.setLevel((int)(partialStar*10000));
            foregroundCurrentDrawable.draw(canvas);
        }
    }
}
