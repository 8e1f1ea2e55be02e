/*
 * Hosts the app's single-activity shell: it builds the layout, wires the bottom bar and side
 * drawer to a Navigation controller, and sends push-notification intents to a web view or a news
 * details screen. handleIntent copies the push extras into fields. initUi or navigateFromPush then
 * reads them, posts the navigation to the root view and clears the fields, so each push is acted
 * on once. A destination listener shows or hides the toolbar, bottom bar and drawer for each
 * screen and logs Firebase Analytics events. The activity also subscribes to an FCM topic, asks
 * for notification permission on Android 13+, and checks connectivity every ten seconds until it
 * is destroyed.
 */
package org.jallenia

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jallenia.databinding.ActivityMainBinding
import org.jallenia.ui.navigation_drawer.NavigationDrawerFragment
import org.jallenia.utils.NetworkUtils
import org.jallenia.utils.ThemeUtils
import org.jallenia.utils.pref.PreferenceHelper

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Push state: handleIntent sets these fields, and initUi and navigateFromPush read them and
     * reset them once the navigation has run.
     */
    private var openWebviewFromPush: Boolean = false
    private var webviewUrl: String? = null
    private var openDetailsFromPush: Boolean = false
    private var pushNewsId: String? = null
    private var pushNewsProject: String? = null
    /**
     * Assigned in initUi, so calling openDrawer or closeDrawer before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var drawerLayout: DrawerLayout

    /**
     * Kept so that onDestroy can cancel the polling loop started by startPeriodicNetworkCheck.
     */
    private var networkJob: Job? = null

    /**
     * Registered during construction, as the Activity Result API requires before the activity is
     * STARTED; requestNotificationPermissionIfNeeded launches it only on API 33 and above.
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                Log.d("MainActivity", "Разрешение на уведомления получено")
            } else {
                Log.w("MainActivity", "Разрешение на уведомления отклонено")
                // A denial only logs and shows a short toast; the request is launched again on a
                // later onCreate while the permission is still not granted.
                Toast.makeText(this, "Уведомления отключены", Toast.LENGTH_SHORT).show()
            }
        }

    /**
     * Destination ids whose screens hide the toolbar container; the destination listener checks
     * this set on every navigation.
     */
    private val fragmentsWithoutToolbar = setOf(

        R.id.aboutFragment,
        R.id.signInFragment,
        R.id.signUpFragment,
        R.id.settingsFragment,
        R.id.detailsFragment,
        R.id.codeVerificationFragment,
        R.id.changePasswordFragment,
        R.id.changePasswordCodeFragment,
        R.id.searchFragment,
        R.id.webviewFragment,
        R.id.projectFragment,
        R.id.sendErrorFragment
        // Добавьте ID фрагментов, где не нужен Toolbar
    )

    /**
     * Holds the same twelve ids as fragmentsWithoutToolbar, so a screen added to only one of the
     * three sets hides only part of the surrounding UI.
     */
    private val fragmentsWithoutBottomNav = setOf(
        R.id.signInFragment,
        R.id.signUpFragment,
        R.id.aboutFragment,
        R.id.settingsFragment,
        R.id.codeVerificationFragment,
        R.id.changePasswordFragment,
        R.id.changePasswordCodeFragment,
        R.id.searchFragment,
        R.id.detailsFragment,
        R.id.webviewFragment,
        R.id.projectFragment,
        R.id.sendErrorFragment

        // Добавьте ID фрагментов, где не нужен BottomNavigationView
    )

    /**
     * Screens in this set also lock the drawer closed, so an edge swipe cannot open it over them.
     */
    private val fragmentsWithoutNavDrawer = setOf(
        R.id.signInFragment,
        R.id.signUpFragment,
        R.id.aboutFragment,
        R.id.settingsFragment,
        R.id.codeVerificationFragment,
        R.id.changePasswordFragment,
        R.id.changePasswordCodeFragment,
        R.id.searchFragment,
        R.id.detailsFragment,
        R.id.webviewFragment,
        R.id.projectFragment,
        R.id.sendErrorFragment
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("MainActivity", "onCreate called, savedInstanceState=$savedInstanceState")
        // Runs before super.onCreate, so fragments restored by super and the layout inflated in
        // initUi are both created after the saved theme is applied.
        ThemeUtils.applySavedTheme(this)
        super.onCreate(savedInstanceState)
        // The was_app_opened flag is reset only on a fresh launch; a rotation or other recreation
        // leaves its stored value alone.
        if (savedInstanceState == null) {
            PreferenceHelper(this).putBoolean("was_app_opened", false)
        }
        // The push extras are read before initUi because initUi checks openWebviewFromPush and
        // webviewUrl to choose the first screen. They are read on a fresh start only: a
        // recreation keeps the intent, and its restored screens already hold the pushed item.
        if (savedInstanceState == null) handleIntent(intent)
        // True only on a fresh start; after recreation the NavController restores its own back
        // stack, so the default tab is not selected again.
        initUi(savedInstanceState == null)
        // Each onCreate starts a new polling job, and the previous instance's job is cancelled in
        // its onDestroy.
        startPeriodicNetworkCheck()
        subscribeToTopic()
        requestNotificationPermissionIfNeeded()
        // Posted after initUi's own post. On a web-view push, initUi's runnable runs first and
        // clears the flags, so this call acts only on a details push.
        binding.root.post {
            navigateFromPush()
        }
    }

    private fun initUi(firstSetStartTab: Boolean) {
        // Every use of binding depends on this inflation, so nothing may touch binding before
        // initUi runs.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        firebaseAnalytics = Firebase.analytics
        logAppOpenEvent()
        drawerLayout = binding.drawerLayout
        // Replaced on every onCreate, including recreation, so a restored drawer fragment is
        // swapped for a fresh NavigationDrawerFragment.
        supportFragmentManager.beginTransaction()
            .replace(R.id.nav_drawer_container, NavigationDrawerFragment())
            .commit()

        // Fails fast when the layout has no NavHostFragment under this id, because nothing below
        // can work without its controller.
        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment_activity_main) as? NavHostFragment
            ?: throw IllegalStateException("NavHostFragment not found for nav_host_fragment_activity_main")

        navHostFragment.navController.let { navController ->
            binding.navView.setupWithNavController(navController)

            // Unlike navigateFromPush, this launch path also pops back to the mobile_navigation
            // graph, so the web view is not stacked on top of whatever the graph first showed.
            if (openWebviewFromPush && !webviewUrl.isNullOrBlank()) {
                val bundle = Bundle().apply { putString("url", webviewUrl) }
                binding.root.post {
                    val options = NavOptions.Builder()
                        .setLaunchSingleTop(true)
                        .setPopUpTo(R.id.mobile_navigation, false)
                        .build()
                    navController.navigate(R.id.webviewFragment, bundle, options)
                    openWebviewFromPush = false
                    webviewUrl = null
                }
            } else if (firstSetStartTab) {
                val preferenceHelper = PreferenceHelper(this)
                // Maps the stored tab label to a destination; any label not listed, including a
                // missing one, falls back to readingNowFragment.
                val startFragmentId = when (preferenceHelper.getDefaultTab()) {
                    "Сейчас читают" -> R.id.readingNowFragment
                    "Последнее" -> R.id.lastNewsFragment
                    "Кыргызча" -> R.id.onKyrgizFragment
                    "Популярные" -> R.id.popularityFragment
                    "PR" -> R.id.prFragment
                    else -> R.id.readingNowFragment
                }

                // Setting selectedItemId fires the listener installed by setupWithNavController,
                // which navigates to that tab; the check skips this when the tab is already
                // selected.
                binding.navView.post {
                    if (binding.navView.selectedItemId != startFragmentId) {
                        binding.navView.selectedItemId = startFragmentId
                    }
                }
            }
            // Fires on every destination change, including the initial one, so every visibility
            // and analytics step below also runs at launch and on back navigation.
            navController.addOnDestinationChangedListener { _, destination, _ ->
                binding.toolbarFragmentContainer.visibility =
                    if (destination.id in fragmentsWithoutToolbar) View.GONE else View.VISIBLE

                binding.navView.visibility =
                    if (destination.id in fragmentsWithoutBottomNav) View.GONE else View.VISIBLE

                if (destination.id in fragmentsWithoutNavDrawer) {
                    binding.navDrawerContainer.visibility = View.GONE
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                } else {
                    binding.navDrawerContainer.visibility = View.VISIBLE
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                }

                // Only the five tab destinations produce a name, and the click event is logged for
                // any arrival at them, including the default tab chosen at launch or a back press.
                val tabName = when (destination.id) {
                    R.id.readingNowFragment -> "Сейчас читают"
                    R.id.lastNewsFragment -> "Последнее"
                    R.id.onKyrgizFragment -> "Кыргызча"
                    R.id.popularityFragment -> "Популярные"
                    R.id.prFragment -> "PR"
                    else -> null
                }

                tabName?.let { logBottomNavClick(it) }

                val navHost = supportFragmentManager
                    .findFragmentById(R.id.nav_host_fragment_activity_main)
                // This takes the first child fragment, which can still be the previous screen
                // during a transition. When no fragment is found, the class is reported as
                // org.jallenia.Unknown.
                val actualFragment = navHost?.childFragmentManager
                    ?.fragments
                    ?.firstOrNull()

                val screenClass = actualFragment?.javaClass?.name ?: "org.jallenia.Unknown"
                // A destination without a label is reported as Unknown.
                val screenName = destination.label?.toString() ?: "Unknown"
                trackScreenView(screenName, screenClass)
            }

            drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
                // Refreshes the drawer contents each time it opens; if the fragment is not
                // attached yet, the cast gives null and nothing happens.
                override fun onDrawerOpened(drawerView: View) {
                    val drawerFragment = supportFragmentManager
                        .findFragmentById(R.id.nav_drawer_container) as? NavigationDrawerFragment
                    drawerFragment?.updateUI()
                }

                override fun onDrawerClosed(drawerView: View) {}
                override fun onDrawerStateChanged(newState: Int) {}
            })
        }
    }

    private fun requestNotificationPermissionIfNeeded() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older
        // versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    private fun startPeriodicNetworkCheck() {
        // Runs on IO and switches to Main only to show the toast. lifecycleScope keeps it running
        // while the activity is stopped, and cancellation surfaces at delay.
        networkJob = lifecycleScope.launch(Dispatchers.IO) {
            while (isActive) {
                // Проверка сети
                if (!NetworkUtils.isNetworkAvailable(applicationContext)) {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(
                            this@MainActivity,
                            "Нет подключения к интернету",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                // 10 000 ms, so while offline a long toast appears roughly every ten seconds.
                delay(10000) // 10 секунд
            }
        }
    }

    /**
     * Called from initUi on every onCreate, including recreations and push launches, always with
     * method manual_open.
     */
    private fun logAppOpenEvent() {
        val bundle = Bundle().apply {
            putString("method", "manual_open")
        }
        firebaseAnalytics.logEvent("app_open", bundle)
    }

    /**
     * Uses the standard SCREEN_VIEW event and parameter keys, so these screens are reported as
     * normal Firebase screen views.
     */
    private fun trackScreenView(screenName: String, screenClass: String) {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass)
        }
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    private fun logBottomNavClick(tabName: String) {
        val bundle = Bundle().apply {
            putString("tab_name", tabName) // Название вкладки из bottomNav
        }
        firebaseAnalytics.logEvent("bottom_navigation_click", bundle)
    }

    /**
     * Public so code outside the activity can drive the drawer; both methods need initUi to have
     * run first.
     */
    fun openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START)
    }

    fun closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START)
    }

    override fun onDestroy() {
        // Stops the polling loop before the activity is torn down.
        networkJob?.cancel()
        super.onDestroy()
    }

    /**
     * Handles an intent delivered to the running instance. setIntent is not called, so getIntent
     * still returns the launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent?.let {
            handleIntent(it) // Обновляем данные из нового Intent
            navigateFromPush()
        }
    }

    private fun navigateFromPush() {
        // If the host or its controller is missing, nothing navigates and the push fields stay
        // set.
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main) as? NavHostFragment
        navHost?.navController?.let { navController ->
            if (openWebviewFromPush && !webviewUrl.isNullOrBlank()) {
                val bundle = Bundle().apply { putString("url", webviewUrl) }
                binding.root.post {
                    val options = NavOptions.Builder().setLaunchSingleTop(true).build()
                    navController.navigate(R.id.webviewFragment, bundle, options)
                    openWebviewFromPush = false
                    webviewUrl = null
                }
            } else if (openDetailsFromPush && !pushNewsId.isNullOrBlank() && !pushNewsProject.isNullOrBlank()) {
                val bundle = Bundle().apply {
                    putString("id", pushNewsId)
                    putString("project", pushNewsProject)
                    // Passed to the details screen as the tab_name argument, next to id and
                    // project.
                    putString("tab_name", "push")
                }
                binding.root.post {
                    val options = NavOptions.Builder().setLaunchSingleTop(true).build()
                    navController.navigate(R.id.detailsFragment, bundle, options)
                    openDetailsFromPush = false
                    pushNewsId = null
                    pushNewsProject = null
                }
            }
        }
    }

    private fun handleIntent(intent: Intent) {
        // Every field is overwritten, so a later intent without push extras clears a pending push:
        // the booleans default to false and the strings to null.
        openWebviewFromPush = intent.getBooleanExtra("openWebviewFromPush", false)
        webviewUrl = intent.getStringExtra("newsLink")

        openDetailsFromPush = intent.getBooleanExtra("openDetailsFromPush", false)
        pushNewsId = intent.getStringExtra("newsId")
        pushNewsProject = intent.getStringExtra("newsProject")

        Log.d("MainActivity", "📥 handleIntent: web=$webviewUrl, detailsId=$pushNewsId, project=$pushNewsProject")
    }

    private fun subscribeToTopic() {
        // Subscribes on every onCreate; the result is only logged, and a failure is not retried
        // here.
        FirebaseMessaging.getInstance().subscribeToTopic("topnews_android")
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.d("MainActivity", "Subscribed to topic topnews_android")
                } else {
                    Log.e("MainActivity", "Failed to subscribe to topic", task.exception)
                }
            }
    }
}
