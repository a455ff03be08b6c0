/*
 * Maps four Android runtime permission strings to enum constants, each also holding a numeric code
 * and a request-flag name. fromPermission does the reverse lookup, from a platform permission
 * string to its constant.
 */
package core;

import android.text.TextUtils;

/**
 * Enum representing Android runtime permissions.
 */
public enum AppPermission {
    /**
     * Codes run from 1 to 4 in declaration order.
     */
    LOCATION_FINE(
            1,
            "android.permission.ACCESS_FINE_LOCATION",
            "PERMISSION_FINE_LOCATION_REQUESTED"
    ),
    LOCATION_COARSE(
            2,
            "android.permission.ACCESS_COARSE_LOCATION",
            "PERMISSION_COARSE_LOCATION_REQUESTED"
    ),
    LOCATION_BACKGROUND(
            3,
            "android.permission.ACCESS_BACKGROUND_LOCATION",
            "PERMISSION_BG_LOCATION_REQUESTED"
    ),
    PUSH_NOTIFICATION(
            4,
            "android.permission.POST_NOTIFICATIONS",
            "PERMISSION_PUSH_NOTIFICATION_REQUESTED"
    );

    private final int code;
    private final String permission;
    private final String requestFlag;

    AppPermission(int code, String permission, String requestFlag) {
        this.code = code;
        this.permission = permission;
        this.requestFlag = requestFlag;
    }

    public String getPermission() {
        return permission;
    }

    /**
     * Converts a permission string to its corresponding {@code AppPermission}.
     *
     * @param permission Android permission string
     * @return matching {@code AppPermission} or null if not found
     */
    public static AppPermission fromPermission(String permission) {
        // Null or empty input skips the loop and returns null. Matching ignores case, so
        // "android.permission.post_notifications" returns PUSH_NOTIFICATION, and a string that
        // matches no constant also returns null.
        if (!TextUtils.isEmpty(permission)) {
            for (AppPermission perm : values()) {
                if (permission.equalsIgnoreCase(perm.getPermission())) {
                    return perm;
                }
            }
        }
        return null;
    }
}
