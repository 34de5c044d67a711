/*
 * Forwards each Tracer callback unchanged to the New Relic agent: both answered-call overloads go
 * to noticeHttpTransaction, with or without the exception text, and the failure overload goes to
 * noticeNetworkFailure.
 */
package de.pelrator.android.tracing;

import com.newrelic.agent.android.NewRelic;

import java.io.IOException;

/**
 * Reports traced HTTP calls to New Relic. The first argument of each trace is the call's URL.
 */
public class NewRelicTracer implements Tracer {

    @Override
    public void trace(String method, int statusCode, long timeStart, long timeEnd,
            long requestBytes, long response, String returnException) {
        NewRelic.noticeHttpTransaction(method, statusCode, timeStart, timeEnd, requestBytes, response, returnException);
    }

    @Override
    public void trace(String method, int statusCode, long timeStart, long timeEnd,
            long requestBytes, long response) {
        NewRelic.noticeHttpTransaction(method, statusCode, timeStart, timeEnd, requestBytes, response);
    }

    /**
     * For calls with no response: only timing and the IOException are reported.
     */
    @Override
    public void trace(String method, long timeStart, long timeEnd, IOException failedException) {
        NewRelic.noticeNetworkFailure(method, timeStart, timeEnd, failedException);
    }
}
