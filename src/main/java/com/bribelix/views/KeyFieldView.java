/*
 * Abstract base for rows of KeyView tiles that sizes its tiles from the display width. The
 * constructors fetch the game and sound managers from RoboGuice for subclasses to use. The screen
 * width is read once and cached in screenWidth, then divided by the number of views per row, or
 * into sixteen parts for earned keys in a duel.
 */
package com.bribelix.views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bribelix.R;
import com.bribelix.managers.GameManager;
import com.bribelix.managers.SoundManager;

import roboguice.RoboGuice;

abstract public class KeyFieldView extends LinearLayout 
{

	private final int MAX_NUMBER_OF_KEYS = 16;
	protected GameManager gameManager;
	protected SoundManager soundManager;
	
	/**
	 * -1 means not yet measured, and each width getter fills it on first use, so code reading this
	 * field directly must call a getter first.
	 */
	protected int screenWidth = -1;
	
	public KeyFieldView(Context context) 
	{
		super(context);
		init();
	}

	public KeyFieldView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init();
	}

	public KeyFieldView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		gameManager = RoboGuice.getInjector(getContext()).getInstance(GameManager.class);
		soundManager = RoboGuice.getInjector(getContext()).getInstance(SoundManager.class);
	}

	/**
	 * Gets the width of a single earned key view ({@link KeyView})
	 * @return the width in pixels
	 */
	protected int getCharacterViewWidthEarnedKeys()
	{
		if(screenWidth == -1)
		{
			screenWidth = getScreenWidth();
		}

		if ("duel".equals(gameManager.getGameType()))
		{
			// With a 1080 px screen and a spacing dimension of 40 px, this gives (1080 - 40) / 16
			// = 65 px; any other game type gets the grid width.
			return (int) ((screenWidth  - getContext().getResources().getDimension(R.dimen.key_earned_spacing)) / MAX_NUMBER_OF_KEYS);    
		}
		else
		{
			return getCharacterViewWidth();
		}
	}
	
	/**
	 * Gets the width of a single key view ({@link KeyView}) in the grid
	 * @return the width in pixels
	 */
	protected int getCharacterViewWidth()
	{
		if(screenWidth == -1) {
			screenWidth = getScreenWidth();
		}
		// With the default eight views per row, 1080 px gives 135 px, and integer division drops
		// any remainder.
		return screenWidth / getNumberOfViewsPerRow();
	}

	protected int getNumberOfViewsPerRow() 
	{
		return 8;
	}

	protected int getScreenWidth()
	{
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.x;
	}


}
