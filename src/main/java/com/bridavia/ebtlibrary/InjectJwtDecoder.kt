/*
 * Provides a JwtDecoder from Koin on every invocation, reusing the qualifier and parameters given
 * at construction; its Function0 type lets it serve as a no-argument JwtDecoder supplier.
 */
package com.bridavia.ebtlibrary

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import com.bridavia.ebtlibrary.util.JwtDecoder

internal class InjectJwtDecoder(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<JwtDecoder> {
    /**
     * Each call repeats the lookup, so a failed resolution surfaces only when invoked, as a Koin
     * exception rather than null.
     */
    override fun invoke(): JwtDecoder = component.run {
        // Lookup path depends on whether the component is a KoinScopeComponent; qualifier and parameters pass
        // through unchanged.
        if (this is KoinScopeComponent)
            scope.get(
                JwtDecoder::class,
                qualifier,
                parameters
            ) else
            getKoin().get(
                JwtDecoder::class,
                qualifier,
                parameters
            )
    }
}
