/*
 * Error details attached to responses: a message, a timeout flag, an unauthorized flag and an
 * integer kind.
 */
package com.bribelix.models;

import java.io.Serializable;

public class MyRetroFitError implements Serializable {

    public String errorMessage;
    public boolean errorTimeout;
    public boolean errorUnauthorized;
    public int errorKind;

}
