package com.bridavia.ebtlibrary

import com.bridavia.ebtlibrary.data.bluetooth.EbtManager

internal class InjectEbtManager(
    private val component: yi.a_2,
    private val qualifier: hj.a_2?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<EbtManager> {
    /**
     * Nothing is resolved until invoke(), so each call performs a fresh lookup for EbtManager.
     */
    override fun invoke(): EbtManager = component.run {
        if (this is yi.b_2)
            a().e(
                EbtManager::class,
                qualifier,
                parameters
            ) else
            getKoin().d().c().e(
                EbtManager::class,
                qualifier,
                parameters
            )
    }
}
