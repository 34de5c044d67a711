// Stand-in for the game server's accounts: e-mail and social (Facebook through the social
// sign-in) logins, bearer tokens, profiles, settings, device tokens, scores, badges, rankings and
// duel scores, kept in memory. Used by StandInServer for the /api paths; a social login carries
// the sign-in stand-in's error code and, on success, its UID signed as below.
package com.bribelix.stubs.server;

import com.bribelix.models.DeviceTokenRequest;
import com.bribelix.models.ForgotPasswordRequest;
import com.bribelix.models.LogOutRequest;
import com.bribelix.models.SettingsRequest;
import com.bribelix.models.SettingsResponse;
import com.bribelix.models.UserRequest;
import com.bribelix.models.UserResponse;
import com.bribelix.stubs.server.StandInServer.Reply;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Accounts and their tokens. Callers hold StandInServer's lock.
 */
final class Accounts {

    /** The social sign-in stand-in signs "timestamp_UID" with this key (GSAPI in stubs/lib). */
    private static final String SOCIAL_SIGNATURE_KEY = "bribelix-standin";
    private static final int SOCIAL_OK = 0;
    private static final int SOCIAL_REGTOKEN = 206001;
    private static final int SOCIAL_REGTOKEN_LINK = 403043;
    private static final int PASSWORD_MIN = 6;

    static final String DAILY = "daily";
    static final String WEEKLY = "weekly";
    static final String OVERALL = "overall";

    static final class Score {
        final long time;
        final int points;

        Score(long time, int points) {
            this.time = time;
            this.points = points;
        }
    }

    static final class Account {
        String id;
        String email;
        String password;
        String uid;
        String regToken;
        String firstName;
        String lastName;
        String gender;
        String country;
        String zip;
        String birthDay;
        String birthMonth;
        String birthYear;
        boolean optin;
        boolean invitable = true;
        boolean profileComplete;
        final Set<String> deviceTokens = new LinkedHashSet<>();
        final List<Score> scores = new ArrayList<>();
        /** games, words, perfect, tvgames, duel_wins, duel_losses: what badges count. */
        final Map<String, Integer> counters = new HashMap<>();
        final Set<String> badges = new LinkedHashSet<>();

        String name() {
            return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        }

        int count(String counter) {
            Integer n = counters.get(counter);
            return n == null ? 0 : n;
        }
    }

    private final StandInData data;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokenOwners = new HashMap<>();
    private final Map<String, Long> tokenIssued = new HashMap<>();
    /** Duel wins per pair of accounts: key "a|b" (ids sorted), value id to wins. */
    private final Map<String, Map<String, Integer>> duelWins = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    Accounts(StandInData data) {
        this.data = data;
        for (StandInData.Account seed : data.accounts) {
            Account a = create(seed.email);
            a.password = seed.password;
            a.firstName = seed.firstName;
            a.lastName = seed.lastName;
            a.gender = seed.gender;
            a.country = seed.country;
            a.zip = seed.zip;
            a.birthDay = seed.birthDay;
            a.birthMonth = seed.birthMonth;
            a.birthYear = seed.birthYear;
            a.invitable = seed.invitable;
            a.profileComplete = true;
            if (seed.score > 0) {
                a.scores.add(new Score(System.currentTimeMillis(), seed.score));
            }
        }
    }

    Account get(String id) {
        return id == null ? null : accounts.get(id);
    }

    /** The account a bearer token belongs to, or null. */
    Account byToken(String token) {
        return token == null ? null : get(tokenOwners.get(token));
    }

    // --- POST /signup, /login, /users/profile/complete, /logout, /forgotpassword ---

