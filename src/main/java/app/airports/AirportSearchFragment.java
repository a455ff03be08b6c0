/*
 * Shows a searchable airport list for the relation key passed in its arguments. The list is
 * fetched through AirportRepository while a loading dialog is shown. On success the fragment
 * builds an adapter whose rows mix section headers, recent picks and all airports. Each text
 * change hides the letter markers when text is present and runs the adapter's Filter, which
 * rebuilds the rows. Tapping an airport, or cancelling the loading dialog with null, reports to a
 * host activity that implements AirportPickListener. Destroying the view unregisters the
 * outstanding listener, which cancels the request once no other listener waits for it.
 */
package app.airports;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import com.jalvalor.android.booking.data.Airport;
import com.jalvalor.android.core.ui.BaseActivity;
import com.jalvalor.android.view.CustomTextInputLayout2;

import loading.DialogConstants;

import picker.AirportPickListener;

import app.res.ColorResourceIds;
import app.res.DimenResourceIds;
import app.res.DrawableRes;
import app.res.StringIds;

import app.core.CollectionUtils;
import app.core.LocaleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;

/**
 * Search fragment is used to display a list of airports.
 */

public class AirportSearchFragment extends Fragment {

    /**
     * The shared singleton, fetched in onCreate before any view work.
     */
    private AirportRepository repository;
    /**
     * Non-null only while a fetch is outstanding; onFinished clears it, and onDestroyView removes
     * it from the repository.
     */
    private AirportRepository.AirportListener activeListener;
    /**
     * airports holds the fetched list after the multi-city filter; recentAirports holds only the
     * recent picks that are also in that list.
     */
    private List<Airport> airports, recentAirports;
    private RecyclerView recyclerView;
    private View shadowView;
    /**
     * returns a flattened list with recent and listed airports, and a header for each part unless a search is active
     */
    private List<AirportRow> buildItems(List<Airport> listToDisplay, List<Airport> recentlyChosen, boolean emptySearch) {
        // The emptySearch flag is true while search text is present. For recents [A], list [A,B]
        // and false, the rows are [recent header, A, all header, A, B]; with true they are just
        // [A, B].
        List<AirportRow> items = new ArrayList<>();
        // While searching, recent rows are left out entirely, not just their header.
        if (!emptySearch && !CollectionUtils.isEmpty(recentlyChosen)) {
            items.add(new AirportRow(AirportAdapter.VIEW_TYPE_RECENT, null));
            for (Airport ap : recentlyChosen) {
                items.add(new AirportRow(AirportAdapter.VIEW_TYPE_ITEM_RECENT, ap));
            }
        }
        if (!CollectionUtils.isEmpty(listToDisplay)) {
            if (!emptySearch) {
                items.add(new AirportRow(AirportAdapter.VIEW_TYPE_ALL, null));
            }
            for (Airport each : listToDisplay) {
                items.add(new AirportRow(AirportAdapter.VIEW_TYPE_ITEM, each));
            }
        }
        return items;
    }

    /**
     * Creates a new instance with the airport relation, hint, sorting and multi-city arguments
     */
    public static AirportSearchFragment newInstance(String airportRelations, String hint, Boolean shouldSort, Boolean isMulticityFlow) {
        // The Boolean arguments are unboxed by putBoolean, so passing null throws a
        // NullPointerException.
        AirportSearchFragment fragment = new AirportSearchFragment();
        Bundle args = new Bundle();
        args.putString("ARGUMENT_AIRPORT_RELATION", airportRelations);
        args.putString("ARGUMENT_HINT", hint);
        args.putBoolean("ARGUMENT_SORTED", shouldSort);
        args.putBoolean("EXTRA_IS_MULTI_CITY", isMulticityFlow);
        fragment.setArguments(args);
        return fragment;
    }


