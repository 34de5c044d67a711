package com.bribelix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bribelix.R;

/**
 * Rounded button of the duel and TV game intros: a label, taken from android:text in the layout,
 * and an optional count badge.
 */
public class RoundedButton extends FrameLayout {

    private TextView label;
    private TextView duelCount;

    public RoundedButton(Context context) {
        super(context);
        init(null);
    }

    public RoundedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Initialize the view by inflating it
     */
    private void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_rounded_button, this, true);

        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "avenirnextmedium.ttf");
        label = (TextView) findViewById(R.id.rounded_button_label);
        duelCount = (TextView) findViewById(R.id.rounded_button_count);
        label.setTypeface(typeFace);
        duelCount.setTypeface(typeFace);

        // The label is the android:text of the button's own XML element.
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        label.setText(a.getText(0));
        a.recycle();
    }

    public void setDuelCount(int duelCountInt) {
        // As HomeDuelButton: the count is hidden when it is zero or negative.
        duelCount.setVisibility(duelCountInt > 0 ? View.VISIBLE : View.GONE);
        duelCount.setText(String.valueOf(duelCountInt));
    }
}
