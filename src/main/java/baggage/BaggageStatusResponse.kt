/*
 * Kotlinx-serialization model of a baggage status reply, with top-level lists of bag tags and
 * flight segments that both decode as empty when absent. Each Tag carries its current Status plus
 * a route of Status entries. A Status ties a station to bag details, an optional inbound and
 * outbound flight, and timed events. Segments name their tags as plain strings, not Tag objects.
 */
package baggage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName values set descriptor names, used for polymorphic type tags; JSON keys still come
 * from the property names.
 */
@Serializable
@SerialName("com.jalvalor.android.baggage.BaggageStatusResponse")
public data class BaggageStatusResponse(
    val tags: List<Tag> = emptyList(),
    val segments: List<Segment> = emptyList(),
) {

    /**
     * tagNumber and status have no defaults, so decoding throws a missing-field error if either is
     * absent.
     */
    @Serializable
    @SerialName("com.jalvalor.android.baggage.BaggageStatusResponse.Tag")
    public data class Tag(
        val tagNumber: String,
        val status: Status,
        val route: List<Status> = emptyList(),
    )

    /**
     * Only bagDetails is required; every other field falls back to a default.
     */
    @Serializable
    @SerialName("com.jalvalor.android.baggage.BaggageStatusResponse.Status")
    public data class Status(
        val station: String = "",
        val utcOffset: String? = null,
        val bagDetails: BagDetails,
        val inbound: InboundFlight? = null,
        val outbound: OutboundFlight? = null,
        val events: List<Event> = emptyList(),
    )

    /**
     * Timestamps stay as raw strings, so any parsing or ordering of them happens elsewhere.
     */
    @Serializable
    @SerialName("com.jalvalor.android.baggage.BaggageStatusResponse.BagDetails")
    public data class BagDetails(
        val bridaViaNumber: String,
        val uld: String? = null,
        val loadSeq: String? = null,
        val latestStatusTimestamp: String,
        val inboundStatus: String? = null,
        val inboundStatusDesc: String? = null,
        val inboundStatusCategory: String? = null,
        val outboundStatus: String? = null,
        val outboundStatusDesc: String? = null,
        val outboundStatusCategory: String? = null,
    )

    /**
     * Mirrors OutboundFlight except for the inbound-prefixed status fields; only flightNumber is
     * required.
     */
    @Serializable
    @SerialName("com.jalvalor.android.baggage.BaggageStatusResponse.InboundFlight")
    public data class InboundFlight(
        val flightNumber: String,
        val origin: String? = null,
        val destination: String? = null,
        val inboundStatus: String? = null,
        val inboundStatusDesc: String? = null,
        val inboundStatusCategory: String? = null,
        val scheduledDepartureDate: String? = null,
    )

    @Serializable
    @SerialName("com.jalvalor.android.baggage.BaggageStatusResponse.OutboundFlight")
    public data class OutboundFlight(
        val flightNumber: String,
        val origin: String? = null,
        val destination: String? = null,
        val outboundStatus: String? = null,
        val outboundStatusDesc: String? = null,
        val outboundStatusCategory: String? = null,
        val scheduledDepartureDate: String? = null,
    )

    /**
     * Only statusTimestamp must be present in each event.
     */
    @Serializable
    @SerialName("com.jalvalor.android.baggage.BaggageStatusResponse.Event")
    public data class Event(
        val flightNumber: String? = null,
        val statusTimestamp: String,
        val status: String? = null,
        val statusDesc: String? = null,
        val statusCategory: String? = null,
    )

    /**
     * sequenceNo is a String, so sorting on it compares text and puts "10" before "2".
     */
    @Serializable
    @SerialName("com.jalvalor.android.baggage.BaggageStatusResponse.Segment")
    public data class Segment(
        val carrier: String,
        val flightNo: String,
        val flightDate: String,
        val origin: String,
        val destination: String,
        val sequenceNo: String,
        val tags: List<String> = emptyList(),
    )

}
