/*
 * On-screen letter keyboard laid out in two rows, with every key kept in keyMap by its position.
 * createKeyboard builds one KeyView per letter plus a backspace. A tapped letter is hidden and
 * passed to the OnKeysListener, and returnKey shows it again. Taps stop once as many keys are
 * hidden as the word has letters. highlightCharacters colours keys as hints, and when wrong
 * letters are given it blocks input for half a second, then clicks the first key.
 */
package com.bribelix.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bribelix.R;
import com.bribelix.listeners.OnKeysListener;
import com.bribelix.models.GameResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class KeyInputFieldView extends KeyFieldView implements View.OnClickListener
{
	private TreeMap<Integer, KeyView> keyMap = new TreeMap<Integer, KeyView>();

	private OnKeysListener onKeysListener;
	private int wordToGuessLength;
	private Handler handler = new Handler();

	public KeyInputFieldView(Context context)
	{
		super(context);
	}

	public KeyInputFieldView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public KeyInputFieldView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void onClick(View pView)
	{
		// Taps are ignored while the view is disabled or during the delay started by
		// highlightCharacters.
		if(isEnabled() && !isAnimating)
		{
			KeyView keyView = (KeyView) pView;
			if (isBackSpaceClicked(keyView))
			{
			    onKeysListener.OnBackSpacePressed();
			}
			else if (isClickingAllowed())
			{
				// INVISIBLE rather than GONE keeps the key's place in the row, and the hidden
				// count is what isClickingAllowed measures.
				keyView.setVisibility(View.INVISIBLE);
				onKeysListener.OnKeyboardKeyPressed(keyView);
			}
		}
	}

	/**
	 * Checks if backspace is clicked in the keyboard.
	 *
	 * @param pKeyView    keyView to be checked
	 * @return            whether the keyView is backspace
	 */
	private boolean isBackSpaceClicked(KeyView pKeyView)
	{
		return pKeyView.isCharBackspace();
	}

	/**
	 * Check if the clicking is allowed.
	 *
	 * @return        whether clicking is allowed or not
	 */
	private boolean isClickingAllowed()
	{
		int count = 0;
		for (Map.Entry<Integer, KeyView> entry : keyMap.entrySet())
		{
			if (entry.getValue().getVisibility() == View.INVISIBLE)
			{
				count++;
			}
		}
		// With a five-letter word, taps are refused once five keys are hidden; backspace is
		// checked before this, so it still works.
		return (count < wordToGuessLength);
	}

	public void returnKey(KeyView keyView)
	{
		keyMap.get(keyView.position).setVisibility(View.VISIBLE);
	}

	public void createKeyboard(OnKeysListener pOnKeyListener, GameResponse pGameResponseModel, String[] letters, int pLetterCount)
	{
		onKeysListener = pOnKeyListener;
		wordToGuessLength = pLetterCount;
		// The rows are inflated once; a rebuilt keyboard refills them below.
		if (findViewById(R.id.keyboard_row1) == null)
		{
			LayoutInflater.from(getContext()).inflate(R.layout.view_inputview, this, true);
		}

		LinearLayout row1 = (LinearLayout) findViewById(R.id.keyboard_row1);
		LinearLayout row2 = (LinearLayout) findViewById(R.id.keyboard_row2);

		// A rebuilt keyboard drops the old keys from both rows, so positions restart at 0.
		if (!keyMap.isEmpty())
		{
			keyMap.clear();
			row1.removeAllViews();
			row2.removeAllViews();
		}


		ArrayList<String> list = new ArrayList<String>(Arrays.asList(letters));
		// Backspace goes at index 7, the last slot of the first row. For example, 14 letters give
		// 15 keys, with indexes 0 to 7 in row 1 and 8 to 14 in row 2. Fewer than 7 letters makes
		// this add throw IndexOutOfBoundsException.
		list.add(getNumberOfViewsPerRow() - 1, KeyView.BACKSPACE);

		for (int i = 0; i < list.size(); ++i)
		{
			KeyView keyView = new KeyView(getContext(), getCharacterViewWidth(), list.get(i));
			keyView.position = i;
			keyView.setOnClickListener(this);
			keyView.setIndex(1);
			keyMap.put(i, keyView);
			LinearLayout destinationRow = isDestinationFirstRow(i) ? row1 : row2;
			destinationRow.addView(keyView);
		}
	}

	private boolean isAnimating;
	public void highlightCharacters(String[] pWordBlue, String[] pWordRed)
	{
		ArrayList<String> words = new ArrayList<String>(Arrays.asList(pWordBlue));
		ArrayList<String> wordsWrong = new ArrayList<String>(Arrays.asList(pWordRed));

		if (!wordsWrong.isEmpty())
		{
			isAnimating = true;
			handler.postDelayed(runnableAnimationDelay, 500);
		}

		for (Map.Entry<Integer, KeyView> entry : keyMap.entrySet())
		{
			// Only keys still in the default colour are repainted, and each match removes one
			// letter from its list, so a letter listed twice colours two keys. Red letters are
			// matched before blue ones.
			if (entry.getValue().paintTextColor == KeyView.PAINT_COLOR_DEFAULT)
			{
				String letter = entry.getValue().character.toLowerCase();

				if (wordsWrong.contains(letter))
				{
					wordsWrong.remove(letter);
					entry.getValue().paintTextOrange();
				}
				else if (words.contains(letter))
				{
					words.remove(letter);
					entry.getValue().paintTextBlue();
				}
			}
		}
	}

	private Runnable runnableAnimationDelay = new Runnable()
	{
		public void run()
		{
			isAnimating = false;
			// Clears the block and clicks the key at position 0, which runs through onClick like a
			// user tap.
			keyMap.get(0).performClick();
		}
	};

	private boolean isDestinationFirstRow(int indexDestination)
	{
		return indexDestination < getNumberOfViewsPerRow();
	}
}
