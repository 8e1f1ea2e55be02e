/*
 * Checks the toolbar and its ⋮ menu: search and its paging, the about, settings and error-report
 * screens, the theme switch, the privacy page and push extras that open an item. menu opens the
 * popup and calls its click listener directly, shown waits until the current fragment has a given
 * type and a view, and started drains started intents until one with the wanted action. Search
 * tests submit a query to the toolbar SearchView and then read SearchFragment's list. Several
 * tests launch a second activity to start from a fresh screen.
 */
package org.jallenia

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import org.jallenia.host.Host
import org.jallenia.ui.about.AboutFragment
import org.jallenia.ui.details.DetailsFragment
import org.jallenia.ui.last_news.LastNewsFragment
import org.jallenia.ui.on_kyrgiz.OnKyrgizFragment
import org.jallenia.ui.reading_now.ReadingNowFragment
import org.jallenia.ui.search.SearchFragment
import org.jallenia.ui.search.SearchViewModel
import org.jallenia.ui.send_error_fragment.SendErrorFragment
import org.jallenia.ui.settings.SettingsFragment
import org.jallenia.ui.webview.WebviewFragment
import org.jallenia.utils.pref.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ToolbarScreensTest {
    @Before
    fun setUp() = Host.setUp()

    /** Opens the toolbar's ⋮ menu and clicks [itemId] through the menu's own click handler. */
    private fun menu(activity: MainActivity, itemId: Int) {
        activity.findViewById<View>(R.id.dots_icon).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The listener Robolectric recorded for the popup is called with the item found by id,
        // without a shown menu row being tapped.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
    }

    /**
     * reified T lets the wait check the current fragment's type at run time, so the cast after it
     * holds.
     */
    private inline fun <reified T : Fragment> shown(activity: MainActivity): T {
        Host.waitUntil { Host.current(activity) is T && Host.current(activity)!!.view != null }
        return Host.current(activity) as T
    }

    /**
     * Titles of the rows now attached, in layout order; rows without tvTitle add nothing.
     */
    private fun titles(list: RecyclerView) = (0 until list.childCount)
        .mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tvTitle)?.text?.toString() }

    /**
     * The address last passed to the webview's loadUrl, as its shadow records it.
     */
    private fun loadedUrl(activity: MainActivity) =
        shadowOf(shown<WebviewFragment>(activity).requireView().findViewById<WebView>(R.id.webview)).lastLoadedUrl

    /** The next intent the activity started with [action] (the start also asks for the notification permission). */
    private fun started(activity: MainActivity, action: String): Intent? =
        generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.action == action }

    private fun search(activity: MainActivity, query: String): RecyclerView {
        // Passing true submits the query, which brings up SearchFragment.
        activity.findViewById<SearchView>(R.id.search_view).setQuery(query, true)
        return shown<SearchFragment>(activity).requireView().findViewById(R.id.recyclerView)
    }

    @Test
    fun toolbarSearchShowsMatchingItemsAndATapOpensDetails() {
        val activity = Host.launch()
        val list = search(activity, "турнир")
        val titles = listOf("Сборная вышла в финал турнира по волейболу",
            "Шахматист занял второе место на международном турнире")
        // Exactly these two titles, in this order.
        Host.waitUntil { titles(list) == titles }
        // The toolbar title shows the query.
        assertEquals("турнир", Host.current(activity)!!.requireView().findViewById<TextView>(R.id.toolbar_title).text)
        list.getChildAt(0).performClick()
        assertEquals("1003", shown<DetailsFragment>(activity).requireArguments().getString("id"))
    }

    @Test
    fun searchPagesNearTheEndAndOpensWebItemsInTheWebview() {
        val activity = Host.launch()
        // the stub's default body holds "абзац": all items but the two with their own text
        val list = search(activity, "абзац")
        // At least a first page of 20 rows is in.
        Host.waitUntil { list.adapter!!.itemCount >= 20 }
        // two scroll steps before the main thread turns ask for the next page once
        list.scrollBy(0, 10000)
        list.scrollBy(0, -1)
        Host.waitUntil {
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            // Keeps jumping to the last row until the adapter holds 47 rows.
            list.adapter!!.itemCount == 47
        }
        // A second launch gives a fresh activity for the next search.
        val other = Host.launch()
        val web = search(other, "Репортаж")
        Host.waitUntil { titles(web) == listOf("Репортаж: один день на оптовом рынке") }
        web.getChildAt(0).performClick()
        assertEquals(Host.server.baseUrl() + "web/1020", loadedUrl(other))
    }

    @Test
    fun aNewQueryWhileTheFirstPageLoadsShowsItsOwnResults() {
        val activity = Host.launch()
        activity.findViewById<SearchView>(R.id.search_view).setQuery("абзац", true)
        val looper = shadowOf(Looper.getMainLooper())
        // Runs main-looper tasks one at a time, so the test can stop as soon as the search screen
        // has a view.
        while ((Host.current(activity) as? SearchFragment)?.view == null) looper.runOneTask()
        val fragment = Host.current(activity) as SearchFragment
        val model = ViewModelProvider(fragment)[SearchViewModel::class.java]
        // the first page of "абзац" is still on its way when "турнир" is asked for
        while (model.isLoading.value != true) looper.runOneTask()
        // The new query goes straight to the view model, while the first request may still answer.
        model.resetAndSearch("турнир")
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Only the second query's titles may be attached; rows from the first query must not be
        // mixed in.
        Host.waitUntil { titles(list) == listOf("Сборная вышла в финал турнира по волейболу",
            "Шахматист занял второе место на международном турнире") }
    }

    @Test
    fun searchWithoutResultsSaysSo() {
        val list = search(Host.launch(), "zzzz")
        Host.waitUntil { ShadowToast.getTextOfLatestToast() == "Ничего не найдено" }
        // An empty result leaves the adapter with 0 rows.
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun aboutShowsVersionAndCopyrightOfThisYear() {
        val activity = Host.launch()
        menu(activity, R.id.action_about)
        val view = shown<AboutFragment>(activity).requireView()
        assertEquals("3.25.08.26", view.findViewById<TextView>(R.id.version_num).text.toString())
        val year = Calendar.getInstance().get(Calendar.YEAR)
        assertTrue(view.findViewById<TextView>(R.id.copyright_caution).text.contains("2001-$year"))
    }

    @Test
    fun settingsAreKeptAndTheChosenTabOpensOnTheNextStart() {
        val activity = Host.launch()
        menu(activity, R.id.action_settings)
        val view = shown<SettingsFragment>(activity).requireView()
        view.findViewById<TextView>(R.id.tv_firs_fragment).performClick()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Index 2 of the chooser dialog's list, which must come out as Кыргызча below.
        dialog.listView.performItemClick(null, 2, 2)
        // Each box is clicked once, which unchecks cache and update-on-open, as read back after
        // the next launch.
        view.findViewById<View>(R.id.checkBoxCache).performClick()
        view.findViewById<View>(R.id.checkBoxUpdateOnOpen).performClick()
        view.findViewById<View>(R.id.checkBoxNotification).performClick()
        // The notification box leads to the system notification settings for this package.
        val system = started(activity, Settings.ACTION_APP_NOTIFICATION_SETTINGS)!!
        assertEquals("org.jallenia", system.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        assertEquals("Кыргызча", view.findViewById<TextView>(R.id.tv_firs_fragment_result).text.toString())
        assertFalse(PreferenceHelper(activity).isCacheEnabled)

        val next = Host.launch()
        // The chosen tab is what the new launch opens on.
        shown<OnKyrgizFragment>(next)
        menu(next, R.id.action_settings)
        val again = shown<SettingsFragment>(next).requireView()
        assertEquals("Кыргызча", again.findViewById<TextView>(R.id.tv_firs_fragment_result).text.toString())
        assertFalse(again.findViewById<CheckBox>(R.id.checkBoxCache).isChecked)
        assertFalse(again.findViewById<CheckBox>(R.id.checkBoxUpdateOnOpen).isChecked)
    }

    @Test
    fun themeItemBringsTheAppBackDark() {
        val controller = Host.start()
        val first = controller.get()
        menu(first, R.id.action_theme)
        // The theme item replaces the activity, and the controller's get() then returns the new
        // instance once its bottom bar exists.
        Host.waitUntil { controller.get() !== first && controller.get().findViewById<View>(R.id.nav_view) != null }
        val colorPrimary = TypedValue().also { controller.get().theme.resolveAttribute(android.R.attr.colorPrimary, it, true) }
        // colorPrimary of the new activity's theme resolves to the dark toolbar color.
        assertEquals(ContextCompat.getColor(first, R.color.black_toolbar), colorPrimary.data)
        assertTrue(PreferenceHelper(first).isDarkThemeEnabled())
    }

    @Test
    fun errorReportSendsMessageAndAttachmentByMail() {
        val activity = Host.launch()
        menu(activity, R.id.send_error)
        val view = shown<SendErrorFragment>(activity).requireView()
        view.findViewById<TextView>(R.id.etErrorMessage).text = "Не открывается статья"
        view.findViewById<View>(R.id.btnAttachPhoto).performClick()
        // The attach button starts an activity for a result; the test answers it with RESULT_OK
        // and a content URI as if a photo was picked.
        val picker = shadowOf(activity).nextStartedActivityForResult
        val photo = Uri.parse("content://media/external/images/media/7")
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(photo))
        Host.waitUntil { view.findViewById<RecyclerView>(R.id.rvAttachments).adapter!!.itemCount == 1 }
        view.findViewById<View>(R.id.btnSendError).performClick()

        // Sending starts ACTION_SEND_MULTIPLE carrying the message text, the picked URI as the
        // stream list and a single recipient.
        val mail = started(activity, Intent.ACTION_SEND_MULTIPLE)!!
        assertEquals("com.google.android.gm", mail.`package`)
        assertEquals("Не открывается статья", mail.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(listOf(photo), mail.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM))
        assertEquals("reports@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
    }

    @Test
    fun emptyErrorReportIsRefusedAndAMissingMailAppIsSaid() {
        val activity = Host.launch()
        menu(activity, R.id.send_error)
        val view = shown<SendErrorFragment>(activity).requireView()
        view.findViewById<View>(R.id.btnSendError).performClick()
        assertEquals("Введите текст или прикрепите файлы", ShadowToast.getTextOfLatestToast())
        // With neither text nor an attachment only the toast appears, and no send intent is
        // started.
        assertNull(started(activity, Intent.ACTION_SEND_MULTIPLE))

        // With checkActivities(true), starting an intent no installed activity resolves throws, so
        // the mail intent finds no target and the app reports it in a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        view.findViewById<TextView>(R.id.etErrorMessage).text = "Ошибка"
        view.findViewById<View>(R.id.btnSendError).performClick()
        assertEquals("Gmail не установлен", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun menuOpensPrivacyPolicyInTheWebviewAndMainOpensLastNews() {
        val activity = Host.launch()
        menu(activity, R.id.action_politics_of_confedentional)
        // The policy page loads inside the app's webview.
        assertEquals("https://publisher.example/policy/?from=mobile.ios", loadedUrl(activity))
        val other = Host.launch()
        menu(other, R.id.action_main)
        shown<LastNewsFragment>(other)
    }

    @Test
    fun pushExtrasOpenTheItemsDetailsOrItsPage() {
        // a push tapped while the app runs arrives as a new intent, one tapped while it is closed starts it
        val running = Host.start()
        // newIntent delivers the push extras to the running activity, which opens details for item
        // 1008 of project 3.
        running.newIntent(Intent().putExtra("openDetailsFromPush", true).putExtra("newsId", "1008").putExtra("newsProject", "3"))
        val title = shown<DetailsFragment>(running.get()).requireView().findViewById<TextView>(R.id.newsTitle)
        Host.waitUntil { title.text.toString() == "Юные борцы привезли домой шесть медалей" }

        val link = Host.server.baseUrl() + "web/1008"
        val page = Host.launch(Bundle().apply {
            putBoolean("openWebviewFromPush", true)
            putString("newsLink", link)
        })
        // An activity started with the webview push extras loads the given link.
        assertEquals(link, loadedUrl(page))

        // opened from a push, left and then rotated: the activity stays where the user went
        val cold = Host.start(Bundle().apply {
            putBoolean("openDetailsFromPush", true)
            putString("newsId", "1008")
            putString("newsProject", "3")
        })
        shown<DetailsFragment>(cold.get())
        cold.get().onBackPressedDispatcher.onBackPressed()
        // Back from details leads to ReadingNow.
        shown<ReadingNowFragment>(cold.get())
        // recreate stands for a rotation; the recreated activity is started with the intent that
        // still holds the push extras.
        cold.recreate()
        Host.waitUntil { Host.current(cold.get())?.view != null }
        // Lets main-looper tasks due within one second run, so a late navigation would happen
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The activity must still show ReadingNow, not open details again.
        assertTrue(Host.current(cold.get()) is ReadingNowFragment)
    }
}
