package app.ids.secondary

import android.view.View

/**
 * Sets the saved-state owner bound to this view.
 */
public fun View.setTreeOwner(owner: SavedStateOwner?) {
    // Passing null clears the owner stored under this tag.
    setTag(SecondaryResourceIds.resourceId, owner)
}
