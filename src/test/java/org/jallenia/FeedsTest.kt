/*
 * Drives the main activity under Robolectric against the stub feed and checks the four list tabs,
 * the drawer's project feed and their view models: first pages, row updates, image address
 * schemes, item taps, paging and pull-to-refresh, the full-screen banner interval, log contents
 * and the new-news bar. Each test calls Host.launch after the shared Host.setUp. Most tests reach
 * a tab through open, which selects the bottom-bar item and waits for the fragment's view and
 * first page. They then read rows through row, which scrolls a position into view before returning
 * its item view. The four tabs put a header at adapter position 0, so items start at row 1 and row
 * counts are one more than item counts, while the project feed starts its items at row 0. Several
 * tests build inputs the stub lacks by replacing the first item of an already loaded list and
 * handing the result to the adapter.
 */
package org.jallenia

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.jallenia.data.models.KyrgizNewsData
import org.jallenia.data.models.LastNewsData
import org.jallenia.host.Host
import org.jallenia.ui.adapters.KyrgizNewsAdapter
import org.jallenia.ui.adapters.LastNewsAdapter
import org.jallenia.ui.adapters.NowReadNewsAdapter
import org.jallenia.ui.adapters.PrNewsAdapter
import org.jallenia.ui.adapters.ProjectAdapter
import org.jallenia.ui.base.BaseNewsFragment
import org.jallenia.ui.details.DetailsFragment
import org.jallenia.ui.last_news.LastNewsFragment
import org.jallenia.ui.last_news.LastNewsViewModel
import org.jallenia.ui.on_kyrgiz.OnKyrgizFragment
import org.jallenia.ui.on_kyrgiz.OnKyrgizViewModel
import org.jallenia.ui.popularity.PopularityFragment
import org.jallenia.ui.popularity.PopularityViewModel
import org.jallenia.ui.pr.PRFragment
import org.jallenia.ui.pr.PRViewModel
import org.jallenia.ui.project.ProjectFragment
import org.jallenia.ui.project.ProjectViewModel
import org.jallenia.ui.reading_now.ReadingNowViewModel
import org.jallenia.ui.webview.WebviewFragment
import org.jallenia.utils.pref.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The four list tabs and the project feed against the stub (stubs/data/news.json). */
@RunWith(RobolectricTestRunner::class)
class FeedsTest {
    @Before
    fun setUp() = Host.setUp()

    /**
     * Bottom-bar item id to the fragment class that item should bring up; open uses it to tell
     * when the switch has landed, and other tests loop over its keys to visit every tab.
     */
    private val tabs = mapOf(
        R.id.lastNewsFragment to LastNewsFragment::class.java, R.id.onKyrgizFragment to OnKyrgizFragment::class.java,
        R.id.popularityFragment to PopularityFragment::class.java, R.id.prFragment to PRFragment::class.java,
    )

    /** Opens [tab] from the bottom bar and waits for its first page (header row + 20). */
    private fun open(activity: MainActivity, tab: Int): RecyclerView {
        val bar = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        // The selection is only changed when another tab is current, so calling open for the tab
        // already shown just waits on it.
        if (bar.selectedItemId != tab) bar.selectedItemId = tab
        // The current fragment must be the tab's class and already have a view, because the list
        // is looked up inside that view next; tabs[tab]!! throws for an id missing from the map.
        Host.waitUntil { tabs[tab]!!.isInstance(Host.current(activity)) && Host.current(activity)!!.view != null }
        val list = Host.current(activity)!!.requireView().findViewById<RecyclerView>(R.id.recyclerViewNews)
        // 21 is the header plus a first page of 20; >= lets the wait pass if more pages are
        // already in.
        Host.waitUntil { list.adapter!!.itemCount >= 21 }
        return list
    }

