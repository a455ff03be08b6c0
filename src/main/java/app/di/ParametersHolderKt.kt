package app.di

/**
 * Returns a holder without parameters
 */
fun emptyParametersHolder() : ParametersHolder = ParametersHolder()
