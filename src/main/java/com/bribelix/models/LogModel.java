/*
 * Flat diagnostic record: app and build versions, user identity and progress, game id, the
 * answered and expected question ids, a message and a time.
 */
package com.bribelix.models;

public class LogModel {

    public int buildVersion;
    public int level;
    public int userProgress;

    public String appVersion;
    public String gameId;
    public String answer;
    public String answerQuestionId;
    public String expectedQuestionId;
    public String msg;
    public String time;
    public String userEmail;
    public String userId;
    public String userName;
}
