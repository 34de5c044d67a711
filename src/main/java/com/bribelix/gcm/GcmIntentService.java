package com.bribelix.gcm;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.bribelix.R;
import com.bribelix.activities.HomeActivity;
import com.bribelix.managers.GameManager;
import com.bribelix.managers.LifeCycleManager;
import com.bribelix.managers.LogManager;
import com.bribelix.managers.PreferenceManager;
import com.bribelix.managers.SoundManager;
import com.bribelix.managers.TrackerManager;
import com.bribelix.models.otto.NotificationEvent;
import com.bribelix.otto.BusProvider;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.inject.Inject;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import roboguice.service.RoboIntentService;

/**
 * The Class GcmIntentService.
 */
public class GcmIntentService extends RoboIntentService {

	/** The notification manager compat. */
	private NotificationManagerCompat notificationManagerCompat;

	/** The lifecycle manager. */
	@Inject
	private LifeCycleManager lifeCycleManager;

	/** The game manager. */
	@Inject
	private GameManager gameManager;

	/** The log manager. */
	@Inject
	private LogManager logManager;

	/** The tracker manager. */
	@Inject
	private TrackerManager trackerManager;

	/** The preference manager. */
	@Inject
	private PreferenceManager preferenceManager;

	/** The sound manager. */
	@Inject
	private SoundManager soundManager;

