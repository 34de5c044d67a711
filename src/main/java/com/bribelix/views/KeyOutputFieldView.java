/*
 * Row of answer slots that the player fills from the keyboard. createOutputField builds one
 * KeyView per letter, with space tiles at the given indexes. addKey copies a key into the first
 * empty slot, and once every slot is filled it passes the joined characters to OnWordCompleted.
 * Tapping a slot empties it and reports it through onOutputFieldKeyPressed. handleAnswer reveals
 * the correct answer one letter at a time, in blue or red.
 */
package com.bribelix.views;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bribelix.R;
import com.bribelix.listeners.OnKeysListener;

import java.util.ArrayList;
import java.util.Arrays;

public class KeyOutputFieldView extends KeyFieldView implements View.OnClickListener
{
	/**
	 * Milliseconds between revealed letters, so a five-letter answer finishes about 140 ms after
	 * its first letter.
	 */
	public static final int TIME_DELAY_ANSWER = 35;

    private ArrayList<KeyView> keyViews = new ArrayList<KeyView>();
    private OnKeysListener onKeyAnswerListener;
	private boolean isHandlingAnswer;
   	private int wordToGuessLength;
    private Handler handler = new Handler();
	private boolean correct;
    private String correctAnswer;
    private int answerIndicator = 0;
    
    public KeyOutputFieldView(Context context)
    {
        super(context);
    }

    public KeyOutputFieldView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public KeyOutputFieldView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);    }

    public void createOutputField(OnKeysListener pOnKeysListener, Integer[] spaces, int pLetterCount)
    {
        onKeyAnswerListener = pOnKeysListener;
	    wordToGuessLength = pLetterCount;
	    isHandlingAnswer = false;
	    clearLayout();
	    
	    // A null spaces array is treated as having no spaces.
	    ArrayList<Integer> spacesList = new ArrayList<Integer>(spaces != null ? Arrays.asList(spaces) : new ArrayList<Integer>());
        for (int i = 0; i < pLetterCount; ++i) 
        {
        	KeyView keyView;
        	if (spacesList.contains(i))
        	{
        		keyView = new KeyView(getContext(), getCharacterViewWidth(), KeyView.SPACE);
        	}
        	else
        	{
        		keyView = new KeyView(getContext(), getCharacterViewWidth());
        	}
            // screenWidth is already measured here because getCharacterViewWidth ran while the key
            // was built; for example, 1080 px over 6 letters gives a cap of 180 px.
            keyView.maxWidth = (screenWidth / pLetterCount);
            keyView.setOnClickListener(this);
            keyViews.add(keyView);
            addView(keyView);
        }        
    }
    
    public void handleAnswer(boolean isCorrect, String correctAnswer)
    {
        // From here on, slot taps are blocked, until createOutputField builds the next word.
        isHandlingAnswer = true;
        correct = isCorrect;
        this.correctAnswer = correctAnswer;
        answerIndicator = 0;
        handler.post(runnableAnswer);
    }
    
    private Runnable runnableAnswer = new Runnable()
	{
    	public void run()
    	{
    	    // Stops at whichever is shorter, the slots or the answer, and does nothing for an
    	    // empty or null answer.
    	    if (!TextUtils.isEmpty(correctAnswer)
    	            && answerIndicator < keyViews.size()
                    && answerIndicator < correctAnswer.length()) 
    	    {
        		KeyView keyView = keyViews.get(answerIndicator);
        		keyView.character = String.valueOf(correctAnswer.charAt(answerIndicator)).toUpperCase();
        		keyView.paintBackground(correct ? getResources().getDrawable(R.drawable.drawable_blue) : getResources().getDrawable(R.drawable.drawable_red));
        		keyView.paintTextWhite();
        		keyView.handleLayout();
        		answerIndicator++;
        		// Each letter schedules the next one, so the reveal chains on until the answer's
        		// last letter.
        		if (answerIndicator < correctAnswer.length())
        		{
        			handler.postDelayed(this, TIME_DELAY_ANSWER);
        		}
        	}
    	}
    };
    
    public void addKey(KeyView pKeyView)
    {     
    	addKey(pKeyView, true);
    }
    
    public void addKey(KeyView pKeyView, boolean animate)
    {      	    
		ArrayList<KeyView> keyViewsCopy = new ArrayList<KeyView>(keyViews);
		
		for (int i = 0; i < keyViews.size(); ++i) 
    	{
			KeyView keyView = keyViewsCopy.get(i);
			// Only the first empty slot, shown as LINE, receives the key. If no slot is empty the
			// key is not placed, but completion is still checked.
			if (keyView.isCharLine())
			{
				keyViews.get(i).setKeyView(pKeyView);
				if(animate) keyViews.get(i).startScaleAnimation();
				break;
			}
		}
        
        // check if game is ended, word completed
        int filledSlotCount = 0;
        for (KeyView view : keyViews)
        {
            // Space tiles count as filled, while empty and backspace tiles do not. For a
            // three-slot word with a space at index 1, two placed letters bring the count to 3 and
            // complete the word.
            if (!view.isCharSpace() && (view.isCharLine() || view.isCharBackspace()))
            {
            	continue;
            }
            filledSlotCount++;
        }

        if (wordToGuessLength == filledSlotCount)
        {
            onKeyAnswerListener.OnWordCompleted(getAnswer());
        }
    }

    public void removeKey()
    {
	    ArrayList<KeyView> keyViewsCopy = new ArrayList<KeyView>(keyViews);
	    // Scans from the end and skips spaces, so the last filled letter slot is emptied; if no
	    // slot is filled, nothing happens.
	    for (int i = keyViews.size() - 1; i >= 0; --i)
	    {
		    KeyView keyView = keyViewsCopy.get(i);
		    if (!keyView.isCharLine() && !keyView.isCharSpace())
		    {
			    returnKey(keyViewsCopy.get(i));
			    break;
		    }
	    }
    }

    public String printWord()
    {
	    String string = "";
	    for (KeyView keyView : keyViews)
	    {
		    string = string.concat(keyView.character);
	    }
	    return string;
    }

    public KeyView getNextDestinationView()
    {
        KeyView keyView = null;
        ArrayList<KeyView> keyViewsCopy = new ArrayList<KeyView>(keyViews);
        for (int i = 0; i < keyViews.size(); ++i) 
        {
            if (keyViewsCopy.get(i).isCharLine()) 
            {
                // The result stays null when no slot is empty.
                keyView = keyViews.get(i);
                break;
            }
        }
        return keyView;
    }
        
    @Override
	public void onClick(View pView) 
	{
		if(!isHandlingAnswer && isEnabled())
		{
			KeyView keyView = (KeyView) pView;
			// A tap on an already empty slot also goes through returnKey, so the listener is
			// called for it too.
			returnKey(keyView);
		}
	}
    
    private void returnKey(KeyView pKeyView)
    {
        // The slot is reset to LINE before the listener runs, so the listener sees it as empty.
        pKeyView.character = KeyView.LINE;
        pKeyView.handleLayout();
        onKeyAnswerListener.onOutputFieldKeyPressed(pKeyView);
    }
    
    private String getAnswer()
    {
        String answer = "";
        for (KeyView view : keyViews)
        {
            answer = answer.concat(view.character);
        }
        return answer;
    }
    
    private void clearLayout() 
    {
       // Clears both the list and the child views, so a rebuilt field starts with no slots.
       if(!keyViews.isEmpty()) 
       {
			keyViews.clear();
			removeAllViews();
       }
    }

}
