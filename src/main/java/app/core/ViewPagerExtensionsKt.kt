package app.core

import androidx.viewpager2.widget.ViewPager2

/**
 * Only onPageSelected forwards its position to listener; the other callbacks do nothing.
 */
fun ViewPager2.addOnPageSelectedListener(listener: (Int) -> Unit) {
    registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            listener(position)
        }
    })
}
