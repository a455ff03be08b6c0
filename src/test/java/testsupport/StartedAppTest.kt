package testsupport

import backend.StandInBackend
import org.junit.AfterClass
import org.junit.BeforeClass

/**
 * Base of the tests that start the app: the keystore stand-in and the stand-in backend are up before Robolectric
 * creates the Application, which reads the backend's address.
 */
abstract class StartedAppTest {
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
