// Stand-in for the game server's games: the TV game, the free game and duels between two
// accounts. Eight questions from the data file (multiple choice and open), each answer or skip
// judged against the data, then the eight-letter word whose letters the right answers earn, and a
// completed result. Duel players hear of each other through Pusher (presence-game_<id>). In
// memory; used by StandInServer for /api/games and /api/users/invites.
package com.bribelix.stubs.server;

import com.bribelix.models.GameAnswerRequest;
import com.bribelix.models.GameRequest;
import com.bribelix.models.GameResponse;
import com.bribelix.models.InviteResponse;
import com.bribelix.models.UserResponse;
import com.bribelix.stubs.server.StandInServer.Reply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Games by id. A game holds one player, or two for a duel; a player's progress counts the rounds
 * answered: 1 to 8 the questions, 9 the word. Callers hold StandInServer's lock.
 */
final class Games {

    static final String TV = "tvgame";
    static final String FREE = "freegame";
    static final String DUEL = "duel";
    static final String MULTIPLE_CHOICE = "multiple_choice";
    static final String OPEN = "open";
    /** Questions per game; round ROUNDS + 1 is the word of ROUNDS letters. */
    static final int ROUNDS = 8;
    /** Letters on the keyboard: with the backspace key, two rows of eight. */
    static final int KEYS = 15;

    static final String WAIT = "wait";
    static final String ADVANCE = "advance";
    static final String ABORT = "abort";
    static final String REJECT = "reject";

    private static final String FILLER_LETTERS = "ABDEGHIJKLMNOPRSTUVWZ";

    /** INVITED: the duel's second player has not accepted; SOLO: the opponent is not invitable. */
    enum State { PLAYING, INVITED, SOLO, REJECTED, ABORTED }

    static final class Player {
        final Accounts.Account account;
        boolean joined;
        int progress;
        /** Per question: 1 right, 0 not. */
        final List<Integer> flags = new ArrayList<>();
        /** Per round answered, the word included. */
        final List<Integer> points = new ArrayList<>();
        /** Per question: the word's letter it earned, or null. */
        final List<String> letters = new ArrayList<>();
        boolean wordFound;
        boolean lastCorrect;
        String lastCorrectAnswer;
        String lastQuestionId;
        /** Total answer time in ms; the faster player wins a duel with equal scores. */
        long timing;
        final List<String> newBadges = new ArrayList<>();

        Player(Accounts.Account account, boolean joined) {
            this.account = account;
            this.joined = joined;
        }

        int total() {
            int total = 0;
            for (int p : points) {
                total += p;
            }
            return total;
        }

        List<String> earned() {
            List<String> earned = new ArrayList<>();
            for (String letter : letters) {
                if (letter != null) {
                    earned.add(letter);
                }
            }
            return earned;
        }

        boolean finished() {
            return progress > ROUNDS;
        }
    }

    static final class Game {
        String id;
        String type;
        State state;
        List<StandInData.Question> questions;
        StandInData.Word word;
        Player first;
        Player second;
        boolean decided;
        String winner;
        boolean smsSent;

        Player player(Accounts.Account a) {
            if (first.account == a) {
                return first;
            }
            return second != null && second.account == a ? second : null;
        }

        Player other(Player p) {
            return p == first ? second : first;
        }

        boolean isDuel() {
            return DUEL.equals(type);
        }
    }

    private final StandInData data;
    private final Accounts accounts;
    private final Pusher pusher;
    private final Map<String, Game> games = new LinkedHashMap<>();
    private int created;

    Games(StandInData data, Accounts accounts, Pusher pusher) {
        this.data = data;
        this.accounts = accounts;
        this.pusher = pusher;
    }

    Game game(String id) {
        return games.get(id);
    }

    static String channel(Game g) {
        return "presence-game_" + g.id;
    }

    /** Whether the account may join the presence channel presence-game_<id>. */
    boolean mayJoin(Accounts.Account a, String channel) {
        for (Game g : games.values()) {
            if (channel(g).equals(channel) && g.isDuel() && g.player(a) != null) {
                return true;
            }
        }
        return false;
    }

    // --- POST /games ---

