/*
 * Serializable event carrying a user list response, set through its only constructor.
 */
package com.bribelix.models.otto;

import com.bribelix.models.UsersResponse;

import java.io.Serializable;

public class UsersResponseEvent implements Serializable {

    public UsersResponse usersResponse;

    public UsersResponseEvent(UsersResponse usersResponse) {
        this.usersResponse = usersResponse;
    }
}
