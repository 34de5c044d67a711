/*
 * Serializable event carrying one user response; the no-arg constructor leaves the response null.
 */
package com.bribelix.models.otto;

import com.bribelix.models.UserResponse;

import java.io.Serializable;

public class UserResponseEvent implements Serializable {

    public UserResponse userResponse;

    public UserResponseEvent() {

    }

    public UserResponseEvent(UserResponse userResponse) {
        this.userResponse = userResponse;
    }
}
