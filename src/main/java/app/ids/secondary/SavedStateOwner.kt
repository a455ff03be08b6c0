package app.ids.secondary

import androidx.lifecycle.u_2
import androidx.savedstate.a_2

/** Interface for containers owning its own saved state. */
public interface SavedStateOwner : u_2 {

    /** Registry holding this owner's saved state. */
    public val savedStateRegistry: a_2
}
