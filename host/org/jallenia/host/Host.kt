package org.jallenia.host

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import okhttp3.OkHttpClient
import org.jallenia.MainActivity
import org.jallenia.R
import org.jallenia.stub.StubServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration
import java.util.logging.Level
import java.util.logging.Logger

/**
 * Plays the device's part for the app under Robolectric, its host here: the stub server with the base-URL
 * setting pointed at it, Firebase's init provider (Robolectric starts no manifest provider), and waiting
 * for the app's network work to reach the main thread.
 */
object Host {
    /** The app logs the headers of every request and answer; kept to warnings here. */
    private val okHttpLog = Logger.getLogger(OkHttpClient::class.java.name).apply { level = Level.WARNING }

    private var running: StubServer? = null

    val server: StubServer
        get() = running ?: StubServer.start(0).also {
            running = it
            System.setProperty("jallenia.base_url", it.baseUrl())
        }

    /** Runs [block] while the server is down, then starts it again on the same port. */
    fun <T> serverDown(block: () -> T): T {
        val port = server.port()
        server.stop()
        try {
            return block()
        } finally {
            running = StubServer.start(port)
        }
    }

    /** Starts MainActivity as the launcher does, with [extras] on its intent. */
    fun launch(extras: Bundle? = null): MainActivity = start(extras).get()

    /** [launch], keeping the controller (recreate, new intents). */
    fun start(extras: Bundle? = null): ActivityController<MainActivity> {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        extras?.let { intent.putExtras(it) }
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /** The fragment the nav host shows now. */
    fun current(activity: MainActivity): Fragment? = activity.supportFragmentManager
        .findFragmentById(R.id.nav_host_fragment_activity_main)?.childFragmentManager?.primaryNavigationFragment

    fun setUp() {
        server
        okHttpLog
        network(connected = true)
        // Android has one Application a process, Robolectric one a test; lifecycle's factory keeps the first it
        // is given, which would hand each later test's view models an earlier test's Application (and prefs).
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "org.jallenia.firebaseinitprovider")
        }
    }

    /** Gives the device a validated internet connection, or none. */
    fun network(connected: Boolean) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (connected) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    /** Runs the main looper until [condition] holds; fails after [timeoutMs]. */
    fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** The texts of the shown TextViews under [view], in drawing order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
