/*
 * Renders one key cell whose look is chosen from its character: a marker string selects the line,
 * icon or empty child of the flipper, a single space hides the whole view, and anything else is
 * shown as text. The constructor inflates the layout, stores the uppercased character and a fixed
 * width, and calls handleLayout; setKeyView turns the key into a copy of another key's character,
 * position and text colour and lays it out again. The paint methods record a colour code in
 * paintTextColor so that a copy can reproduce it. onMeasure keeps the configured width-to-height
 * ratio, optionally capped by maxWidth.
 */
package com.bribelix.views;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bribelix.R;

public class KeyView extends LinearLayout {
    /**
     * The constructor and setKeyView uppercase the character before it is compared with these
     * markers, so a marker only matches if uppercasing leaves it unchanged, as it does for these
     * digits and symbols.
     */
    public static final String LINE = "000002";
    public static final String SPACE = " ";
    public static final String BACKSPACE = "000003";
    public static final String EMPTY = "000000";
    public static final String CHECK_SIGN = "✓";
    public static final String NOT_EARNED = "_";

    /**
     * Codes kept in paintTextColor; paintText re-applies BLUE, ORANGE and RED, while DEFAULT and
     * WHITE leave whatever colour was set before.
     */
    public static final int PAINT_COLOR_DEFAULT = 0;
    public static final int PAINT_COLOR_BLUE = 1;
    public static final int PAINT_COLOR_ORANGE = 2;
    public static final int PAINT_COLOR_RED = 3;
    public static final int PAINT_COLOR_WHITE = 4;

    /**
     * Passed to setDisplayedChild, which picks a flipper child by its position among the children.
     */
    private static final int VIEW_LINE = 0;
    private static final int VIEW_TEXT = 1;
    private static final int VIEW_ICON = 2;
    private static final int VIEW_EMPTY = 3;

    /**
     * Width given to the flipper's layout params by handleAspectRatio; fixed at construction and
     * not copied by setKeyView.
     */
    private final int width;
    /**
     * Ratio terms read from integer resources; onMeasure divides by both, so neither may be zero.
     */
    private int aspectRatioWidth;
    private int aspectRatioHeight;

    private TextView characterText;
    private ViewFlipper viewFlipper;

    public int position;
    public String character;
    public int paintTextColor = PAINT_COLOR_DEFAULT;
    /**
     * Cap on the measured width; zero or below disables it.
     */
    public int maxWidth = -1;

    public KeyView(Context context, int width) {
        this(context, width, LINE);
    }

    public KeyView(Context context, int width, String character) {
        super(context);

        inflate(context, R.layout.view_key, this);

        // This uppercase form is what every isChar check and the text display use.
        this.character = character.toUpperCase();
        this.width = width;

        aspectRatioWidth = getContext().getResources().getInteger(R.integer.key_view_width);
        aspectRatioHeight = getContext().getResources().getInteger(R.integer.key_view_height);

        viewFlipper = (ViewFlipper) findViewById(android.R.id.tabs);
        characterText = (TextView) findViewById(android.R.id.text1);

        // Must run after both child lookups, because handleAspectRatio always touches the flipper
        // and the text branch sets the text view.
        handleLayout();
    }

    /**
     * The colour is first reset to black so that a DEFAULT or WHITE source does not leave this
     * key's previous colour in place, then the copied code is replayed through paintText.
     */
    public void setKeyView(KeyView keyView) {
        this.character = keyView.character.toUpperCase();
        this.position = keyView.position;
        clearTextPaint();
        this.paintTextColor = keyView.paintTextColor;
        this.paintText();
        this.handleLayout();
    }

    public void setIndex(int index) {
        // For character A and index 3 the description is toets-a-3.
        characterText.setContentDescription("toets-" + character.toLowerCase() + "-" + index);
    }

    public void handleLayout() {
        // Anything matching no marker, including CHECK_SIGN and NOT_EARNED, falls through to the
        // text branch.
        if (isCharSpace()) {
            this.handleSpaceLayout();
        } else if (isCharLine()) {
            this.handleLineLayout();
        } else if (isCharBackspace()) {
            this.handleImageLayout();
        } else if (isCharEmpty()) {
            this.handleEmptyLayout();
        } else {
            this.handleTextLayout();
        }

        this.handleAspectRatio();
    }

    private void handleSpaceLayout() {
        // INVISIBLE still takes part in layout, so a space keeps its slot in the row but draws
        // nothing; the flipper's child is left as it was.
        this.setVisibility(View.INVISIBLE);
    }

    private void handleLineLayout() {
        viewFlipper.setDisplayedChild(VIEW_LINE);
    }

    private void handleImageLayout() {
        viewFlipper.setDisplayedChild(VIEW_ICON);
    }

