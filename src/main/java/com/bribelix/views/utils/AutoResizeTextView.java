/*
 * Each text change and each size change runs resizeText, which starts from the size captured in
 * the constructor and steps down one pixel at a time. Every trial size is measured with a
 * StaticLayout at the inner width, and the first size whose height and line count fit the inner
 * box is applied. Shrinking stops at MIN_TEXT_SIZE_PX whether or not the text fits.
 */
package com.bribelix.views.utils;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size, from the size set in the layout down, until the text fits
 * its width and height.
 */
public class AutoResizeTextView extends TextView {

    /**
     * Floor in pixels; the loop never tries it, so the text is set to 8px without measuring and
     * may still overflow.
     */
    private static final float MIN_TEXT_SIZE_PX = 8;

    private final float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured once, so the setTextSize calls of resizeText never lower this ceiling, and a
        // shorter text can grow back to the layout size.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText();
    }

    private void resizeText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Nothing to do before layout; maxTextSize is still 0 while the super constructor runs.
        if (width <= 0 || height <= 0 || maxTextSize <= 0) {
            return;
        }

        // A copy, so trial sizes don't touch the view's own paint before the final setTextSize.
        TextPaint paint = new TextPaint(getPaint());
        int maxLines = TextViewCompat.getMaxLines(this);
        float size = maxTextSize;
        while (size > MIN_TEXT_SIZE_PX) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
            // A negative maxLines is taken as no line limit, so only the height is checked.
            if (layout.getHeight() <= height && (maxLines < 0 || layout.getLineCount() <= maxLines)) {
                break;
            }
            // Starting at 20px, if 20 and 19 overflow and 18 fits, the loop stops at 18; if
            // nothing fits, it ends at 8.
            size--;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
