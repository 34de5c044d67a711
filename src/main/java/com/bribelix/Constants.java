/*
 * Shared constants: endpoint hosts, timer delays, keys for intent extras and saved state,
 * notification categories and actions, game states and actions, ranking periods, list type codes,
 * analytics names in the nested Tracking class, and error code strings. Most fields are static
 * final compile-time constants, so the compiler copies their values into every class that uses
 * them, and a change only takes effect once those classes are rebuilt.
 */
package com.bribelix;

public class Constants {

    // Frontend config
    public static final String API_PEBLLE_ENDPOINT = "https://ads-pebblemedia.adhese.com";
    public static final String GIGYA_DOMAIN = "eu1.gigya.com";

    public static final int TIMER_DELAY = 1000;
    public static final int TIMER_ANSWER_DELAY = 2500;
    public static final long TIMER_PUSHER_DELAY = 2000;

    // Extra bundles
    public static final String EXTRA_USER = "extra_user";
    /**
     * Keys for Intent extras and Bundles. FriendsListActivity uses EXTRA_WORD for its saved
     * toolbar title, EXTRA_RESPONSE for its saved UsersResponseEvent, EXTRA_TYPE to tell which
     * list it shows, and EXTRA_USER for the user passed to ProfileActivity.
     */
    public static final String EXTRA_WORD = "extra_word";
    public static final String EXTRA_RESPONSE = "extra_response";
    public static final String EXTRA_BADGE = "extra_badge";
    public static final String EXTRA_TYPE = "extra_type";
    public static final String ALERT = "alert";
    public static final String CATERORY = "category";
    public static final String NOTIFICATON_ID = "notification_id";
    public static final String GAME_ID = "game_id";
    public static final String OPPONENT_ID = "opponent_id";

    // GIGYA UID LIST
    public static final int GIGYA_RESPONSE_OK = 0;
    public static final int GIGYA_RESPONSE_CANCEL = 200001;
    public static final int GIGYA_RESPONSE_REGTOKEN = 206001;
    public static final int GIGYA_RESPONSE_REGTOKEN_LINK = 403043;

    /**
     * Key and value pairs named for a Gigya login with the Facebook provider. The permissions
     * value is one comma-separated string holding two permission names, not separate values.
     */
    public static final String GIGYA_PROVIDER = "provider";
    public static final String GIGYA_PROVIDER_FACEBOOK = "facebook";
    public static final String GIGYA_PERMISSIONS = "facebookReadPermissions";
    public static final String GIGYA_PERMISSIONS_FRIENDLIST = "user_friends, email";

    // Notification types
    public static final String CATEGORY_INVITE = "duel_invite";
    public static final String CATEGORY_REJECT = "duel_reject";
    public static final String CATEGORY_RESULT = "duel_result";

    /**
     * ACTION_REJECT and GAME_ACTION_REJECT share the value reject, so a raw string cannot be tied
     * to one of these sets without knowing where it came from.
     */
    public static final String ACTION_ACCEPT = "accept";
    public static final String ACTION_REJECT = "reject";
    public static final String ACTION_RESULT = "result";
    public static final String ACTION_LATER = "later";

    // Game data
    public static final String GAME_STATE_COMPLETED = "completed";
    public static final String GAME_STATE_WATING = "waiting";
    /**
     * These four game action fields are not final. Any code may reassign them, and the new value
     * then applies application-wide, so callers should not assume they keep these literals.
     */
    public static String GAME_ACTION_ADVANCE = "advance";
    public static String GAME_ACTION_WAIT = "wait";
    public static String GAME_ACTION_ABORT = "abort";
    public static String GAME_ACTION_REJECT = "reject";

    // Status
    public static final String STATUS_OK = "ok";
    public static final String STATUS_MAINTENANCE = "maintenance";

    // Ranking
    public static final String RANKING_DAILY = "daily";
    public static final String RANKING_ALL = "overall";
    public static final String RANKING_WEEKLY = "weekly";

    // Lists
    public static final int FRIEND_LIST = 1;
    /**
     * List type codes carried in the EXTRA_TYPE extra. FriendsListActivity reads a missing extra
     * as RANK_LIST (0) and manages its empty view only when the value equals FRIEND_LIST (1).
     */
    public static final int RANK_LIST = 0;

    // Tracker data set
    public class Tracking {

        /**
         * Only compile-time constants are read from this inner class, and they are reached as
         * Constants.Tracking.X without any instance. There are three groups. Category values are
         * the first group. Event values are dotted strings whose first segment is one of the
         * Category values, for example game.start under game. View names, such as ViewFriends, are
         * passed to trackView.
         */
        public static final String EventGameWin = "game.win";
        public static final String EventGameLoose = "game.loose";

