/*
 * Shows the notification list and supports pull-to-refresh, opening a detail view, swiping a row
 * left to mark it read, and a long-press selection mode for marking several read. The list and
 * adapter belong to the shared NotificationsHelper; the fragment wires views to them and calls the
 * helper to load, select and mark. Selection mode has no flag of its own: it is on when the
 * selection toolbar is visible and the default toolbar is gone, and toggleToolbars flips between
 * the two. A broadcast receiver and an adapter observer are registered in onResume and removed in
 * onPause.
 */
package com.jalvalor.android.notifications;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.analytics.AnalyticsTracker.AnalyticsEvent;
import app.core.AppUtilsKt;
import app.core.DefaultBaseComponents;
import app.core.NotificationsHelper;
import app.core.RecyclerItemClicks;
import app.badge.SpacingItemDecoration;
import app.notifications.NotificationDetailFragment;
import app.navigation.NavigationController;
import res.Anims;
import res.Colors;
import res.Dimens;
import res.Ids;
import res.Layouts;
import res.Menus;

import com.jalvalor.android.core.ui.BaseActivity;
import com.jalvalor.android.notifications.data.Notification;

/**
 * The main Notification Center interface.
 * Shows the list of notifications.
 */
public class NotificationCenterFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener,
		RecyclerItemClicks.OnItemClickListener,
		RecyclerItemClicks.OnItemLongClickListener,
		BaseActivity.BackPressHandler {
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private View emptyView;
	private RecyclerItemClicks selectionTracker;
	private Toolbar defaultToolbar;
	private Toolbar selectionToolbar;
	private TextView selectedCountText;
	private NotificationsHelper notificationRepository;
	private RecyclerView.AdapterDataObserver adapterDataObserver;
	private ItemTouchHelper swipeHelper;
	private NotificationListAdapter adapter;
	SwipeRefreshLayout swipeRefresh;
	/**
	 * These are static, so the last scroll position and offset outlive this fragment instance and
	 * are applied when a new one builds its view or resumes. NO_POSITION means there is nothing to
	 * restore.
	 */
	private static int savedPosition = RecyclerView.NO_POSITION;
	private static int savedOffset = 0;

	private BroadcastReceiver navigationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The state check is needed because clearSelection calls toggleToolbars, which would
			// switch into selection mode if it were not already on.
			if (selectionToolbar.getVisibility() == View.VISIBLE && defaultToolbar.getVisibility() == View.GONE) {
				clearSelection();
			}
		}
	};

	@Override
	public void onAttach(@NonNull Activity activity) {
	    super.onAttach(activity);
		((NotificationsHelper.ViewListener) activity).onItemClicked(this);
	}

	@Override
	public void onDetach() {
	    super.onDetach();
	    ((NotificationsHelper.ViewListener) requireActivity()).onRefresh();
	}

	/**
	 * Runs after setup and on every data change the observer sees, so the empty view follows the
	 * item count.
	 */
	private void updateEmptyState() {
		if ((recyclerView.getAdapter() != null) && (recyclerView.getAdapter().getItemCount() > 0)) {
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(Layouts.fragment_notification_center, null);
		recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
		layoutManager = new LinearLayoutManager(inflater.getContext());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		SpacingItemDecoration itemDecoration = new SpacingItemDecoration(1, Dimens.notification_divider);
		recyclerView.addItemDecoration(itemDecoration);
		selectionTracker = RecyclerItemClicks.get(recyclerView);
		selectionTracker.setOnItemClickListener(this);
		selectionTracker.setOnItemLongClickListener(this);
		emptyView = view.findViewById(android.R.id.empty);
		// The shared adapter is cast to NotificationListAdapter, so the helper must supply that
		// type.
		recyclerView.setAdapter(NotificationsHelper.getInstance().getAdapter());
		adapter = ((NotificationListAdapter) NotificationsHelper.getInstance().getAdapter());
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(Ids.notification_swipe_refresh);
		swipeRefresh.setColorSchemeResources(
				Colors.refresh_primary,
				Colors.refresh_secondary,
				Colors.refresh_tertiary);
		swipeRefresh.setOnRefreshListener(this);
		// restore position
        if (savedPosition != RecyclerView.NO_POSITION) {
            // The offset is the pixel top of the saved row, so a row that was partly scrolled out
            // of view comes back to the same spot.
            layoutManager.scrollToPositionWithOffset(savedPosition, savedOffset);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int firstViewPosition = layoutManager.findFirstVisibleItemPosition();
				// Enable refresh only when at top of list
				swipeRefresh.setEnabled((firstViewPosition == 0));
				// Each scroll records the first visible row and its top edge. For example, row 4
				// scrolled 30 px above the top gives savedPosition 4 and savedOffset -30.
				savedPosition = firstViewPosition;
				if (savedPosition != RecyclerView.NO_POSITION) {
					savedOffset = layoutManager.findViewByPosition(savedPosition).getTop();
				}
			}
		});

		defaultToolbar = (Toolbar) view.findViewById(Ids.toolbar);
		selectionToolbar = (Toolbar) view.findViewById(Ids.notification_selection_toolbar);
		selectionToolbar.inflateMenu(Menus.notification_selection);
		selectionToolbar.setOnMenuItemClickListener(this::onSelectionMenuItemClick);
		selectedCountText = (TextView) view.findViewById(Ids.notification_selection_count);
		view.findViewById(Ids.notification_mark_read)
				.setOnClickListener(this::onMarkReadClick);
		view.findViewById(Ids.notification_selection_cancel)
				.setOnClickListener(this::onCancelSelectionClick);
		view.findViewById(android.R.id.empty).setOnClickListener(this::showHelp);
		notificationRepository = NotificationsHelper.getInstance();
		// Swipe left to mark the notification as read
		swipeHelper = new ItemTouchHelper(
				new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
					@Override
					public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
						return false;
					}
					@Override
					public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
						// The swiped item is added to the selection before markSelectedAsRead, so
						// one swipe uses the same mark-read path as the toolbar and reports a
						// count of 1. getMovementFlags allows a swipe only when nothing is
						// selected, so the selection then holds just this item.
						adapter.addToSelection((Notification) notificationRepository.getNotificationList().get(viewHolder.getAdapterPosition()));
						notificationRepository.markSelectedAsRead();
						((NotificationsHelper.ViewListener) requireActivity()).onNotificationsRead(1);
					}

					@Override
					public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
						if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) { // disable pull refresh while swiping
							swipeRefresh.setEnabled(true);
						} else {
							swipeRefresh.setEnabled(false);
						}
						if (viewHolder != null) {
							// Selection feedback and drawing go to the row's inner container
							// instead of the whole item view, so only the container slides during
							// a swipe.
							ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(((NotificationListAdapter.NotificationViewHolder) viewHolder).getContainer());
						}
					}

					@Override
					public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
						ItemTouchHelper.Callback.getDefaultUIUtil().clearView(((NotificationListAdapter.NotificationViewHolder) viewHolder).getContainer());
					}

					@Override
					public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
						ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, ((NotificationListAdapter.NotificationViewHolder) viewHolder).getContainer(), dX, dY, actionState, isCurrentlyActive);
					}

					@Override
					public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
						ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(c, recyclerView, ((NotificationListAdapter.NotificationViewHolder) viewHolder).getContainer(), dX, dY, actionState, isCurrentlyActive);
					}

					@Override
					public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
						// A swipe toward start is offered only for notification rows, only when
						// nothing is selected and only when no refresh is running. Returning 0
						// turns off both dragging and swiping for that row.
						if ((viewHolder instanceof NotificationListAdapter.NotificationViewHolder) && (adapter.getSelectedCount() == 0) && !swipeRefresh.isRefreshing()) {
							return ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.START);
						}
						return 0;
					}
				});
		swipeHelper.attachToRecyclerView(recyclerView);
		updateEmptyState();
		// The spinner is turned on before the delayed load is posted, so it shows during the first
		// load; the load callback turns it off when the request ends.
		swipeRefresh.setRefreshing(true);
		scheduleLoad();
		return view;
	}

	/**
	 * Stops a running refresh.
	 */
	private void cancelRefresh() {
		// Only a refresh that is showing gets cancelled: the helper's request is dropped and the
		// spinner hidden. Clicks, long clicks and back presses call this first.
		if (swipeRefresh.isRefreshing()) {
			notificationRepository.cancelLatestMessagesRequest();
			swipeRefresh.setRefreshing(false);
		}
	}

	@Override
	public boolean onItemLongClick(RecyclerView parent, int position, View v) {
		cancelRefresh();
		// enter selection mode
		if (adapter.getSelectedCount() == 0) {
			// Selection mode is entered only when nothing is selected yet; a long press during
			// selection mode changes nothing but is still consumed by returning true.
			adapter.select(position);
			toggleToolbars();
			selectedCountText.setText(Integer.toString(adapter.getSelectedCount()));
		}
		return true;
	}

	@Override
	public void onItemClick(RecyclerView parent, int position, View v) {
		cancelRefresh();
		// Positions outside the current count are ignored, for example -1 or an index past the end
		// after the list shrank.
		if (position < 0 || position >= adapter.getItemCount()) {
			return;
		}
		if (adapter.getSelectedCount() == 0) {
			// view detail
			Notification notification = ((NotificationListAdapter) parent.getAdapter()).getNotification(position);
			DefaultBaseComponents.INSTANCE.getLocalRepository().reportEvent(AnalyticsEvent.notificationOpened(notification.getTitle()));
			String fragmentTag = "DetailsTransaction";
			// The detail fragment is added over the list in notification_center_container and
			// pushed on the back stack, so back removes it and the list shows again.
			requireFragmentManager().beginTransaction()
					.setCustomAnimations(Anims.notification_detail_enter, 0)
					.add(Ids.notification_center_container,
							NotificationDetailFragment.newInstance(notification.getId()))
					.addToBackStack(fragmentTag)
					.commit();
		} else {
			if (adapter.isSelected(position)) {
				adapter.deselect(position);
				// Deselecting the last item leaves selection mode through toggleToolbars;
				// otherwise only the count label changes.
				if (adapter.getSelectedCount() != 0) {
					selectedCountText.setText(Integer.toString(adapter.getSelectedCount()));
				} else {
					toggleToolbars();
				}
			} else {
				adapter.select(position);
				selectedCountText.setText(Integer.toString(adapter.getSelectedCount()));
			}
		}
	}

	@Override
	public boolean handleBackPress() {
		// when selection mode is showing, back press exits selection
		// mode.
		if (selectionToolbar.getVisibility() == View.VISIBLE && defaultToolbar.getVisibility() == View.GONE) {
			// Returning true tells the activity the back press was used up. Otherwise a running
			// refresh is cancelled and false leaves back to the activity.
			clearSelection();
			return true;
		}
		cancelRefresh();
		return false;
	}
	/**
	 * Cancel selection mode and refresh the list.
	 */
	private void clearSelection() {
		// toggleToolbars flips state, so this must run only while selection mode is on; callers
		// check the toolbars first or are reached from the selection toolbar.
		adapter.clearSelection();
		toggleToolbars();
	}

	private boolean onSelectionMenuItemClick(MenuItem item) {
		if (item.getItemId() == Ids.notification_select_all) {
			// Select-all goes through the helper, and the count is then read back from the
			// adapter. Any other menu item returns false, so it is not consumed.
			notificationRepository.selectAll();
			selectedCountText.setText(Integer.toString(adapter.getSelectedCount()));
			return true;
		}
		return false;
	}

	private void onMarkReadClick(View view) {
		// mark all selected as read
		int count = adapter.getSelectedCount();
		// The count is taken before marking, so the activity is told how many items were selected
		// at the click, whatever marking does to the selection.
		notificationRepository.markSelectedAsRead();
		toggleToolbars();
		((NotificationsHelper.ViewListener) requireActivity()).onNotificationsRead(count);
	}

	private void onCancelSelectionClick(View view) {
		clearSelection();
	}

	private void showHelp(View view) {
		// The empty view is clickable and opens the Calendar2 destination.
		new NavigationController((BaseActivity) requireActivity()).navigate(NavigationController.NavOpt.Calendar2.INSTANCE, null);
	}

	// load the latest messages
	private void loadNotifications() {
		// The callback only stops the spinner. The adapter is notified right after the request
		// starts, not when it ends.
		notificationRepository.fetchLatestMessages(this, new NotificationCenterFragmentLoadCallback(this));
		recyclerView.getAdapter().notifyDataSetChanged();
	}

	private void scheduleLoad() {
		// The load is posted on the refresh view with a 200 ms delay, so it runs on the main
		// thread. Both the first load and pull-to-refresh go through here.
		swipeRefresh.postDelayed(this::loadNotifications, 200);
	}

	@Override
	public void onRefresh() {
		scheduleLoad();
	}

	public void toggleToolbars() {
		// The default toolbar shown and the selection toolbar gone means normal mode, which
		// switches to selection mode with pull-to-refresh off. Any other state goes back to normal
		// mode with pull-to-refresh on.
		if (defaultToolbar.getVisibility() == View.VISIBLE && selectionToolbar.getVisibility() == View.GONE) {
			defaultToolbar.setVisibility(View.GONE);
			selectionToolbar.setVisibility(View.VISIBLE);
			// disable pull refresh
			swipeRefresh.setEnabled(false);
		} else {
			defaultToolbar.setVisibility(View.VISIBLE);
			selectionToolbar.setVisibility(View.GONE);
			swipeRefresh.setEnabled(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// exit selection mode
		if (selectionToolbar.getVisibility() == View.VISIBLE && defaultToolbar.getVisibility() == View.GONE) {
			clearSelection();
		}
		if (navigationReceiver != null) {
		    // This pairs with the registration in onResume. Unregistering a receiver that is not
		    // registered throws IllegalArgumentException.
		    requireActivity().unregisterReceiver(navigationReceiver);
		}
		if (adapterDataObserver != null) {
			// Each resume creates a fresh observer and each pause removes it, so at most one is
			// registered at a time.
			NotificationsHelper.getInstance().getAdapter().unregisterAdapterDataObserver(adapterDataObserver);
		}
    }

	@Override
	public void onResume() {
	    super.onResume();
		// Every row is rebound on resume, so relative times and read states are redrawn.
		adapter.notifyDataSetChanged();
		// restore position
		if (savedPosition != RecyclerView.NO_POSITION) {
			layoutManager.scrollToPositionWithOffset(savedPosition, savedOffset);
		}
		AppUtilsKt.registerActivityReceiver(requireActivity(), navigationReceiver, new IntentFilter("NavigationDrawerClosed"));
		adapterDataObserver = new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				updateEmptyState();
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				super.onItemRangeInserted(positionStart, itemCount);
				// An insert at the top scrolls back to row 0, so newly arrived notifications are
				// in view.
				if (positionStart == 0) {
					recyclerView.scrollToPosition(positionStart);
				}
				updateEmptyState();
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				super.onItemRangeRemoved(positionStart, itemCount);
				updateEmptyState();
			}
		};
		NotificationsHelper.getInstance().getAdapter().registerAdapterDataObserver(adapterDataObserver);
		updateEmptyState();
    }
}