    /**
     * Scrolling first makes RecyclerView lay out and bind the row, since
     * findViewHolderForAdapterPosition returns null for positions not laid out.
     */
    private fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        Host.waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Opens the drawer and taps its Экономика project; waits for the project feed's view. */
    private fun openEconomyFromTheDrawer(activity: MainActivity) {
        activity.findViewById<View>(R.id.menu_icon).performClick()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val menu = activity.findViewById<RecyclerView>(R.id.leftMenuRecyclerView)
        // The decor view is drawn into this canvas on every check of the wait below, so the view
        // tree gets draw passes while the drawer opens; createBitmap throws if the drawer has zero
        // width or height.
        val frame = Canvas(Bitmap.createBitmap(drawer.width, drawer.height, Bitmap.Config.ARGB_8888))
        // Ends once the drawer is open at the start edge and the menu holds more than one child,
        // so the project item can be among them.
        Host.waitUntil { activity.window.decorView.draw(frame); drawer.isDrawerOpen(GravityCompat.START) && menu.childCount > 1 }
        (0 until menu.childCount).map { menu.getChildAt(it) }.first { Host.texts(it) == listOf("Экономика") }.performClick()
        Host.waitUntil { Host.current(activity) is ProjectFragment && Host.current(activity)!!.view != null }
    }

    /**
     * ViewModelProvider(f) returns the instance already held in f's own ViewModelStore if one was
     * created there. Any fragment that is not one of the first three types is read as PR.
     */
    private fun isPagingLoading(f: Fragment): LiveData<Boolean> = when (f) {
        is LastNewsFragment -> ViewModelProvider(f)[LastNewsViewModel::class.java].isPagingLoading
        is OnKyrgizFragment -> ViewModelProvider(f)[OnKyrgizViewModel::class.java].isPagingLoading
        is PopularityFragment -> ViewModelProvider(f)[PopularityViewModel::class.java].isPagingLoading
        else -> ViewModelProvider(f)[PRViewModel::class.java].isPagingLoading
    }

    /**
     * For each tab the list holds exactly a header and 20 rows, and row 1, the first item,
     * contains the expected texts; for Популярные a second text is expected beside the title.
     */
    @Test
    fun eachTabListsTheStubsFirstPage() {
        val activity = Host.launch()
        for ((tab, shown) in listOf(
            R.id.lastNewsFragment to listOf("В столице открыли новый пешеходный мост через реку"),
            R.id.onKyrgizFragment to listOf("Борбордо жаңы жөө көпүрө ачылды"),
            R.id.popularityFragment to listOf("В столице открыли новый пешеходный мост через реку", "3000"),
            R.id.prFragment to listOf("Партнёрский материал: как выбрать вклад"),
        )) {
            val list = open(activity, tab)
            // Exactly 21, so no second page was loaded when the tab opened.
            assertEquals(21, list.adapter!!.itemCount)
            // containsAll lets the row hold other texts besides those checked.
            assertTrue(Host.texts(row(list, 1)).containsAll(shown))
        }
    }

