/*
 * Supplies app package details; getAppInfo may throw NameNotFoundException when the package lookup
 * fails.
 */
package com.bridavia.ebtlibrary.data.provider.appinfo

import android.content.pm.PackageManager
import com.bridavia.ebtlibrary.model.AppInfo

internal interface AppInfoProvider {

    @Throws(PackageManager.NameNotFoundException::class)
    fun getAppInfo(): AppInfo

}
