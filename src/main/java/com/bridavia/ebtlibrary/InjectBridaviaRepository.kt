/*
 * Supplies a BridaviaRepository from Koin on each invocation, passing along the qualifier and
 * parameters fixed at construction; as a Function0 it fits any no-argument BridaviaRepository
 * supplier.
 */
package com.bridavia.ebtlibrary

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import com.bridavia.ebtlibrary.data.repository.BridaviaRepository

/**
 * parameters stays a function so Koin builds the ParametersHolder only when it resolves the
 * definition; null means no parameters.
 */
internal class InjectBridaviaRepository(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<BridaviaRepository> {
    override fun invoke(): BridaviaRepository = component.run {
        // For a KoinScopeComponent component, lookup goes through a(); otherwise through getKoin(), passing
        // the same qualifier and parameters.
        if (this is KoinScopeComponent)
            scope.get(
                BridaviaRepository::class,
                qualifier,
                parameters
            ) else
            getKoin().get(
                BridaviaRepository::class,
                qualifier,
                parameters
            )
    }
}
