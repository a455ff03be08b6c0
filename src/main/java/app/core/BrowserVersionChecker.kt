/*
 * Reports the installed version of the Chrome browser package and of the system WebView package.
 * getVersionInfo asks a private helper for each package, and the helper turns a package-manager
 * lookup into a VersionInfo. A missing package gets isInstalled false, version 0 and the text "not
 * installed". For WebView the Google package is tried first, and the plain Android package is
 * looked up only when the first is absent.
 */
package app.core

import android.content.Context
import android.os.Build

class BrowserVersionChecker(context: Context) {

    /**
     * The application context is kept instead of the passed one, so a checker built from an
     * Activity does not hold that Activity.
     */
    private val appContext = context.applicationContext

    data class VersionInfo(
        val isInstalled: Boolean,
        val packageName: String,
        /** Version number X if version is X.X.X */
        val majorVersion: Int,
        val versionName: String,
        val versionCode: Long
    )

    private fun getPackageVersionInfo(packageName: String): VersionInfo {
        /**
         * Any exception from the lookup, including a package that is not found, becomes null,
         * which is then reported as not installed.
         */
        val packageInfo =
            try {
                appContext.packageManager.getPackageInfo(packageName, 0)
            } catch (ex: Exception) {
                null
            }

        if (packageInfo == null) {
            return VersionInfo(
                isInstalled = false,
                packageName = packageName,
                majorVersion = 0,
                versionName = "not installed",
                versionCode = 0)
        } else {
            // majorVersion is the text before the first dot, so "120.0.6099.144" gives 120. A
            // non-numeric first part such as "dev" gives -1, which differs from the 0 used for a
            // missing package.
            return VersionInfo(
                isInstalled = true,
                packageName = packageName,
                majorVersion =
                    packageInfo.versionName!!.split('.').firstOrNull()?.toIntOrNull() ?: -1,
                versionName = packageInfo.versionName!!,
                versionCode =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // From API 28 (P) the long version code is read, and older releases widen
                        // the deprecated int versionCode to Long.
                        packageInfo.longVersionCode
                    } else {
                        @Suppress("DEPRECATION")
                        packageInfo.versionCode.toLong()
                    }
            )
        }
    }

    data class ChromeWebviewVersionInfo(
        val chromeVersionInfo: VersionInfo,
        val webviewVersionInfo: VersionInfo
    )

    fun getVersionInfo(): ChromeWebviewVersionInfo {

        val chromeInfo = getPackageVersionInfo("com.android.chrome")

        /**
         * takeIf yields null when the Google WebView is not installed, so the elvis falls back to
         * the second package. If neither is present, the second package's not-installed info is
         * returned.
         */
        val latestWebviewInfo = getPackageVersionInfo("com.google.android.webview")
            .takeIf { it.isInstalled }
            ?: getPackageVersionInfo("com.android.webview")

        return ChromeWebviewVersionInfo(
            chromeVersionInfo = chromeInfo,
            webviewVersionInfo = latestWebviewInfo)
    }
}
