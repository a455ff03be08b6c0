/*
 * Builds an AppInfo from the application's label string resource and the installed package's
 * version name, reading both through the supplied Context.
 */
package com.bridavia.ebtlibrary.data.provider.appinfo

import android.content.Context
import android.content.pm.PackageManager
import com.bridavia.ebtlibrary.model.AppInfo

internal class DefaultAppInfoProvider(private val context: Context) : AppInfoProvider {

    @Throws(PackageManager.NameNotFoundException::class)
    override fun getAppInfo(): AppInfo {
        // A null versionName becomes an empty string, so the version field is never null.
        return AppInfo(
            context.getString(context.applicationInfo.labelRes),
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        )
    }

}