    Reply signup(UserRequest r) {
        if (r == null || empty(r.email) || empty(r.password) || empty(r.confirmPassword)) {
            return Reply.error(400, "INSUFFICIENT_DATA", "Vul je e-mailadres en twee keer je wachtwoord in.");
        }
        if (!validEmail(r.email)) {
            return Reply.error(400, "INSUFFICIENT_DATA", "Dat e-mailadres is niet geldig.");
        }
        if (byEmail(r.email) != null) {
            return Reply.error(400, "EMAIL_TAKEN", "Er bestaat al een account met dit e-mailadres.");
        }
        if (r.password.length() < PASSWORD_MIN) {
            return Reply.error(400, "PASSWORD_SHORT", "Je wachtwoord moet minstens " + PASSWORD_MIN + " tekens lang zijn.");
        }
        if (!r.password.equals(r.confirmPassword)) {
            return Reply.error(400, "PASSWORD_MISMATCH", "De twee wachtwoorden zijn niet gelijk.");
        }
        Account a = create(r.email);
        a.password = r.password;
        return Reply.ok(self(a, newToken(a)));
    }

    /** An e-mail login, or a social one when the request carries a social identity or code. */
    Reply login(UserRequest r) {
        if (r == null) {
            return Reply.error(400, "INSUFFICIENT_DATA", "Geen gegevens ontvangen.");
        }
        if (!empty(r.UID) || !empty(r.regToken) || r.errorCode != SOCIAL_OK) {
            return socialLogin(r);
        }
        if (empty(r.email) || empty(r.password)) {
            return Reply.error(400, "INSUFFICIENT_DATA", "Vul je e-mailadres en wachtwoord in.");
        }
        Account a = byEmail(r.email);
        if (a == null || a.password == null || !a.password.equals(r.password)) {
            return invalidLogin();
        }
        return Reply.ok(self(a, newToken(a)));
    }

    private Reply socialLogin(UserRequest r) {
        if (r.errorCode == SOCIAL_REGTOKEN_LINK) {
            // The social identity's e-mail belongs to an e-mail account: its password links them.
            if (empty(r.email) || empty(r.password) || empty(r.UID)) {
                return Reply.error(400, "INSUFFICIENT_DATA", "Vul het wachtwoord van je account in.");
            }
            Account a = byEmail(r.email);
            if (a == null || a.password == null || !a.password.equals(r.password)) {
                return invalidLogin();
            }
            a.uid = r.UID;
            if (!empty(r.regToken)) {
                a.regToken = r.regToken;
            }
            return Reply.ok(self(a, newToken(a)));
        }
        if (r.errorCode != SOCIAL_OK && r.errorCode != SOCIAL_REGTOKEN) {
            return Reply.error(400, "FB_LOGIN", "Aanmelden met Facebook lukte niet (code " + r.errorCode + ").");
        }
        if (r.errorCode == SOCIAL_OK && !validSocialSignature(r)) {
            return Reply.error(401, "FB_LOGIN", "De handtekening van de Facebook-login klopt niet.");
        }
        Account a = null;
        for (Account each : accounts.values()) {
            if ((!empty(r.UID) && r.UID.equals(each.uid)) || (empty(r.UID) && !empty(r.regToken) && r.regToken.equals(each.regToken))) {
                a = each;
            }
        }
        if (a == null) {
            if (empty(r.email)) {
                return Reply.error(400, "FB_LOGIN_MISSING_EMAIL", "Facebook gaf ons geen e-mailadres.");
            }
            if (byEmail(r.email) != null) {
                return Reply.error(400, "EMAIL_TAKEN", "Er bestaat al een account met dit e-mailadres; meld je aan met je wachtwoord.");
            }
            a = create(r.email);
            a.uid = r.UID;
        }
        if (!empty(r.regToken)) {
            a.regToken = r.regToken;
        }
        return Reply.ok(self(a, newToken(a)));
    }

