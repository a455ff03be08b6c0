package com.bridavia.ebtlibrary.di

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.component.KoinComponent
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.error.KoinAppAlreadyStartedException
import timber.log.Timber

/**
 * Class that acts as Service Locator for the library.
 */
class Injection(private val context: Context) : KoinComponent {

    init {
        // startKoin throws if a Koin app already runs, so modules are then loaded into that
        // instance.
        try {
            startKoin {
                androidContext(context)
                modules(appModules)
            }
        } catch (e: KoinAppAlreadyStartedException) {
            loadKoinModules(appModules)
        }

        // Install the default logging tree only when none is present yet
        if(Timber.forest().isEmpty()) {
            Timber.plant(Timber.DebugTree())
        }
    }

}
