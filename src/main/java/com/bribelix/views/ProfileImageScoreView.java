/*
 * An ImageView that draws a ring over its image, blue for the share of wins and red for the share
 * of losses, with short gaps between them painted in blue_background. setUserResponse must be
 * called first: it stores the response, works out the stroke sizes, builds the four paints and
 * asks for a redraw. Until then onDraw draws only the image.
 */
package com.bribelix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bribelix.R;
import com.bribelix.models.UserResponse;

public class ProfileImageScoreView  extends ImageView {

    /**
     * These defaults are replaced by values from dimension resources in setUserResponse.
     */
    private int STROKE_THICKNESS = 10;
    private int STROKE_OFFSET = 2;

    private Paint redPaint;
    private Paint bluePaint;
    private Paint yellowPaint;
    private Paint transparentPaint;

    private UserResponse userResponse;

    public ProfileImageScoreView(Context context) {
        super(context);
    }

    public ProfileImageScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileImageScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set user result
     * @param userResult
     */
    public void setUserResponse(UserResponse userResult) {
        this.userResponse = userResult;

        // The pixel dimension is divided by density and truncated, and the result is then used as
        // a pixel count: 6 px at density 3 gives 2, and 5 px at density 2 gives 2.
        STROKE_THICKNESS = (int)(getResources().getDimension(R.dimen.avatar_border_thickness) / getResources().getDisplayMetrics().density);
        STROKE_OFFSET = (int)(getResources().getDimension(R.dimen.avatar_border_offset) / getResources().getDisplayMetrics().density);

        redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setStrokeWidth(STROKE_THICKNESS);
        redPaint.setColor(getContext().getResources().getColor(R.color.key_red));

        bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bluePaint.setStyle(Paint.Style.STROKE);
        bluePaint.setStrokeWidth(STROKE_THICKNESS);
        bluePaint.setColor(getContext().getResources().getColor(R.color.blue_light));

        yellowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        yellowPaint.setStyle(Paint.Style.STROKE);
        yellowPaint.setStrokeWidth(STROKE_THICKNESS);
        yellowPaint.setColor(getContext().getResources().getColor(R.color.yellow));

        transparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        transparentPaint.setStyle(Paint.Style.STROKE);
        transparentPaint.setStrokeWidth(STROKE_THICKNESS);
        transparentPaint.setColor(getContext().getResources().getColor(R.color.blue_background));

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing to draw until a response (and its paints) is set
        if (userResponse == null) {
            return;
        }

        float width = getWidth();
        float height = getHeight();
        // The radius comes from the width alone, less one stroke width: width 200 with thickness 4
        // gives a radius of 96 about the center.
        float radius = width / 2f - STROKE_THICKNESS;
        float centerX = width/2f;
        float centerY = height/2f;

        RectF oval = new RectF();
        oval.set(centerX-radius, centerY-radius, centerX+radius, centerY+radius);

        // Each arc's share is its count over all games, less one gap. With 3 wins, 1 loss and an
        // offset of 2 this gives a 268 degree blue arc, a 2 degree gap, an 88 degree red arc and a
        // last 2 degree gap, which make exactly 360.
        float totalGames = userResponse.achievements.wins + userResponse.achievements.losses;
        float winSweepAngle = Math.abs((userResponse.achievements.wins / totalGames) * 360f) - STROKE_OFFSET;
        float lossSweepAngle = Math.abs((userResponse.achievements.losses / totalGames) * 360f) - STROKE_OFFSET;

        // Angle 0 is at three o'clock and sweeps go clockwise, so the wins arc starts on the right
        // side.
        float startAngle = 0;
        canvas.drawArc(oval, startAngle, winSweepAngle, false, bluePaint);
        startAngle += winSweepAngle;
        canvas.drawArc(oval, startAngle, STROKE_OFFSET, false, transparentPaint);
        startAngle += STROKE_OFFSET;
        canvas.drawArc(oval, startAngle, lossSweepAngle, false, redPaint);
        startAngle += lossSweepAngle;
        canvas.drawArc(oval, startAngle, STROKE_OFFSET, false, transparentPaint);
    }

}
