package de.pelrator.android.tracing;

import retrofit.Profiler;

/**
 * Retrofit profiler that hands each answered call to a Tracer. The tracer's first argument is the
 * call's full URL (base URL and relative path), which is what the New Relic tracer records. The
 * response size is not known to a profiler and is passed as 0.
 */
public class TracedRetrofitProfiler implements Profiler<Long> {

    private final Tracer tracer;

    public TracedRetrofitProfiler(Tracer tracer) {
        this.tracer = tracer;
    }

    @Override
    public Long beforeCall() {
        return System.currentTimeMillis();
    }

    @Override
    public void afterCall(RequestInformation requestInfo, long elapsedTime, int statusCode, Long timeStart) {
        tracer.trace(requestInfo.getBaseUrl() + requestInfo.getRelativePath(), statusCode,
                timeStart, timeStart + elapsedTime, requestInfo.getContentLength(), 0);
    }
}
