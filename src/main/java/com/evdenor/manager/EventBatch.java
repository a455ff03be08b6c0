/*
 * Holds one stored event batch and passes it through a Parcel: an id, its events, the ids of its
 * first and last events, and two int counters. setEvents keeps the first and last ids in step with
 * the list. writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.evdenor.manager;

import android.os.Parcel;
import android.os.Parcelable;

import core.PushEngagement;

import java.util.List;

class EventBatch implements Parcelable {

  private int          batchId;
  private List<PushEngagement> events;
  /**
   * BatchRequestManager uses this as a retry count. It adds one after each failed response and
   * deletes the batch once the count is over the configured retry limit.
   */
  private int          createdTime;
  private int          lastSyncTime;
  private String       lastEventId;
  private String       firstEventId;

  /**
   * Reads fields in the same order writeToParcel writes them. Changing one order without the other
   * shifts every later field.
   */
  private EventBatch(Parcel source) {
    this.batchId = source.readInt();
    this.events = source.createTypedArrayList(PushEngagement.CREATOR);
    this.firstEventId = source.readString();
    this.lastEventId = source.readString();
    this.createdTime = source.readInt();
    this.lastSyncTime = source.readInt();
  }

  public int getBatchId() {
    return batchId;
  }

  public String getLastEventId() {
    return lastEventId;
  }

  public List<PushEngagement> getEvents() {
    return events;
  }

  public int getCreatedTime() {
    return createdTime;
  }

  public int getLastSyncTime() {
    return lastSyncTime;
  }

  public String getFirstEventId() {
    return firstEventId;
  }

  public void setBatchId(int batchId) {
    this.batchId = batchId;
  }

  public void setLastEventId(String lastEventId) {
    this.lastEventId = lastEventId;
  }

  public void setEvents(List<PushEngagement> events) {
    this.events = events;
    // A null or empty list leaves the earlier first and last ids as they were. For example, events
    // with ids a, b, c give firstEventId a and lastEventId c.
    if (events != null && !events.isEmpty()) {
      this.firstEventId = events.get(0).getEngagementId();
      this.lastEventId = events.get(events.size() - 1).getEngagementId();
    }
  }

  public void setCreatedTime(int createdTime) {
    this.createdTime = createdTime;
  }

  public void setLastSyncTime(int lastSyncTime) {
    this.lastSyncTime = lastSyncTime;
  }

  public void setFirstEventId(String firstEventId) {
    this.firstEventId = firstEventId;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.batchId);
    dest.writeTypedList(events);
    dest.writeString(firstEventId);
    dest.writeString(lastEventId);
    dest.writeInt(createdTime);
    dest.writeInt(lastSyncTime);
  }

  public static final Creator<EventBatch> CREATOR = new Creator<EventBatch>() {
    @Override
    public EventBatch createFromParcel(Parcel source) {
      return new EventBatch(source);
    }

    @Override
    public EventBatch[] newArray(int size) {
      return new EventBatch[size];
    }
  };

  public EventBatch() {

  }
}