    private boolean validSocialSignature(UserRequest r) {
        if (empty(r.UID) || empty(r.UIDSignature) || empty(r.signatureTimestamp)) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SOCIAL_SIGNATURE_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] expected = mac.doFinal((r.signatureTimestamp + "_" + r.UID).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(expected).equals(r.UIDSignature);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fills in the profile (names, e-mail, gender, country, zip, birth date, optin). */
    Reply completeProfile(Account a, String token, UserResponse body) {
        if (body == null) {
            return Reply.error(400, "INSUFFICIENT_DATA", "Geen gegevens ontvangen.");
        }
        List<String> missing = new ArrayList<>();
        addIfEmpty(missing, "voornaam", body.firstName);
        addIfEmpty(missing, "achternaam", body.lastName);
        addIfEmpty(missing, "e-mailadres", body.email);
        addIfEmpty(missing, "postcode", body.zip);
        addIfEmpty(missing, "geslacht", body.gender);
        addIfEmpty(missing, "land", body.country);
        if (!positive(body.birthDay) || !positive(body.birthMonth) || !positive(body.birthYear)) {
            missing.add("geboortedatum");
        }
        if (!missing.isEmpty()) {
            return Reply.error(400, "INSUFFICIENT_DATA", "Vul nog in: " + String.join(", ", missing) + ".");
        }
        if (!validEmail(body.email)) {
            return Reply.error(400, "INSUFFICIENT_DATA", "Dat e-mailadres is niet geldig.");
        }
        Account owner = byEmail(body.email);
        if (owner != null && owner != a) {
            return Reply.error(400, "EMAIL_TAKEN", "Er bestaat al een account met dit e-mailadres.");
        }
        a.email = body.email.trim().toLowerCase();
        a.firstName = body.firstName.trim();
        a.lastName = body.lastName.trim();
        a.zip = body.zip.trim();
        a.gender = body.gender;
        a.country = body.country;
        a.birthDay = body.birthDay;
        a.birthMonth = body.birthMonth;
        a.birthYear = body.birthYear;
        a.optin = body.optin;
        a.profileComplete = true;
        return Reply.ok(self(a, token));
    }

    /** Ends the token's session and forgets the device token it names. */
    Reply logout(Account a, String token, LogOutRequest body) {
        tokenOwners.remove(token);
        tokenIssued.remove(token);
        if (body != null && body.deviceToken != null) {
            a.deviceTokens.remove(body.deviceToken);
        }
        return Reply.ok(new HashMap<String, Object>());
    }

    Reply forgotPassword(ForgotPasswordRequest r) {
        if (r == null || empty(r.email)) {
            return Reply.error(400, "INSUFFICIENT_DATA", "Vul je e-mailadres in.");
        }
        Account a = byEmail(r.email);
        if (a == null || a.password == null) {
            return Reply.error(404, "UNKNOWN_EMAIL", "Er is geen account met dit e-mailadres.");
        }
        System.out.println("[stand-in] password reset mail to " + a.email);
        return Reply.ok(new HashMap<String, Object>());
    }

    // --- POST /register, /users/profile ---

    Reply registerDevice(Account a, DeviceTokenRequest r) {
        if (r == null || empty(r.deviceToken)) {
            return Reply.error(400, "INSUFFICIENT_DATA", "Geen toestel-token ontvangen.");
        }
        a.deviceTokens.add(r.deviceToken);
        return Reply.ok(new HashMap<String, Object>());
    }

    Reply settings(Account a, SettingsRequest r) {
        if (r == null) {
            return Reply.error(400, "INSUFFICIENT_DATA", "Geen instellingen ontvangen.");
        }
        a.invitable = r.invitable;
        return Reply.ok(new SettingsResponse());
    }

    // --- GET /users/friends, /users/leaderboard, /users/{id}/profile ---

    /** Every other account with a complete profile, by name. */
    List<UserResponse> friends(Account me) {
        List<Account> others = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a != me && a.profileComplete) {
                others.add(a);
            }
        }
        Collections.sort(others, new Comparator<Account>() {
            @Override
            public int compare(Account x, Account y) {
                return (x.lastName + " " + x.firstName).compareToIgnoreCase(y.lastName + " " + y.firstName);
            }
        });
        List<UserResponse> list = new ArrayList<>();
        for (Account a : others) {
            UserResponse u = publicUser(a);
            u.achievements = achievements(a, null);
            list.add(u);
        }
        return list;
    }

    /** Accounts with a complete profile, by their score in the period; rank is the place in it. */
    List<UserResponse> leaderboard(String ranking) {
        List<Account> ranked = ranked(ranking);
        List<UserResponse> list = new ArrayList<>();
        for (int i = 0; i < ranked.size(); i++) {
            Account a = ranked.get(i);
            UserResponse u = publicUser(a);
            u.achievements = achievements(a, null);
            u.achievements.score = score(a, ranking);
            u.achievements.rank = i + 1;
            list.add(u);
        }
        return list;
    }

    static boolean isRanking(String ranking) {
        return DAILY.equals(ranking) || WEEKLY.equals(ranking) || OVERALL.equals(ranking);
    }

    /** The profile seen by me: own data for myself, the duel score for someone else. */
    UserResponse profile(Account me, Account a) {
        UserResponse u = a == me ? self(a, null) : publicUser(a);
        u.achievements = achievements(a, null);
        if (a != me) {
            u.duelScore = duelScore(me, a);
        }
        return u;
    }

    // --- what the replies show of an account ---

    /** The signed-in account as the client stores it, with the token it authorizes with. */
    UserResponse self(Account a, String token) {
        UserResponse u = publicUser(a);
        u.status = "ok";
        u.token = token;
        u.iat = token == null ? null : tokenIssued.get(token);
        u.email = a.email;
        u.gender = a.gender;
        u.country = a.country;
        u.zip = a.zip;
        u.birthDay = a.birthDay;
        u.birthMonth = a.birthMonth;
        u.birthYear = a.birthYear;
        u.optin = a.optin;
        u.profileComplete = a.profileComplete;
        u.regToken = a.regToken;
        u.achievements = achievements(a, null);
        return u;
    }

    /** What other players see: id, names, pictures and whether one can invite the account. */
    UserResponse publicUser(Account a) {
        UserResponse u = new UserResponse();
        u.id = a.id;
        u.firstName = a.firstName;
        u.lastName = a.lastName;
        u.invitable = a.invitable;
        u.profileComplete = a.profileComplete;
        u.photoURL = StandInServer.BASE + "/img/avatar/" + a.id + ".png";
        u.thumbnailURL = StandInServer.BASE + "/img/avatar/" + a.id + "-thumb.png";
        return u;
    }

    /**
     * Rank and score overall, wins and losses as percentages of the duels played, and the badges:
     * all of them with their state, or, when onlyBadges is not null, just those.
     */
    UserResponse.Achievements achievements(Account a, List<String> onlyBadges) {
        UserResponse.Achievements x = new UserResponse().new Achievements();
        x.score = score(a, OVERALL);
        x.rank = ranked(OVERALL).indexOf(a) + 1;
        int wins = a.count("duel_wins");
        int played = wins + a.count("duel_losses");
        x.wins = played == 0 ? 0 : Math.round(100f * wins / played);
        x.losses = played == 0 ? 0 : 100 - x.wins;
        List<UserResponse.Badge> badges = new ArrayList<>();
        for (StandInData.Badge b : data.badges) {
            if (onlyBadges == null || onlyBadges.contains(b.id)) {
                badges.add(badge(a, b));
            }
        }
        x.badges = badges.toArray(new UserResponse.Badge[0]);
        return x;
    }

    private UserResponse.Badge badge(Account a, StandInData.Badge b) {
        UserResponse.Badge x = new UserResponse().new Badge();
        x.id = b.id;
        x.type = b.type;
        x.name = b.name;
        x.description = b.description;
        x.shareText = b.shareText;
        x.shareUrl = StandInServer.BASE + "/web/badge/" + b.id;
        x.imageUrl = StandInServer.BASE + "/img/badge/" + b.id + ".png";
        x.imageOverlayUrl = StandInServer.BASE + "/img/badge/" + b.id + "-overlay.png";
        x.unlocked = a.badges.contains(b.id);
        return x;
    }

    StandInData.Badge badge(String id) {
        for (StandInData.Badge b : data.badges) {
            if (b.id.equals(id)) {
                return b;
            }
        }
        return null;
    }

    /** Duel wins between two accounts, by account id, as the client reads them. */
    HashMap<String, String> duelScore(Account x, Account y) {
        Map<String, Integer> wins = duelWins.get(pair(x, y));
        HashMap<String, String> score = new HashMap<>();
        score.put(x.id, String.valueOf(wins == null || !wins.containsKey(x.id) ? 0 : wins.get(x.id)));
        score.put(y.id, String.valueOf(wins == null || !wins.containsKey(y.id) ? 0 : wins.get(y.id)));
        return score;
    }

    // --- what games record ---

    /**
     * Adds a finished game's points and counts; answers the ids of the badges this unlocked.
     */
    List<String> recordGame(Account a, String type, int points, boolean wordFound, boolean perfect) {
        a.scores.add(new Score(System.currentTimeMillis(), points));
        increment(a, "games");
        if (wordFound) {
            increment(a, "words");
        }
        if (perfect) {
            increment(a, "perfect");
        }
        if (Games.TV.equals(type)) {
            increment(a, "tvgames");
        }
        return unlock(a);
    }

    /** Counts a decided duel; answers the ids of the badges the winner unlocked. */
    List<String> recordDuel(Account winner, Account loser) {
        String key = pair(winner, loser);
        Map<String, Integer> wins = duelWins.get(key);
        if (wins == null) {
            wins = new HashMap<>();
            duelWins.put(key, wins);
        }
        wins.put(winner.id, (wins.containsKey(winner.id) ? wins.get(winner.id) : 0) + 1);
        increment(winner, "duel_wins");
        increment(loser, "duel_losses");
        return unlock(winner);
    }

    private List<String> unlock(Account a) {
        List<String> unlocked = new ArrayList<>();
        for (StandInData.Badge b : data.badges) {
            if (!a.badges.contains(b.id) && a.count(b.counter) >= b.min) {
                a.badges.add(b.id);
                unlocked.add(b.id);
            }
        }
        return unlocked;
    }

    // --- helpers ---

    private Account create(String email) {
        Account a = new Account();
        a.id = String.valueOf(nextId++);
        a.email = email.trim().toLowerCase();
        accounts.put(a.id, a);
        return a;
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email != null && a.email.equalsIgnoreCase(email.trim())) {
                return a;
            }
        }
        return null;
    }

    private String newToken(Account a) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        tokenOwners.put(token.toString(), a.id);
        tokenIssued.put(token.toString(), System.currentTimeMillis() / 1000);
        return token.toString();
    }

    private Reply invalidLogin() {
        return Reply.error(401, "INVALID_LOGIN", "Je e-mailadres of wachtwoord is niet juist.");
    }

    private List<Account> ranked(final String ranking) {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.profileComplete) {
                list.add(a);
            }
        }
        Collections.sort(list, new Comparator<Account>() {
            @Override
            public int compare(Account x, Account y) {
                int byScore = Integer.compare(score(y, ranking), score(x, ranking));
                return byScore != 0 ? byScore : x.name().compareToIgnoreCase(y.name());
            }
        });
        return list;
    }

    /** Points since today's or this week's start (Monday), or overall. */
    private int score(Account a, String ranking) {
        LocalDate today = LocalDate.now();
        long since = 0;
        if (DAILY.equals(ranking)) {
            since = today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } else if (WEEKLY.equals(ranking)) {
            since = today.with(DayOfWeek.MONDAY).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
        int total = 0;
        for (Score s : a.scores) {
            if (s.time >= since) {
                total += s.points;
            }
        }
        return total;
    }

    private static void increment(Account a, String counter) {
        a.counters.put(counter, a.count(counter) + 1);
    }

    private static String pair(Account x, Account y) {
        return x.id.compareTo(y.id) < 0 ? x.id + "|" + y.id : y.id + "|" + x.id;
    }

    private static void addIfEmpty(List<String> missing, String name, String value) {
        if (empty(value)) {
            missing.add(name);
        }
    }

    private static boolean positive(String number) {
        try {
            return number != null && Integer.parseInt(number.trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean validEmail(String email) {
        return email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
