package com.bribelix.gcm;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.bribelix.activities.HomeActivity;
import com.bribelix.managers.GameManager;
import com.bribelix.managers.LogManager;
import com.bribelix.managers.RetroManager;
import com.bribelix.models.GameResponse;
import com.bribelix.models.otto.GameForceFinishEvent;
import com.bribelix.models.otto.GameForceFinishedEvent;
import com.bribelix.otto.BusProvider;
import com.google.inject.Inject;
import com.squareup.otto.Subscribe;

import roboguice.service.RoboService;

/**
 * The Class GameService.
 */
public class GameService extends RoboService {

	/** The game manager. */
	@Inject
	private GameManager gameManager;

	/** The extras. */
	private Bundle extras;

	/** The log manager. */
	@Inject
	private LogManager logManager;

	/** The retro manager. */
	@Inject
	private RetroManager retroManager;

	/** The notification manager compat. */
	private NotificationManagerCompat notificationManagerCompat;

	/** The action. */
	private String action;

	/** The game id. */
	private String gameId;

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see roboguice.service.RoboService#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// register to bus
		BusProvider.getInstance().register(this);
	}

	/*
	 * (non-Javadoc)
	 * @see roboguice.service.RoboService#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// unregister from bus
		BusProvider.getInstance().unregister(this);

		// The service unregisters before super.onDestroy, so bus events never reach a destroyed
		// service.
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see roboguice.service.RoboService#onStartCommand(android.content.Intent,
	 * int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or any exception, ends in START_NOT_STICKY. Exceptions are only logged.
		try {
			if (intent != null) {

				// get notifcation manager
				notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
				extras = intent.getExtras();

				// handle reject
				if ("reject".equals(intent.getAction())) {
					// Reject sets action but not gameId. handleGameResponse needs both, so it does
					// not act after a reject unless an earlier accept or result left gameId set.
					action = "reject";
					retroManager.rejectGame(extras.getString("game_id"));
					sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
					notificationManagerCompat.cancel(extras.getInt("notification_id", 0));
					// Nothing is awaited, so the service stops unless an accept or result waits.
					if (TextUtils.isEmpty(gameId)) {
						stopSelf();
					}
				}

				// handle later
				if ("later".equals(intent.getAction())) {
					sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
					notificationManagerCompat.cancel(extras.getInt("notification_id", 0));
					if (TextUtils.isEmpty(gameId)) {
						stopSelf();
					}
				}

				// handle accept
				if ("accept".equals(intent.getAction())) {

					// check for overlay
					if (gameManager.getGameType() != null) {
						// While a game type is set, the running game is asked to finish first. The
						// action comes back in GameForceFinishedEvent and is completed in
						// handleGameForceFinishedEvent.
						BusProvider.getInstance().post(new GameForceFinishEvent("accept"));
					}

					// accept game
					else {
						acceptGame();
					}
				}

				// handle result
				if ("result".equals(intent.getAction())) {

					// check for overlay
					if (gameManager.getGameType() != null) {
						BusProvider.getInstance().post(new GameForceFinishEvent("result"));
					}

					// show game
					else {
						showResult();
					}
				}

				// done
				return START_STICKY_COMPATIBILITY;
			}
		} catch (Exception e) {
			logManager.logException(e);
		}

		// This is reached when the intent is null or an exception was thrown.
		return START_NOT_STICKY;
	}

	/**
	 * Handle game force finished event.
	 *
	 * @param gameForceFinishedEvent
	 *            the game force finished event
	 */
	@Subscribe
	public void handleGameForceFinishedEvent(GameForceFinishedEvent gameForceFinishedEvent) {

		// handle action
		if ("accept".equals(gameForceFinishedEvent.action)) {
			acceptGame();
		} else if ("result".equals(gameForceFinishedEvent.action)) {
			showResult();
		} else {
			// Any action other than accept or result stops the service without further work.
			stopSelf();
		}
	}

	/**
	 * Handle game response.
	 */
	@Subscribe
	public void handleGameResponse(GameResponse gameResponse) {

		// only handle when an action for a game is pending
		if (TextUtils.isEmpty(action) || TextUtils.isEmpty(gameId))
			return;

		// handle game response
		if (!gameManager.handleGameResponse(null, gameResponse)) {
			// If the game manager does not take the response, the home screen opens in a new,
			// cleared task with the pending action, so it can continue from there.
			final Intent in = new Intent(this, HomeActivity.class);
			in.setAction(action);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
		} else {
			gameManager.clearProgress();
		}

		// One game response ends the service, whichever branch ran.
		stopSelf();
	}

	/**
	 * Accept game.
	 */
	private void acceptGame() {
		// action and gameId are set before the request, so the reply passes the check in
		// handleGameResponse. extras come from the latest start command.
		action = "accept";
		gameId = extras.getString("game_id");
		gameManager.setGameType("duel");
		retroManager.acceptGame(gameId);
		sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		notificationManagerCompat.cancel(extras.getInt("notification_id", 0));
	}

	/**
	 * Show result.
	 */
	private void showResult() {
		// This uses the same pending state as acceptGame, but fetches the game instead of
		// accepting it, and leaves the notification in place.
		action = "result";
		gameId = extras.getString("game_id");
		gameManager.setGameType("duel");
		retroManager.fetchGameById(gameId);
	}
}
