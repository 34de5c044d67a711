// Stand-in for the game server's content store: the questions, eight-letter words, badges, demo
// accounts, app configuration and web pages that the stand-in server serves. They are read from
// standin-data.json on the class path (stubs/server/resources).
package com.bribelix.stubs.server;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's data file, as read with Gson (snake_case keys onto camelCase fields).
 */
final class StandInData {

    static final String FILE = "/standin-data.json";

    static final class App {
        String status;
        String message;
        Price price;
        List<String> gameTypes;
    }

    static final class Price {
        String text;
    }

    static final class Sms {
        String prefix;
        String nr;
        boolean enabled;
    }

    static final class Timings {
        int question;
        int answer;
    }

    static final class Points {
        int correct;
        int fastBonus;
        int word;
    }

    static final class Answer {
        String id;
        String text;
    }

    /** A multiple-choice question names its correct answer id; an open question its answer. */
    static final class Question {
        String id;
        String type;
        String text;
        String hint;
        List<Answer> answers;
        String correct;
        String answer;
    }

    static final class Word {
        String word;
        String hint;
    }

    /** A badge is unlocked once the account's counter reaches min. */
    static final class Badge {
        String id;
        String type;
        String name;
        String description;
        String shareText;
        String counter;
        int min;
    }

    static final class Account {
        String email;
        String password;
        String firstName;
        String lastName;
        String gender;
        String country;
        String zip;
        String birthDay;
        String birthMonth;
        String birthYear;
        boolean invitable;
        int score;
    }

    static final class Page {
        String title;
        String body;
    }

    String pusherKey;
    String pusherSecret;
    App app;
    Sms sms;
    Timings questionTimings;
    Timings wordTimings;
    Points points;
    List<Question> questions;
    List<Word> words;
    List<Badge> badges;
    List<Account> accounts;
    Map<String, Page> pages;

    static StandInData load() {
        InputStream in = StandInData.class.getResourceAsStream(FILE);
        if (in == null) {
            throw new IllegalStateException(FILE + " is not on the class path");
        }
        StandInData data = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()
                .fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), StandInData.class);
        data.check();
        return data;
    }

    /**
     * A game asks eight questions; open answers must fit the fifteen keys of the keyboard, and each
     * word has eight letters.
     */
    private void check() {
        if (questions.size() < Games.ROUNDS) {
            throw new IllegalStateException(FILE + ": a game needs " + Games.ROUNDS + " questions");
        }
        for (Question q : questions) {
            if (Games.MULTIPLE_CHOICE.equals(q.type)) {
                boolean found = false;
                for (Answer a : q.answers) {
                    found |= a.id.equals(q.correct);
                }
                if (!found) {
                    throw new IllegalStateException(FILE + ": " + q.id + " has no answer " + q.correct);
                }
            } else if (!Games.OPEN.equals(q.type) || !q.answer.matches("[A-Z ]+")
                    || q.answer.replace(" ", "").length() > Games.KEYS) {
                throw new IllegalStateException(FILE + ": " + q.id + " needs an answer of at most "
                        + Games.KEYS + " capitals");
            }
        }
        for (Word w : words) {
            if (!w.word.matches("[A-Z]{" + Games.ROUNDS + "}")) {
                throw new IllegalStateException(FILE + ": " + w.word + " is not " + Games.ROUNDS + " capitals");
            }
        }
    }
}
