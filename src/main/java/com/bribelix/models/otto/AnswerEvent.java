/*
 * Event carrying an answer string; the no-arg form leaves it null.
 */
package com.bribelix.models.otto;

public class AnswerEvent {

    public String answer;

    public AnswerEvent() {

    }

    public AnswerEvent(String answer) {
        this.answer = answer;
    }
}
