package app.scope

import androidx.lifecycle.u_2
import kotlin.reflect.KProperty
import ne.c_2

/**
 * Holds the [jj.a_2] that is created for a [u_2].
 */
class ScopeSupport(
	private val component: xi.a_2,
	private val createScope: (xi.a_2) -> jj.a_2
) : c_2<u_2, jj.a_2> {

	/**
	 * Starts null, and no scope exists until one is created.
	 */
	private var scope: jj.a_2? = null

	override fun getValue(thisRef: u_2, property: KProperty<*>): jj.a_2 {
		return scope ?: createScope(component).also { scope = it }
	}
}