    @Test
    fun listUpdatesLandPastTheHeaderRow() {
        val activity = Host.launch()
        // Сейчас читают: a new reader count of the first item rebinds row 1, not the header
        val now = activity.findViewById<RecyclerView>(R.id.recyclerViewNews)
        // More than two rows means the header and at least two items are bound, so newsList holds
        // items to copy.
        Host.waitUntil { now.adapter!!.itemCount > 2 }
        val news = ViewModelProvider(Host.current(activity)!!)[ReadingNowViewModel::class.java].newsList.value!!
        (now.adapter as NowReadNewsAdapter).setItems(listOf(news[0].copy(online = 49)) + news.drop(1))
        // Row 1 is the first item under the header, and the changed reader count has to show
        // there.
        assertTrue("Читают: 49" in Host.texts(row(now, 1)))
        // each tab's first page goes in below its header, so the tab opens at its top
        for (tab in tabs.keys) {
            val list = open(activity, tab)
            // Waits until at least two children are attached, so a layout has run before the first
            // visible position is read.
            Host.waitUntil { list.childCount > 1 }
            // Position 0 is the header, so the tab opened at its top.
            assertEquals(0, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        }
    }

    @Test
    fun aProtocolRelativeImageIsAskedForOverHttps() {
        val activity = Host.launch()
        /** The address Glide is asked for by the row at [position]. */
        fun asked(list: RecyclerView, position: Int) = row(list, position).findViewById<View>(R.id.ivImageNews)
            .getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag).toString().substringAfter("[model=").substringBefore(", ")
        // The reading-now list on the start screen.
        val now = activity.findViewById<RecyclerView>(R.id.recyclerViewNews)
        Host.waitUntil { now.adapter!!.itemCount > 2 }
        val read = ViewModelProvider(Host.current(activity)!!)[ReadingNowViewModel::class.java].newsList.value!!
        (now.adapter as NowReadNewsAdapter).setItems(listOf(read[0].copy(imgurl = read[0].imgurl!!.substringAfter("http:"))) + read.drop(1))
        assertEquals("https:" + read[0].imgurl!!.substringAfter("http:"), asked(now, 1))
        // Последнее and a project's feed: imgurl is "//host/x.png" while photo_c stays absolute
        fun relative(it: LastNewsData) = with(it) {
            // Rebuilds the item through its constructor with every field as it was except imgurl.
            LastNewsData(id, project, projects, title, dateUp, photoC, photoCm, catmain, url, imgurl!!.substringAfter("http:"), options)
        }
        val last = open(activity, R.id.lastNewsFragment)
        val items = ViewModelProvider(Host.current(activity)!!)[LastNewsViewModel::class.java].lastNewsList.value!!
        (last.adapter as LastNewsAdapter).submitList(listOf(relative(items[0])) + items.drop(1))
        // Row 1 again, since this list also has its header at 0.
        assertEquals("https:" + relative(items[0]).imgurl, asked(last, 1))
        // as the drawer's Экономика item does
        Host.current(activity)!!.findNavController().navigate(R.id.projectFragment, bundleOf("project" to "Экономика", "id" to "2"))
        // Waits for the project screen and its view before its list is read.
        Host.waitUntil { Host.current(activity) is ProjectFragment && Host.current(activity)!!.view != null }
        val project = Host.current(activity)!!
        val feed = project.requireView().findViewById<RecyclerView>(R.id.recyclerViewNews)
        Host.waitUntil { feed.adapter!!.itemCount > 0 }
        // ProjectViewModel exposes its feed as lastNewsList of LastNewsData, so the same relative
        // helper applies.
        val own = ViewModelProvider(project)[ProjectViewModel::class.java].lastNewsList.value!!
        (feed.adapter as ProjectAdapter).submitList(listOf(relative(own[0])) + own.drop(1))
        // Row 0 here, since the project feed has no header.
        assertEquals("https:" + relative(own[0]).imgurl, asked(feed, 0))
    }

    @Test
    fun aDoubleTapOnAWebRowOpensTheWebviewOnce() {
        val activity = Host.launch()
        // Each of the two tabs has its own adapter and item class, handled case by case in the
        // when below.
        for (tab in listOf(R.id.prFragment, R.id.onKyrgizFragment)) {
            val list = open(activity, tab)
            val f = Host.current(activity)!!
            // the stub's PR and Кыргызча items open details; the first is given again as a web row
            when (val adapter = list.adapter) {
                is PrNewsAdapter -> ViewModelProvider(f)[PRViewModel::class.java].news.value!!
                    .let { adapter.setItems(listOf(it[0].copy(options = it[0].options.copy(isWebview = 1))) + it.drop(1)) }
                is KyrgizNewsAdapter -> ViewModelProvider(f)[OnKyrgizViewModel::class.java].kyrgizNewsList.value!!.let {
                    adapter.submitList(listOf(with(it[0]) {
                        // KyrgizNewsData is rebuilt field by field with isWebview set to 1;
                        // options is nullable and asserted non-null here.
                        KyrgizNewsData(id, project, projects, title, dateUp, photo_c, photo_cm, catmain, url, options!!.copy(isWebview = 1), imgurl)
                    }) + it.drop(1))
                }
            }
            val web = row(list, 1)
            // The two clicks run back to back with nothing processed in between, as a fast double
            // tap would.
            web.performClick()
            web.performClick()
            Host.waitUntil { Host.current(activity) is WebviewFragment }
            // Back leaves the webview so the next pass of the loop starts from a tab.
            activity.onBackPressedDispatcher.onBackPressed()
        }
    }

