/*
 * Fills a fixed five-column forecast strip from a list of WeatherData. Each column has four views,
 * looked up lazily into parallel arrays, so column i uses element i of every array. setWeatherData
 * writes up to five entries, then shows the first n columns and hides the rest, where n is the
 * list size.
 */
package com.jalvalor.android.weather

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalvalor.android.weather.data.WeatherData
import app.core.LocaleManager
import org.threeten.bp.format.DateTimeFormatter
import app.res.ColorResourceIds
import app.res.StringIds
import app.weather.ConditionIconMapper

class WeatherWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Lazy, so the lookups run on first use in setWeatherData. requireViewById throws if no child
     * has the id.
     */
    private val weekdayViews: Array<TextView> by lazy {
        arrayOf(
            requireViewById(ColorResourceIds.weekday_1),
            requireViewById(ColorResourceIds.weekday_2),
            requireViewById(ColorResourceIds.weekday_3),
            requireViewById(ColorResourceIds.weekday_4),
            requireViewById(ColorResourceIds.weekday_5),
        )
    }

    private val dateViews: Array<TextView> by lazy {
        arrayOf(
            requireViewById(ColorResourceIds.date_1),
            requireViewById(ColorResourceIds.date_2),
            requireViewById(ColorResourceIds.date_3),
            requireViewById(ColorResourceIds.date_4),
            requireViewById(ColorResourceIds.date_5),
        )
    }

    private val iconViews: Array<ImageView> by lazy {
        arrayOf(
            requireViewById(ColorResourceIds.icon_1),
            requireViewById(ColorResourceIds.icon_2),
            requireViewById(ColorResourceIds.icon_3),
            requireViewById(ColorResourceIds.icon_4),
            requireViewById(ColorResourceIds.icon_5),
        )
    }

    private val temperatureViews: Array<TextView> by lazy {
        arrayOf(
            requireViewById(ColorResourceIds.temperature_1),
            requireViewById(ColorResourceIds.temperature_2),
            requireViewById(ColorResourceIds.temperature_3),
            requireViewById(ColorResourceIds.temperature_4),
            requireViewById(ColorResourceIds.temperature_5),
        )
    }

    /**
     * Indexed by DayOfWeek.ordinal, which counts Monday as 0, so the resource must list seven
     * comma-separated names starting with Monday. For example, a Wednesday date reads entry 2.
     */
    private val weekdays: List<String> by lazy {
        resources.getString(StringIds.weather_weekdays_short).split(",").map { it.trim() }
    }

    /**
     * The locale is read once on first use; lazy caches the formatter, so later locale changes do
     * not reach this instance.
     */
    private val dateFormatter: DateTimeFormatter by lazy {
        DateTimeFormatter.ofPattern(
            resources.getString(StringIds.weather_short_date_format),
            LocaleManager.getInstance().getLocale()
        )
    }

    fun setWeatherData(weatherData: List<WeatherData>) {
        // take caps the loop at the five columns, so extra entries are ignored and no array is
        // indexed past its end.
        weatherData.take(weekdayViews.size).forEachIndexed { index, weather ->
            weekdayViews[index].text = weekdays[weather.date.dayOfWeek.ordinal]
            dateViews[index].text = dateFormatter.format(weather.date)
            iconViews[index].setImageResource(
                ConditionIconMapper.getIconResId(weather.conditionId)
            )
            temperatureViews[index].text = weather.temperature
        }

        // Compared against indices 0 to 4, so a count above five shows all columns. For example,
        // three entries show columns 0 to 2 and hide 3 and 4, including any text left from an
        // earlier call.
        val visibleCount = weatherData.size
        weekdayViews.forEachIndexed { index, view ->
            view.visibility = if (index < visibleCount) VISIBLE else GONE
        }
        dateViews.forEachIndexed { index, view ->
            view.visibility = if (index < visibleCount) VISIBLE else GONE
        }
        iconViews.forEachIndexed { index, view ->
            view.visibility = if (index < visibleCount) VISIBLE else GONE
        }
        temperatureViews.forEachIndexed { index, view ->
            view.visibility = if (index < visibleCount) VISIBLE else GONE
        }
    }
}
