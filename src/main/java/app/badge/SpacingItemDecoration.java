/*
 * Adds space after every RecyclerView item: below it when orientation is 1 (vertical), or to its
 * right when it is 0 (horizontal). spacing is a dimension resource id, resolved to pixels through
 * the item view's resources on each getItemOffsets call. setOrientation rejects any other
 * orientation value, including from the constructor.
 */
package app.badge;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private int orientation;

    public SpacingItemDecoration(int orientation, int spacing) {
        this.setOrientation(orientation);
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (this.orientation == 1) {
            outRect.set(0, 0, 0, view.getResources().getDimensionPixelOffset(this.spacing));
        } else {
            outRect.set(0, 0, view.getResources().getDimensionPixelOffset(this.spacing), 0);
        }

    }

    public void setOrientation(int orientation) {
        if (orientation != 0 && orientation != 1) {
            throw new IllegalArgumentException("invalid orientation");
        } else {
            this.orientation = orientation;
        }
    }
}
