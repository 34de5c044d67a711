/*
 * User profile model extending the base response: identity, token, profile fields, game state,
 * achievements and duel scores. Result describes an answer or game outcome, with progress, keys,
 * scores, per-question correctness flags, sharing data and a message. Achievements holds rank,
 * score, wins, losses and badges, while Badge and Message only hold data. Helper methods derive
 * display values from the raw fields: a full name, a non-negative score string, a per-question
 * flag and an unlocked-badge count.
 */
package com.bribelix.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class UserResponse extends BaseRetrofitResponse implements Serializable {

    public String id;
    public String status;
    public String token;
    public String message;
    public String gameId;
    public String code;
    public String zip;
    public String country;
    public String email;
    public String gender;
    public boolean profileComplete;
    public String gameState;
    public boolean optin;
    public boolean invitable;

    public Long iat;

    public Result result;

    public Achievements achievements;

    public HashMap<String, String> duelScore;

    @SerializedName("regToken")
    public String regToken;

    @SerializedName("firstName")
    public String firstName;

    @SerializedName("lastName")
    public String lastName;

    @SerializedName("birthDay")
    public String birthDay;

    @SerializedName("birthMonth")
    public String birthMonth;

    @SerializedName("birthYear")
    public String birthYear;

    @SerializedName("photoURL")
    public String photoURL;

    @SerializedName("thumbnailURL")
    public String thumbnailURL;

    /**
     * Joins first and last name with one space and skips empty parts. ("Ann", "Lee") gives "Ann
     * Lee" and ("Ann", null) gives "Ann". (null, "Lee") gives " Lee", because the empty start is
     * still formatted in. Both empty gives "".
     */
    public String getName() {
        String name = "";
        if (!TextUtils.isEmpty(firstName)) {
            name = firstName;
        }
        if (!TextUtils.isEmpty(lastName)) {
            name = String.format("%1$s %2$s", name, lastName);
        }
        return name;
    }

    /**
     * Answer or game outcome; it has its own achievements and duel scores, separate from the
     * user-level fields of the same names.
     */
    public class Result implements Serializable {

        public String status;
        public String winner;
        public String correctAnswer;
        public int progress;
        public boolean abort;
        public boolean correct;
        public int currentProgress;
        public String score;
        public String[] redKeys;
        public String[] blueKeys;
        public String[] scores;
        public int[] correctFlags;
        public Achievements achievements;
        public HashMap<String, String> duelScore;
        public String earnedLetter;
        public String[] earnedLetters;

        // the server sends the flags as ints, any positive value counts as correct
        public boolean getCorrectFlag(int progress) {
            // progress must be a valid index into correctFlags: an index out of range throws
            // ArrayIndexOutOfBoundsException, and a null array throws NullPointerException.
            return correctFlags[progress] > 0;
        }

        /**
         * Returns the score text only when it parses to a positive int. Null, "0" and "-3" all
         * give "0", and "12" gives "12". A non-numeric string makes Integer.valueOf throw
         * NumberFormatException.
         */
        public String getScore() {
            String score = "0";
            if (this.score != null) {
                int myScore = Integer.valueOf(this.score);
                if (myScore > 0) {
                    score = this.score;
                }
            }
            return score;
        }

        public String shareUrl;
        public String shareText;
        public String shareImage;

        public Message message;
        public String sound;
    }

    public class Achievements implements Serializable {

        public int rank;
        public int score;
        public int wins;
        public int losses;

        public Badge[] badges;

        /**
         * Counts the badges whose unlocked flag is set; for example, three badges with one
         * unlocked gives 1. An empty array gives 0, but a null array or a null element throws.
         */
        public int getNumberOfUnlockedBadges() {
            int number = 0;

            for (Badge badge : badges) {
                if (badge.unlocked) {
                    number++;
                }
            }

            return number;
        }
    }

    public class Badge implements Serializable {

        public String id;
        public String type;
        public String name;
        public String description;
        public String shareText;
        public String shareUrl;
        public String imageUrl;
        public String imageOverlayUrl;
        public boolean unlocked;
    }

    public class Message implements Serializable {

        public String title;
        public String reason;
        public String content;
    }
}
