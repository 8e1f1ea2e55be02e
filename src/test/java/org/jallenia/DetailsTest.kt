/*
 * Opens articles in a launched MainActivity, either from a Reading now row or from push extras. It
 * checks what the details screen shows: title, date, body, header image, map marker, gallery
 * pager, full-screen images, embedded pages, the appended next article and the chosen text size.
 * The helpers all and find walk the view tree, and row scrolls a RecyclerView until a holder
 * exists for a position. Each test waits with Host.waitUntil for asynchronous loads and reads
 * DetailsViewModel's request log through ShadowLog.
 */
package org.jallenia

import android.text.Spanned
import android.text.style.SuperscriptSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.github.chrisbanes.photoview.PhotoView
import org.jallenia.host.Host
import org.jallenia.ui.details.DetailsFragment
import org.jallenia.ui.details.DetailsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.overlay.Marker
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DetailsTest {
    /**
     * Title of the article behind row 1 of the list; its body also begins with this text.
     */
    private val bridge = "В столице открыли новый пешеходный мост через реку"

    @Before
    fun setUp() = Host.setUp()

    /**
     * Pre-order walk: a view comes before its children, so first over this list finds the
     * outermost match.
     */
    private fun all(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    /**
     * first throws NoSuchElementException when no view of that type exists.
     */
    private fun <T : View> find(root: View, type: Class<T>): T = type.cast(all(root).first { type.isInstance(it) })

    private fun RecyclerView.row(position: Int): View {
        // Waits for the data before scrolling, then for the holder, because the row is bound only
        // on a later layout pass.
        Host.waitUntil { (adapter?.itemCount ?: 0) > position }
        scrollToPosition(position)
        Host.waitUntil { (adapter?.itemCount ?: 0) > position && findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps row [position] of Reading now and waits until the details screen shows its body. */
    private fun open(activity: MainActivity, position: Int = 1): DetailsFragment {
        Host.waitUntil { activity.findViewById<RecyclerView>(R.id.recyclerViewNews)?.isAttachedToWindow == true }
        activity.findViewById<RecyclerView>(R.id.recyclerViewNews).row(position).performClick()
        // Waits for the fragment's view first, then for newsContainer to gain children, which
        // marks the body as drawn.
        Host.waitUntil { (Host.current(activity) as? DetailsFragment)?.view != null }
        val details = Host.current(activity) as DetailsFragment
        Host.waitUntil { details.requireView().findViewById<ViewGroup>(R.id.newsContainer).childCount > 0 }
        return details
    }

    /**
     * The first TextView in pre-order under newsContainer counts as the body.
     */
    private fun body(root: View) = all(root.findViewById(R.id.newsContainer)).filterIsInstance<TextView>().first()

    /** Scrolls to the end of the article and waits for the next article to be appended. */
    private fun nextArticle(root: View): View {
        val scroll = root.findViewById<NestedScrollView>(R.id.scrollView)
        // Scrolling by the child's full measured height reaches the end of the article; the next
        // article is then expected as row 0 of newsRecycler.
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight)
        return root.findViewById<RecyclerView>(R.id.newsRecycler).row(0)
    }

    @Test
    fun listItemOpensTheArticleWithItsImageBodyAndMap() {
        val root = open(Host.launch()).requireView()
        assertEquals(bridge, root.findViewById<TextView>(R.id.newsTitle).text.toString())
        assertEquals("2025-08-26 18:40", root.findViewById<TextView>(R.id.newsTime).text.toString())
        assertEquals("Новости", root.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertTrue(body(root).text.startsWith("$bridge. Это первый абзац новости 1001"))
        Host.waitUntil { root.findViewById<ImageView>(R.id.ivHeaderImage).drawable != null }
        // One request per open, with the row's tab and position as referer.
        val requests = ShadowLog.getLogsForTag("DetailsViewModel").filter { it.msg.contains("\"referer\"") }
        assertEquals(1, requests.size)
        // The closing quote makes the match end exactly at b=1, so a position such as b=10 would
        // not pass.
        assertTrue(requests[0].msg.contains("from=app&place=nowread&b=1\""))
        val map = root.findViewById<View>(R.id.mapView) as org.osmdroid.views.MapView
        val marker = map.overlays.single() as Marker
        // The 1e-9 tolerance compares the coordinates all but exactly.
        assertEquals(42.8746, marker.position.latitude, 1e-9)
        assertEquals(74.5698, marker.position.longitude, 1e-9)

        // The toolbar's refresh draws the article again, still with one marker.
        val before = body(root)
        root.findViewById<View>(R.id.icRefresh).performClick()
        // The refresh is seen as a new body view instance, not as changed text.
        Host.waitUntil { body(root) !== before }
        // A single overlay after the redraw means the earlier marker was not kept alongside the
        // new one.
        assertEquals(1, map.overlays.size)
    }

    /** Opens article [id] of [project] as a push does. */
    private fun push(id: String, project: String): Pair<MainActivity, View> {
        // The same extras a push carries: the flag plus the article id and project.
        val activity = Host.launch(bundleOf("openDetailsFromPush" to true, "newsId" to id, "newsProject" to project))
        Host.waitUntil { (Host.current(activity)?.view?.findViewById<ViewGroup>(R.id.newsContainer)?.childCount ?: 0) > 0 }
        return activity to Host.current(activity)!!.requireView()
    }

    /** The address Glide was asked to load into [image]. */
    private fun model(image: ImageView) =
        image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag).toString().substringAfter("[model=")

    /** 1005's body: a superscript, a protocol-relative image, an embedded page. */
    private fun assertBodyOf1005(body: View) {
        val text = all(body).filterIsInstance<TextView>().single { it.text.contains("4800 м2") }.text as Spanned
        // single() also asserts that the text holds exactly one superscript.
        val sup = text.getSpans(0, text.length, SuperscriptSpan::class.java).single()
        assertEquals("2", text.substring(text.getSpanStart(sup), text.getSpanEnd(sup)))
        // The protocol-relative image source must end up as an https address.
        assertTrue(model(find(body, AppCompatImageView::class.java)).startsWith("https://127.0.0.1/img/body1005.png"))
    }

    @Test
    fun embeddedPageIsDestroyedOnRedrawAndOnLeaving() {
        val (activity, root) = push("1005", "1")
        val body = root.findViewById<ViewGroup>(R.id.newsContainer)
        assertBodyOf1005(body)
        // singleOrNull gives null while no WebView, or more than one, has loaded the embedded
        // page.
        fun embed() = all(body).filterIsInstance<WebView>().singleOrNull { shadowOf(it).lastLoadedUrl.orEmpty().endsWith("/web/1016") }
        val first = embed()!!
        root.findViewById<View>(R.id.icRefresh).performClick()
        // A different WebView instance marks the redraw; the one it replaced must have been
        // destroyed.
        Host.waitUntil { embed().let { it != null && it !== first } }
        assertTrue(shadowOf(first).wasDestroyCalled())
        val second = embed()!!
        activity.onBackPressedDispatcher.onBackPressed()
        Host.waitUntil { Host.current(activity) !is DetailsFragment }
        assertTrue(shadowOf(second).wasDestroyCalled())
    }

    @Test
    fun appendedArticleKeepsSuperscriptsAndImageAddressesAndLeavingDestroysItsEmbed() {
        val (activity, root) = push("1004", "4")
        // The article after 1004 is 1005, so its appended body is checked with the same helper as
        // the pushed one.
        val next = nextArticle(root).findViewById<View>(R.id.newsContainer_item)
        assertBodyOf1005(next)
        val embed = find(next, WebView::class.java)
        activity.onBackPressedDispatcher.onBackPressed()
        Host.waitUntil { Host.current(activity) !is DetailsFragment }
        assertTrue(shadowOf(embed).wasDestroyCalled())
    }

    @Test
    fun scrollingToTheEndAppendsTheNextArticleOnce() {
        val activity = Host.launch()
        val root = open(activity).requireView()
        val next = nextArticle(root)
        assertEquals("Национальный банк сохранил учётную ставку", next.findViewById<TextView>(R.id.newsTitle_item).text.toString())

        // The server answers the same next article again: it is not appended a second time.
        val viewModel = ViewModelProvider(activity)[DetailsViewModel::class.java]
        val first = viewModel.nextNewsDetail.value
        // Asks for the same next article again. The wait ends when a new answer arrives, and the
        // counts must stay at one.
        viewModel.loadNextNews("1001", "1", "1001", "1")
        Host.waitUntil { viewModel.nextNewsDetail.value !== first }
        assertEquals(1, root.findViewById<RecyclerView>(R.id.newsRecycler).adapter!!.itemCount)
        assertEquals(1, viewModel.newsList.value!!.size)

        // A gallery page of the appended article opens full screen too.
        val pages = find(next, ViewPager2::class.java).getChildAt(0) as RecyclerView
        pages.row(0).performClick()
        val decor = activity.window.decorView as ViewGroup
        // The full-screen view is added as the last child of the decor view, and its only text is
        // the page counter.
        assertEquals("1 / 3", Host.texts(decor.getChildAt(decor.childCount - 1)).single())
    }

    @Test
    fun anotherArticleContinuesAfterItselfNotAfterThePreviousChain() {
        val activity = Host.launch()
        nextArticle(open(activity).requireView())
        activity.onBackPressedDispatcher.onBackPressed()
        Host.waitUntil { Host.current(activity) !is DetailsFragment }
        // Row 3 starts a new chain: its next article must follow it, not the article appended
        // earlier.
        val root = open(activity, 3).requireView()
        assertEquals("Экспорт сельхозпродукции вырос на 12 процентов", root.findViewById<TextView>(R.id.newsTitle).text.toString())
        val next = nextArticle(root)
        assertEquals("Спецпроект: как меняется старый город", next.findViewById<TextView>(R.id.newsTitle_item).text.toString())
    }

    @Test
    fun galleryMarkerIsAPagerOfTheStubsImagesAndOpensFullScreen() {
        val activity = Host.launch()
        val root = open(activity).requireView()
        val gallery = find(root.findViewById(R.id.newsContainer), ViewPager2::class.java)
        // The counter is the second child of the pager's parent.
        val indicator = (gallery.parent as ViewGroup).getChildAt(1) as TextView
        assertEquals(3, gallery.adapter!!.itemCount)
        assertEquals("1 / 3", indicator.text.toString())
        // Without smooth scrolling the page changes at once, so the counter is already updated
        // when read.
        gallery.setCurrentItem(1, false)
        assertEquals("2 / 3", indicator.text.toString())
        val page = (gallery.getChildAt(0) as RecyclerView).row(1)
        Host.waitUntil { find(page, ImageView::class.java).drawable != null }
        page.performClick()
        val decor = activity.window.decorView as ViewGroup
        assertEquals("2 / 3", Host.texts(decor.getChildAt(decor.childCount - 1)).single())
    }

    @Test
    fun imageTapShowsItFullScreenAndBackReturnsToTheSamePlace() {
        val activity = Host.launch()
        val details = open(activity)
        val root = details.requireView()
        val scroll = root.findViewById<NestedScrollView>(R.id.scrollView)
        // Scrolls to 600, opens the image full screen, then goes back: the overlay must be gone,
        // the same fragment shown and the scroll position still 600.
        scroll.scrollTo(0, 600)
        val decor = activity.window.decorView as ViewGroup
        find(root.findViewById(R.id.newsContainer), AppCompatImageView::class.java).performClick()
        val overlay = decor.getChildAt(decor.childCount - 1)
        val photo = find(overlay, PhotoView::class.java)
        Host.waitUntil { photo.drawable != null }

        activity.onBackPressedDispatcher.onBackPressed()
        assertNull(overlay.parent)
        assertSame(details, Host.current(activity))
        assertEquals(600, scroll.scrollY)
    }

    @Test
    fun chosenTextSizeEnlargesTheBodyAndIsKept() {
        val activity = Host.launch()
        val root = open(activity).requireView()
        val before = body(root).textSize
        root.findViewById<View>(R.id.icTextFormatIcon).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // Progress 3 is expected to give a 30 sp body.
        sheet.findViewById<SeekBar>(R.id.textSizeSeekBar).progress = 3
        sheet.findViewById<View>(R.id.btnApply).performClick()
        // Converts 30 sp to pixels at the test density, because textSize is given in pixels.
        val giant = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30f, root.resources.displayMetrics)
        assertTrue(giant > before)
        assertEquals(giant, body(root).textSize, 0.01f)

        activity.onBackPressedDispatcher.onBackPressed()
        Host.waitUntil { Host.current(activity) !is DetailsFragment }
        // Reopening an article must keep the chosen size, and the sheet must again show the label
        // for step 3.
        val again = open(activity).requireView()
        assertEquals(giant, body(again).textSize, 0.01f)
        again.findViewById<View>(R.id.icTextFormatIcon).performClick()
        assertEquals("Гигантский", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textSizeLabel).text.toString())
    }
}
