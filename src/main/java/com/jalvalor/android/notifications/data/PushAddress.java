/*
 * Holds where and how push messages reach one device: a channel type, a device token and a list of
 * event names to leave out. It is nested inside OFESubscriptionRequest and filled mostly through
 * that class's forwarding setters. toString lists all fields by reflection.
 */
package com.jalvalor.android.notifications.data;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class PushAddress {
    private String channelType;
    private String deviceToken;
    private List<String> disabledEvents;

    public String getChannelType() {
        return channelType;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public List<String> getDisabledEvents() {
        return disabledEvents;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setDisabledEvents(List<String> disabledEvents) {
        // Stores the caller's list itself rather than a copy.
        this.disabledEvents = disabledEvents;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
