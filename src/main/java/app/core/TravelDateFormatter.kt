/*
 * Date and time helper singleton: it parses and writes ZonedDateTime values for Gson, builds
 * localized formatters and display texts, and tests time windows against the current clock.
 * getGson lazily builds one Gson whose ZonedDateTime adapter reads three string layouts in turn
 * and writes only the full form with seconds. Display formatters take their patterns from
 * Android's DateFormat settings or fixed patterns. Localized resource strings are embedded as
 * quoted literals through escapeQuotes. Relative-day logic truncates both the date and now to
 * midnight in the date's own zone before comparing.
 */
package app.core

import android.content.Context
import android.graphics.Typeface.BOLD
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE
import android.text.style.StyleSpan
import android.util.Log
import app.res.R
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Locale
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import org.threeten.bp.Duration
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeParseException
import org.threeten.bp.format.FormatStyle
import org.threeten.bp.temporal.ChronoUnit

object TravelDateFormatter {

    private val TAG = TravelDateFormatter::class.java.simpleName

    /**
     * Null until the first getGson call, then reused for every later call.
     */
    private var gsonCache: Gson? = null

    /**
     * ZZZZZ reads and writes a colon offset such as +02:00, or Z for UTC, e.g.
     * 2018-02-22T06:00:00+02:00. It is both the first parse attempt and the only output form.
     */
    private var zonedFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZZZZZ")

    /**
     * A single Z means an offset without a colon, such as +0200.
     */
    private val shortZoneFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mmZ")

    /**
     * Like the full form but without seconds, e.g. 2018-02-22T06:00+02:00.
     */
    private var minuteZoneFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mmZZZZZ")

    /**
     * Matches compact values such as 20180815T130000Z, where X accepts Z for UTC.
     */
    private var basicIsoFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmssX")

    /**
     * Layouts are tried from most to least complete: with seconds, minutes with a colon offset,
     * then minutes with a basic offset. Only the last attempt's DateTimeParseException escapes to
     * Gson.
     */
    private fun parseZonedDateTime(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): ZonedDateTime {
        return try {
            ZonedDateTime.parse(json.asString, zonedFormat)
        } catch (parseExc: DateTimeParseException) {
            try {
                ZonedDateTime.parse(json.asString, minuteZoneFormat)
            } catch (parseExc: DateTimeParseException) {
                // values without seconds and with a basic offset, e.g. 2018-02-22T06:00+0200
                ZonedDateTime.parse(json.asString, shortZoneFormat)
            }
        }
    }

    private fun serializeZonedDateTime(src: ZonedDateTime, typeOfT: Type?, context: JsonSerializationContext?): JsonElement {
        // Output always includes seconds, so a value read as 2018-02-22T06:00+0200 is written back
        // as 2018-02-22T06:00:00+02:00.
        return JsonPrimitive(src.format(zonedFormat))
    }

    /**
     * True only strictly inside the 48 hours before travelDate. For travel at 10:00 on the 3rd, it
     * is true from just after 10:00 on the 1st until just before 10:00 on the 3rd. Comparison is
     * by instant, so zones do not matter.
     */
    fun isWithinCheckInWindow(travelDate: ZonedDateTime): Boolean {
        return ZonedDateTime.now().isAfter(travelDate.minusHours(48)) && ZonedDateTime.now().isBefore(travelDate)
    }

    /**
     * Produces the opens text, a space, then a bold date 48 hours before departure. The localized
     * connecting word is a quoted literal, and kk is the 1–24 clock hour. With an English locale
     * and departure 2018-02-22T06:00, this prints "… 20 Feb <word> 06:00".
     */
    fun buildCheckInOpensText(date: ZonedDateTime, context: Context, locale: Locale): CharSequence {

        val checkinRelation = context.getString(R.string.trip_details_check_in_opens)
        val checkinRelative = context.getString(R.string.trip_details_check_in_opens_at)
        val checkinFormat =
                "d MMM '${escapeQuotes(checkinRelative)}' kk:mm"
        val formatter = DateTimeFormatter.ofPattern(checkinFormat, locale)
        val checkInDate = formatter.format(date.minusHours(48))

        val dateString = SpannableString.valueOf(checkInDate)
        // The bold span covers the whole date text and none of the leading words.
        dateString.setSpan(StyleSpan(BOLD),
                /* start = */ 0,
                /* end = */ dateString.length,
                /* flags = */ SPAN_INCLUSIVE_EXCLUSIVE)

        val builder = SpannableStringBuilder(checkinRelation)
                .append(" ")
                .append(dateString)

        return builder
    }