    private void closeHost() {
        // Selecting null tells the host to close without a pick; a host that doesn't implement the
        // interface gets nothing.
        Object host = getActivity();
        if (host instanceof AirportPickListener) {
            AirportPickListener listener = (AirportPickListener) host;
            listener.onAirportSelected(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repository = AirportRepository.getInstance();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The RecyclerView starts without an adapter; one is attached only when the repository
        // delivers data.
        View root = inflater.inflate(DimenResourceIds.fragmentAirportSearch, container, false);

        recyclerView = root.findViewById(ColorResourceIds.airportList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(getResources().getDrawable(DrawableRes.listDivider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        shadowView = root.findViewById(ColorResourceIds.shadow);

        Bundle args = getArguments();

        final CustomTextInputLayout2 inputSearch = root.findViewById(ColorResourceIds.searchInput);
        inputSearch.requestFocus();
        // Before data arrives there is no adapter, so typing has no effect until the first list is
        // shown.
        inputSearch.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //nothing to do here
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //nothing to do here
            }

            @Override
            public void afterTextChanged(Editable editable) {
                AirportAdapter adapter = (AirportAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    // Letter markers are hidden whenever the field holds text. Filtering runs on a
                    // background thread, and publishResults swaps the rows on the main thread.
                    adapter.setHideLetters(editable.length() > 0);
                    adapter.getFilter().filter(editable);
                }
            }
        });

        // Without arguments no request is made and the list stays empty.
        if (args != null) {
            inputSearch.setPlaceholderText(args.getString("ARGUMENT_HINT"));
            final String airportRealtion = args.getString("ARGUMENT_AIRPORT_RELATION");
            final boolean shouldSort = args.getBoolean("ARGUMENT_SORTED");
            final boolean shouldRemoveDohop = args.getBoolean("EXTRA_IS_MULTI_CITY");
            // Kept in a field so onDestroyView can unregister it if the view dies before the fetch
            // finishes.
            activeListener = new AirportRepository.AirportListener() {

                private void onCancel(DialogInterface dialogInterface) {
                    closeHost();
                }

                // In the multi-city flow, airports whose getIsDohop is true are dropped into a new
                // list; otherwise the same list is returned.
                private List<Airport> withoutDohop(List<Airport> result) {

                    final List<Airport> items = new ArrayList<>();
                    if (shouldRemoveDohop) {
                        for (Airport each : result) {
                            if (!each.getIsDohop()) {
                                items.add(each);
                            }
                        }
                        return items;
                    }
                    return result;
                }

                @Override
                public void onSuccess(List<Airport> list) {
                    airports = withoutDohop(list);
                    // Recents are intersected with the filtered list, so a recent airport that was
                    // filtered out doesn't appear in the recent section.
                    recentAirports = repository.getRecentAirportsIn(airports);
                    if (airports != null) {
                        // A new adapter is created on each success, so the next Filter is built
                        // from the latest airports. CollectionsKt.sorted returns a sorted copy in
                        // natural order.
                        recyclerView.setAdapter(new AirportAdapter(buildItems(shouldSort ? CollectionsKt.sorted(airports) : airports, recentAirports, false)));
                    }
                }


                // No message is shown; onFinished still follows and dismisses the dialog.
                @Override
                public void onError() {
                }

                @Override
                public void onStart() {
                    // The dialog appears only under a BaseActivity. Cancelling it calls closeHost,
                    // which reports a null selection.
                    FragmentActivity activity = getActivity();
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).showDialog(DialogConstants.DialogType.UNKNOWN,
                                this::onCancel);
                    }
                }

                @Override
                public void onFinished() {
                    // Cleared so onDestroyView doesn't try to remove a listener the repository has
                    // already dropped.
                    activeListener = null;
                    FragmentActivity activity = getActivity();
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).dismissDialog(DialogConstants.DialogType.UNKNOWN);
                    }
                }
            };
            // A cached result calls onSuccess and onFinished right here, before onCreateView
            // returns.
            repository.getAirports(airportRealtion, activeListener);
        }
        //hide the keyboard when the list scrolls down and show the shadow once it is scrolled
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    // requireContext throws when the fragment is detached, so the keyboard is
                    // hidden only while attached and only on downward scrolls with positive dy.
                    if (isAdded()) {
                        ((app.base.BaseActivity) requireContext()).hideKeyboard();
                    }
                }
                // The shadow shows whenever the list is scrolled away from the top.
                shadowView.setVisibility(recyclerView.computeVerticalScrollOffset() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // If this was the last listener for its key, the repository also cancels the pending
        // request.
        if (activeListener != null) {
            repository.removeListener(activeListener);
            activeListener = null;
        }
    }

    /**
     * The type is one of the adapter's view-type constants; the payload is an Airport for item
     * rows and null for header rows.
     */
    public static class AirportRow {
        public AirportRow(int type, Object payload) {
            this.type = type;
            this.payload = payload;
        }

        public int type;
        public Object payload;

    }

    private class AirportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

        List<AirportRow> rows;
        private AirportFilter filter;
        private boolean hideLetters = false;
        /**
         * Types 0 and 1 are section headers with the header layout; types 2 and 3 use the airport
         * layout, where 3 marks a row in the recent section.
         */
        static final int VIEW_TYPE_RECENT = 0;
        static final int VIEW_TYPE_ALL = 1;
        static final int VIEW_TYPE_ITEM = 2;
        static final int VIEW_TYPE_ITEM_RECENT = 3;

        AirportAdapter(List<AirportRow> airports) {
            this.rows = airports;
        }

        /**
         * Passing true hides the first-letter markers on every airport row.
         */
        void setHideLetters(boolean show) {
            hideLetters = show;
        }

        @Override
        public int getItemCount() {
            // A null or empty row list reports zero items.
            return CollectionUtils.isEmpty(rows) ? 0 : rows.size();
        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                Bundle args = getArguments();
                // Created once per adapter, from the airports field as it is at the first filter
                // call; a sorted copy is used when the sorted argument is set.
                filter = new AirportFilter(args != null && args.getBoolean("ARGUMENT_SORTED") ? CollectionsKt.sorted(airports) : airports);
            }
            return filter;
        }

        @Override
        public int getItemViewType(int position) {
            AirportRow row = rows.get(position);
            return row.type;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            int type = getItemViewType(position);
            // Both airport types, 2 and 3, fall to the default branch.
            switch (type) {
                case VIEW_TYPE_RECENT: {
                    bindHeader((HeaderViewHolder) holder, StringIds.recentAirports);
                }
                break;
                case VIEW_TYPE_ALL: {
                    bindHeader((HeaderViewHolder) holder, StringIds.allAirports);
                }
                break;
                default: {
                    bindAirport((AirportViewHolder) holder, position);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // The layout is chosen by view type, so onBindViewHolder's casts match the holder that
            // was created.
            if (viewType == VIEW_TYPE_RECENT || viewType == VIEW_TYPE_ALL) {
                holder = new HeaderViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(DimenResourceIds.itemAirportHeader, parent, false)
                );
            } else {
                holder = new AirportViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(DimenResourceIds.itemAirport, parent, false)
                );
            }
            return holder;
        }


        private void bindHeader(HeaderViewHolder holder, int stringId) {
            holder.titleView.setText(stringId);
        }

        private boolean differentFirstLetter(Airport letter1, Airport letter2) {
            // Returns false when either airport is null, so a missing neighbour never triggers a
            // marker.
            return letter1 != null && letter2 != null && letter1.label.charAt(0) != letter2.label.charAt(0);
        }

        private void bindAirport(AirportViewHolder holder, int pos) {

            AirportRow row = rows.get(pos);
            Airport airport = (Airport) row.payload;
            holder.valueView.setText(airport.value);
            holder.labelView.setText(airport.label);

            // When countryname is empty, the country is the display name of a Locale built from
            // the device language and countrycode; for example, "FR" on an English device shows
            // "France".
            String country = TextUtils.isEmpty(airport.countryname) ? new Locale(Locale.getDefault().getLanguage(), airport.countrycode).getDisplayCountry() : airport.countryname;
            holder.countryView.setText(country);

            if (!hideLetters) {
                // Position 0 holds an airport only while a search is active, when the markers are
                // normally hidden; otherwise a header occupies it.
                if (pos > 0) {
                    AirportRow prevRow = rows.get(pos - 1);
                    // Recent rows never show a marker. A listed row shows one after a header or a
                    // recent row, or when its first letter differs from the row above. For labels
                    // Berlin, Bremen, Cairo after the header, B shows, then nothing, then C.
                    if (row.type != VIEW_TYPE_ITEM_RECENT && (prevRow.type != VIEW_TYPE_ITEM || differentFirstLetter((Airport) prevRow.payload, airport))) {
                        holder.letterView.setVisibility(View.VISIBLE);
                    } else {
                        holder.letterView.setVisibility(View.GONE);
                    }
                    // The letter text is set even when the marker is hidden, so a recycled view
                    // never shows a stale letter.
                    holder.letterView.setText(airport.label.substring(0, 1));
                }
            } else {
                // Visibility is reset here because recycled views may still show a marker from an
                // earlier bind.
                holder.letterView.setVisibility(View.GONE);
            }
        }

        private class AirportFilter extends Filter {
            private final List<Airport> airports;

            AirportFilter(List<Airport> airports) {
                super();
                this.airports = airports;
            }

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                // Null check
                if (prefix == null || prefix.length() == 0) {
                    // An empty query restores the full source list.
                    results.values = airports;
                    results.count = airports.size();
                } else {
                    // Matching is case-insensitive under the app's selected locale, not the device
                    // default.
                    final Locale locale = LocaleManager.requireInstance().getLocale();
                    String pref = prefix.toString().toLowerCase(locale);
                    final List<Airport> newList = new ArrayList<>();
                    List<Airport> matchingAirports = new ArrayList<>();
                    List<Airport> matchingMappings = new ArrayList<>();

                    // Each airport is placed at most once: a prefix match on value or label wins
                    // over a substring match in mappings. For "ber", value or label matches come
                    // first, then mapping matches, each group in source order.
                    for (Airport a : airports) {
                        if (a.value.toLowerCase(locale).startsWith(pref))
                            matchingAirports.add(a);
                        else if (a.label.toLowerCase(locale).startsWith(pref)) {
                            matchingAirports.add(a);
                        } else if (!TextUtils.isEmpty(a.mappings) && a.mappings.toLowerCase(locale).contains(pref)) {
                            matchingMappings.add(a);
                        }
                    }
                    newList.addAll(matchingAirports);
                    newList.addAll(matchingMappings);
                    results.values = newList;
                    results.count = newList.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                AirportAdapter adapter = AirportAdapter.this;
                // Recents are passed every time, but buildItems shows them only when the
                // constraint is empty.
                adapter.rows = buildItems((List<Airport>) results.values, recentAirports, constraint != null && constraint.length() > 0);
                adapter.notifyDataSetChanged();
            }
        }

        private class AirportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


            private TextView countryView;
            private TextView valueView;
            private TextView labelView;
            private TextView letterView;

            AirportViewHolder(View view) {
                super(view);
                countryView = view.findViewById(ColorResourceIds.airportCountry);
                valueView = view.findViewById(ColorResourceIds.airportValue);
                labelView = view.findViewById(ColorResourceIds.airportLabel);
                letterView = view.findViewById(ColorResourceIds.airportLetter);
                view.setOnClickListener(this);

            }

            @Override
            public void onClick(View view) {
                if (getActivity() instanceof AirportPickListener) {
                    int pos = getAdapterPosition();
                    // -1 is RecyclerView's NO_POSITION, returned while the holder is being removed
                    // or the layout is pending.
                    if (pos == -1) {
                        return;
                    }
                    AirportRow row = rows.get(pos);
                    // Only rows that carry an Airport are reported; header rows have a null
                    // payload.
                    if (row.payload instanceof Airport) {
                        ((AirportPickListener) getActivity()).onAirportSelected((Airport) row.payload);
                    }
                }
            }

        }


        private class HeaderViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;

            HeaderViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(ColorResourceIds.headerTitle);
            }
        }

    }
}
