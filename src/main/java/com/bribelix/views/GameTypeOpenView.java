/*
 * Shows an open-question round. The constructor resolves the game, sound and timer managers from
 * the RoboGuice injector for this view's context and inflates the open-game layout into this view.
 * It then puts the question text into the text1 view and has the KeyboardView build its keys from
 * the same response. Correct-answer events later go straight to that keyboard.
 */
package com.bribelix.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.bribelix.R;
import com.bribelix.managers.GameManager;
import com.bribelix.managers.SoundManager;
import com.bribelix.managers.TimerManager;
import com.bribelix.models.GameResponse;

import roboguice.RoboGuice;

public class GameTypeOpenView extends GameTypeBase
{
	private GameManager gameManager;
	private SoundManager soundManager;
	private KeyboardView keyboardView;
	private TimerManager timerManager;
	private TextView questionText;
	
	public GameTypeOpenView(Context context, GameResponse gameResponse)
	{
		super(context);
		init(gameResponse);
	}
	
	private void init(GameResponse gameResponse)
	{
		gameManager 		= RoboGuice.getInjector(getContext()).getInstance(GameManager.class);
		soundManager 		= RoboGuice.getInjector(getContext()).getInstance(SoundManager.class);
		timerManager 		= RoboGuice.getInjector(getContext()).getInstance(TimerManager.class);
		LayoutInflater.from(getContext()).inflate(R.layout.fragment_game_open, this, true);

		questionText = (TextView) findViewById(android.R.id.text1);
		questionText.setText(gameResponse.question.text);
		// The fixed content description gives the question view a stable label that does not
		// change with the question text.
		questionText.setContentDescription("game-question");

		keyboardView = (KeyboardView) findViewById(R.id.keyboard);
		keyboardView.createKeyboard(gameResponse);
	}

	@Override
	public void handleCorrectAnswer(GameResponse gameResponse)
	{
		// Relies on keyboardView, which init always sets in the constructor before any caller can
		// reach this.
		keyboardView.handleCorrectAnswer(gameResponse);
	}
}
