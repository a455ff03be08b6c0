/*
 * Sets up the library's Koin dependency graph: each module registers singletons, and appModules
 * collects all seven so the host can load them together. Most definitions bind a default
 * implementation to its interface, so consumers ask for the interface type. Each get() inside a
 * constructor call is resolved by the type of the parameter it fills. That dependency may come
 * from any loaded module, since Koin resolves get() when an instance is first requested rather
 * than when modules load.
 */
package com.bridavia.ebtlibrary.di

import android.content.Context
import android.content.SharedPreferences
import com.bridavia.ebtlibrary.data.bluetooth.DefaultEbtBluetoothScanner
import com.bridavia.ebtlibrary.data.bluetooth.DefaultEbtManager
import com.bridavia.ebtlibrary.data.bluetooth.EbtBluetoothScanner
import com.bridavia.ebtlibrary.data.bluetooth.EbtManager
import com.bridavia.ebtlibrary.data.datasource.BridaviaDataSource
import com.bridavia.ebtlibrary.data.datasource.EbtDataSource
import com.bridavia.ebtlibrary.data.datasource.SettingsDataSource
import com.bridavia.ebtlibrary.data.datasource.bridavia.RemoteBridaviaDataSource
import com.bridavia.ebtlibrary.data.datasource.ebt.RestEbtDataSource
import com.bridavia.ebtlibrary.data.datasource.settings.LocalSettingsDataSource
import com.bridavia.ebtlibrary.data.network.ApiService
import com.bridavia.ebtlibrary.data.network.EbtApiService
import com.bridavia.ebtlibrary.data.network.RestClient
import com.bridavia.ebtlibrary.data.provider.appinfo.AppInfoProvider
import com.bridavia.ebtlibrary.data.provider.appinfo.DefaultAppInfoProvider
import com.bridavia.ebtlibrary.data.provider.connectivity.ConnectivityProvider
import com.bridavia.ebtlibrary.data.provider.connectivity.DefaultConnectivityProvider
import com.bridavia.ebtlibrary.data.provider.location.DefaultLocationProvider
import com.bridavia.ebtlibrary.data.provider.location.LocationProvider
import com.bridavia.ebtlibrary.data.repository.AccountRepository
import com.bridavia.ebtlibrary.data.repository.BridaviaRepository
import com.bridavia.ebtlibrary.data.repository.DefaultAccountRepository
import com.bridavia.ebtlibrary.data.repository.DefaultBridaviaRepository
import com.bridavia.ebtlibrary.util.JwtDecoder
import com.bridavia.ebtlibrary.util.PermissionHelper
import com.google.gson.Gson
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Passed to getSharedPreferences, where the same name always opens the same preferences file, so
 * changing it would leave previously stored values unread.
 */
private const val KEY_SHARED_PREFERENCES = "bridavia_ebt_library_shared_preferences"

val repositoryModule = module {
    // The seven get() calls are resolved by the constructor's parameter types, so each of those
    // types must have a definition in a loaded module or creation fails the first time this
    // repository is requested.
    single<BridaviaRepository> { DefaultBridaviaRepository(get(), get(), get(), get(), get(), get(), get()) }
    single<AccountRepository> { DefaultAccountRepository(get()) }
}

val dataSourceModule = module {
    single<BridaviaDataSource> { RemoteBridaviaDataSource(get(), get()) }
    single<SettingsDataSource> { LocalSettingsDataSource(get(), get()) }
    single<EbtDataSource> { RestEbtDataSource(get(), get()) }
}

val networkModule = module {
    // androidContext() fails if Koin was started without an Android context; as a single, this one
    // RestClient backs both service definitions below.
    single { RestClient(androidContext(), true) }
    single { provideApiService(get()) }
    single { provideEbtApiService(get()) }
}

/**
 * Both service providers read from the same RestClient single, so the two services share that
 * client's lifetime.
 */
private fun provideApiService(restClient: RestClient): ApiService = restClient.apiService

private fun provideEbtApiService(restClient: RestClient): EbtApiService = restClient.ebtApiService

val sharedPreferencesModule = module {
    single { provideSharedPreferences(get()) }
}

/**
 * MODE_PRIVATE restricts the file to the calling app; the Context parameter is the one registered
 * through androidContext when Koin starts.
 */
private fun provideSharedPreferences(context: Context): SharedPreferences {
    return context.getSharedPreferences(KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE)
}

val ebtModule = module {
    single<EbtBluetoothScanner> { DefaultEbtBluetoothScanner(get(), get()) }
    // Like every single here, this is created on first injection and then reused for as long as
    // the Koin container lives.
    single<EbtManager> { DefaultEbtManager(get(), get(), get()) }
}

val providerModule = module {
    single<AppInfoProvider> { DefaultAppInfoProvider(get()) }
    single<ConnectivityProvider> { DefaultConnectivityProvider(get()) }
    single<LocationProvider> { DefaultLocationProvider(get(), get()) }
}

val utilModule = module {
    single { Gson() }
    single { JwtDecoder(get()) }
    single { PermissionHelper(get()) }
}

/**
 * Being a getter, each access builds a new list, though it holds the same module objects; list
 * order does not affect resolution because dependencies are looked up on demand.
 */
val appModules: List<Module>
    get() = listOf(
        repositoryModule,
        dataSourceModule,
        networkModule,
        ebtModule,
        sharedPreferencesModule,
        providerModule,
        utilModule,
    )
