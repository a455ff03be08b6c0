/*
 * Binds notifications held in a SortedList to list rows and keeps a separate list of selected
 * Notification objects. Positions are turned into objects through the sorted list, and selection
 * checks use contains, so a selection follows the object rather than the row index. The row
 * background shows read, unread or selected, with selected winning.
 */
package com.jalvalor.android.notifications;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import res.Colors;
import res.Ids;
import res.Layouts;

import com.jalvalor.android.notifications.data.Notification;

import java.util.ArrayList;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.NotificationViewHolder> {
    /**
     * This is set only through setNotifications; getItemCount and every position-based method read
     * it directly, so it must be set before the adapter is used.
     */
    private SortedList<Notification> notifications;
    /**
     * Entries are matched by equals through contains and remove.
     */
    private ArrayList<Notification> selectedItems = new ArrayList<>();
    private final int unreadColor;
    private final int readColor;
    private final int selectedColor;

    public static class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView summaryText;
        TextView titleText;
        TextView timeText;
        View unreadIndicator;
        View container;

        public View getContainer() {
            return container;
        }

        private NotificationViewHolder(View itemView) {
            super(itemView);
            summaryText = (TextView) itemView.findViewById(Ids.notification_summary);
            titleText = (TextView) itemView.findViewById(Ids.notification_title);
            timeText = (TextView) itemView.findViewById(Ids.notification_time);
            unreadIndicator = itemView.findViewById(Ids.notification_unread_indicator);
            container = itemView.findViewById(Ids.notification_item_container);
        }
    }

    public NotificationListAdapter(Context context) {
        unreadColor = Color.WHITE;
        readColor = context.getResources().getColor(Colors.notification_read_background);
        selectedColor = context.getResources().getColor(Colors.notification_selected_background);
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public void deselect(int position) {
        selectedItems.remove(notifications.get(position));
        notifyDataSetChanged();
    }

    public ArrayList<Notification> getSelectedNotifications() {
        // Returns a copy, so callers can change it without changing the selection.
        return new ArrayList<>(selectedItems);
    }
    public Notification getNotification(int position) {
        return notifications.get(position);
    }
    public int getSelectedCount() {
        return selectedItems.size();
    }

    public boolean isSelected(int position) {
        if (selectedItems.contains(notifications.get(position))) {
            return true;
        }
        return false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        Notification notification = notifications.get(position);
        if (notification != null) {
            holder.summaryText.setText(notification.getSummary());
            holder.titleText.setText(notification.getTitle());
            long currentTime = System.currentTimeMillis();
            // The minimum resolution is one second, so a timestamp 45 s old reads as about 45
            // seconds ago.
            CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(
                    notification.getTimestamp().toInstant().toEpochMilli(), currentTime, DateUtils.SECOND_IN_MILLIS);
            holder.timeText.setText(relativeTime);
            if (notification.isRead()) {
                holder.container.setBackgroundColor(readColor);
                holder.unreadIndicator.setVisibility(View.INVISIBLE);
            } else {
                holder.container.setBackgroundColor(unreadColor);
                holder.unreadIndicator.setVisibility(View.VISIBLE);
            }
            // This is checked after the read and unread colours, so a selected row shows
            // selectedColor either way, while the unread dot keeps its setting.
            if (selectedItems.contains(notifications.get(position))) {
                holder.container.setBackgroundColor(selectedColor);
            }
        }
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(Layouts.item_notification, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public void select(int position) {
        // Adding only when not already selected keeps duplicates out, so getSelectedCount counts
        // each item once.
        if (!isSelected(position)) {
            selectedItems.add(notifications.get(position));
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike select, this adds without a duplicate check and without notifying, so no rows are
     * redrawn by this call.
     */
    public void addToSelection(Notification notification) {
        selectedItems.add(notification);
    }

    public void setNotifications(SortedList<Notification> notifications) {
        this.notifications = notifications;
        // Every row is rebound for the new list.
        notifyDataSetChanged();
    }
}