    @Test
    fun scrollToTheEndAppendsTheNextPageStopsOnAnEmptyOneAndPullReloads() {
        val activity = Host.launch()
        // Declared outside the loop so that afterwards it refers to the list of the last tab
        // opened, Последнее.
        lateinit var list: RecyclerView
        // total is the item count each feed should hold once every page is in; the adapter shows
        // total + 1 rows because of the header.
        for ((tab, total) in listOf(
            R.id.onKyrgizFragment to 21, R.id.popularityFragment to 21, R.id.prFragment to 21, R.id.lastNewsFragment to 40,
        )) {
            list = open(activity, tab)
            // The tab's paging flag, read to tell whether a page request is running.
            val loading = isPagingLoading(Host.current(activity)!!)
            /** Scrolls to the end again and again for [ms]; each scroll near the end may ask for the next page. */
            fun scrollToTheEnd(ms: Long, done: () -> Boolean = { false }) {
                val end = System.currentTimeMillis() + ms
                Host.waitUntil {
                    // Moving up 300 first gives the following scrollBy a distance to cover even
                    // when the list already sits at its end.
                    list.scrollBy(0, -300)
                    list.scrollBy(0, 100000)
                    // The wait ends on done() or when ms have passed; with the default done it
                    // always runs the full ms.
                    done() || System.currentTimeMillis() > end
                }
            }
            // Ends once every page is in and no page request runs; for Последнее that is 40 items
            // plus the header, 41 rows.
            scrollToTheEnd(10000) { list.adapter!!.itemCount == total + 1 && loading.value == false }
            assertEquals(total + 1, list.adapter!!.itemCount)
            scrollToTheEnd(1000) // the next page is empty: paging ends there
            val asked = mutableListOf<Boolean>()
            // Records only true values, one for each time a page request starts from here on.
            loading.observeForever { if (it) asked += it }
            scrollToTheEnd(500)
            // Once the empty page has been seen, further scrolling starts no request and the row
            // count does not change.
            assertEquals(emptyList<Boolean>(), asked)
            assertEquals(total + 1, list.adapter!!.itemCount)
        }
        // Последнее, the last one opened: its last row is the feed's 40th item, and a pull reloads page 1
        assertTrue("В микрорайонах появятся новые детские площадки" in Host.texts(row(list, 40)))
        // The list's direct parent must be the SwipeRefreshLayout; the cast throws otherwise.
        val swipe = list.parent as SwipeRefreshLayout
        // What a pull calls once its spinner has settled (an animation Robolectric draws no frames for)
        val pulled = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (pulled.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // A reload replaces the 40 items with the first page of 20 plus the header instead of
        // adding to them.
        Host.waitUntil { list.adapter!!.itemCount == 21 }
    }

    @Test
    fun drawerProjectOpensItsFeedWithOnlyItsItems() {
        val activity = Host.launch()
        openEconomyFromTheDrawer(activity)
        val project = Host.current(activity)!!
        assertEquals("Экономика", project.requireView().findViewById<TextView>(R.id.toolbar_title).text.toString())
        val list = project.requireView().findViewById<RecyclerView>(R.id.recyclerViewNews)
        Host.waitUntil { list.adapter!!.itemCount > 0 }
        val items = ViewModelProvider(project)[ProjectViewModel::class.java].lastNewsList.value!!
        // Nineteen items, all with project "2", and the adapter shows exactly that many rows with
        // no header.
        assertEquals(19, items.size)
        assertEquals(setOf("2"), items.map { it.project }.toSet())
        assertEquals(19, list.adapter!!.itemCount)
        // the project feed keeps its own cache, not that of Последнее
        assertTrue(PreferenceHelper(activity).getLastNewsCache().isEmpty())
    }

    @Test
    fun itemTapOpensDetailsOrTheWebviewByIsWebview() {
        val activity = Host.launch()
        // Row 1 is the first item under the header.
        row(open(activity, R.id.lastNewsFragment), 1).performClick()
        Host.waitUntil { Host.current(activity) is DetailsFragment }
        val details = Host.current(activity)!!.requireArguments()
        // The id and project arguments are compared together as one pair.
        assertEquals("1001" to "1", details.getString("id") to details.getString("project"))

        // Back returns to Последнее so the next open finds the tab already selected.
        activity.onBackPressedDispatcher.onBackPressed()
        // 1007 is the seventh item; its options.is_webview is 1
        row(open(activity, R.id.lastNewsFragment), 7).performClick()
        Host.waitUntil { Host.current(activity) is WebviewFragment }
        // The webview is given the item's web address as served by Host.server.
        assertEquals(Host.server.baseUrl() + "web/1007", Host.current(activity)!!.requireArguments().getString("url"))
    }

    @Test
    fun fullScreenBannerIsNotShownAgainWithinSixHours() {
        // setBoolean with a null receiver works only on a static field; start clears it so each
        // launch behaves like a fresh process.
        val flag = BaseNewsFragment::class.java.getDeclaredField("hasShownFullScreenBanner").apply { isAccessible = true }
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("jallenia_prefs", 0)
        // Moves the stored last-shown time back by ms; a missing key reads as 0.
        fun movedBack(ms: Long) = prefs.edit().putLong("fullscreen_ad_last_shown", prefs.getLong("fullscreen_ad_last_shown", 0) - ms).apply()
        /** Starts the app as a new process would and returns the full-screen banner's image, if it shows. */
        fun start(): View? {
            flag.setBoolean(null, false)
            val activity = Host.launch()
            open(activity, R.id.lastNewsFragment)
            val bottom = Host.current(activity)!!.requireView().findViewById<View>(R.id.bannerContainer)
            // Waits until either the bottom banner is shown or a close button is in the activity.
            Host.waitUntil { bottom.isShown || activity.findViewById<View?>(R.id.close_button) != null }
            // findViewById returns null when no full-screen banner image is in the window.
            return activity.window.decorView.findViewById(R.id.banner_image)
        }
        val banner = start()!!
        banner.performClick()
        // Tapping the image starts an ACTION_VIEW activity for an item's web address, read here
        // from the application's started intents.
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to Host.server.baseUrl() + "web/1046", opened.action to opened.dataString)

        // Six hours less a minute back: still inside the interval, so the next start shows no
        // banner.
        movedBack(6 * 3600_000L - 60_000)
        assertNull(start())
        // One more minute makes the shift six hours in total, so the third start shows the banner
        // again.
        movedBack(60_000)
        assertTrue(start() != null)
    }

