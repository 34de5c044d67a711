/*
 * Runs one game session. It stores the latest usable GameResponse and the game type, sends answers
 * and skips through RetroManager, and for duels receives updates from a Pusher presence channel.
 * handleGameResponse checks every server response, stores it, sets the question start time and
 * opens Pusher on the first duel response. Answers, skips and Pusher updates are posted on the
 * Otto bus. clearProgress ends a game, and the null game type it leaves makes handleGameResponse
 * finish the activity.
 */
package com.bribelix.managers;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.bribelix.R;
import com.bribelix.models.GameAnswerRequest;
import com.bribelix.models.GameResponse;
import com.bribelix.models.otto.AnswerEvent;
import com.bribelix.models.otto.PusherEvent;
import com.bribelix.models.otto.SkipEvent;
import com.bribelix.otto.BusProvider;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.SubscriptionEventListener;
import com.pusher.client.channel.User;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.pusher.client.util.HttpAuthorizer;

import java.util.HashMap;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;

public class GameManagerImpl implements GameManager, ConnectionEventListener, SubscriptionEventListener, PresenceChannelEventListener {

    /**
     * The Pusher client is created on the first duel response and kept across games. A non-null
     * pusherChannel marks an active subscription, which stops handleGameResponse from subscribing
     * twice.
     */
    private Pusher pusher = null;
    private Channel pusherChannel;

    private boolean seenEndScore = false;

    @Inject
    private RetroManager retroManager;

    @Inject
    private TrackerManager trackerManager;

    @Inject
    private SoundManager soundManager;

    @Inject
    private UserManager userManager;

    private String gameType;

    /**
     * Epoch milliseconds from which answer timing is measured: the arrival of the response plus
     * timings.question seconds.
     */
    private long questionStartTime;
    private GameResponse gameResponse;
    /**
     * The last request sent. Its question_id blocks a second answer or skip for the same question,
     * and handleRetry resends it.
     */
    private GameAnswerRequest lastAnswerRequest;

    @Inject private DialogManager dialogManager;
    private LogManager logManager;
    private Context context;

    private Gson gson;

    @Inject
    public GameManagerImpl(Context context, LogManager logManager, DialogManager dialogManager, UserManager userManager) {
        BusProvider.getInstance().register(this);

        this.dialogManager = dialogManager;
        this.logManager = logManager;
        this.userManager = userManager;
        this.context = context;
        // Snake-case naming maps JSON keys such as game_id onto fields such as gameId when Pusher
        // payloads are parsed.
        gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    }

    @Override
    public void handleSkip(String questionId, boolean pass){
        GameAnswerRequest answerRequest = new GameAnswerRequest();
        answerRequest.question_id = questionId;
        answerRequest.skip = (pass ? "pass" : "timeout");
        // Timing is negative until the clock reaches questionStartTime. For example, a start of
        // 4000 ms and a skip at 3500 ms gives -500, which is clamped to 0.
        answerRequest.timing = System.currentTimeMillis() - questionStartTime;
        if (answerRequest.timing < 0) {
            answerRequest.timing = 0;
        }
        // Only the first answer or skip for each question_id is sent. Later calls for that
        // question post no event and make no request.
        if (lastAnswerRequest == null || !lastAnswerRequest.question_id.equals(answerRequest.question_id)) {
            lastAnswerRequest = answerRequest;
            BusProvider.getInstance().post(new SkipEvent());
            trackerManager.trackEvent("game", "game.answer.skip");
            retroManager.fetchAnswer(gameResponse.id, answerRequest);
        }

    }

    @Override
    public void handleAnswer(GameResponse gameResponse, String answer) {
        GameAnswerRequest answerRequest = new GameAnswerRequest();
        answerRequest.question_id = gameResponse.question.id;
        answerRequest.answer = answer;
        answerRequest.timing = System.currentTimeMillis() - questionStartTime;
        if (answerRequest.timing < 0) {
            answerRequest.timing = 0;
        }
        if (lastAnswerRequest == null || !lastAnswerRequest.question_id.equals(answerRequest.question_id)) {
            lastAnswerRequest = answerRequest;
            BusProvider.getInstance().post(new AnswerEvent(answer));
            retroManager.fetchAnswer(gameResponse.id, answerRequest);
            // For example, progress 7 tracks game.answer.question, while progress 8 or a missing
            // result tracks game.answer.letterword.
            if (gameResponse.result != null && gameResponse.result.progress < EIGHT_LETTER_WORD) {
                trackerManager.trackEvent("game", "game.answer.question");
            } else {
                trackerManager.trackEvent("game", "game.answer.letterword");
            }
        }
    }

    @Override
    public String getGameType() {
        return gameType;
    }

    @Override
    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    @Override
    public GameResponse getGameResponse() {
        return gameResponse;
    }

