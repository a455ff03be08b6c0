/*
 * Turns a long click into a callback with the view and a fixed position. The callback's boolean is
 * returned as View.OnLongClickListener's consumed flag.
 */
package app.badge;

import android.view.View;

public class PositionLongClickListener implements View.OnLongClickListener {
    private OnItemLongClickListener listener;
    private int position;

    public PositionLongClickListener(int position, OnItemLongClickListener listener) {
        this.position = position;
        this.listener = listener;
    }

    @Override
    public boolean onLongClick(View v) {
        return listener.onItemLongClick(v, position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View v, int position);
    }
}