    /**
     * Hours are unpadded and not wrapped at a day, minutes padded, so 9 h 5 m prints as
     * "9 <hour char> 05 <minute char>" and 25 h as "25 <hour char> 00 <minute char>".
     */
    fun hourMinuteText(context: Context, duration: Duration): String =
            "${duration.toHours()} ${context.getString(R.string.hour_character)} " +
                    "${"%02d".format(duration.toMinutes() % 60)} ${context.getString(R.string.minute_character)}"

    /**
     * Prefixes the escaped "today" resource text to a padded date, so an apostrophe in a
     * translation does not end the literal early.
     */
    fun todayDateFormatter(context: Context, locale: Locale): DateTimeFormatter =
            DateTimeFormatter.ofPattern(
                    "'${escapeQuotes(context.getString(R.string.departure_date_format_today))}' " +
                            "dd MMM yyyy",
                    locale)

    fun tomorrowDateFormatter(context: Context, locale: Locale): DateTimeFormatter =
            DateTimeFormatter.ofPattern(
                    "'${escapeQuotes(context.getString(R.string.departure_date_format_tomorrow))}' " +
                            "dd MMM yyyy",
                    locale)

    /**
     * For example "Thu, 22 Feb 2018" in an English locale.
     */
    fun dateFormatter(locale: Locale): DateTimeFormatter =
            DateTimeFormatter.ofPattern(
                    "E, dd MMM yyyy",
                    locale)

    /**
     * From the doc: escape by doubling the single quote to represent a single quote, e.g., 'Tomorrow''s contacts:'
     */
    fun escapeQuotes(text: String): String = text.replace("'", "''")

    /**
     * FULL reuses the long platform format. The platform's java.text pattern is reused in a
     * threetenbp formatter with the locale from LocaleManager, unlike formatDateLocalized, which
     * uses Locale.getDefault().
     */
    fun getLocalizedDateFormatter(context: Context, formatStyle: FormatStyle): DateTimeFormatter {
        val dateFormat = when (formatStyle) {
            FormatStyle.LONG, FormatStyle.FULL -> android.text.format.DateFormat.getLongDateFormat(context)
            FormatStyle.MEDIUM -> android.text.format.DateFormat.getMediumDateFormat(context)
            FormatStyle.SHORT -> android.text.format.DateFormat.getDateFormat(context)
        }
        val formatter = DateTimeFormatter.ofPattern((dateFormat as SimpleDateFormat).toPattern(), LocaleManager.getInstance().getLocale())
        return formatter
    }

    fun formatDateLocalized(zdt: ZonedDateTime?, context: Context): String {

        // A null date yields an empty string instead of an exception.
        if (zdt == null) return ""

        val dateFormat = android.text.format.DateFormat.getDateFormat(context)
        val formatter = DateTimeFormatter.ofPattern((dateFormat as SimpleDateFormat).toPattern(), Locale.getDefault())
        return formatter.format(zdt)
    }

    /**
     * The parsing format must supply an offset or zone, because ZonedDateTime.parse requires one.
     * Parse errors propagate to the caller.
     */
    fun parseAndFormatDate(parsingFormat: DateTimeFormatter, date: String, context: Context): String {
        val parsed = ZonedDateTime.parse(date, parsingFormat)
        return formatDateLocalized(parsed, context)
    }

    fun formatTimeLocalized(zdt: ZonedDateTime?, context: Context): String {

        if (zdt == null) return ""

        val timeFormat = android.text.format.DateFormat.getTimeFormat(context)
        val formatter = DateTimeFormatter.ofPattern((timeFormat as SimpleDateFormat).toPattern(), Locale.getDefault())
        return formatter.format(zdt)
    }

    fun parseAndFormatTime(parsingFormat: DateTimeFormatter, time: String, context: Context): String {
        val parsed = ZonedDateTime.parse(time, parsingFormat)
        return formatTimeLocalized(parsed, context)
    }

    /**
     * Lets callers parse or format with the same layouts the Gson adapter accepts.
     */
    fun getMinuteZoneFormatter() = minuteZoneFormat
    fun getZonedFormatter() = zonedFormat

    fun getGson(): Gson {
        if (gsonCache == null) {
            val builder = GsonBuilder()
            builder.registerTypeAdapter(ZonedDateTime::class.java, JsonDeserializer<ZonedDateTime> { json, typeOfT, context -> parseZonedDateTime(json, typeOfT, context) })
            builder.registerTypeAdapter(ZonedDateTime::class.java, JsonSerializer<ZonedDateTime> { src, typeOfT, context -> serializeZonedDateTime(src, typeOfT, context) })
            gsonCache = builder.create()
        }
        return gsonCache!!
    }

