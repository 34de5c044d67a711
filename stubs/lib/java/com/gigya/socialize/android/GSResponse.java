// Stand-in for the social sign-in SDK (Gigya, com.gigya.socialize.android), which no registry here
// serves: the answer of a login, an error code and its string values (see the README's stand-ins).
package com.gigya.socialize.android;

import java.util.Map;

/**
 * The answer of a social login: 0 OK, 200001 cancel, 206001 regToken, 403043 regToken to link.
 * Values are "UID", "UIDSignature", "signatureTimestamp", "regToken" and "email".
 */
public class GSResponse {

    private final int errorCode;
    private final Map<String, String> values;

    GSResponse(int errorCode, Map<String, String> values) {
        this.errorCode = errorCode;
        this.values = values;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the value under key, or null when the answer has none.
     */
    public String getString(String key) {
        return values.get(key);
    }
}
