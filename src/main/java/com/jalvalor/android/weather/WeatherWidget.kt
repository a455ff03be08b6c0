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
     * findViewById runs on first access, so all five slots must exist by the first setWeatherData
     * call.
     */
    private val weekdayViews: Array<TextView> by lazy {
        arrayOf(
            findViewById(ColorResourceIds.weekday_1),
            findViewById(ColorResourceIds.weekday_2),
            findViewById(ColorResourceIds.weekday_3),
            findViewById(ColorResourceIds.weekday_4),
            findViewById(ColorResourceIds.weekday_5),
        )
    }

    private val dateViews: Array<TextView> by lazy {
        arrayOf(
            findViewById(ColorResourceIds.date_1),
            findViewById(ColorResourceIds.date_2),
            findViewById(ColorResourceIds.date_3),
            findViewById(ColorResourceIds.date_4),
            findViewById(ColorResourceIds.date_5),
        )
    }

    private val iconViews: Array<ImageView> by lazy {
        arrayOf(
            findViewById(ColorResourceIds.icon_1),
            findViewById(ColorResourceIds.icon_2),
            findViewById(ColorResourceIds.icon_3),
            findViewById(ColorResourceIds.icon_4),
            findViewById(ColorResourceIds.icon_5),
        )
    }

    private val temperatureViews: Array<TextView> by lazy {
        arrayOf(
            findViewById(ColorResourceIds.temperature_1),
            findViewById(ColorResourceIds.temperature_2),
            findViewById(ColorResourceIds.temperature_3),
            findViewById(ColorResourceIds.temperature_4),
            findViewById(ColorResourceIds.temperature_5),
        )
    }

    /**
     * Indexed by DayOfWeek.ordinal (MONDAY = 0 … SUNDAY = 6), so the string needs seven
     * comma-separated names starting with Monday. A Wednesday has ordinal 2 and maps to the third
     * name.
     */
    private val weekdays: List<String> by lazy {
        resources.getString(StringIds.weather_weekdays_short).split(",").map { it.trim() }
    }

    /**
     * The locale is read once, on first use; a later locale change does not reach this formatter.
     */
    private val dateFormatter: DateTimeFormatter by lazy {
        DateTimeFormatter.ofPattern(
            resources.getString(StringIds.weather_short_date_format),
            LocaleManager.getInstance().locale
        )
    }

    fun setWeatherData(weatherData: List<WeatherData>) {
        // Entries beyond the five slots are ignored.
        weatherData.take(weekdayViews.size).forEachIndexed { index, weather ->
            weekdayViews[index].text = weekdays[weather.date.dayOfWeek.ordinal]
            dateViews[index].text = dateFormatter.format(weather.date)
            iconViews[index].setImageResource(
                ConditionIconMapper.getIconResId(weather.conditionId)
            )
            temperatureViews[index].text = weather.temperature
        }

        // This is the full list size, not the number bound. Seven entries keep all five slots
        // visible; two entries hide slots 3–5; an empty list hides every slot.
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
