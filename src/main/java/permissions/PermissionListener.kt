/*
 * Both methods carry the request code, so one listener can tell its requests apart.
 */
package permissions

/**
 * Result of a runtime permission request made through [PermissionManager].
 */
interface PermissionListener {
    fun onPermissionsGranted(requestCode: Int, grantedPermissions: ArrayList<String>)

    fun onPermissionsDenied(requestCode: Int, deniedPermissions: ArrayList<String>)
}
