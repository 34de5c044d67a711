/*
 * User list with a type and its own error field.
 */
package com.bribelix.models;

import java.util.ArrayList;

public class UsersResponse extends ArrayList<UserResponse> {

    public String type;
    public MyRetroFitError error;
}