	/**
	 * Instantiates a new gcm intent service.
	 */
	public GcmIntentService() {
		// The name labels the IntentService worker thread. Intents are handled one at a time on
		// that thread.
		super("GcmIntentService");
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		try {
			if (intent != null) {

				// get notifcation manager
				notificationManagerCompat = NotificationManagerCompat.from(this);

				final Bundle extras = intent.getExtras();
				final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

				// get message type
				final String messageType = gcm.getMessageType(intent);

				// check message type
				if (!extras.isEmpty()) {

					// handle gcm
					if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType) && isValidNotification(extras)) {

						// play live game
						if ((lifeCycleManager.isAppLive() && TextUtils.isEmpty(gameManager.getGameType()))
								|| (gameManager.getGameType() != null && gameManager.getGameResponse() != null
										&& gameManager.getGameResponse().result != null
										&& gameManager.getGameResponse().result.progress > GameManager.EIGHT_LETTER_WORD)) {
							// Nothing is shown in two cases: the app is in the foreground with no
							// game type set, or a game is running whose result progress is above
							// 8. In both, the extras go to the running app over the bus instead.
							BusProvider.getInstance().post(new NotificationEvent(extras));
						}

						// skip notification if it is for currently shown game
						// result
						else if (!notificationForCurrentGame(extras)) {
							// A result for the game whose end score is still unseen is dropped,
							// because that game is already being shown.
							sendNotification(extras);
						}
					}
				}

				// Release the wake lock provided by the WakefulBroadcastReceiver.
				GcmBroadcastReceiver.completeWakefulIntent(intent);
			}
		} catch (Exception e) {
			logManager.logException(e);
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	/**
	 * Notification for current game.
	 *
	 * @param extras
	 *            the extras
	 * @return true, if successful
	 */
	private boolean notificationForCurrentGame(Bundle extras) {
		// True only for a duel result whose game_id matches the current game response while the
		// end score is unseen.
		return (isValidResult(extras) && !TextUtils.isEmpty(gameManager.getGameType())
				&& gameManager.getGameResponse() != null && extras.getString("game_id").equals(gameManager.getGameResponse().gameId) && !gameManager
					.hasSeenEndScore());
	}

	/**
	 * Send notification.
	 *
	 * @param extras
	 *            the extras
	 */
	private void sendNotification(Bundle extras) {

		// create own id
		final int notificationId = getIdByExtras(extras);
		final PendingIntent pendingIntent;
		final NotificationCompat.Builder mBuilder;

		// handle duel result
		if (isValidResult(extras)) {

			// create pending intent
			final Intent duelReplay = new Intent(this, GameService.class);
			duelReplay.setAction("result");
			duelReplay.putExtra("game_id", extras.getString("game_id"));
			// PendingIntents are matched ignoring extras, so each result notification's id is its
			// request code and keeps its own game_id.
			pendingIntent = PendingIntent.getService(this, notificationId, duelReplay, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// handle normal
		else {

			// create pending intent
			final Intent in = new Intent(this, HomeActivity.class);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Any notification that is not a duel result opens the home screen in a new, cleared
			// task.
			pendingIntent = PendingIntent.getActivity(this, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// set builder
		mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_stat_android_notification_icon)
				.setAutoCancel(true)
				.setLargeIcon(BitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.ic_launcher))
				.setContentTitle(getString(R.string.app_name))
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setWhen(0)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("alert")))
				.setContentText(extras.getString("alert")).setContentIntent(pendingIntent);

		// add actions for invites
		if (isValidInvite(extras)) {

			// track invite
			trackerManager.trackEvent("duel", "duel.invite.received");

			// The reject, later and accept intents differ by action, so each gets its own
			// PendingIntent despite request code 0. Each carries notificationId so GameService can
			// cancel this notification.
			mBuilder.addAction(
					0,
					"\t" + getString(R.string.duel_invite_reject),
					PendingIntent.getService(this, 0, getRejectIntent(extras, notificationId),
							PendingIntent.FLAG_UPDATE_CURRENT));

			mBuilder.addAction(
					0,
					"\t" + getString(R.string.duel_invite_later),
					PendingIntent.getService(this, 0, getLaterIntent(extras, notificationId),
							PendingIntent.FLAG_UPDATE_CURRENT));

			mBuilder.addAction(
					0,
					"\t" + getString(R.string.duel_invite_accept),
					PendingIntent.getService(this, 0, getAcceptIntent(extras, notificationId),
							PendingIntent.FLAG_UPDATE_CURRENT));
		}

		// show notification
		notificationManagerCompat.notify(notificationId, mBuilder.build());

		// play sound
		soundManager.playNotificationSound();
	}

	/**
	 * Get's the id by extras of the notification.
	 *
	 * @param extras
	 *            the extras
	 * @return the id by extras
	 */
	private int getIdByExtras(Bundle extras) {

		// Plain notifications share 1251, and invites share 1250, so each new one replaces the
		// last of its kind. Each result gets the next stored id, so result notifications stay
		// separate.
		int notificationId = 1251;

		// invite
		if (isValidInvite(extras)) {
			notificationId = 1250;
		}

		// result
		else if (isValidResult(extras)) {
			preferenceManager.increaseNotificationId();
			notificationId = preferenceManager.getNotificationId();
		}

		return notificationId;
	}

	/**
	 * Checks if is valid notification.
	 *
	 * @param extras
	 *            the extras
	 * @return true, if is valid notification
	 */
	private boolean isValidNotification(Bundle extras) {
		// Only messages carrying "alert" are handled, since it is used as the notification text.
		return extras.containsKey("alert");
	}

	/**
	 * Gets the reject intent.
	 *
	 * @param extras
	 *            the extras
	 * @param notificationId
	 *            the notification id
	 * @return the reject intent
	 */
	private Intent getRejectIntent(Bundle extras, int notificationId) {

		// set intent
		final Intent intent = new Intent(this, GameService.class);
		intent.setAction("reject");
		intent.putExtra("notification_id", notificationId);
		intent.putExtra("game_id", extras.getString("game_id"));

		// return intent
		return intent;
	}

	/**
	 * Gets the later intent.
	 *
	 * @param extras
	 *            the extras
	 * @param notificationId
	 *            the notification id
	 * @return the later intent
	 */
	private Intent getLaterIntent(Bundle extras, int notificationId) {

		// set intent
		final Intent intent = new Intent(this, GameService.class);
		// The later intent carries no game_id, and GameService only closes and cancels the
		// notification for it.
		intent.setAction("later");
		intent.putExtra("notification_id", notificationId);

		// return intent
		return intent;
	}

	/**
	 * Gets the accept intent.
	 *
	 * @param extras
	 *            the extras
	 * @param notificationId
	 *            the notification id
	 * @return the accept intent
	 */
	private Intent getAcceptIntent(Bundle extras, int notificationId) {

		// set intent
		final Intent intent = new Intent(this, GameService.class);
		intent.setAction("accept");
		intent.putExtra("notification_id", notificationId);
		intent.putExtra("game_id", extras.getString("game_id"));

		// clear top
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// return intent
		return intent;
	}

	/**
	 * Checks if is valid invite.
	 *
	 * @param extras
	 *            the extras
	 * @return true, if is valid invite
	 */
	private boolean isValidInvite(Bundle extras) {
		// containsKey is checked first so that getString("category") is not null when equals is
		// called. An invite also needs a game_id.
		return (extras.containsKey("category") && extras.containsKey("game_id") && extras.getString("category").equals(
				"duel_invite"));
	}

	/**
	 * Checks if is valid result.
	 *
	 * @param extras
	 *            the extras
	 * @return true, if is valid result
	 */
	private boolean isValidResult(Bundle extras) {
		// A result needs the same keys as an invite, but with category "duel_result".
		return (extras.containsKey("category") && extras.containsKey("game_id")
				&& extras.getString("category").equals("duel_result"));
	}
}
