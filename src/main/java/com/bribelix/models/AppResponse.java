/*
 * Response body with a status, message and timestamps, metadata pairing a Pusher user with a price
 * (text and image), and the names of the available game types.
 */
package com.bribelix.models;

import com.pusher.client.channel.User;

import java.io.Serializable;

public class AppResponse extends BaseRetrofitResponse {

    public String status;
    public String message;

    public MetaData metadata;

    public Long timestamp;
    public Long nextEpisode;

    public String[] availableGameTypes;

    public class MetaData implements Serializable {

        public User user;
        public Price price;

    }

    public class Price implements Serializable {

        public String text;
        public String image;

    }
}