        public static final String CategoryAds = "ads";
        public static final String CategoryApp = "app";
        public static final String CategoryBadge = "badge";
        public static final String CategoryDuel = "duel";
        public static final String CategoryGame = "game";
        public static final String CategoryLogin = "login";
        public static final String CategoryLogout = "logout";
        public static final String CategorySms = "sms";
        public static final String CategoryUser = "user";

        public static final String EventAdsLeaderboardClick = "ads.leaderboad.click";
        public static final String EventAdsPriceClick = "ads.price.click";
        public static final String EventAdsSplashClick = "ads.splash.click";

        public static final String EventAppStart = "app.start";
        public static final String EventAppStop = "app.stop";
        public static final String EventBadgeDetail = "badge.detail";
        public static final String EventBadgeShare = "badge.share";

        public static final String EventDuelInviteAccept = "duel.invite.accept";
        public static final String EventDuelInviteDecline = "duel.invite.decline";
        public static final String EventDuelInviteReceived = "duel.invite.received";
        public static final String EventDuelInviteSend = "duel.invite.send";

        public static final String EventGameAnswerLetterword = "game.answer.letterword";
        public static final String EventGameAnswerQuestion = "game.answer.question";
        public static final String EventGameAnswerSkip = "game.answer.skip";
        public static final String EventGameStart = "game.start";
        public static final String EventGameStop = "game.stop";

        public static final String EventLoginFbFail = "login.facebook.fail";
        public static final String EventLoginFbSuccess = "login.facebook.success";
        public static final String EventLoginProfileComplete = "login.profile.complete.view";
        public static final String EventLoginProfileCompleteFail = "login.profile.complete.fail";
        public static final String EventLoginProfileCompleteSuccess = "login.profile.complete.success";
        public static final String EventLoginProfileLink = "login.profile.link.view";
        public static final String EventLoginProfileLinkFail = "login.profile.link.fail";
        public static final String EventLoginProfileLinkSuccess = "login.profile.link.success";
        public static final String EventLoginRegisterFail = "login.register.fail";
        public static final String EventLoginRegisterSuccess = "login.register.succes";
        public static final String EventLoginVrtFail = "login.vrt.fail";
        public static final String EventLoginVrtSucces = "login.vrt.succes";

        public static final String EventLogout = "logout";

        public static final String EventSmsSend = "sms.send";
        public static final String EventUser = "user.set";

        /**
         * ViewBadgeDetail and EventBadgeDetail share the value badge.detail, so a tracker can only
         * tell the two apart by which call received the string.
         */
        public static final String ViewBadgeDetail = "badge.detail";
        public static final String ViewFriends = "friends";
        public static final String ViewGameEnd = "end";
        public static final String ViewGameIntro = "intro";
        public static final String ViewGameLetterword = "letterword";
        public static final String ViewGameQuestion = "question";
        public static final String ViewGameSms = "sms";
        public static final String ViewGameStatus = "status";
        public static final String ViewGameTip = "tip";
        public static final String ViewHelp = "help";
        public static final String ViewHome = "home";
        public static final String ViewInvites = "invites";
        public static final String ViewLeaderboard = "leaderboard";
        public static final String ViewLoginComplete = "login.complete";
        public static final String ViewLoginFb = "login.facebook";
        public static final String ViewLoginForgottenPwd = "login.vrt.forgotpwd";
        public static final String ViewLoginLink = "login.link";
        public static final String ViewLoginRegister = "login.register";
        public static final String ViewLoginVrt = "login.vrt";
        public static final String ViewProfileMe = "profile.me";
        public static final String ViewProfileOther = "profile.other";
        public static final String ViewSettings = "settings";
        public static final String ViewSplash = "splash";
    }

    // Error codes
    public static final String ERROR_CODE_EMAIL_TAKEN = "EMAIL_TAKEN";
    /**
     * Error code strings. Each value equals its field name without the ERROR_CODE_ prefix, except
     * ERROR_CODE_UNKOWN, whose value is UNKNOWN.
     */
    public static final String ERROR_CODE_FB_LOGIN = "FB_LOGIN";
    public static final String ERROR_CODE_FB_LOGIN_MISSING_EMAIL = "FB_LOGIN_MISSING_EMAIL";
    public static final String ERROR_CODE_INSUFFICIENT_DATA = "INSUFFICIENT_DATA";
    public static final String ERROR_CODE_INVALID_LOGIN = "INVALID_LOGIN";
    public static final String ERROR_CODE_PASSWORD_MISMATCH = "PASSWORD_MISMATCH";
    public static final String ERROR_CODE_PASSWORD_SHORT = "PASSWORD_SHORT";
    public static final String ERROR_CODE_UNHANDLED = "UNHANDLED";
    public static final String ERROR_CODE_UNINVITABLE = "UNINVITABLE";
    public static final String ERROR_CODE_UNKOWN = "UNKNOWN";

}
