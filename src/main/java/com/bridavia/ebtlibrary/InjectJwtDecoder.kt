package com.bridavia.ebtlibrary

import com.bridavia.ebtlibrary.util.JwtDecoder

internal class InjectJwtDecoder(
    private val component: yi.a_2,
    private val qualifier: hj.a_2?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<JwtDecoder> {
    override fun invoke(): JwtDecoder = component.run {
        // Lookup path depends on whether the component is a yi.b_2; qualifier and parameters pass
        // through unchanged.
        if (this is yi.b_2)
            a().e(
                JwtDecoder::class,
                qualifier,
                parameters
            ) else
            getKoin().d().c().e(
                JwtDecoder::class,
                qualifier,
                parameters
            )
    }
}