    @Test
    fun theLogHoldsNeitherSessionIdNorToken() {
        Host.launch()
        val prefs = PreferenceHelper(RuntimeEnvironment.getApplication())
        // The first launch is waited on until a token is stored in preferences.
        Host.waitUntil { prefs.getToken() != null }
        val activity = Host.launch() // this start's requests carry the session and token
        for (tab in tabs.keys) open(activity, tab)
        // The session id and the token's aoLi value are the strings no log message may contain.
        val secrets = listOf(prefs.getSessionId()!!, prefs.getToken()!!.aoLi)
        // Collects every captured log message containing either value; the expected list is empty.
        assertEquals(emptyList<String>(), ShadowLog.getLogs().map { it.msg }.filter { m -> secrets.any { it in m } })
    }

    @Test
    fun newNewsBarShowsTheCountOfNewItems() {
        val activity = Host.launch()
        /** The tab's new-news bar, once shown. */
        fun bar(): List<String> {
            val bar = Host.current(activity)!!.requireView().findViewById<View>(R.id.layoutNewNews)
            Host.waitUntil { bar.isShown }
            return Host.texts(bar)
        }
        // Популярные is not part of this loop.
        for (tab in listOf(R.id.lastNewsFragment, R.id.onKyrgizFragment, R.id.prFragment)) {
            open(activity, tab)
            // The bar shows its label and a count: 20 for each tab's first page here, and 19 for
            // Экономика below.
            assertEquals(listOf("Новые новости", "20"), bar())
        }
        openEconomyFromTheDrawer(activity)
        assertEquals(listOf("Новые новости", "19"), bar())
    }

