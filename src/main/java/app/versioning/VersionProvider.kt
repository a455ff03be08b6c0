/*
 * Declares a single contract for supplying an integer version code.
 */
package app.versioning

interface VersionProvider {
  fun getVersionCode(): Int
}
