package app.core

import androidx.viewpager2.widget.ViewPager2

/**
 * Only c forwards its position to listener; the other callbacks do nothing.
 */
fun ViewPager2.addOnPageSelectedListener(listener: (Int) -> Unit) {
    g(object : ViewPager2.OnPageChangeCallback() {
        override fun a(state: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun c(position: Int) {
            listener(position)
        }
    })
}
