/*
 * Wraps three Ion HTTP calls as suspend functions. One downloads a bitmap, and two POST JSON
 * request bodies and parse the reply into a response type. Each function builds its request,
 * starts Ion asynchronously and suspends until Ion's callback resumes the coroutine once, either
 * with a value or with an exception that the caller sees as a thrown error. Requests go through
 * the application context held in the only field, so the repository does not keep an Activity
 * alive.
 */
package app.ixretix.passengers

import android.content.Context
import android.graphics.Bitmap
import app.api.AegeanApi.PaxVerifyRequest
import app.api.AegeanApi.PaxInformationRequest
import com.jalvalor.android.ixretix.data.IdDetailsResponse
import com.jalvalor.android.ixretix.data.VerifyPassengerIdResponse
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import com.koushikdutta.ion.Ion

class IdRepository(context: Context) {

    private val appContext: Context = context.applicationContext

    /**
     * Resolves the image at imageUrl into a Bitmap. A callback with neither an error nor a bitmap
     * still resumes, with a bare Throwable, so the caller does not stay suspended.
     */
    suspend fun loadImage(imageUrl: String): Bitmap =
        suspendCoroutine { continuation ->
            Ion.with(appContext).load(imageUrl).asBitmap().setCallback { error, httpBitmap ->
                when {
                    error != null -> {
                        continuation.resumeWithException(error)
                    }
                    httpBitmap != null -> {
                        continuation.resume(httpBitmap)
                    }
                    else -> {
                        continuation.resumeWithException(Throwable())
                    }
                }
            }
        }

    suspend fun fetchIdDetails(did: String, otp: String): IdDetailsResponse =
        suspendCoroutine { continuation ->
            val paxInformationRequest = PaxInformationRequest(did, otp)
            // The URI and JSON body come from the request object, and the 30000 ms timeout caps
            // the request at 30 seconds.
            Ion.with(appContext).load("POST", paxInformationRequest.getUri().toString())
                .setTimeout(30000)
                .setHeader("Content-Type", "application/json")
                .setJsonObjectBody(paxInformationRequest.getBodyJson())
                .`as`(IdDetailsResponse::class.java).withResponse()
                .setCallback { error, httpResult ->
                    when {
                        error != null -> {
                            continuation.resumeWithException(error)
                        }
                        // A 400 status is treated like a 200: the parsed body is returned, not
                        // thrown.
                        httpResult != null && httpResult.headers.code() == 200 || httpResult.headers.code() == 400 -> {
                            continuation.resume(httpResult.result)
                        }
                        else -> {
                            continuation.resumeWithException(Throwable())
                        }
                    }
                }
        }

    suspend fun verifyPassengerId(
        did: String,
        idNumber: String,
        departure: String,
        arrival: String,
        departureDate: String,
        firstName: String,
        lastName: String
    ): VerifyPassengerIdResponse =
        suspendCoroutine { continuation ->
            val paxVerifyRequest = PaxVerifyRequest(
                did,
                idNumber,
                departure,
                arrival,
                departureDate,
                firstName,
                lastName
            )
            // Uses the same timeout and header setup as fetchIdDetails, with the seven
            // verification fields carried in the JSON body.
            Ion.with(appContext).load("POST", paxVerifyRequest.getUri().toString())
                .setTimeout(30000)
                .setHeader("Content-Type", "application/json")
                .setJsonObjectBody(paxVerifyRequest.getBodyJson())
                .`as`(VerifyPassengerIdResponse::class.java).withResponse()
                .setCallback { error, httpResult ->
                    when {
                        error != null -> {
                            continuation.resumeWithException(error)
                        }
                        // Any status except 200 or 400, for example 500, resumes with a bare
                        // Throwable. Both listed codes return the parsed body.
                        httpResult.headers.code() != 200 && httpResult.headers.code() != 400 -> {
                            continuation.resumeWithException(Throwable())
                        }
                        else -> {
                            continuation.resume(httpResult.result)
                        }
                    }
                }
        }
}