    Reply create(Accounts.Account me, GameRequest r) {
        if (r == null || r.type == null || !data.app.gameTypes.contains(r.type)) {
            return Reply.error(400, "UNKNOWN_TYPE", "Onbekend speltype.");
        }
        Accounts.Account opponent = null;
        if (DUEL.equals(r.type)) {
            if (Accounts.empty(r.opponentId)) {
                return Reply.error(400, "INSUFFICIENT_DATA", "Kies een tegenstander.");
            }
            opponent = accounts.get(r.opponentId);
            if (opponent == null || !opponent.profileComplete) {
                return Reply.error(404, "UNKNOWN_USER", "Die speler bestaat niet.");
            }
            if (opponent == me) {
                return Reply.error(400, "INSUFFICIENT_DATA", "Je kan jezelf niet uitdagen.");
            }
        }
        Game g = new Game();
        g.id = String.valueOf(created + 1);
        g.type = r.type;
        g.questions = new ArrayList<>();
        int start = created * 5;
        for (int i = 0; i < ROUNDS; i++) {
            g.questions.add(data.questions.get((start + i) % data.questions.size()));
        }
        g.word = data.words.get(created % data.words.size());
        g.first = new Player(me, true);
        g.state = State.PLAYING;
        created++;
        games.put(g.id, g);
        if (opponent != null) {
            g.second = new Player(opponent, false);
            if (!opponent.invitable) {
                // The challenger plays on alone once it accepts the game itself.
                g.state = State.SOLO;
                GameResponse uninvitable = new GameResponse();
                uninvitable.id = g.id;
                uninvitable.gameId = g.id;
                uninvitable.type = g.type;
                uninvitable.code = "UNINVITABLE";
                return Reply.ok(uninvitable);
            }
            g.state = State.INVITED;
        }
        return Reply.ok(view(g, g.first));
    }

    // --- GET /games/{id}, POST /games/{id}/answer|accept|reject|abort|sms ---

    Reply get(Accounts.Account me, String id) {
        Game g = games.get(id);
        if (g == null || g.player(me) == null) {
            return notFound();
        }
        return Reply.ok(view(g, g.player(me)));
    }

    Reply answer(Accounts.Account me, String id, GameAnswerRequest r) {
        Game g = games.get(id);
        Player p = g == null ? null : g.player(me);
        if (p == null) {
            return notFound();
        }
        if (g.state == State.ABORTED) {
            return Reply.ok(view(g, p));
        }
        if (r == null || r.question_id == null || (r.answer == null && Accounts.empty(r.skip))) {
            return Reply.error(400, "INSUFFICIENT_DATA", "Geen antwoord ontvangen.");
        }
        if (r.question_id.equals(p.lastQuestionId)) {
            // The same answer again (the client's retry): answer as before.
            return Reply.ok(view(g, p));
        }
        if (!p.joined) {
            return Reply.error(409, "NOT_ACCEPTED", "Aanvaard eerst het duel.");
        }
        if (p.finished()) {
            return Reply.error(409, "GAME_FINISHED", "Dit spel is al uitgespeeld.");
        }
        int round = p.progress + 1;
        String expected = questionId(g, round);
        if (!expected.equals(r.question_id)) {
            return Reply.error(409, "WRONG_QUESTION", "Verwacht antwoord op " + expected + ", niet op " + r.question_id + ".");
        }
        boolean skipped = !Accounts.empty(r.skip);
        boolean correct;
        if (round <= ROUNDS) {
            StandInData.Question q = g.questions.get(round - 1);
            if (MULTIPLE_CHOICE.equals(q.type)) {
                correct = !skipped && q.correct.equals(r.answer.trim());
                p.lastCorrectAnswer = q.correct;
            } else {
                correct = !skipped && letters(r.answer).equals(letters(q.answer));
                p.lastCorrectAnswer = q.answer;
            }
            boolean fast = r.timing <= data.questionTimings.answer * 500L;
            p.flags.add(correct ? 1 : 0);
            p.points.add(correct ? data.points.correct + (fast ? data.points.fastBonus : 0) : 0);
            p.letters.add(correct ? String.valueOf(g.word.word.charAt(round - 1)) : null);
        } else {
            correct = !skipped && letters(r.answer).equals(g.word.word);
            p.lastCorrectAnswer = g.word.word;
            p.wordFound = correct;
            p.points.add(correct ? data.points.word : 0);
        }
        p.progress = round;
        p.lastCorrect = correct;
        p.lastQuestionId = r.question_id;
        p.timing += Math.max(0, r.timing);
        if (p.finished()) {
            finish(g, p);
        }
        notifyOpponent(g, p, ADVANCE);
        return Reply.ok(view(g, p));
    }

