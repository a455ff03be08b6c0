/*
 * A combined protected-and-package visibility that normalizes to Protected. It cannot be compared
 * with Internal.
 */
package app.visibility

import app.descriptors.Visibilities
import app.descriptors.Visibility

object ProtectedAndPackageVisibility : Visibility("protected_and_package", true) {
  /**
   * Returns 0 when equal, null for Internal, 1 for private, and -1 otherwise.
   */
  override fun compareTo(visibility: Visibility): Int? {
    when {
      this == visibility -> return 0
      // not comparable with this visibility
      visibility === Visibilities.Internal -> return null
    }
    return if (Visibilities.isPrivate(visibility)) 1 else -1
  }

  override fun getDisplayName(): String {
    return "protected/*protected and package*/"
  }

  override fun normalize(): Visibility {
    return Visibilities.Protected
  }
}
