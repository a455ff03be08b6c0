/*
 * Builds the settings pane in code as a single switch, with no layout file. The switch starts from
 * the stored flag and writes every toggle straight back through SettingsHelper. So the stored flag
 * changes on each toggle, and nothing needs saving when the pane closes.
 */
package app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import app.core.SettingsHelper
import res.R

/**
 * The notifications pane of the settings screen (its default pane): one switch for the promotional
 * push notifications, kept by SettingsHelper.
 */
object PushUtils {

    @JvmStatic
    fun createFragment(): Fragment = PromoNotificationsFragment()

    class PromoNotificationsFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val settings = SettingsHelper.getInstance()
            val switch = SwitchCompat(inflater.context)
            // 16dp in pixels; at density 3.0 this is 48 px on each side.
            val padding = (16 * resources.displayMetrics.density).toInt()
            switch.setPadding(padding, padding, padding, padding)
            switch.setText(R.string.settings_promo_notifications)
            switch.isChecked = settings.isPromoNotificationsEnabled
            switch.setOnCheckedChangeListener { _, checked -> settings.setPromoNotificationsEnabled(checked) }
            return switch
        }
    }
}
