/*
 * Module-internal shorthand that returns whatever Injection.get() gives.
 */
package com.bridavia.ebtframework.di

internal fun injection(): Injection = Injection.get()
