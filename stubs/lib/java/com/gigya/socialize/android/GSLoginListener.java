// Stand-in for the social sign-in SDK (Gigya, com.gigya.socialize.android), which no registry here
// serves: the listener that GSAPI.login answers through (see the README's stand-ins).
package com.gigya.socialize.android;

/**
 * Receives the answer of a social login, once, on the main thread.
 */
public interface GSLoginListener {

    void onResult(GSResponse response);
}
