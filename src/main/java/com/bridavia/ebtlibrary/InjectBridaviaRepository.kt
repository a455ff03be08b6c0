package com.bridavia.ebtlibrary

import com.bridavia.ebtlibrary.data.repository.BridaviaRepository

internal class InjectBridaviaRepository(
    private val component: yi.a_2,
    private val qualifier: hj.a_2?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<BridaviaRepository> {
    override fun invoke(): BridaviaRepository = component.run {
        // For a yi.b_2 component, lookup goes through a(); otherwise through getKoin(), passing
        // the same qualifier and parameters.
        if (this is yi.b_2)
            a().e(
                BridaviaRepository::class,
                qualifier,
                parameters
            ) else
            getKoin().d().c().e(
                BridaviaRepository::class,
                qualifier,
                parameters
            )
    }
}
