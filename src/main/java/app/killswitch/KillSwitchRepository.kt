/*
 * Fetches a kill-switch configuration over HTTP, caches a successful reply, and broadcasts
 * FORCE_UPDATE when the reply demands a newer version. Requests run on a private single-thread
 * coroutine scope and only when the network is reported available. checkKillSwitch reuses the
 * cached reply if one exists and otherwise fetches it. Both paths end in processResponse, which
 * launches the version comparison on Dispatchers.Default. The getters read the cached reply, so
 * they need one successful fetch first.
 */
package app.killswitch

import android.content.Context
import android.content.Intent
import app.api.ServiceUrls
import app.core.NetworkLogger
import com.jalvalor.android.kill_switch.data.KillSwitchResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import com.koushikdutta.ion.Ion
import java.util.concurrent.Executors

class KillSwitchRepository(context: Context) {
  private lateinit var response: KillSwitchResponse
  private val tag = KillSwitchRepository::class.java.simpleName
  private val scope: CoroutineScope
  private val appContext: Context

  init {
    appContext = context.applicationContext
    // One worker thread, so fetches launched here run one after another.
    val executor = Executors.newSingleThreadExecutor()
    scope = CoroutineScope(executor.asCoroutineDispatcher())
  }

  private fun sendForceUpdateBroadcast() {
    val intent = Intent("FORCE_UPDATE")
    appContext.sendBroadcast(intent)
  }

  fun checkKillSwitch() {
    // A cached reply skips the network and is checked again straight away.
    if (::response.isInitialized)
      processResponse(response)
    else
      fetchKillSwitch()
  }

  /**
   * Throws UninitializedPropertyAccessException if no fetch has yet succeeded; a null title
   * becomes an empty string.
   */
  fun getTitle(): String {
    return response.success.title ?: ""
  }

  fun getDetailedMessage(): String {
    return response.success.detailedMessage ?: ""
  }

  fun getGoogleStoreUrl(): String {
    return response.success.storeUrls.google
  }

  fun fetchKillSwitch() {
    // With no network nothing is fetched and no broadcast is sent.
    if (NetworkLogger.isNetworkAvailable()) {
      scope.launch {
        try {
          (Ion.with(appContext)
            .load(ServiceUrls.KillSwitchConfigUrl().build().toString()))
            .group(tag)
            .`as`(KillSwitchResponse::class.java)
            .withResponse()
            .setCallback { _, killSwitchResponseApiResult ->
              if (killSwitchResponseApiResult != null &&
                killSwitchResponseApiResult.headers.code() == 200 &&
                killSwitchResponseApiResult.result != null
              ) {
                // Cached only when the code equals 200 and the result is non-null.
                response = killSwitchResponseApiResult.result
                // Checks the fresh result directly rather than reading the cached field again.
                processResponse(killSwitchResponseApiResult.result)
              }
            }
        } catch (t: Throwable) {
          // Failures while building or starting the request are logged, not rethrown.
          NetworkLogger.logException(
            tag,
            "Failed at kill-switch web service",
            t
          )
        }
      }
    }
  }

  private fun processResponse(response: KillSwitchResponse?) {
    launchVersionCheck(response)
  }

  private fun launchVersionCheck(response: KillSwitchResponse?) {
    // A null reply or a null success body ends the check without a broadcast.
    response?.success?.let { body ->
      CoroutineScope(Dispatchers.Default).launch {
        // For example, a required version of 29 sends the broadcast, while 28 or lower does
        // nothing.
        if (body.minimumRequiredVersion.google > "28".toInt()) {
          sendForceUpdateBroadcast()
        }
      }
    }
  }

  companion object
}
