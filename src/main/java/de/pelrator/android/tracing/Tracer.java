package de.pelrator.android.tracing;

import java.io.IOException;

/**
 * Receives one callback per traced HTTP exchange. Use the IOException overload when the call
 * failed before any response existed. Otherwise pass the status code and body sizes, with or
 * without the extra text. Start and end times are separate arguments; the implementation derives
 * any duration.
 */
public interface Tracer {

    /**
     * Callback for tracing request/response.
     * 
     * @param method
     *            the http method
     * @param statusCode
     *            the status code
     * @param timeStart
     *            time when the http request started
     * @param timeEnd
     *            time when the http request ended
     * @param requestBytes
     *            body size of request
     * @param response
     *            body size of response
     * @param returnException
     *            just a additional information string (optional)
     */
    public abstract void trace(String method, int statusCode, long timeStart, long timeEnd,
            long requestBytes, long response, String returnException);

    /**
     * Callback for tracing request/response.
     * 
     * @param method
     *            the http method
     * @param statusCode
     *            the status code
     * @param timeStart
     *            time when the http request started
     * @param timeEnd
     *            time when the http request ended
     * @param requestBytes
     *            body size of request
     * @param response
     *            body size of response
     */
    public abstract void trace(String method, int statusCode, long timeStart, long timeEnd,
            long requestBytes, long response);

    /**
     * If you <b>can't</b> access a response object, just the exception.
     * 
     * @param method
     * @param timeStart
     * @param timeEnd
     * @param failedException
     */
    public abstract void trace(String method, long timeStart, long timeEnd,
            IOException failedException);
}
