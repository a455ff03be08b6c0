package app.scope

import androidx.lifecycle.ViewModel
import ej.b_2
import jj.a_2

/**
 * [ViewModel] that closes its [scope] when it is cleared.
 */
class ScopeViewModel : ViewModel() {

	var scope: a_2? = null

	override fun onCleared() {
		super.onCleared()

		scope?.let {
			if (it.m())
			{
				val logger = it.h()
				val message = "Closing scope $scope"
				val level = b_2.DEBUG
				if (logger.b(level)) {
					logger.a(level, message)
				}
				it.c()
			}
		}
		// Reset on every clear, so this model never keeps the scope afterwards.
		scope = null
	}
}
