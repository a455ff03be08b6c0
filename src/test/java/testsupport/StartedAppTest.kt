package testsupport

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import backend.StandInBackend
import org.junit.AfterClass
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf

/**
 * Base of the tests that start the app: the keystore stand-in and the stand-in backend are up before Robolectric
 * creates the Application, which reads the backend's address.
 */
abstract class StartedAppTest {
    /** Runs the main looper until [done] holds (background work such as HTTP calls ends there), or fails. */
    protected fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out: $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** A view and all below it. */
    protected fun views(root: View): Sequence<View> = sequenceOf(root) +
        if (root is ViewGroup) (0 until root.childCount).asSequence().flatMap { views(root.getChildAt(it)) } else emptySequence()

    companion object {
        lateinit var backend: StandInBackend

        @BeforeClass @JvmStatic
        fun startBackend() {
            FakeAndroidKeyStore.install()
            backend = StandInBackend.startForApp()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }
}
