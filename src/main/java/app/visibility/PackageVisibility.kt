/*
 * Package visibility ranks just above private, normalizes to Protected, and shows as public.
 */
package app.visibility

import app.descriptors.Visibilities
import app.descriptors.Visibility

object PackageVisibility : Visibility("package", false) {
  /**
   * Returns 0 for itself, 1 against private, and -1 against every other visibility.
   */
  override fun compareTo(visibility: Visibility): Int? {
    when {
      this === visibility -> return 0
      Visibilities.isPrivate(visibility) -> return 1
    }
    return -1
  }

  override fun getDisplayName(): String {
    return "public/*package*/"
  }

  override fun normalize(): Visibility {
    return Visibilities.Protected
  }
}
