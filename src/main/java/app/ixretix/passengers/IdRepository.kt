package app.ixretix.passengers

import android.content.Context
import android.graphics.Bitmap
import app.api.AegeanApi.PassengerVerifyRequest
import app.api.AegeanApi.PaxInformationRequest
import com.jalvalor.android.ixretix.data.IdDetailsResponse
import com.jalvalor.android.ixretix.data.VerifyPassengerIdResponse
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import pc.j_2

class IdRepository(context: Context) {

    /**
     * The application context is kept so the repository holds no Activity.
     */
    private val appContext: Context = context.applicationContext

    /**
     * Suspends until the callback runs once; an error resumes by throwing that error.
     */
    suspend fun loadImage(imageUrl: String): Bitmap =
        suspendCoroutine { continuation ->
            j_2.s(appContext).b(imageUrl).w().e { error, httpBitmap ->
                when {
                    error != null -> {
                        continuation.resumeWithException(error)
                    }
                    httpBitmap != null -> {
                        continuation.resume(httpBitmap)
                    }
                    else -> {
                        // Neither an error nor a bitmap arrived, so resume by throwing rather than
                        // leave the caller suspended.
                        continuation.resumeWithException(Throwable())
                    }
                }
            }
        }

    /**
     * A response with status 200 or 400 resumes with the parsed body, so callers must check a 400
     * body themselves.
     */
    suspend fun fetchIdDetails(did: String, otp: String): IdDetailsResponse =
        suspendCoroutine { continuation ->
            val paxInformationRequest = PaxInformationRequest(did, otp)
            j_2.s(appContext).f("POST", paxInformationRequest.getUri().toString())
                .j(30000)
                .o("Content-Type", "application/json")
                .v(paxInformationRequest.getBodyJson3())
                .u(IdDetailsResponse::class.java).q()
                .e { error, httpResult ->
                    when {
                        error != null -> {
                            continuation.resumeWithException(error)
                        }
                        httpResult != null && httpResult.b().a() == 200 || httpResult.b().a() == 400 -> {
                            continuation.resume(httpResult.d())
                        }
                        else -> {
                            continuation.resumeWithException(Throwable())
                        }
                    }
                }
        }

    /**
     * Statuses other than 200 and 400 throw; a 400 body reaches the caller like a successful one.
     */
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
            val paxVerifyRequest = PassengerVerifyRequest(
                did,
                idNumber,
                departure,
                arrival,
                departureDate,
                firstName,
                lastName
            )
            j_2.s(appContext).f("POST", paxVerifyRequest.getUri().toString())
                .j(30000)
                .o("Content-Type", "application/json")
                .v(paxVerifyRequest.getBodyJson2())
                .u(VerifyPassengerIdResponse::class.java).q()
                .e { error, httpResult ->
                    when {
                        error != null -> {
                            continuation.resumeWithException(error)
                        }
                        httpResult.b().a() != 200 && httpResult.b().a() != 400 -> {
                            continuation.resumeWithException(Throwable())
                        }
                        else -> {
                            continuation.resume(httpResult.d())
                        }
                    }
                }
        }
}