    /** The invited player joins the duel; the challenger of a player who is not invitable starts. */
    Reply accept(Accounts.Account me, String id) {
        Game g = games.get(id);
        Player p = g == null ? null : g.player(me);
        if (p == null) {
            return notFound();
        }
        if (g.state == State.REJECTED) {
            return Reply.error(409, "REJECTED", "Dit duel werd geweigerd.");
        }
        if (g.state == State.INVITED && p == g.second) {
            g.state = State.PLAYING;
            p.joined = true;
            notifyOpponent(g, p, ADVANCE);
        }
        return Reply.ok(view(g, p));
    }

    Reply reject(Accounts.Account me, String id) {
        Game g = games.get(id);
        Player p = g == null ? null : g.player(me);
        if (p == null) {
            return notFound();
        }
        if (g.state != State.INVITED || p != g.second) {
            return Reply.error(409, "NOT_INVITED", "Er is geen uitnodiging om te weigeren.");
        }
        g.state = State.REJECTED;
        notifyOpponent(g, p, REJECT);
        return Reply.ok(new HashMap<String, Object>());
    }

    /** A player leaves a game in progress; a duel's opponent hears it. */
    Reply abort(Accounts.Account me, String id) {
        Game g = games.get(id);
        Player p = g == null ? null : g.player(me);
        if (p == null) {
            return notFound();
        }
        if (g.state != State.ABORTED && g.state != State.REJECTED && !p.finished()) {
            g.state = State.ABORTED;
            notifyOpponent(g, p, ABORT);
        }
        return Reply.ok(new HashMap<String, Object>());
    }

    /** The TV game's player sent the word by SMS. */
    Reply sms(Accounts.Account me, String id) {
        Game g = games.get(id);
        if (g == null || g.player(me) == null) {
            return notFound();
        }
        if (!TV.equals(g.type)) {
            return Reply.error(409, "NO_SMS", "Alleen het tv-spel stuurt een sms.");
        }
        g.smsSent = true;
        return Reply.ok(new HashMap<String, Object>());
    }

    // --- GET /users/invites and the profile's duel state ---

