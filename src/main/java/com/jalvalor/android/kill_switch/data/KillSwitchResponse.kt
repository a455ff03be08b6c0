/*
 * Models a kill-switch payload: a required success block holding a title, a detailed message, and
 * a minimum version and store URL for each platform.
 */
package com.jalvalor.android.kill_switch.data

data class KillSwitchResponse(
    val success: Success
) {
    data class Success(
        val detailedMessage: String,
        val title: String,
        val minimumRequiredVersion: MinimumRequiredVersion,
        val storeUrls: StoreUrls
    ) {
        /**
         * Versions are plain integers, one each for google, huawei and ios.
         */
        data class MinimumRequiredVersion(
            val google: Int,
            val huawei: Int,
            val ios: Int
        )
        
        data class StoreUrls(
            val google: String,
            val huawei: String,
            val ios: String
        )
    }
}