    @Test
    fun pagingAfterARefreshOrAFailedOneAddsNoItemTwice() {
        // View models are made through the application factory in fresh ViewModelStores, so no
        // fragment is involved and each is driven only by direct calls.
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(RuntimeEnvironment.getApplication())
        fun <T : ViewModel> model(type: Class<T>) = ViewModelProvider(ViewModelStore(), factory)[type]
        val last = model(LastNewsViewModel::class.java)
        val kyrgyz = model(OnKyrgizViewModel::class.java)
        val popular = model(PopularityViewModel::class.java)
        val pr = model(PRViewModel::class.java)
        // a second project set while the first one's page is still on its way
        val project = model(ProjectViewModel::class.java).apply { setProjectId(2); setProjectId(1) }
        // Holds a feed's expected full size, its load call (true resets), a reader of its item
        // ids, and the flags that are true while it loads.
        class Feed(val total: Int, val load: (Boolean) -> Unit, val ids: () -> List<String?>, vararg val busy: LiveData<Boolean>)
        for (feed in listOf(
            Feed(40, { last.loadLastNews(it) }, { last.lastNewsList.value!!.map { it.id } }, last.isRefreshing, last.isPagingLoading),
            Feed(21, { kyrgyz.loadKyrgizNews(it) }, { kyrgyz.kyrgizNewsList.value!!.map { it.id } }, kyrgyz.isRefreshing, kyrgyz.isPagingLoading),
            Feed(21, { popular.loadPopularNews(it) }, { popular.popularNews.value!!.map { it.id } }, popular.isRefreshing, popular.isPagingLoading),
            Feed(21, { pr.loadNews(it) }, { pr.news.value!!.map { it.id } }, pr.isRefreshing, pr.isPagingLoading),
            Feed(31, { project.loadLastNews(it) }, { project.lastNewsList.value!!.map { it.id } }, project.isRefreshing, project.isPagingLoading),
        )) {
            // A feed is idle when none of its flags is true; a null value counts as idle.
            fun idle() = Host.waitUntil { feed.busy.none { it.value == true } }
            // Every load is followed by a wait for idle, so no two loads overlap.
            fun load(reset: Boolean) = feed.load(reset).also { idle() }
            idle()
            // No load has been called yet, so these 20 items come from the view model's own first
            // load.
            assertEquals(20, feed.ids().size)
            load(false)
            // Each refresh is tried twice, once answered and once inside Host.serverDown, and
            // paging continues after each.
            for (refresh in listOf({ load(true) }, { Host.serverDown { load(true) } })) {
                refresh()
                load(false)
                // The set size rules out duplicate ids and the list size rules out extra or
                // missing ones; both must equal total.
                assertEquals(feed.total, feed.ids().toSet().size)
                assertEquals(feed.total, feed.ids().size)
            }
        }
        // After setProjectId(2) then setProjectId(1), every item belongs to project 1.
        assertEquals(setOf("1"), project.lastNewsList.value!!.map { it.project }.toSet())
    }
}
