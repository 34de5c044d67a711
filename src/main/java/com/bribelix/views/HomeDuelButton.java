/*
 * Home-screen button that inflates its own layout into this FrameLayout and sets a font from the
 * app assets on its label and count views. setDuelCount then shows or hides the count badge.
 */
package com.bribelix.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bribelix.R;

public class HomeDuelButton extends FrameLayout
{
	private TextView duelCount;

	public HomeDuelButton(Context context)
	{
		super(context);
		init();
	}

	public HomeDuelButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public HomeDuelButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private TextView duelText;
	/**
	 * Initialize the view by inflating it
	 */
	public void init()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.view_home_duel, this, true);

		// Every constructor ends in init, so each button instance creates its own Typeface, and
		// the layout must provide text1 and text2.
		Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "avenirnextmedium.ttf");
		duelText = (TextView) findViewById(android.R.id.text1);
		duelCount = (TextView) findViewById(android.R.id.text2);
		duelText.setTypeface(typeFace);
		duelCount.setTypeface(typeFace);
	}

	public void setDuelCount(int duelCountInt)
	{
		// A count of zero or less hides the badge with GONE, so it takes no space, but the text is
		// still set: 0 leaves a hidden "0" and 3 shows "3".
		duelCount.setVisibility(duelCountInt > 0 ? View.VISIBLE : View.GONE);
		duelCount.setText(String.valueOf(duelCountInt));
	}
}
