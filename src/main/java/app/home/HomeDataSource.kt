/*
 * Turns two Ion HTTP requests into suspending calls. Each call builds its request, ties coroutine
 * cancellation to cancelling the Ion task, then hands completion to a private callback that
 * resumes the continuation. The status request bypasses Ion's cache and parses straight into
 * StatusRaw. The teaser request parses a list and keeps the Response wrapper so that its own error
 * can be checked.
 */
package app.home

import android.content.Context
import app.api.ApiUrls
import app.core.HttpResponseException
import app.status.WebCall
import teaser.TeaserSource
import com.jalvalor.android.home.status.data.StatusRaw
import com.jalvalor.android.home.teaser.data.HomeTeaserRawData
import com.koushikdutta.async.future.FutureCallback
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import com.koushikdutta.ion.Ion
import com.koushikdutta.ion.Response
import com.google.gson.reflect.TypeToken

class HomeDataSource(
	val context: Context
): WebCall, TeaserSource {
	override suspend fun fetch(): StatusRaw =  suspendCancellableCoroutine { continuation ->
		val task = (Ion.with(context).load(ApiUrls.ImportantMessagesUrl().build().toString()))
			.noCache()
			.`as`(StatusRaw::class.java)

		// Registered before the callback, so cancelling the caller also cancels the in-flight
		// request.
		continuation.invokeOnCancellation {
			task.cancel()
		}
		task.setCallback(StatusResultCallback(continuation))
	}

	override suspend fun fetchHomeTeasers(): List<HomeTeaserRawData> = suspendCancellableCoroutine { continuation ->

		val task = (Ion.with(context).load(ApiUrls.HomeScreenTeasersUrl().build().toString()))
			.`as`(object : TypeToken<ArrayList<HomeTeaserRawData>>() {})
			.withResponse()

		// Same cancellation link as in fetch.
		continuation.invokeOnCancellation {
			task.cancel()
		}

		task.setCallback(OffersResultCallback(continuation))
	}

	/*Callback*/
	private class StatusResultCallback(
		private val continuation: CancellableContinuation<StatusRaw>
	) : FutureCallback<StatusRaw> {

		override fun onCompleted(exception: Exception?, result: StatusRaw?) {
			if (exception != null) {
				continuation.resumeWith(Result.failure(exception))
			} else if (result != null) {
				continuation.resumeWith(Result.success(result))
			} else {
				// The continuation is typed non-null, so a missing body becomes a failure instead
				// of a null success.
				continuation.resumeWith(Result.failure(NullPointerException("result is empty")))
			}
		}
	}

	private class OffersResultCallback(
		private val continuation: CancellableContinuation<List<HomeTeaserRawData>>
	) : FutureCallback<Response<ArrayList<HomeTeaserRawData>>>
	{
		override fun onCompleted(exception: Exception?, result: Response<ArrayList<HomeTeaserRawData>>?) {


			when {
				exception != null -> {
					continuation.resumeWith(Result.failure(exception))
				}
				// Errors on the Response wrapper fail the call even when Ion passed no top-level
				// exception.
				result != null && result.exception != null -> {
					result.exception?.let { throwable ->
						continuation.resumeWith(Result.failure(throwable))
					}
				}
				result!!.result != null -> {
					result.result?.let { result ->
						continuation.resumeWith(Result.success(result))
					}
				}
				// A missing body counts as an empty teaser list, not as an error.
				result.result == null -> {
					continuation.resumeWith(Result.success(emptyList()))
				}
				else -> {
					continuation.resumeWith(Result.failure(HttpResponseException(result, "@ get Offers")))
				}
			}
		}
	}
}
