/*
 * Password-reset response with no fields beyond the inherited error object.
 */
package com.bribelix.models;

import java.io.Serializable;

public class ForgotPasswordResponse extends BaseRetrofitResponse implements Serializable {

}