    // Returns false only when the response can be used to continue the game
    @Override
    public boolean handleGameResponse(FragmentActivity context, GameResponse gameResponse) {

        // Any exception is logged and the method falls through to return true, so the caller
        // treats it as a stop.
        try {
            // A null context still updates state but shows no dialog. A finishing activity is left
            // alone and gets true.
            if (context == null || !context.isFinishing()) {
                // A null game type, as after clearProgress, finishes the activity.
                if (getGameType() == null) {
                    if (context != null)
                        context.finish();
                    return true;
                }

                // Retry is offered only when a stored response already had a question, that is,
                // when an answer fails mid-game. A failure before that counts as a start failure,
                // with no retry. The failed response is not stored.
                if (gameResponse == null || gameResponse.error != null) {
                    if (context != null) {
                        if (this.gameResponse != null && this.gameResponse.question != null) {
                            dialogManager.showGameError(context, context.getString(R.string.error_message_title_network), context.getString(R.string.error_message_network_game_answer), true);
                        } else {
                            dialogManager.showGameError(context, context.getString(R.string.error_message_title_network), context.getString(R.string.error_message_network_game_start), false);
                        }
                    }
                    return true;
                }
                // The response is stored before the abort check, so an abort response also becomes
                // the current one.
                this.gameResponse = gameResponse;
                if (gameResponse.result != null && gameResponse.result.abort) {
                    if (context != null)
                        dialogManager.showGameError(context, context.getString(R.string.error_message_title_info), context.getString(R.string.game_duel_message_abort), false);
                    return true;
                } else {
                    if (GAME_TYPE_DUEL.equals(gameType) && pusherChannel == null){
                        openPusher();
                    }
                    if (gameType != null && gameResponse.question != null) {
                        // timings.question is in seconds: a response at 10000 ms with
                        // timings.question 3 sets the start to 13000 ms.
                        questionStartTime = System.currentTimeMillis() + gameResponse.question.timings.question * 1000;
                    }
                    return false;
                }
            }
        } catch (Exception e) {
            logManager.logException(e);
        }

        return true;
    }

    /**
     * Resends the saved request for the current game, and does nothing before the first answer or
     * skip.
     */
    @Override
    public void handleRetry(){
        if (lastAnswerRequest != null) {
            retroManager.fetchAnswer(gameResponse.id, lastAnswerRequest);
        }
    }

    @Override
    public void clearProgress(){
        soundManager.stopGameLoopSound();
        soundManager.stopWaitLoopSound();

        retroManager.clearGameResponse();
        // This runs before gameType is nulled because clearPusher only acts while the type is
        // duel.
        clearPusher();
        seenEndScore = false;
        gameType = null;
    }

    /**
     * Acts only for duel games. Unsubscribe errors are ignored and the channel is dropped either
     * way, so the next duel response subscribes again. The client itself is only disconnected, not
     * dropped.
     */
    @Override
    public void clearPusher() {
        if (GAME_TYPE_DUEL.equals(gameType)) {
            if (pusher != null) {
                if (pusherChannel != null) {
                    try {
                        pusher.unsubscribe(pusherChannel.getName());
                    } catch (Exception e) {}
                    pusherChannel = null;
                }
                pusher.disconnect();
            }
        }
    }

    @Override
    public String getDuelScore(HashMap<String, String> scores, String userId){
        // Returns the string -1 when the user has no entry; a key that is present but mapped to
        // null returns null.
        String returnScore = "-1";
        if(scores.containsKey(userId)) {
            returnScore =  scores.get(userId);
        }
        return returnScore;
    }

    @Override
    public void setHasSeenScore(boolean hasSeenScore){
        this.seenEndScore = hasSeenScore;
    }

    @Override
    public boolean hasSeenEndScore(){
        return seenEndScore;
    }

    private void initPusher(){
        HttpAuthorizer authorizer = null;
        PusherOptions options = null;
        // Without a user token nothing is built and pusher stays null. Auth requests go to
        // api_endpoint plus /pusher/auth, with a Bearer header carrying the token.
        if (userManager.getCurrentUserToken() != null) {
            authorizer = new HttpAuthorizer(String.format("%1$s%2$s", context.getString(R.string.api_endpoint), "/pusher/auth"));
            HashMap<String,String> authHeaders = new HashMap<>();
            authHeaders.put("Authorization", String.format("Bearer %s", userManager.getCurrentUserToken()));
            authorizer.setHeaders(authHeaders);
            options = new PusherOptions().setAuthorizer(authorizer).setHost(context.getString(R.string.pusher_host))
                    .setWsPort(context.getResources().getInteger(R.integer.pusher_port)).setEncrypted(context.getResources().getBoolean(R.bool.pusher_encrypted));
            pusher = new Pusher(context.getString(R.string.pusher_key), options);
        }
    }

    private void openPusher(){
        if (pusher == null) {
            initPusher();
        }
        try {
            pusher.getConnection().bind(ConnectionState.ALL, this);
            // There is one presence channel per game, for example presence-game_42 for id 42, and
            // only the current user's updates:<userId> event is bound.
            pusherChannel = pusher.subscribePresence(String.format("presence-game_%s", gameResponse.id));
            pusherChannel.bind(String.format("updates:%s", userManager.getCurrentUserId()), this);
            pusher.connect();
        } catch (Exception e) {
            logManager.logException(e);
        }
    }

    @Override
    public void onConnectionStateChange(ConnectionStateChange connectionStateChange) {}

    @Override
    public void onError(String message, String code, Exception e) {
        logManager.logException(e);
    }

    @Override
    public void onEvent(String channel, String event, String data) {
        // Parse or post failures are swallowed, so a malformed update posts nothing and logs
        // nothing.
        try {
            // The payload arrives as an escaped, quoted JSON string
            String jsonStr = StringEscapeUtils.unescapeJson(data);
            // After unescaping, the first and last characters are the surrounding quotes, and they
            // are cut off before parsing.
            GameResponse gameResponse = gson.fromJson(jsonStr.substring(1, jsonStr.length() - 1), GameResponse.class);
            BusProvider.getInstance().post(new PusherEvent(gameResponse));
        } catch (Exception e) {
        }
    }

    /**
     * The presence, authentication and subscription callbacks are required by the listener
     * interfaces but ignored.
     */
    @Override
    public void onUsersInformationReceived(String channelName, Set<User> users) {}

    @Override
    public void userSubscribed(String channelName, User user) {}

    @Override
    public void userUnsubscribed(String channelName, User user) {}

    @Override
    public void onAuthenticationFailure(String message, Exception exception) {}

    @Override
    public void onSubscriptionSucceeded(String channelName) {}

}
