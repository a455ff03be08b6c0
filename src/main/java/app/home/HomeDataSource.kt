package app.home

import android.content.Context
import api.ApiUrls
import app.core.HttpResponseException
import app.status.WebCall
import teaser.TeaserSource
import com.jalvalor.android.home.status.data.StatusRaw
import com.jalvalor.android.home.teaser.data.HomeTeaserRawData
import fc.e_2
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import pc.j_2
import pc.y_2
import sc.c_2
import ua.a_2

class HomeDataSource(
	val context: Context
): WebCall, TeaserSource {
	/**
	 * Suspends until the request callback resumes the coroutine.
	 */
	override suspend fun fetch(): StatusRaw =  suspendCancellableCoroutine { continuation ->
		val task = (j_2.s(context).b(ApiUrls.ImportantMessagesUrl().build().toString()) as c_2)
			.t()
			.u(StatusRaw::class.java)

		// Cancelling the coroutine also cancels the request.
		continuation.invokeOnCancellation {
			task.cancel()
		}
		// Registered after the cancellation handler, so a cancel before the reply still cancels
		// the request.
		task.e(StatusResultCallback(continuation))
	}

	override suspend fun fetchHomeTeasers(): List<HomeTeaserRawData> = suspendCancellableCoroutine { continuation ->

		val task = (j_2.s(context).b(ApiUrls.HomeScreenTeasersUrl().build().toString()) as c_2)
			.q(object : a_2<ArrayList<HomeTeaserRawData>>() {})
			.q()

		continuation.invokeOnCancellation {
			task.cancel()
		}

		task.e(OffersResultCallback(continuation))
	}

	/*Callback*/
	private class StatusResultCallback(
		private val continuation: CancellableContinuation<StatusRaw>
	) : e_2<StatusRaw> {

		/**
		 * An exception wins over a result; a call with neither fails with a NullPointerException,
		 * so the coroutine is always resumed.
		 */
		override fun a(exception: Exception?, result: StatusRaw?) {
			if (exception != null) {
				continuation.resumeWith(Result.failure(exception))
			} else if (result != null) {
				continuation.resumeWith(Result.success(result))
			} else {
				continuation.resumeWith(Result.failure(NullPointerException("result is empty")))
			}
		}
	}

	private class OffersResultCallback(
		private val continuation: CancellableContinuation<List<HomeTeaserRawData>>
	) : e_2<y_2<ArrayList<HomeTeaserRawData>>>
	{
		override fun a(exception: Exception?, result: y_2<ArrayList<HomeTeaserRawData>>?) {


			// Checked in order: callback exception, then the error held in the result, then the
			// payload.
			when {
				exception != null -> {
					continuation.resumeWith(Result.failure(exception))
				}
				result != null && result.a() != null -> {
					result.a()?.let { throwable ->
						continuation.resumeWith(Result.failure(throwable))
					}
				}
				result!!.d() != null -> {
					result.d()?.let { result ->
						continuation.resumeWith(Result.success(result))
					}
				}
				// A missing payload counts as an empty list, not a failure.
				result.d() == null -> {
					continuation.resumeWith(Result.success(emptyList()))
				}
				else -> {
					continuation.resumeWith(Result.failure(HttpResponseException(result, "@ get Offers")))
				}
			}
		}
	}
}