    private void handleEmptyLayout() {
        viewFlipper.setDisplayedChild(VIEW_EMPTY);
    }

    private void handleTextLayout() {
        characterText.setText(String.valueOf(character));
        viewFlipper.setDisplayedChild(VIEW_TEXT);
    }

    private void handleAspectRatio() {
        // The flipper's own LinearLayout params object gets the width and is then installed on
        // this view too, so both share one instance; the cast requires the flipper's params to be
        // LinearLayout params.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewFlipper.getLayoutParams();
        layoutParams.width = width;
        this.setLayoutParams(layoutParams);
    }

    public boolean isCharLine() {
        return LINE.equals(character);
    }

    public boolean isCharBackspace() {
        return BACKSPACE.equals(character);
    }

    public boolean isCharSpace() {
        return SPACE.equals(character);
    }

    public boolean isCharEmpty() {
        return EMPTY.equals(character);
    }

    public void startScaleAnimation() {
        Animation scale = AnimationUtils.loadAnimation(getContext(), R.anim.scale_down);
        this.startAnimation(scale);
    }

    /**
     * Runs two animations of equal length at once: the text cell's background fades from red for
     * NOT_EARNED, or blue for any other character, to white, while the text fades from white to
     * blue, each interpolated per ARGB channel.
     */
    public void startColorAnimation() {
        boolean isNotEarned = character.equals(NOT_EARNED);

        ValueAnimator backgroundColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                getResources().getColor((isNotEarned) ? R.color.key_red : R.color.key_blue),
                getResources().getColor(R.color.key_white)
        );

        backgroundColorAnimator.setDuration(getContext().getResources().getInteger(R.integer.animation_duration));
        backgroundColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                characterText.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        backgroundColorAnimator.start();

        ValueAnimator textColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                getResources().getColor(R.color.key_white),
                getResources().getColor(R.color.key_blue)
        );

        textColorAnimator.setDuration(getContext().getResources().getInteger(R.integer.animation_duration));
        textColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                characterText.setTextColor((Integer) animator.getAnimatedValue());
            }
        });
        textColorAnimator.start();
    }

    public void paintBackground(Drawable paintBrush) {
        characterText.setBackgroundDrawable(paintBrush);
    }

    public void clearTextPaint() {
        paintTextColor = PAINT_COLOR_DEFAULT;
        characterText.setTextColor(getContext().getResources().getColor(R.color.key_black));
    }

    public void paintTextRed() {
        paintTextColor = PAINT_COLOR_RED;
        characterText.setTextColor(getContext().getResources().getColor(R.color.key_red));
    }

    public void paintTextOrange() {
        paintTextColor = PAINT_COLOR_ORANGE;
        characterText.setTextColor(getContext().getResources().getColor(R.color.key_orange));
    }

    public void paintTextBlue() {
        paintTextColor = PAINT_COLOR_BLUE;
        characterText.setTextColor(getContext().getResources().getColor(R.color.key_blue));
    }

    public void paintTextWhite() {
        paintTextColor = PAINT_COLOR_WHITE;
        characterText.setTextColor(getContext().getResources().getColor(R.color.key_white));
    }

    /**
     * DEFAULT and WHITE have no branch here, so the caller must already have set the wanted
     * colour, as setKeyView does through clearTextPaint.
     */
    private void paintText() {
        if (paintTextColor == PAINT_COLOR_BLUE) {
            paintTextBlue();
        } else if (paintTextColor == PAINT_COLOR_ORANGE) {
            paintTextOrange();
        } else if (paintTextColor == PAINT_COLOR_RED) {
            paintTextRed();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The cap is applied before the height is derived from the width.
        if (maxWidth > 0 && measuredWidth > maxWidth) {
            measuredWidth = maxWidth;
        }

        //Height based on the configured aspect ratio
        int intendedHeight = (measuredWidth * aspectRatioHeight) / aspectRatioWidth;

        //If we don't have enough space, do it based on that instead
        if (intendedHeight > measuredHeight) {
            // Example with ratio width 2, height 3 and a 100 by 120 spec: the intended height 150
            // exceeds 120, so the width becomes 120*2/3 = 80 and the height stays 120; with a 100
            // by 200 spec the height becomes 150 instead.
            measuredWidth = (measuredHeight * aspectRatioWidth) / aspectRatioHeight;
        } else {
            measuredHeight = intendedHeight;
        }

        /*********************************************************************/
        // MUST CALL THIS
        super.onMeasure(MeasureSpec.makeMeasureSpec(
                        measuredWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(
                        measuredHeight, MeasureSpec.AT_MOST)
        );
        /*********************************************************************/
    }
}
