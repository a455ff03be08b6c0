package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import core.EventType;
import core.PushLogger;
import core.RequestParamsProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This provider sends registered categories.
 */
enum CategoryProvider implements RequestParamsProvider {

    /**
     * Enum singleton. init must run before getCategories, because store is set only there.
     */
    INSTANCE;

    private Context context;
    private LocalStorage store;

    /**
     * Builds the parameters required for category registration.
     *
     * @return Returns a {@link Map<String,String>} object containing category
     * parameters.
     */
    private Map<String, String> buildCategoryParams() {
        // Without init this returns null, so category registration sends no "c" parameter.
        if (context == null) {
            PushLogger.warn("PIOCatM gRC Context missing.. call init");
            return null;
        }
        final List<String> activeCategories = getCategories();
        if (activeCategories != null) {
            final Map<String, String> catParams = new HashMap<>();

            final StringBuilder sb = new StringBuilder();
            for (final String catId : activeCategories) {
                // Ids are joined with commas. For example, "news" and "sports" give "news,sports"
                // after the trailing comma is removed.
                sb.append(catId).append(",");
            }

            // Guards the delete, because an empty list leaves nothing to remove.
            if (activeCategories.size() > 0) {
                // Remove the last comma
                sb.deleteCharAt(sb.length() - 1);
            }

            final String activeCats = sb.toString();
            // An empty category list ends up here as an empty string and returns null rather than
            // an empty map.
            if (!TextUtils.isEmpty(activeCats)) {
                catParams.put("c",
                              activeCats);
                return catParams;
            }
        }

        return null;
    }

    /**
     * Fetches the list of Category to be registered.
     *
     * @return Returns the list of Category to be register.
     */
    public List<String> getCategories() {
        // Returns the List of Categories to be registered
        final Map<String, ?> categoriesMap = store.getAll();
        // Only keys are read, so stored values have no effect on the result.
        final List<String> catList = new ArrayList<>();

        for (final String key : categoriesMap.keySet()) {
            if (key.startsWith("category.")) {
                // Nine is the length of "category.", so the key "category.news" yields "news".
                catList.add(key.substring(9));
            }
        }

        return catList;
    }

    /**
     * Override method. Builds and returns the parameters required for event
     * registration calls.
     *
     * @return Returns a {@link Map<String,String>} object containing event
     * parameters.
     */
    @Override
    public Map<String, String> buildParams(final EventType eventType) {
        // Categories are sent only with REGISTER. Every other event type gets null.
        switch (eventType) {
            case REGISTER:
                return buildCategoryParams();
            default:
                return null;
        }
    }

    /**
     * Initializes the {@link CategoryProvider} with a {@link Context} object.
     *
     * @param context Context
     */
    public void init(final Context context) {
        this.context = context;
        // A new store is created on each call, replacing any earlier one.
        this.store = new LocalStorage(context);
    }
}
