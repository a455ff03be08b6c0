/*
 * Supplies a fragment's arguments Bundle on each call, and throws IllegalStateException when the
 * fragment has no arguments.
 */
package com.bridavia.ebtframework.ui.ebt.update

import android.os.Bundle
import androidx.fragment.app.Fragment

public class ArgumentsBundleProvider(private val fragment: Fragment) : () -> Bundle {
  override fun invoke(): Bundle = fragment.arguments ?:
          throw IllegalStateException("Fragment $fragment has null arguments")
}
