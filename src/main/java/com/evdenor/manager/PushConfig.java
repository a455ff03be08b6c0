/*
 * Holds the push SDK settings as eight strings, built either from JSON text or from a Parcel. The
 * JSON constructor requires apiKey and projectId and fills the other six fields. toJson writes the
 * same two-object layout back. writeToParcel and the Parcel constructor carry the fields in one
 * fixed order. Setters let callers change any field after construction.
 */
package com.evdenor.manager;

import android.os.Parcel;
import android.os.Parcelable;

import core.PushLogger;
import util.ExceptionUtils;

import org.json.JSONObject;

/**
 * Push SDK configuration read from JSON with "evdenor" and "google" objects. It is passed between
 * components as a Parcelable.
 */
final class PushConfig implements Parcelable {
    private String apiKey; //required
    private String apiHost;
    private String accountToken;
    private String account;
    private String conversionUrl;
    private String riAppId;
    private String projectId; //required
    private String globalRoutingUrl;

    /**
     * Reads the eight strings in the exact order writeToParcel writes them; if either order
     * changes, values land in the wrong fields.
     */
    private PushConfig(Parcel parcel) {
        this.apiKey = parcel.readString();
        this.apiHost = parcel.readString();
        this.accountToken = parcel.readString();
        this.account = parcel.readString();
        this.conversionUrl = parcel.readString();
        this.riAppId = parcel.readString();
        this.projectId = parcel.readString();
        this.globalRoutingUrl = parcel.readString();
    }

    /**
     * Builds an outer object holding an "evdenor" object with seven fields and a "google" object
     * with projectId, the layout the JSON constructor reads.
     */
    public String toJson() {
        try {
            JSONObject mainObj = new JSONObject();
            JSONObject push = new JSONObject();
            JSONObject google = new JSONObject();

            // putOpt skips null values, so unset fields are left out rather than written as JSON
            // null. A config whose apiKey or projectId is null therefore gives text the JSON
            // constructor rejects.
            push.putOpt("apiKey", getApiKey());
            push.putOpt("accountToken", getAccountToken());
            push.putOpt("conversionUrl", getConversionUrl());
            push.putOpt("riAppId", getRiAppId());
            push.putOpt("account", getAccount());
            push.putOpt("apiHost", getApiHost());
            push.putOpt("globalRoutingUrl", getGlobalRoutingUrl());

            google.putOpt("projectId", getProjectId());

            // put is used for the two container objects, so both keys are present even when their
            // objects are empty.
            mainObj.put("evdenor", push);
            mainObj.put("google", google);

            return mainObj.toString();
        } catch (Exception e) {
            PushLogger.verbose(ExceptionUtils.format(e, new StringBuilder("PIOConf aJS ")));
        }

        // This is reached only when building the JSON threw, and the caller gets null instead of
        // text.
        return null;
    }

    public String getAccount() {
        return account;
    }

    public String getAccountToken() {
        return accountToken;
    }

    public String getApiHost() {
        return apiHost;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getConversionUrl() {
        return conversionUrl;
    }

    public String getGlobalRoutingUrl() {
        return globalRoutingUrl;
    }

    public String getRiAppId() {
        return riAppId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setGlobalRoutingUrl(String globalRoutingUrl) {
        this.globalRoutingUrl = globalRoutingUrl;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountToken(String accountToken) {
        this.accountToken = accountToken;
    }

    public void setApiHost(String apiHost) {
        this.apiHost = apiHost;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setConversionUrl(String conversionUrl) {
        this.conversionUrl = conversionUrl;
    }

    public void setRiAppId(String riAppId) {
        this.riAppId = riAppId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    /**
     * The "evdenor" and "google" objects, apiKey and projectId are read with getJSONObject or
     * getString and throw if missing. The other fields go through PushUtils.getJsonString.
     */
    public PushConfig(String configJson) throws Exception {
        //if we can't cast this to json, there's no point
        //processing it
        JSONObject mainObj = new JSONObject(configJson);

        // A throw here or in the required reads below ends construction, so no partly filled
        // config is ever returned.
        JSONObject pushObj = mainObj.getJSONObject("evdenor");
        JSONObject googleObj = mainObj.getJSONObject("google");

        setApiKey(
            pushObj.getString("apiKey")
        );

        // Optional fields are read through PushUtils.getJsonString, so what they hold when a key
        // is absent depends on that helper.
        setAccountToken(
            PushUtils.getJsonString(pushObj, "accountToken")
        );

        setProjectId(
            googleObj.getString("projectId")
        );

        setConversionUrl(
            PushUtils.getJsonString(pushObj, "conversionUrl")
        );

        setRiAppId(
            PushUtils.getJsonString(pushObj, "riAppId")
        );

        setAccount(
            PushUtils.getJsonString(pushObj, "account")
        );

        setApiHost(
            PushUtils.getJsonString(pushObj, "apiHost")
        );

        setGlobalRoutingUrl(
                PushUtils.getJsonString(pushObj, "globalRoutingUrl")
        );
    }

    /**
     * Returns zero because the parcel carries only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Shows accountToken, then " | ", then apiKey; a null field prints as "null".
     */
    @Override
    public String toString() {
        return getAccountToken() + " | " + getApiKey();
    }

    /**
     * The write order must match the Parcel constructor: apiKey, apiHost, accountToken, account,
     * conversionUrl, riAppId, projectId, globalRoutingUrl.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.apiKey);
        dest.writeString(this.apiHost);
        dest.writeString(this.accountToken);
        dest.writeString(this.account);
        dest.writeString(this.conversionUrl);
        dest.writeString(this.riAppId);
        dest.writeString(this.projectId);
        dest.writeString(this.globalRoutingUrl);
    }

    /**
     * Android looks up this field by name to rebuild instances from a Parcel and to allocate
     * arrays of them.
     */
    public static final Creator<PushConfig> CREATOR = new Creator<PushConfig>() {
        @Override
        public PushConfig createFromParcel(Parcel source) {
            return new PushConfig(source);
        }

        @Override
        public PushConfig[] newArray(int size) {
            return new PushConfig[size];
        }
    };
}
