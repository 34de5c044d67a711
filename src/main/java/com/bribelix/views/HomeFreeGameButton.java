/*
 * Home-screen button that inflates its layout into this FrameLayout and applies a font from the
 * app assets to its text1 label. All three constructors run init, so this happens whether the
 * button is built in code or from XML.
 */
package com.bribelix.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bribelix.R;

public class HomeFreeGameButton extends FrameLayout
{
	public HomeFreeGameButton(Context context)
	{
		super(context);
		init();
	}

	public HomeFreeGameButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public HomeFreeGameButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Initialize the view by inflating it
	 */
	public void init()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.view_home_free_game, this, true);

		// The typeface is created again for each button instance.
		Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "avenirnextmedium.ttf");
		TextView textView = (TextView) findViewById(android.R.id.text1);
		textView.setTypeface(typeFace);
	}
}
