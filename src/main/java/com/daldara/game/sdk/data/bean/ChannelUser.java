/*
 * Plain holder pairing a channel user id with an age. The age reads 0 until it is set, and nothing
 * here checks its range.
 */
package com.daldara.game.sdk.data.bean;

public class ChannelUser {
    private String channel_user_id;
    private int channel_user_age;

    public String getChannel_user_id() {
        return this.channel_user_id;
    }

    public void setChannel_user_id(String channel_user_id) {
        this.channel_user_id = channel_user_id;
    }

    public int getChannel_user_age() {
        return this.channel_user_age;
    }

    public void setChannel_user_age(int channel_user_age) {
        this.channel_user_age = channel_user_age;
    }

}
