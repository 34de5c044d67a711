/*
 * Contract for reporting exceptions and Retrofit errors, and for tagging crash reports with the
 * user.
 */
package com.bribelix.managers;

import retrofit.RetrofitError;

public interface LogManager {
    public void logException(Exception e);
    public void logRetroFitError(RetrofitError error);
    public void initUser();
}
