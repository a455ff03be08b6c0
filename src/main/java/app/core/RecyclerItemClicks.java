/*
 * Gives a RecyclerView item click and long-click callbacks that report the adapter position. One
 * instance is kept in the view's tag, so get returns the same helper for the same RecyclerView.
 * The attach listener installs the shared handlers on each child as it attaches, and the handlers
 * look up the position when the click happens.
 */
package app.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorResourceIds;

public class RecyclerItemClicks {
  private final RecyclerView recyclerView;
  private OnItemClickListener clickListener;
  private OnItemLongClickListener longClickListener;

  private final View.OnClickListener clickHandler = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (clickListener != null) {
        // The position is resolved at click time from the child's view holder.
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
        clickListener.onItemClick(recyclerView, holder.getAdapterPosition(), v);
      }
    }
  };
  private final View.OnLongClickListener longClickHandler = new View.OnLongClickListener() {
    @Override
    public boolean onLongClick(View v) {
      if (longClickListener != null) {
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
        return longClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), v);
      }
      // Returning false when no listener is set leaves the long click unconsumed.
      return false;
    }
  };
  // Hooks the click handlers onto each child view as it gets attached.
  private final RecyclerView.OnChildAttachStateChangeListener attachListener =
      new RecyclerView.OnChildAttachStateChangeListener() {
    @Override
    public void onChildViewAttachedToWindow(View view) {
      // Handlers are set only if a listener exists when the child attaches; children attached
      // before a listener is set get no handler until they attach again.
      if (clickListener != null) {
        view.setOnClickListener(clickHandler);
      }
      if (longClickListener != null) {
        view.setOnLongClickListener(longClickHandler);
      }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
    }
  };

  public interface OnItemClickListener {
    void onItemClick(RecyclerView parent, int position, View v);
  }

  public interface OnItemLongClickListener {
    boolean onItemLongClick(RecyclerView parent, int position, View v);
  }

  private RecyclerItemClicks(RecyclerView view) {
    recyclerView = view;
    // The tag lets get find this instance later instead of creating a second helper with a second
    // attach listener.
    recyclerView.setTag(ColorResourceIds.itemClickSupport, this);
    recyclerView.addOnChildAttachStateChangeListener(attachListener);
  }

  public static RecyclerItemClicks get(RecyclerView view) {
    RecyclerItemClicks clicks = (RecyclerItemClicks) view.getTag(ColorResourceIds.itemClickSupport);
    return clicks == null ? new RecyclerItemClicks(view) : clicks;
  }

  public RecyclerItemClicks setOnItemClickListener(OnItemClickListener listener) {
    clickListener = listener;
    // Returns this so the setters can be chained after get.
    return RecyclerItemClicks.this;
  }

  public RecyclerItemClicks setOnItemLongClickListener(OnItemLongClickListener listener) {
    longClickListener = listener;
    return RecyclerItemClicks.this;
  }
}
