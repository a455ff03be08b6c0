/*
 * Resolves an EbtManager through Koin whenever invoked, with the qualifier and parameters captured
 * at construction, so it can stand in for any no-argument EbtManager supplier.
 */
package com.bridavia.ebtlibrary

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import com.bridavia.ebtlibrary.data.bluetooth.EbtManager

internal class InjectEbtManager(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<EbtManager> {
    override fun invoke(): EbtManager = component.run {
        // A scope component resolves within its own scope; any other component goes straight to
        // the global Koin container.
        if (this is KoinScopeComponent)
            scope.get(
                EbtManager::class,
                qualifier,
                parameters
            ) else
            getKoin().get(
                EbtManager::class,
                qualifier,
                parameters
            )
    }
}
