/*
 * Enum singleton that keeps notification display settings and device identifiers in a
 * PreferenceStore and supplies extra request parameters for register and crash-report events. init
 * must run before any getter or setter, because preferences is null until then.
 */
package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import core.RequestParamsProvider;
import core.EventType;

import java.util.HashMap;
import java.util.Map;

enum PushSettings implements RequestParamsProvider {
	INSTANCE;

	private Context context;
	private PreferenceStore preferences;

	/**
	 * Adds adid and edti only when they are non-empty, so the map may be empty but is never null.
	 */
	private Map<String, String> getRegisterExtras() {
		Map<String, String> extras = new HashMap<String, String>();

		if (!TextUtils.isEmpty(getAdid())) {
			extras.put("adid", getAdid());
		}

		if (!TextUtils.isEmpty(getEdti())) {
			extras.put("edti", getEdti());
		}

		return extras;
	}

	/**
	 * Always returns null, and buildParams passes that on for crash reports.
	 */
	private Map<String, String> getCrashReportExtras() {
		Map<String, String> extras = null;

		return extras;
	}

	public void setSmallIconRes(int smallIconRes) {
		preferences.putInt("small_icon_res", smallIconRes);
	}

	public void setSmallIconColor(int smallIconColor) {
		preferences.putInt("small_icon_color", smallIconColor);
	}

	public String getAdid() {
		return preferences.getString("orcl_adid");
	}

	@Override
	public Map<String, String> buildParams(EventType type) {
		Map<String, String> extras = null;

		switch (type) {
		case REGISTER:
			extras = getRegisterExtras();

			break;
		case CRASH_REPORT:
			extras = getCrashReportExtras();

			break;
		default:
			break;
		}

		return extras;
	}

	public int getLargeIconRes() {
		return preferences.getInt("large_icon_res");
	}

	public int getSmallIconRes() {
		return preferences.getInt("small_icon_res");
	}

	public String getEdti() {
		return preferences.getString("orcl_edti");
	}

	public int getNotificationCount() {
		return preferences.getInt("notification_count");
	}

	public boolean isStackNotifications() {
		return preferences.getBoolean("stack_notifications");
	}

	public int getSmallIconColor() {
		// Unlike the other int getters, this passes an explicit default of 0 for when no color is
		// stored.
		return preferences.getInt("small_icon_color", 0);
	}

	public void init(Context _context) {
		context = _context;
		preferences = new PreferenceStore(context);
	}

	public boolean isAnalyticsEnabled() {
	    return preferences.getBoolean("analytics", false);
	}

    public void setNotificationCount(int count) {
        preferences.putInt("notification_count", count);
    }
}
