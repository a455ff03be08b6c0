package com.bridavia.ebtlibrary

import com.bridavia.ebtlibrary.data.repository.AccountRepository

internal class InjectAccountRepository(
    private val component: yi.a_2,
    private val qualifier: hj.a_2?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<AccountRepository> {
    override fun invoke(): AccountRepository = component.run {
        // A yi.b_2 component resolves through its own a(); any other uses getKoin(), with the same
        // qualifier and parameters.
        if (this is yi.b_2)
            a().e(
                AccountRepository::class,
                qualifier,
                parameters
            ) else
            getKoin().d().c().e(
                AccountRepository::class,
                qualifier,
                parameters
            )
    }
}