    /** Duels waiting for an answer: received (invited) and sent, newest first. */
    List<InviteResponse> invites(Accounts.Account me) {
        List<InviteResponse> list = new ArrayList<>();
        for (Game g : games.values()) {
            if (g.isDuel() && g.state == State.INVITED && g.player(me) != null) {
                Player other = g.other(g.player(me));
                InviteResponse x = new InviteResponse(null);
                x.id = g.id;
                x.gameId = g.id;
                x.type = g.type;
                x.invited = g.second.account == me;
                x.opponent = accounts.publicUser(other.account);
                x.opponent.duelScore = accounts.duelScore(me, other.account);
                list.add(x);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** An open invitation between me and another: "waiting" when I sent it, "invited" when I got it. */
    void describeDuel(Accounts.Account me, Accounts.Account other, UserResponse u) {
        for (Game g : games.values()) {
            if (g.isDuel() && g.state == State.INVITED && g.player(me) != null && g.player(other) != null) {
                u.gameId = g.id;
                u.gameState = g.first.account == me ? "waiting" : "invited";
            }
        }
    }

    // --- what a player sees ---

    /** The game as player p sees it now: the next question, own result, the opponent's. */
    private GameResponse view(Game g, Player p) {
        GameResponse r = new GameResponse();
        r.id = g.id;
        r.gameId = g.id;
        r.type = g.type;
        r.action = g.state == State.ABORTED ? ABORT : waiting(g, p) ? WAIT : ADVANCE;
        if (g.state != State.ABORTED && !p.finished()) {
            r.question = question(g, p.progress + 1);
        }
        r.result = result(g, p);
        if (g.isDuel()) {
            r.opponent = opponent(g, p);
        }
        if (TV.equals(g.type)) {
            r.sms = sms(r);
        }
        return r;
    }

    private GameResponse.Question question(Game g, int round) {
        GameResponse holder = new GameResponse();
        GameResponse.Question q = holder.new Question();
        q.id = questionId(g, round);
        Random random = new Random(q.id.hashCode());
        if (round <= ROUNDS) {
            StandInData.Question d = g.questions.get(round - 1);
            q.type = d.type;
            q.text = d.text;
            q.hint = d.hint;
            q.timings = timings(holder, data.questionTimings);
            if (MULTIPLE_CHOICE.equals(d.type)) {
                List<GameResponse.Answer> answers = new ArrayList<>();
                for (StandInData.Answer a : d.answers) {
                    GameResponse.Answer answer = holder.new Answer();
                    answer.id = a.id;
                    answer.text = a.text;
                    answers.add(answer);
                }
                q.answers = answers.toArray(new GameResponse.Answer[0]);
            } else {
                q.keys = keys(letters(d.answer), false, random);
                List<Integer> spaces = new ArrayList<>();
                for (int i = 0; i < d.answer.length(); i++) {
                    if (d.answer.charAt(i) == ' ') {
                        spaces.add(i);
                    }
                }
                q.spaces = spaces.toArray(new Integer[0]);
                q.wordLength = d.answer.length();
            }
        } else {
            q.type = OPEN;
            q.text = "Welk woord van " + ROUNDS + " letters zoeken we?";
            q.hint = g.word.hint;
            q.timings = timings(holder, data.wordTimings);
            // The first letter is key 0: the red key the keyboard places by itself.
            q.keys = keys(g.word.word, true, random);
            q.spaces = new Integer[0];
            q.wordLength = g.word.word.length();
            if (TV.equals(g.type)) {
                q.sms = sms(holder);
            }
        }
        return q;
    }

    private UserResponse.Result result(Game g, Player p) {
        UserResponse.Result r = new UserResponse().new Result();
        r.status = p.finished() ? "completed" : "playing";
        r.progress = p.progress;
        r.currentProgress = p.progress;
        r.correct = p.lastCorrect;
        r.correctAnswer = p.lastCorrectAnswer;
        r.correctFlags = ints(p.flags);
        r.scores = strings(p.points);
        r.score = String.valueOf(p.total());
        r.abort = g.state == State.ABORTED;
        if (p.progress >= 1 && p.progress <= ROUNDS) {
            r.earnedLetter = p.letters.get(p.progress - 1);
        }
        r.earnedLetters = p.earned().toArray(new String[0]);
        if (p.progress >= ROUNDS) {
            // Blue: the letters earned; red: the first letter, given.
            List<String> blue = new ArrayList<>();
            for (String letter : p.earned()) {
                blue.add(letter.toLowerCase());
            }
            r.blueKeys = blue.toArray(new String[0]);
            r.redKeys = new String[] {g.word.word.substring(0, 1).toLowerCase()};
        }
        if (p.finished()) {
            complete(g, p, r);
        }
        return r;
    }

    /** The completed result: message, share fields, sound, new badges, and a duel's outcome. */
    private void complete(Game g, Player p, UserResponse.Result r) {
        Player o = g.other(p);
        UserResponse.Message m = new UserResponse().new Message();
        String word = "Het woord was " + g.word.word + ".";
        boolean good = p.wordFound;
        if (!g.isDuel()) {
            m.title = good ? "Goed gezocht!" : "Helaas!";
            m.reason = String.format("Je vond %d van de %d letters en scoorde %d punten.", p.earned().size(), ROUNDS, p.total());
            m.content = TV.equals(g.type) ? "Stuur je woord per sms en maak kans op " + data.app.price.text + "." : word;
        } else if (g.decided) {
            good = p.account.id.equals(g.winner);
            r.winner = g.winner;
            r.duelScore = accounts.duelScore(p.account, o.account);
            m.title = g.winner == null ? "Gelijkspel!" : good ? "Gewonnen!" : "Verloren!";
            m.reason = String.format("%d tegen %d punten voor %s.", p.total(), o.total(), o.account.firstName);
            m.content = word;
        } else {
            m.title = "Klaar!";
            m.reason = String.format("Je scoorde %d punten.", p.total());
            if (canStillPlay(g, o)) {
                m.content = "Wachten op " + o.account.firstName + ": het duel is nog niet uitgespeeld.";
            } else if (g.state == State.REJECTED) {
                m.content = o.account.firstName + " weigerde het duel. " + word;
            } else if (g.state == State.SOLO) {
                m.content = o.account.firstName + " speelt geen duels: je speelde alleen. " + word;
            } else {
                m.content = word;
            }
        }
        r.message = m;
        r.sound = good ? "gs_question_correct" : "gs_question_wrong";
        r.shareText = String.format("Ik scoorde %d punten in Bribelix%s", p.total(),
                p.wordFound ? " en vond het woord van " + ROUNDS + " letters!" : "!");
        r.shareUrl = StandInServer.BASE + "/web/game/" + g.id;
        r.shareImage = StandInServer.BASE + "/img/share/" + g.id + ".png";
        r.achievements = accounts.achievements(p.account, p.newBadges);
    }

    /** The other player of a duel as p sees it, with that player's progress. */
    private UserResponse opponent(Game g, Player p) {
        Player o = g.other(p);
        UserResponse u = accounts.publicUser(o.account);
        UserResponse.Result r = u.new Result();
        r.status = o.finished() ? "completed" : "playing";
        r.progress = o.progress;
        r.currentProgress = o.progress;
        r.correct = o.lastCorrect;
        r.correctFlags = ints(o.flags);
        r.scores = strings(o.points);
        r.score = String.valueOf(o.total());
        r.abort = g.state == State.ABORTED;
        u.result = r;
        return u;
    }

    /** The game as an event for the receiver: the action and the other player's progress. */
    private GameResponse event(Game g, Player receiver, String action) {
        GameResponse r = new GameResponse();
        r.id = g.id;
        r.gameId = g.id;
        r.type = g.type;
        r.action = action;
        r.opponent = opponent(g, receiver);
        return r;
    }

    private void notifyOpponent(Game g, Player sender, String action) {
        Player receiver = g.isDuel() ? g.other(sender) : null;
        if (receiver != null && receiver.joined) {
            pusher.trigger(channel(g), "updates:" + receiver.account.id, event(g, receiver, action));
        }
    }

    /** A duel waits while the opponent can still play and is behind. */
    private boolean waiting(Game g, Player p) {
        return g.isDuel() && canStillPlay(g, g.other(p)) && g.other(p).progress < p.progress;
    }

    private static boolean canStillPlay(Game g, Player o) {
        return (g.state == State.INVITED || g.state == State.PLAYING) && !o.finished();
    }

    /** Records a finished game; a duel is decided once both players of an accepted duel are done. */
    private void finish(Game g, Player p) {
        boolean perfect = !p.flags.contains(0);
        p.newBadges.addAll(accounts.recordGame(p.account, g.type, p.total(), p.wordFound, perfect));
        if (g.isDuel() && g.state == State.PLAYING && g.first.finished() && g.second.finished()) {
            g.decided = true;
            int byScore = Integer.compare(g.first.total(), g.second.total());
            int byTime = Long.compare(g.second.timing, g.first.timing);
            int order = byScore != 0 ? byScore : byTime;
            if (order != 0) {
                Player winner = order > 0 ? g.first : g.second;
                g.winner = winner.account.id;
                winner.newBadges.addAll(accounts.recordDuel(winner.account, g.other(winner).account));
            }
        }
    }

    private GameResponse.Sms sms(GameResponse holder) {
        GameResponse.Sms sms = holder.new Sms();
        sms.prefix = data.sms.prefix;
        sms.nr = data.sms.nr;
        sms.enabled = data.sms.enabled;
        return sms;
    }

    private static GameResponse.Timing timings(GameResponse holder, StandInData.Timings t) {
        GameResponse.Timing timing = holder.new Timing();
        timing.question = t.question;
        timing.answer = t.answer;
        return timing;
    }

    /** The letters, filled up to KEYS with others and shuffled; the first stays first if asked. */
    private static String[] keys(String letters, boolean firstStays, Random random) {
        List<String> keys = new ArrayList<>();
        for (char c : letters.toCharArray()) {
            keys.add(String.valueOf(c));
        }
        while (keys.size() < KEYS) {
            keys.add(String.valueOf(FILLER_LETTERS.charAt(random.nextInt(FILLER_LETTERS.length()))));
        }
        Collections.shuffle(firstStays ? keys.subList(1, keys.size()) : keys, random);
        return keys.toArray(new String[0]);
    }

    private static String questionId(Game g, int round) {
        return g.id + "-" + round;
    }

    /** Capitals and digits only: how open answers and words are compared. */
    private static String letters(String answer) {
        return answer == null ? "" : answer.toUpperCase().replaceAll("[^A-Z0-9]", "");
    }

    private static int[] ints(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    private static String[] strings(List<Integer> list) {
        String[] array = new String[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = String.valueOf(list.get(i));
        }
        return array;
    }

    private static Reply notFound() {
        return Reply.error(404, "UNKNOWN_GAME", "Dit spel bestaat niet.");
    }
}
