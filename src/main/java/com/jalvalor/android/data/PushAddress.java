/*
 * Registration data for push delivery: a device token, a channel type and a list of event names
 * that are switched off.
 */
package com.jalvalor.android.data;

import java.util.List;

import org.apache.a.a.a.b_2;

public class PushAddress {

    private String deviceToken;
    private String channelType;
    private List<String> disabledEvents;

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public List<String> getDisabledEvents() {
        return disabledEvents;
    }

    /**
     * Stores the given list reference as it is, so later changes to the caller's list show here.
     */
    public void setDisabledEvents(List<String> disabledEvents) {
        this.disabledEvents = disabledEvents;
    }

    @Override
    public String toString() {
        // The string form is whatever b_2.c returns for this object.
        return b_2.c(this);
    }
}
