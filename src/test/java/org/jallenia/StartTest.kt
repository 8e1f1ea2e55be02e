/*
 * Checks what the app shows at launch: the reading-now list with its header text, the start tab
 * picked from a stored default, the earlier list kept while Host.serverDown is in effect, and a
 * toast when the network reports no connection.
 */
package org.jallenia

import androidx.recyclerview.widget.RecyclerView
import org.jallenia.host.Host
import org.jallenia.ui.popularity.PopularityFragment
import org.jallenia.ui.reading_now.ReadingNowFragment
import org.jallenia.utils.pref.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = Host.setUp()

    private fun readingNow(activity: MainActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewNews)
        // ?: 0 covers the time before the adapter is set; more than two rows means the header and
        // at least two items.
        Host.waitUntil { (list.adapter?.itemCount ?: 0) > 2 }
        // Texts of the list's views in order, so texts[0] is the header and texts[1] the first
        // item's title.
        return Host.texts(list)
    }

    @Test
    fun startsOnReadingNowWithTheStubsItems() {
        val activity = Host.launch()
        val texts = readingNow(activity)
        assertTrue(Host.current(activity) is ReadingNowFragment)
        assertEquals("Сейчас читают - 172", texts.first())
        assertEquals("В столице открыли новый пешеходный мост через реку", texts[1])
    }

    @Test
    fun storedDefaultTabPicksTheStartTab() {
        // Stored before launch so the first start reads it.
        PreferenceHelper(RuntimeEnvironment.getApplication()).setDefaultTab("Популярные")
        val activity = Host.launch()
        Host.waitUntil { Host.current(activity) is PopularityFragment }
    }

    @Test
    fun failedRequestLeavesTheCachedListShowing() {
        val first = Host.launch()
        readingNow(first)
        // Row count after a successful load, which a launch with the server down must keep.
        val shown = first.findViewById<RecyclerView>(R.id.recyclerViewNews).adapter!!.itemCount
        Host.serverDown {
            val list = Host.launch().findViewById<RecyclerView>(R.id.recyclerViewNews)
            val end = System.currentTimeMillis() + 1500
            // A fixed 1.5 s wait gives the failing request time to finish before the count is
            // compared.
            Host.waitUntil { System.currentTimeMillis() > end }
            assertEquals(shown, list.adapter!!.itemCount)
        }
    }

    @Test
    fun withoutInternetTheAppSaysSo() {
        Host.network(connected = false)
        Host.launch()
        Host.waitUntil { ShadowToast.getTextOfLatestToast() == "Нет подключения к интернету" }
    }
}
