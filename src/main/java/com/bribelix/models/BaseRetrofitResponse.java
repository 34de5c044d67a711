/*
 * Common base for responses, so every subclass can carry an optional error object.
 */
package com.bribelix.models;

import java.io.Serializable;

public class BaseRetrofitResponse implements Serializable {

    public MyRetroFitError error;

}
