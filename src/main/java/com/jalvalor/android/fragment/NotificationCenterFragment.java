/*
 * Shows the notifications adapter held by DataManager in a list with pull-to-refresh, swipe
 * deletion and a selection mode started by a long press. Selection mode swaps the normal toolbar
 * for an action toolbar with a counter, a select-all item and a delete button. The visibility pair
 * of the two toolbars is the only record of that mode, and clearSelection leaves it when called
 * from the back arrow, a back press, onPause or a drawer-closed broadcast. A tap outside selection
 * mode opens a details fragment. The scroll position lives in static fields so a new instance
 * starts where the last one stopped, and a data observer and the broadcast receiver are registered
 * in onResume and removed in onPause.
 */
package com.jalvalor.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalvalor.android.R;
import com.jalvalor.android.activity.base.BaseActivity;
import com.jalvalor.android.adapters.NotificationsAdapter;
import com.jalvalor.android.data.Notification;
import com.jalvalor.android.dialogs.InfoDialog;
import com.jalvalor.android.helpers.DataManager;
import com.jalvalor.android.helpers.SelectionHelper;
import com.jalvalor.android.view.DividerItemDecoration;

/**
 * Fragment that displays the lists of notifications.
 *
 */
public class NotificationCenterFragment extends Fragment implements BaseActivity.FragmentListener,
        SwipeRefreshLayout.OnRefreshListener, SelectionHelper.OnItemClickListener,
        SelectionHelper.OnItemLongClickListener {

    // scroll position kept across fragment instances
    private static int savedPosition = -1;
    /**
     * Top of the view at savedPosition, updated on every scroll; static like savedPosition, so
     * both outlive the fragment instance.
     */
    private static int savedOffset = 0;
    private NotificationsAdapter adapter;
    private View emptyView;
    private RecyclerView notificationList;
    private LinearLayoutManager layoutManager;
    private SelectionHelper selectionHelper;
    /**
     * While the action toolbar is showing, a drawer-closed broadcast drops the selection and
     * returns to the normal toolbar.
     */
    private BroadcastReceiver drawerClosedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (actionToolbar.getVisibility() == View.VISIBLE && toolbar.getVisibility() == View.GONE) {
                clearSelection();
            }
        }
    };

    private Toolbar toolbar;
    /**
     * Assigned near the end of onCreateView, after the listeners that use it are created; they run
     * only on user action or after the 200 ms delay in loadNotifications, by which point it is
     * set.
     */
    private DataManager dataManager;
    private Toolbar actionToolbar;
    private ItemTouchHelper itemTouchHelper;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView.AdapterDataObserver dataObserver;
    private TextView counterView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_center_list, null);
        notificationList = (RecyclerView) view.findViewById(android.R.id.list);
        layoutManager = new LinearLayoutManager(inflater.getContext());
        notificationList.setLayoutManager(layoutManager);
        notificationList.setHasFixedSize(true);

        // set its divider
        DividerItemDecoration itemDecoration = new DividerItemDecoration(1,
                R.dimen.notifications_list_divider_height);
        notificationList.addItemDecoration(itemDecoration);

        // SelectionHelper routes taps and long presses on rows to onItemClicked and
        // onItemLongClicked.
        selectionHelper = SelectionHelper.addTo(notificationList);
        selectionHelper.setOnItemClickListener((SelectionHelper.OnItemClickListener) this);
        selectionHelper.setOnItemLongClickListener((SelectionHelper.OnItemLongClickListener) this);

        emptyView = view.findViewById(android.R.id.empty);

        // set the result adapter
        notificationList.setAdapter(DataManager.getInstance().getNotificationsAdapter());

        adapter = (NotificationsAdapter) DataManager.getInstance().getNotificationsAdapter();

        // set its swipe handlers
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.notification_center_swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.LightBlue, R.color.AegeanBlue, R.color.MightyGreen);
        swipeRefresh.setOnRefreshListener(this);
        // When an earlier instance recorded a position, that position and its offset are handed to
        // the layout manager.
        if (savedPosition != -1) {
            layoutManager.b(savedPosition, savedOffset);
        }
        notificationList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The index from the layout manager both enables pull-to-refresh only at index 0
                // and becomes the saved position; for index -1 the previous offset is kept.
                int index = layoutManager.n();
                swipeRefresh.setEnabled(index == 0);
                savedPosition = index;

                if (savedPosition != -1) {
                    savedOffset = layoutManager.c(savedPosition).getTop();

                }
            }
        });

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        actionToolbar = (Toolbar) view.findViewById(R.id.notification_center_actionmodetoolbar);
        actionToolbar.a(R.menu.notification_center_overflow);
        actionToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only the overflow item is handled: it selects every notification and updates the
                // counter, while any other item returns false so the click is not consumed.
                if (menuItem.getItemId() != R.id.notification_center_overflow_menu) {
                    return false;
                }
                dataManager.selectAll();
                counterView.setText(Integer.toString(adapter.getSelectedCount()));
                return true;
            }
        });

        counterView = (TextView) view.findViewById(R.id.notification_center_counter);

        view.findViewById(R.id.notification_center_trashcan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataManager.deleteSelected();
                toggleActionMode();
                ((BaseActivity) getActivity()).onNotificationsDeleted(adapter.getSelectedCount());
            }
        });

        view.findViewById(R.id.notification_center_back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelection();
            }
        });

        // Tapping the empty placeholder opens the notifications info dialog.
        view.findViewById(android.R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoDialog dlg = new InfoDialog((BaseActivity) getActivity());
                dlg.show(InfoDialog.Type.MyNotificationsInfo);
            }
        });

        dataManager = DataManager.getInstance();

        // Drag directions are 0, so rows are never dragged; swiping is the only gesture this
        // callback handles.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, 4) {

            /**
             * Handles a swiped notification: hands it to the adapter, deletes it
             * and notifies the activity.
             */
            @Override
            public void a(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // The swiped row is deleted through the selection path: it is selected in the
                // adapter and deleteSelected removes it. The method below allows interaction only
                // while the selection is empty, so this deletes one item and reports a count of 1.
                Notification notification = (Notification) dataManager.getNotifications().a(viewHolder.e());
                adapter.selectNotification(notification);
                dataManager.deleteSelected();
                ((BaseActivity) getActivity()).onNotificationsDeleted(1);
            }

            @Override
            public int a(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Returns 0 for any holder that is not a notification row, while items are
                // selected, or while swipeRefresh.b() is true; only otherwise is b(0, 16)
                // returned.
                if ((viewHolder instanceof NotificationsAdapter.NotificationViewHolder)
                        && adapter.getSelectedCount() == 0 && !swipeRefresh.b()) {
                    return b(0, 16);
                }

                return 0;
            }

            @Override
            public void d(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // This and the following overrides pass the row's foreground view, not the holder
                // itself, to the matching method of a().
                a().a(
                        ((NotificationsAdapter.NotificationViewHolder) viewHolder).getForegroundView());
            }

            @Override
            public void b(RecyclerView.ViewHolder viewHolder, int actionState) {
                // A null holder is skipped because the cast and getForegroundView below need a
                // row.
                if (viewHolder != null) {
                    a().b(
                            ((NotificationsAdapter.NotificationViewHolder) viewHolder).getForegroundView());
                }
            }

            @Override
            public void a(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                          int actionState, boolean isCurrentlyActive) {
                a().a(c, recyclerView,
                        ((NotificationsAdapter.NotificationViewHolder) viewHolder).getForegroundView(), dX, dY,
                        actionState, isCurrentlyActive);
            }

            @Override
            public void b(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                          int actionState, boolean isCurrentlyActive) {
                a().b(c, recyclerView,
                        ((NotificationsAdapter.NotificationViewHolder) viewHolder).getForegroundView(), dX, dY,
                        actionState, isCurrentlyActive);
            }

            @Override
            public boolean b(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                             RecyclerView.ViewHolder target) {
                // Returning false turns down every move request.
                return false;
            }
        });

        itemTouchHelper.attachToRecyclerView(notificationList);
        updateEmptyView();

        // The spinner is shown before the first load so that it is visible during the 200 ms delay
        // in loadNotifications.
        swipeRefresh.setRefreshing(true);
        loadNotifications();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.c();
        // The saved position is applied again on every resume, not only when the view is created.
        if (savedPosition != -1) {
            layoutManager.b(savedPosition, savedOffset);
        }

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(drawerClosedReceiver,
                new IntentFilter("NavigationDrawerClosed"));
        // A new observer is built on each resume and removed in onPause, so one is attached while
        // resumed; every callback re-evaluates the empty view.
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateEmptyView();
            }

            @Override
            public void b(int positionStart, int itemCount) {
                super.b(positionStart, itemCount);
                // For a change starting at position 0, that position is passed to
                // notificationList.b before the empty view is updated; other start positions only
                // update the empty view.
                if (positionStart == 0) {
                    notificationList.b(positionStart);
                }
                updateEmptyView();
            }

            @Override
            public void c(int positionStart, int itemCount) {
                super.c(positionStart, itemCount);
                updateEmptyView();
            }
        };
        DataManager.getInstance().getNotificationsAdapter().a(dataObserver);
        updateEmptyView();
    }

    /**
     * Selection mode is entered only when the normal toolbar is visible and the action toolbar
     * gone; any other combination returns to normal mode. Pull-to-refresh is off during selection
     * mode.
     */
    public void toggleActionMode() {
        if (toolbar.getVisibility() == View.VISIBLE && actionToolbar.getVisibility() == View.GONE) {
            toolbar.setVisibility(View.GONE);
            actionToolbar.setVisibility(View.VISIBLE);
            swipeRefresh.setEnabled(false);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            actionToolbar.setVisibility(View.GONE);
            swipeRefresh.setEnabled(true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((BaseActivity) activity).setFragmentListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((BaseActivity) getActivity()).clearFragmentListener();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving while in selection mode drops the selection so a later resume starts in normal
        // mode.
        if ((actionToolbar.getVisibility() == View.VISIBLE) && (toolbar.getVisibility() == View.GONE)) {
            clearSelection();
        }

        if (drawerClosedReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(drawerClosedReceiver);
        }
        if (dataObserver != null) {
            DataManager.getInstance().getNotificationsAdapter().b(dataObserver);
        }
    }

    private void updateEmptyView() {
        // The list and the empty placeholder are never both visible: a missing adapter or an a()
        // result of 0 or less shows the placeholder.
        if (notificationList.getAdapter() != null && notificationList.getAdapter().a() > 0) {
            notificationList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            notificationList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClicked(RecyclerView parent, int position, View view) {


        // Any tap first cancels a running refresh; positions below 0 or at or above adapter.a()
        // are then ignored.
        finishRefresh();
        if (position < 0 || position >= adapter.a()) {
            return;
        }

        // Three cases: with no selection, the details fragment opens for the tapped notification's
        // id; a selected row is deselected, and selection mode ends when it was the last one; an
        // unselected row joins the selection. For example, with 2 selected, tapping a selected row
        // shows 1, and tapping the remaining one leaves the mode.
        if (adapter.getSelectedCount() == 0) {
            Notification model = ((NotificationsAdapter) parent.getAdapter()).getNotification(position);

            getFragmentManager().a().a(R.anim.abc_slide_in_bottom, 0)
                    .a(R.id.notifications_drawer, TransactionDetailsFragment.newInstance(model.getId()))
                    .a("DetailsTransaction").d();

        } else if (adapter.isItemSelected(position)) {
            adapter.deselectItem(position);
            if (adapter.getSelectedCount() != 0) {
                counterView.setText(Integer.toString(adapter.getSelectedCount()));
            } else {
                toggleActionMode();
            }
        } else {
            adapter.selectItem(position);
            counterView.setText(Integer.toString(adapter.getSelectedCount()));
        }
    }

    @Override
    public boolean onItemLongClicked(RecyclerView parent, int position, View view) {
        finishRefresh();
        // A long press starts selection mode only from an empty selection; during selection mode
        // it has no effect but is still consumed by returning true.
        if (adapter.getSelectedCount() == 0) {
            adapter.selectItem(position);
            toggleActionMode();
            counterView.setText(Integer.toString(adapter.getSelectedCount()));
        }
        return true;
    }

    @Override
    public void onRefresh() {
        loadNotifications();
    }

    private void loadNotifications() {
        // The load is posted 200 ms later on the refresh layout, and the runnable handed to
        // refreshNotifications turns the spinner off.
        swipeRefresh.postDelayed(new Runnable() {

            @Override
            public void run() {
                dataManager.refreshNotifications(NotificationCenterFragment.this, new Runnable() {

                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
                notificationList.getAdapter().c();
            }
        }, 200L);
    }

    private void finishRefresh() {
        // Acts only while swipeRefresh.b() is true, then cancels the DataManager refresh and stops
        // the spinner.
        if (swipeRefresh.b()) {
            dataManager.cancelRefresh();
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     *
     * @return <code>true</code> if the back button is consumed and therefore
     *         the default behavior should not occur, <code>false</code>
     *         otherwise
     */
    @Override
    public boolean handleBackPressed() {



        // check first: if in action mode just dismiss
        if ((actionToolbar.getVisibility() == View.VISIBLE) && (toolbar.getVisibility() == View.GONE)) {
            // In selection mode a back press only leaves that mode and is consumed; otherwise a
            // running refresh is cancelled and the press is passed on.
            clearSelection();
            return true;
        } else {
            finishRefresh();
            return false;
        }

    }

    /**
     * Clears the adapter's selection, then toggles the toolbars; from selection mode this restores
     * the normal toolbar and turns pull-to-refresh back on.
     */
    private void clearSelection() {
        adapter.clearSelection();
        toggleActionMode();
    }
}
