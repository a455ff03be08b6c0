// Stand-in for net.orandja.shadowlayout.ShadowLayout (a JitPack-only view library, not served):
// a plain FrameLayout that draws no shadow.
package net.orandja.shadowlayout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class ShadowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
