/*
 * Connects a saved-state registry to its owner's lifecycle and forwards restore and save bundles
 * to it. Instances come only from create. performAttach requires the lifecycle to be at
 * INITIALIZED, and performRestore attaches first if that hasn't happened, then checks the
 * lifecycle against STARTED. performSave passes the outgoing bundle straight to the registry.
 */
package app.ids.secondary

import android.os.Bundle
import androidx.lifecycle.k_2
import androidx.savedstate.Recreator
import androidx.savedstate.a_2

/** Attaches, restores and saves the saved-state registry of an owner. */
class SavedStateRestarter private constructor(
    private val owner: SavedStateOwner,
) {
    val registry = a_2()
    /**
     * performAttach sets this, so performRestore attaches at most once.
     */
    private var restored = false

    fun performAttach() {
        val lifecycle = owner.lifecycle
        check(lifecycle.b() == k_2.b_2.INITIALIZED) {
            "Restarter must be created only during owner's initialization stage"
        }

        lifecycle.a(Recreator(owner))
        registry.e(lifecycle)
        restored = true
    }

    fun performRestore(bundle: Bundle?) {
        if (!restored) {
            performAttach()
        }

        val lifecycle = owner.lifecycle
        check(!lifecycle.b().j(k_2.b_2.STARTED)) {
            "performRestore cannot be called when owner is ${lifecycle.b()}"
        }

        registry.f(bundle)
    }

    fun performSave(outBundle: Bundle) {
        registry.g(outBundle)
    }

    companion object Factory {
        @JvmStatic
        fun create(owner: SavedStateOwner): SavedStateRestarter {
            return SavedStateRestarter(owner)
        }
    }
}
