package no.lanvalia.android

import android.app.Application
import android.os.Looper
import backend.Backend
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.karumi.dexter.Dexter
import com.solridex.xapotask.data.apis.ApiManagerImpl
import no.lanvalia.android.data.repositories.ActiveUserRepository
import no.lanvalia.android.data.repositories.SettingsRepository
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Base of the app's tests: each test gets a fresh backend stand-in loaded from data.json, and none
 * of the singletons that an earlier test in this JVM left behind.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected lateinit var backend: Backend
    protected val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        listOf(ApiManagerImpl::class.java to "apiManagerImpl", ActiveUserRepository::class.java to "activeUserRepository",
                SettingsRepository::class.java to "activeUserRepository", FirebaseDatabase::class.java to "instance",
                FirebaseAuth::class.java to "instance", Dexter::class.java to "instance").forEach { (type, field) ->
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        backend = Backend.start(0)
        System.setProperty("babo.backend.url", backend.url())
    }

    @After
    fun stopBackend() = backend.stop()

    /** Runs the main looper until [done] holds, while the backend's answers arrive from OkHttp's threads. */
    protected fun idleUntil(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }
}
