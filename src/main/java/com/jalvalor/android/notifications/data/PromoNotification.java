/*
 * Holds one promotional item: its texts, an image and target URL, an action label and an activity
 * window. The active-from and active-to dates are kept as raw strings, with no parsing or format
 * checks here. The active and mobile-only flags are stored as given, and nothing in this class
 * compares them with the dates. Every member is a plain getter or setter pair with no validation,
 * so null or empty values pass through unchanged.
 */
package com.jalvalor.android.notifications.data;

public class PromoNotification {

    private String actionLabel;
    private String activeDateFrom;
    private String activeDateTo;
    private String content;
    private String imageUrl;
    private String itemId;
    private String itemUrl;
    private String summary;
    private String title;
    /**
     * The field keeps the "is" prefix, while its setter is setActive and its getter isActive.
     */
    private boolean isActive;
    /**
     * Same naming as isActive: the setter is setMobileOnly and the getter isMobileOnly.
     */
    private boolean isMobileOnly;

    public String getActionLabel() {
        return actionLabel;
    }

    public String getActiveDateFrom() {
        return activeDateFrom;
    }

    public String getActiveDateTo() {
        return activeDateTo;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isMobileOnly() {
        return isMobileOnly;
    }

    public void setActionLabel(String actionLabel) {
        this.actionLabel = actionLabel;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setActiveDateFrom(String activeDateFrom) {
        this.activeDateFrom = activeDateFrom;
    }

    public void setActiveDateTo(String activeDateTo) {
        this.activeDateTo = activeDateTo;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    public void setMobileOnly(boolean mobileOnly) {
        isMobileOnly = mobileOnly;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
