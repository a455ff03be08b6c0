/*
 * Turns a view click into a callback carrying the view and the list position fixed when the
 * listener was created.
 */
package app.badge;

import android.view.View;

public class PositionClickListener implements View.OnClickListener {
    private int position;
    private OnItemClickListener listener;

    public PositionClickListener(int position, OnItemClickListener listener) {
        this.position = position;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.onItemClick(v, position);
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

}
