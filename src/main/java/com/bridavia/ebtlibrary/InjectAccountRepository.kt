/*
 * Looks up an AccountRepository through Koin each time it is invoked, using the qualifier and
 * parameters captured at construction. As a Function0 it can serve as any no-argument
 * AccountRepository supplier; whether repeated calls yield one instance depends on the Koin
 * definition.
 */
package com.bridavia.ebtlibrary

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import com.bridavia.ebtlibrary.data.repository.AccountRepository

internal class InjectAccountRepository(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<AccountRepository> {
    /**
     * If no definition matches, Koin throws rather than returning null.
     */
    override fun invoke(): AccountRepository = component.run {
        // A KoinScopeComponent component resolves through its own a(); any other uses getKoin(), with the same
        // qualifier and parameters.
        if (this is KoinScopeComponent)
            scope.get(
                AccountRepository::class,
                qualifier,
                parameters
            ) else
            getKoin().get(
                AccountRepository::class,
                qualifier,
                parameters
            )
    }
}