    /**
     * Compares midnights as instants. For example, if today is 5 March, a date on the 6th gives
     * the tomorrow text, the 8th gives the "in x days" text with 3, and the 1st gives the "x days
     * ago" text with 4.
     */
    fun describeRelativeDay(date: ZonedDateTime, context: Context): String {
        val now = ZonedDateTime.now(date.zone)
        return now.truncatedTo(ChronoUnit.DAYS).toInstant().let { today ->
            val requestedDay = date.truncatedTo(ChronoUnit.DAYS).toInstant()
            when {
                requestedDay == today -> context.getString(R.string.trip_details_today)
                requestedDay == today.plus(1, ChronoUnit.DAYS) -> context.getString(R.string.trip_details_tomorrow)
                requestedDay == today.minus(1, ChronoUnit.DAYS) -> context.getString(R.string.trip_details_yesterday)
                requestedDay < today.minus(1, ChronoUnit.DAYS) -> {
                    context.getString(R.string.your_trip_was_x_days_ago).format(Duration
                            .between(requestedDay, today).toDays())
                }
                else -> {
                    context.getString(R.string.your_trip_is_in_x_days).format(Duration
                            .between(today, requestedDay).toDays())
                }
            }
        }
    }

    /**
     * Uses the same midnight comparison as describeRelativeDay. Only today and tomorrow get a
     * prefixed formatter, while yesterday and all other days get the weekday pattern.
     */
    fun formatterForDate(date: ZonedDateTime, context: Context, locale: Locale): DateTimeFormatter {
        val now = ZonedDateTime.now(date.zone)
        return now.truncatedTo(ChronoUnit.DAYS).toInstant().let { today ->
            val requestedDay = date.truncatedTo(ChronoUnit.DAYS).toInstant()
            when {
                requestedDay == today -> todayDateFormatter(context, locale)
                requestedDay == today.plus(1, ChronoUnit.DAYS) -> tomorrowDateFormatter(context, locale)
                else -> dateFormatter(locale)
            }
        }
    }

    /**
     * Time counterpart of getLocalizedDateFormatter: the user's 12- or 24-hour pattern with the
     * LocaleManager locale.
     */
    fun getTimeFormatter(context: Context): DateTimeFormatter {
        val timeFormat = android.text.format.DateFormat.getTimeFormat(context)
        return DateTimeFormatter.ofPattern((timeFormat as SimpleDateFormat).toPattern(), LocaleManager.getInstance().getLocale())
    }

    /**
     * Gives the same window as isWithinCheckInWindow. Taking the second now in the travel zone
     * does not change the result, because isBefore compares instants.
     */
    fun isWithin48HoursBefore(travelDate: ZonedDateTime) = ZonedDateTime.now().isAfter(travelDate.minusHours(48)) &&
            ZonedDateTime.now(travelDate.zone).isBefore(travelDate)

    /**
     * True from 30 minutes before travelDate onward, with no upper bound, so it stays true after
     * departure.
     */
    fun hasDepartedWithin30Min(travelDate: ZonedDateTime) = ZonedDateTime.now().isAfter(travelDate.minusMinutes(30))

    /**
     * True only before the 48-hour window opens. At its exact start, both this and
     * isWithin48HoursBefore are false.
     */
    fun isMoreThan48HoursBefore(travelDate: ZonedDateTime) = ZonedDateTime.now().isBefore(travelDate.minusHours(48))

    /**
     * Checks if promo is still active based on activeDateTo. It is expected to be in the
     * basic ISO 8601 format yyyyMMdd'T'HHmmssX
     * Ex. for Promo valid until August 15, 1:00PM - 20180815T130000Z
     *
     * If we are unable to parse the string, we currently assume the promo is not active
     */
    fun isPromoStillActive(activeTodateString: String): Boolean {
        // Any exception, not only a parse error, reaches the catch. An end instant equal to now
        // counts as inactive.
        return try {
            val activeToDate = ZonedDateTime.parse(activeTodateString, basicIsoFormat)
            activeToDate.isAfter(ZonedDateTime.now())
        } catch (exception: Exception) {
            Log.e(TAG, "Promo offer activeDateTo could not be parsed.")

            false
        }
    }

    /**
     * Checks if promo has started based on activeDateFrom. It is expected to be in the
     * basic ISO 8601 format yyyyMMdd'T'HHmmssX
     * Ex. for Promo valid from August 15, 1:00PM - 20180815T130000Z
     *
     * If we are unable to parse the string, we currently assume the promo has not started
     */
    fun hasPromoStarted(activeFromdateString: String): Boolean {
        // A start instant equal to now counts as not started, because isBefore is strict.
        return try {
            val activeFromDate = ZonedDateTime.parse(activeFromdateString, basicIsoFormat)
            activeFromDate.isBefore(ZonedDateTime.now())
        } catch (exception: Exception) {
            Log.e(TAG, "Promo offer activeDateFrom could not be parsed.")
            false
        }
    }
}
