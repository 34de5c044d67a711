/*
 * Request body for submitting an answer: the answer, the question id, a timing value and a skip
 * marker.
 */
package com.bribelix.models;

public class GameAnswerRequest {

    public String answer;
    public String question_id;
    public long timing;
    public String skip;

}
