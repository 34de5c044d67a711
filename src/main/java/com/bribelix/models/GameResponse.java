/*
 * Game message model that extends the base response, so it can also carry an error. It names a
 * game, type and action, and it may hold the current question, a result that reuses
 * UserResponse.Result, the opponent as a UserResponse, and SMS details. A question carries its
 * answer options, text, timings, keys, hint, its own SMS settings and word-layout numbers. Every
 * nested class is Serializable, so the whole object can be serialized together.
 */
package com.bribelix.models;

import java.io.Serializable;

public class GameResponse extends BaseRetrofitResponse implements Serializable {

    public String gameId;
    public String type;
    public String action;
    public String id;
    public String code;
    public Question question;
    public UserResponse.Result result;
    public UserResponse opponent;
    public Sms sms;

    public class Question implements Serializable {

        public String id;
        public String type;
        public Answer[] answers;
        public String text;
        public Timing timings;
        public String[] keys;
        public String hint;
        public Sms sms;
        public Integer[] spaces;
        public Integer wordLength;

    }

    public class Answer implements Serializable {

        public String id;
        public String text;
    }

    public class Sms implements Serializable {

        public String prefix;
        public String nr;
        public boolean enabled;
    }

    public class Timing implements Serializable {

        public int question;
        public int answer;
    }
}
