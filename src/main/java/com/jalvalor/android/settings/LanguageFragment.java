/*
 * Shows the available languages in a list built in code and, when a row is tapped, saves that
 * language and tells the host activity. The adapter is made in onCreate, so onCreateView depends
 * on it. The host must implement LanguageListener: onAttach casts to it and fails otherwise.
 * onDetach clears the listener, after which taps are ignored. A tap first stores the language in
 * LocaleManager, then notifies the host, then resets the API base URI.
 */
package com.jalvalor.android.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.AegeanApi;
import app.badge.PositionClickListener;
import app.core.DefaultBaseComponents;
import app.core.Language;
import app.core.LocaleManager;
import app.res.PaddingResourceIds;
import app.settings.LanguageAdapter;

public class LanguageFragment extends Fragment
                              implements PositionClickListener.OnItemClickListener {
    /**
     * Created in onCreate with this fragment as its click listener; it turns a clicked position
     * back into a Language.
     */
    private LanguageAdapter languageAdapter;
    /**
     * Set in onAttach and cleared in onDetach; onItemClick does nothing while it is null.
     */
    private LanguageListener settingsListener;
    private LocaleManager session;

    public static LanguageFragment newInstance() {
        return new LanguageFragment();
    }

    @Override
    public void onItemClick(View view, int position) {
        if (null != settingsListener) {
            session.getSelectedLanguage();
            final Language selectedLanguage = languageAdapter.getLanguage(position);
            // The language is stored before the host is told, so a screen the host restarts in
            // onLanguageSelected already reads the new choice.
            session.setLanguage(selectedLanguage);
            settingsListener.onLanguageSelected(selectedLanguage);
            AegeanApi.resetBaseUri();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement LanguageListener fails here with a message naming the
            // activity.
            settingsListener = (LanguageListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Listener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built here rather than in onCreateView, so it survives view recreation
        // and marks the language that is currently selected.
        languageAdapter = new LanguageAdapter(this);
        session = LocaleManager.requireInstance();
        languageAdapter.setCurrentLanguage(LocaleManager.requireInstance().getSelectedLanguage());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The list needs no layout file: LIST_PADDING is applied to all four sides and the
        // background is set to white.
        final RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(languageAdapter);

        final int padding = getResources().getDimensionPixelSize(PaddingResourceIds.LIST_PADDING);
        recyclerView.setPadding(padding, padding, padding, padding);
        recyclerView.setBackgroundResource(android.R.color.white);
        return recyclerView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        settingsListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen is tracked again.
        DefaultBaseComponents.INSTANCE
                .getLocalRepository()
                .trackScreen("Home - More - Settings - Language");
    }

    public interface LanguageListener {
        void onLanguageSelected(Language language);
    }
}
