/*
 * Drives a screen that verifies a passenger's identity number and then retrieves an identity photo
 * and a QR code, exposing progress through the single observable state. The passenger must be
 * supplied through updatePassenger first. submitIdNumber cleans the number and starts the
 * verification request, and a later call to retrieveIDDataCall with a one-time code fetches the
 * details. On success the photo is turned into a Base64 PNG and the document id into a QR image;
 * otherwise an error result is posted. Each outcome is also reported as an analytics event.
 */
package com.jalvalor.android.ixretix

import android.app.Application
import android.graphics.Bitmap
import android.util.Base64
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsTracker.AnalyticsEvent
import app.analytics.AnalyticsTracker.ErrorType
import app.core.DefaultBaseComponents
import app.core.NetworkLogger
import app.core.SingleLiveEvent
import app.core.isNotNullOrEmpty
import app.ixretix.passengers.IdAdditionResult
import app.ixretix.passengers.IdRepository
import com.jalvalor.android.healthcertificate.data.Passenger
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream

class IxreTixDetailsFragmentViewModel(application: Application) :
    AndroidViewModel(application) {

    /**
     * Built on first use, so a view model that never reaches a network call never creates the
     * repository.
     */
    private val repository: IdRepository by lazy {
        IdRepository(application)
    }

    val state = SingleLiveEvent<DetailsState>()
    private lateinit var passenger: Passenger
    private lateinit var passengerIDNumber: String
    
    /**
     * PNG is lossless, so Android ignores the quality argument of 100. NO_WRAP keeps the Base64
     * text on a single line with no inserted line breaks.
     */
    private fun toBase64Png(bitmap: Bitmap): String {
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * Renders the text as a 400 by 440 pixel QR bitmap. An encoding failure is swallowed and turns
     * into null, so callers must handle a missing image.
     */
    private fun createQrCode(
        url: String
    ): Bitmap? {
        return try {
            val bits = MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, 400, 440)
            BarcodeEncoder().createBitmap(bits)
        } catch (e: WriterException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Builds the QR content from a fixed URL prefix followed by the document id. When QR creation
     * returns null, this returns null rather than a string.
     */
    private fun buildQrForId(docId: String): String? {
        val qrCodeValue = "https://dilosi.services.gov.gr/show/$docId"
        val qrCodeImage = createQrCode(url = qrCodeValue)
        return qrCodeImage?.let { toBase64Png(it) }
    }

    fun submitIdNumber(
        idNumber: String
    ) {
        // All whitespace is stripped, so "AB 123 456" is stored as "AB123456".
        val validatedId = idNumber.filterNot { c -> c.isWhitespace() }
        if (idNumber.isEmpty()) {
            state.value = DetailsState.EmptyIdState
        } else {
            passengerIDNumber = validatedId
            startIDVerificationCall()
            DefaultBaseComponents.localRepository.reportEvent(
                AnalyticsEvent.factory.ixreTixVerifyId()
            )
        }
    }

    /**
     * Depends on updatePassenger having been called, because the request reads passenger.did.
     */
    fun retrieveIDDataCall(otp: String) {
        if (!NetworkLogger.isNetworkAvailable()) {
            state.value = DetailsState.NetworkErrorState
            DefaultBaseComponents.localRepository.reportEvent(
                AnalyticsEvent.factory.ixreTixDataRetrievalError(ErrorType.NETWORK_ERROR)
            )
        } else {
            state.value = DetailsState.RetrievingState
            viewModelScope.launch {
                try {
                    val response = repository.fetchIdDetails(
                        did = passenger.did.toString(),
                        otp = otp
                    )
                    // An error result is posted when either the photo URI or the document id fails
                    // the isNotNullOrEmpty test, or when the response is null. A success result
                    // needs both fields.
                    if (!response?.id_photo_uri.isNotNullOrEmpty() || !response?.document_id.isNotNullOrEmpty()) {
                        state.postValue(
                            DetailsState.ResultState(
                                idAdditionResult = IdAdditionResult.ERROR_STATE,
                                idImageBase64 = null,
                                idQRBase64 = null
                            )
                        )

                        // The error category depends on whether the response flagged its own
                        // error. Any other failed response is reported as a network error.
                        if (response?.isGovError == true) {
                            // the API reported an error
                            DefaultBaseComponents.localRepository.reportEvent(
                                AnalyticsEvent.factory.ixreTixDataRetrievalError(ErrorType.OTHER)
                            )
                        } else {
                            DefaultBaseComponents.localRepository.reportEvent(
                                AnalyticsEvent.factory.ixreTixDataRetrievalError(ErrorType.NETWORK_ERROR)
                            )
                        }
                    } else {
                        val imageLink = response?.id_photo_uri.toString()
                        // A failure while loading or encoding the image throws here and is handled
                        // by the catch below, which reports a network error.
                        val bitmap = repository.loadImage(imageLink)
                        val image64 = toBase64Png(bitmap)
                        // A success result can still carry a null QR string if QR encoding failed.
                        val qr64 = response?.document_id?.let { buildQrForId(it) }
                        state.postValue(
                            DetailsState.ResultState(
                                idAdditionResult = IdAdditionResult.SUCCESS_STATE,
                                idImageBase64 = image64,
                                idQRBase64 = qr64
                            )
                        )
                        DefaultBaseComponents.localRepository.reportEvent(
                            AnalyticsEvent.factory.ixreTixProcedureSucceeded()
                        )
                    }
                } catch (e: Throwable) {
                    DefaultBaseComponents.localRepository.reportEvent(
                        AnalyticsEvent.factory.ixreTixDataRetrievalError(ErrorType.NETWORK_ERROR)
                    )
                    state.postValue(
                        DetailsState.ResultState(
                            idAdditionResult = IdAdditionResult.ERROR_STATE,
                            idImageBase64 = null,
                            idQRBase64 = null
                        )
                    )
                }
                // Runs on the coroutine after both the success path and the failure path.
                state.value = DetailsState.IdleState
            }
        }
    }

    /**
     * Must be called before either network call, because passenger is lateinit.
     */
    fun updatePassenger(passenger: Passenger) {
        this.passenger = passenger
    }

    /**
     * Sends the passenger's trip and name fields together with the cleaned id number. Each
     * nullable field goes through toString, so a null field is sent as the text "null".
     */
    fun startIDVerificationCall() {
        if (!NetworkLogger.isNetworkAvailable()) {
            state.value = DetailsState.NetworkErrorState
            DefaultBaseComponents.localRepository.reportEvent(
                AnalyticsEvent.factory.ixreTixVerificationError(ErrorType.NETWORK_ERROR)
            )

        } else {
            state.value = DetailsState.VerifyingState
            viewModelScope.launch {
                try {
                    val response = repository.verifyPassengerId(
                        did = passenger.did.toString(),
                        idNumber = passengerIDNumber,
                        departure = passenger.departure.toString(),
                        arrival = passenger.arrival.toString(),
                        departureDate = passenger.departuredate.toString(),
                        firstName = passenger.fname.toString(),
                        lastName = passenger.lname.toString()
                    )
                    // On success this posts no state and records no event. Success is only
                    // reported after the identity data has been retrieved.
                    if (response?.isGovError == true) {
                        // the API reported an error
                        DefaultBaseComponents.localRepository.reportEvent(
                            AnalyticsEvent.factory.ixreTixVerificationError(ErrorType.OTHER)
                        )
                    }    // if not errors -> call the success event after retrieving id
                } catch (e: Throwable) {
                    e.printStackTrace()
                    DefaultBaseComponents.localRepository.reportEvent(
                        AnalyticsEvent.factory.ixreTixVerificationError(ErrorType.NETWORK_ERROR)
                    )
                }
            }
        }
    }

    /**
     * These are the states the fragment observes. Only ResultState carries data: the outcome, and
     * the Base64 image and QR strings, which are null on error.
     */
    sealed class DetailsState {
        object IdleState : DetailsState()
        object VerifyingState : DetailsState()
        object RetrievingState : DetailsState()
        object NetworkErrorState : DetailsState()
        object EmptyIdState : DetailsState()
        class ResultState(
            val idAdditionResult: IdAdditionResult,
            val idImageBase64: String?,
            val idQRBase64: String?
        ) : DetailsState()
    }
}
