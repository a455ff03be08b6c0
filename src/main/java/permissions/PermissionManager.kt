/*
 * Process-wide singleton that asks only for permissions not yet held, parks the listener under its
 * request code, and pays the listener out once when the host forwards the result. Hosts must pass
 * their onRequestPermissionsResult through; a false return means the code belongs elsewhere.
 */
package permissions

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for runtime permissions and hands the outcome of each request code to its listener.
 */
class PermissionManager private constructor() {

    /**
     * Holds each listener until its result arrives; a second request with the same code replaces
     * the first listener, which is then never called.
     */
    private val listeners = mutableMapOf<Int, PermissionListener>()

    /**
     * Permissions already held are reported as granted at once; the others are asked for.
     */
    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int, listener: PermissionListener) {
        // Held permissions are never asked for again. With CAMERA held, asking for CAMERA and
        // LOCATION requests only LOCATION, and only LOCATION appears in the later callback.
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            listener.onPermissionsGranted(requestCode, ArrayList(permissions.toList()))
            return
        }
        listeners[requestCode] = listener
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
    }

    /**
     * Returns false when no listener waits for this request code.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray): Boolean {
        val listener = listeners.remove(requestCode) ?: return false
        val granted = ArrayList<String>()
        val denied = ArrayList<String>()
        permissions.forEachIndexed { index, permission ->
            if (permission == null) return@forEachIndexed
            // If the grant results are shorter than the permissions, the missing entries count as
            // denied. Empty arrays from an interrupted request fire neither callback, yet they
            // still drop the listener.
            if (grantResults.getOrNull(index) == PackageManager.PERMISSION_GRANTED) granted.add(permission) else denied.add(permission)
        }
        if (granted.isNotEmpty()) listener.onPermissionsGranted(requestCode, granted)
        if (denied.isNotEmpty()) listener.onPermissionsDenied(requestCode, denied)
        return true
    }

    companion object {
        private val instance = PermissionManager()

        @JvmStatic
        fun getInstance(): PermissionManager = instance
    }
}
