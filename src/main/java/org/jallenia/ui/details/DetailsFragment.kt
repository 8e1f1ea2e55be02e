/*
 * Shows one news article from DetailsViewModel and keeps appending further articles below it as
 * the reader nears the bottom of the scroll view. onViewCreated reads the id and project arguments
 * and asks the activity-scoped view model to load details. Observers of newsDetail then draw the
 * header image, map, banners, body, links and previous/next rows, while nextNewsDetail and
 * newsList feed NextNewsAdapter. The body HTML is rewritten by processMediaInHtml into marker
 * comments and split on them, so text becomes TextViews or WebViews and each marker becomes an
 * image, gallery, cast list or iframe. Zoom, gallery and cast overlays go straight onto the
 * activity's decor view and are tracked in currentOverlay, so a back press closes them first.
 */
package org.jallenia.ui.details

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.chrisbanes.photoview.PhotoView
import com.google.firebase.analytics.FirebaseAnalytics
import org.jallenia.R
import org.jallenia.data.models.Ad
import org.jallenia.data.models.AdBanner
import org.jallenia.databinding.FragmentDetailsBinding
import org.jallenia.ui.adapters.CastPagerAdapter
import org.jallenia.ui.adapters.ImagePagerAdapter
import org.jallenia.ui.adapters.ImagePagerAdapterFullScreen
import org.jallenia.ui.adapters.LanguageAdapter
import org.jallenia.ui.adapters.NextNewsAdapter
import org.jallenia.ui.adapters.StorynetAdapter
import org.jallenia.ui.toolbar.AppBarLayoutDetails
import org.jallenia.utils.AdTimerUtil
import org.jallenia.utils.DateTimeUtils
import org.jallenia.utils.HtmlMediaRenderer
import org.jallenia.utils.TextSizeBottomSheetUtils
import org.jallenia.utils.ThemeUtils
import org.jallenia.utils.pref.PreferenceHelper
import org.osmdroid.config.Configuration
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker
import unnamed.DetailsNewsInfo
import unnamed.Elem
import unnamed.GalleryImage
import unnamed.Storynet
import unnamed.Translate

/**
 * Also serves as AppBarLayoutDetails.ToolbarActions, so the toolbar can read the article id and
 * project and can start or stop the swipe-refresh spinner through this fragment.
 */
class DetailsFragment : Fragment(), AppBarLayoutDetails.ToolbarActions {
    /**
     * Set in onCreateView and cleared in onDestroyView, so view objects are released while the
     * fragment itself can stay on the back stack.
     */
    private var _binding: FragmentDetailsBinding? = null
    /**
     * Throws if used outside the span from onCreateView to onDestroyView; code that can run later,
     * such as stopRefreshing or applyTextSizeToAllViews, checks view or _binding first.
     */
    private val binding get() = _binding!!
    /**
     * Scoped to the activity, so its lists outlive this fragment; that is why navigating to
     * another DetailsFragment clears newsList first.
     */
    private val viewModel: DetailsViewModel by activityViewModels()
    private lateinit var preferenceHelper: PreferenceHelper
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Body TextViews built in observeDetails, kept so later text-size and theme changes can reach
     * them. The list is cleared each time the body is rebuilt, so it only ever holds views of the
     * current render.
     */
    private val dynamicTextViews = mutableListOf<TextView>()
    private lateinit var nextNewsAdapter: NextNewsAdapter
    /**
     * Passed to every loadDetails call; falls back to "unknown" when the argument is missing.
     */
    private lateinit var tabName: String
    /**
     * When null, the scroll listener passes the current cursor id and project in their place to
     * loadNextNews.
     */
    private var initialId: String? = null
    private var initialProject: String? = null
    /**
     * Paging cursor: id and project of the last article loaded, sent to loadNextNews so the next
     * article follows it. Seeded from the arguments in onCreate and moved on each nextNewsDetail
     * emission.
     */
    private var currentNewsId: String? = null
    private var currentProject: String? = null
    private val prefs by lazy { PreferenceHelper(requireContext()) }
    /**
     * Last pager position returned by the full-screen result listener.
     */
    private var restoredPosition: Int? = null
    /**
     * When set, the result listener moves this pager to the returned page without animation.
     */
    private var viewPager: ViewPager2? = null
    /**
     * The one overlay currently on the decor view. closeOverlay removes it and sets this to null,
     * which the back callbacks read to choose between closing the overlay and passing the press
     * on.
     */
    private var currentOverlay: FrameLayout? = null
    /**
     * Guards paging: set before loadNextNews and cleared when the next article or an error
     * arrives, so the many scroll events near the bottom start only one request.
     */
    private var isLoadingNextNews = false
    /**
     * Makes observeBanners process banners once per view; reset in onDestroyView so a recreated
     * view shows them again.
     */
    private var isBannersShown = false
    /**
     * Debounces toolbar title taps: a second tap within 500 ms of a navigation is ignored.
     */
    private var isNavigatingProject = false
    /**
     * Position sent with each loadDetails call and increased after every call; starts at the
     * "position" argument, or 1 without it.
     */
    private var currentPosition = 1
    /**
     * Main-looper handler that drives the 3-second swipe-refresh timeout; its runnable is removed
     * in onDestroyView so it cannot fire against a released binding.
     */
    private val refreshHandler = Handler(Looper.getMainLooper())
    private val stopRefreshingRunnable = Runnable { stopRefreshing() }
    /**
     * Arguments of the opened article. Swipe refresh reloads these, not the paging cursor, and the
     * toolbar reads them through getDetailsId and getProject.
     */
    private var newsId: String? = null
    private var project: String? = null
    private val galleryPagers = mutableMapOf<String, ViewPager2>()

    /**
     * Reads the arguments here rather than in onViewCreated, because onCreateView's analytics
     * event needs newsId and project before any view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()

        tabName = args.getString("tab_name") ?: "unknown"
        // Defaults to 1 when the caller passed no position.
        currentPosition = args.getInt("position", 1)

        newsId = args.getString("id")
        project = args.getString("project")

        Log.d("DetailsFragment", "Got from args: newsId=$newsId, projectId=$project")

        // The cursor starts at the opened article, so the first bottom-of-page load asks for the
        // article after it.
        currentNewsId = newsId
        currentProject = project
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching; the fragment manager adds the root to the container.
        _binding = FragmentDetailsBinding.inflate(inflater, container, false)
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        // Logged on every view creation, including a return from the back stack, with the id and
        // project read in onCreate.
        firebaseAnalytics.logEvent("details_fragment_opened", Bundle().apply {
            putString("project", project)
            putString("news_id", newsId)
        })
        return binding.root
    }

    /**
     * Order matters here: the result listener needs viewLifecycleOwner, and the saved list must be
     * restored before the empty-list check so that a restored list stops a fresh load.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Local values read again from the arguments; inside this method they shadow the newsId
        // and project fields.
        val projectId = arguments?.getString("project")
        val newsId = arguments?.getString("id")

        if (!projectId.isNullOrEmpty() && !newsId.isNullOrEmpty()) {
        }

        // Must be assigned before applyUserTextSize below and before any text-size bottom sheet
        // opens, as both read it.
        preferenceHelper = PreferenceHelper(requireContext())

        setupFragmentResultListener()
        restoreFromSavedState(savedInstanceState)

        // The adapter is tied to viewLifecycleOwner, so a new one is built for each view; the list
        // it shows comes from the view model.
        nextNewsAdapter = NextNewsAdapter(requireActivity(), viewLifecycleOwner)
        binding.newsRecycler.apply {
            adapter = nextNewsAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }

        // Applies the stored sizes to the fixed views; body TextViews made later read their size
        // from preferences when they are built.
        applyUserTextSize()

        // Each emission is one appended article. Adding it and moving the cursor to its id and
        // project means the next bottom-of-page load continues after it.
        viewModel.nextNewsDetail.observe(viewLifecycleOwner) { details ->
            val news = details?.news
            if (details != null && news != null) {
                nextNewsAdapter.addItem(details)

                currentNewsId = news.id
                // If the article has no project id this becomes null, and the scroll listener then
                // returns early and stops paging.
                currentProject = details.options?.project?.id

                binding.loadingIndicator.visibility = View.GONE
                // Clearing the flag here lets the next scroll to the bottom request another
                // article.
                isLoadingNextNews = false
            }
        }

        // Replaces the adapter's whole list, for example after restoreNewsList or clearNewsList
        // change it.
        viewModel.newsList.observe(viewLifecycleOwner) { list ->
            nextNewsAdapter.setItems(list)
        }

        // Clears the paging guard on failure, so the next scroll to the bottom tries again instead
        // of staying stuck.
        viewModel.error.observe(viewLifecycleOwner) { errorMsg ->
            binding.loadingIndicator.visibility = View.GONE
            isLoadingNextNews = false
        }

        // When the list is still empty, the adapter and the view model's list and current article
        // are reset and the spinner is shown before loading, so nothing from an earlier article is
        // drawn first. This is the one load of a fresh open: a list the view model still holds on
        // return from the back stack makes no new request.
        val currentList = viewModel.newsList.value
        if (currentList.isNullOrEmpty()) {
            if (!newsId.isNullOrBlank() && !projectId.isNullOrBlank()) {
                nextNewsAdapter.clearItems()
                viewModel.clearNewsList()
                viewModel.clearCurrentNews()
                binding.loadingIndicator.visibility = View.VISIBLE
                viewModel.loadDetails(newsId, projectId, currentPosition, tabName)
                currentPosition++
            }
        }

        // Must run after the adapter is set up; it reads the cursor fields filled by the
        // nextNewsDetail observer.
        setupScrollListener()

        // observeDetails and observeBanners both subscribe to newsDetail, so one emission renders
        // the article and handles its banners.
        observeDetails()
        observeBanners()
        setupSwipeRefresh()
    }

    /**
     * Swipe refresh reloads the article from the arguments with the next position; it never
     * refreshes the appended articles.
     */
    private fun setupSwipeRefresh() {
        binding.swipeRefreshLayout.setOnRefreshListener {

            val newsId = this.newsId
            val project = this.project

            if (!newsId.isNullOrBlank() && !project.isNullOrBlank()) {

                // The spinner is shown by hand, and a delayed runnable stops it after 3000 ms even
                // if no response has come. The details and error observers also stop it when a
                // result arrives.
                startRefreshing()
                viewModel.loadDetails(newsId, project, currentPosition, tabName)
                currentPosition++

                refreshHandler.postDelayed(stopRefreshingRunnable, 3000)

            }
        }
    }

    /**
     * Saves the whole appended list so a recreated fragment can refill the view model; the list's
     * elements must be Serializable for the bundle to be written.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // An empty list is saved when the view model has none, and restoreFromSavedState then
        // ignores it.
        val newsList = viewModel.newsList.value ?: emptyList()
        outState.putSerializable("news_list", ArrayList(newsList))
    }


    /**
     * Called before the empty-list check in onViewCreated, so a restored list takes the place of a
     * network load.
     */
    private fun restoreFromSavedState(savedInstanceState: Bundle?) {

        // The safe cast yields null when there is no bundle or no such key; the element type is
        // not checked at runtime.
        val savedList = savedInstanceState?.getSerializable("news_list") as? ArrayList<DetailsNewsInfo>

        // An empty or missing list leaves the view model as it is.
        if (!savedList.isNullOrEmpty()) {
            viewModel.restoreNewsList(savedList)
        }
    }


    /**
     * Receives the result sent under "fullScreenPositionKey" and restores the scroll offset and
     * pager page. Bound to viewLifecycleOwner, so it is dropped when the view is destroyed.
     */
    private fun setupFragmentResultListener() {
        parentFragmentManager.setFragmentResultListener(
            "fullScreenPositionKey",
            viewLifecycleOwner
        ) { _, bundle ->
            val scrollY = bundle.getInt("scrollY", 0)
            // Both values fall back to 0, meaning the top of the page and the first page.
            val position = bundle.getInt("position", 0)

            restoredPosition = position

            // The scroll is posted so it runs after the next layout pass; scrolling before the
            // content is measured could clamp the offset to a smaller height.
            binding.scrollView.post {
                binding.scrollView.scrollTo(0, scrollY)
            }

            // false jumps straight to the page without the swipe animation.
            viewPager?.setCurrentItem(position, false)
        }
    }

    /**
     * Triggers paging when the reader is within 100 px of the bottom of the scroll content.
     */
    private fun setupScrollListener() {
        binding.scrollView.setOnScrollChangeListener(

            NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->


                val child = v.getChildAt(0) ?: return@OnScrollChangeListener
                // Distance in px from the bottom of the visible window to the end of the content.
                // Example: child height 5000, view height 1800, scrollY 3150 gives 5000 - 4950 =
                // 50, which is at most 100, so a load starts.
                val diff = (child.measuredHeight - (v.height + scrollY))


                if (diff <= 100 && !isLoadingNextNews) {
                    // Without a cursor, for example when the last article had no project id,
                    // paging stops quietly.
                    val nextId = currentNewsId ?: return@OnScrollChangeListener
                    val nextProj = currentProject ?: return@OnScrollChangeListener


                    // The flag and spinner are set before the request, so the scroll events that
                    // follow at once do not start a second request.
                    isLoadingNextNews = true
                    binding.loadingIndicator.visibility = View.VISIBLE

                    // Sends the cursor together with the initial article; when initialId or
                    // initialProject is null the cursor values are sent in their place.
                    viewModel.loadNextNews(nextId, nextProj, initialId ?: nextId, initialProject ?: nextProj)

                }
            }

        )
    }

    /**
     * Shows the article's location on the osmdroid map, or hides the map when the coordinates
     * cannot be parsed. The suppression covers the touch listener, which returns false and never
     * calls performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun displayNewsLocation(details: DetailsNewsInfo) {
        // Configuration is loaded from private shared preferences named "osm_prefs" (MODE_PRIVATE)
        // before the map is used.
        val ctx = requireContext()

        // Загружаем настройки OSMDroid
        Configuration.getInstance().load(ctx, ctx.getSharedPreferences("osm_prefs", Context.MODE_PRIVATE))

        val mapView = binding.mapView
        // Enables pinch zoom on the map.
        mapView.setMultiTouchControls(true)
        // On every touch the parent is told not to intercept, so the NestedScrollView does not
        // take over map pans. Returning false still lets the map handle the event.
        mapView.setOnTouchListener { v, _ ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            false
        }

        // Expects "lat,lng". Example: "10.5, 20.25" splits and trims to [10.5, 20.25]; a part that
        // is not a number becomes null, and text without a comma gives a single element.
        val coordinates = details.news?.langlat
            ?.split(",")
            ?.map { it.trim().toDoubleOrNull() }

        // Only exactly two parsed numbers show the map; any other count or a null part hides it
        // and logs the raw value.
        if (coordinates?.size == 2 && coordinates[0] != null && coordinates[1] != null) {
            binding.mapView.visibility = View.VISIBLE


            // The non-null assertions are backed by the null checks in the condition above.
            val lat = coordinates[0]!!
            val lng = coordinates[1]!!
            val point = GeoPoint(lat, lng)


            // Zoom level 14, centred on the point.
            mapView.controller.setZoom(14.0)
            mapView.controller.setCenter(point)


            val marker = Marker(mapView).apply {
                position = point
                // The icon's bottom centre sits on the point, so the tip of the pin marks the
                // location.
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                icon = ContextCompat.getDrawable(requireContext(), R.drawable.map_marker)
            }

            // The marker replaces the one an earlier call added, so a redraw keeps a single pin.
            mapView.overlays.removeAll { it is Marker }
            mapView.overlays.add(marker)
            firebaseAnalytics.logEvent("map_displayed", Bundle().apply {
                putDouble("latitude", lat)
                putDouble("longitude", lng)
                putString("news_id", details.news?.id ?: "unknown")
            })
        } else {
            binding.mapView.visibility = View.GONE
            Log.e("MapError", "Invalid coordinates: ${details.news?.langlat}")
            firebaseAnalytics.logEvent("no_map_display", Bundle().apply {
                putString("raw_coordinates", details.news?.langlat ?: "null")
                putString("news_id", details.news?.id ?: "unknown")
            })
        }
    }

    /**
     * Finds target-1 banners for the current project and shows one full-screen, subject to
     * AdTimerUtil. Both target and projects are pipe-separated lists with blank entries dropped.
     * Example: target "1|4" and projects "3|7" match project "7". When no banner names the
     * project, banners with a blank projects field act as the fallback for all projects.
     */
    private fun findAndLogFullScreenBannersWithProject(adBanner: AdBanner, currentProjectId: String?) {
        // Without a project id no full-screen banner is searched for, not even a fallback.
        if (currentProjectId.isNullOrBlank()) {
            Log.d("AdDebug", "Project ID пустой, пропускаем поиск fullscreen баннеров")
            return
        }

        // A banner counts only if "1" is one of its targets and the current project is one of its
        // projects.
        val imageBanners = adBanner.ad.filter { ad ->
            val targetList = ad.target.split("|").filter { it.isNotBlank() }
            val isCorrectTarget = targetList.contains("1")

            val projectList = ad.projects.split("|").filter { it.isNotBlank() }
            val isProjectMatching = projectList.contains(currentProjectId)

            isCorrectTarget && isProjectMatching
        }

        // All project matches are logged, but only the first one in list order can be shown.
        if (imageBanners.isNotEmpty()) {
            Log.d("AdDebug", "Найдено fullscreen баннеров с target=1 для проекта $currentProjectId:")
            imageBanners.forEach { ad ->
                Log.d("AdDebug", " - Баннер id=${ad.id}, title='${ad.title}', projects='${ad.projects}'")
            }

            // логаем находку конкретно с project_id
            firebaseAnalytics.logEvent("ad_banner_found_for_project", Bundle().apply {
                putString("project_id", currentProjectId)
                putInt("match_count", imageBanners.size)
            })

            // AdTimerUtil.shouldShow decides whether enough time has passed since the last
            // full-screen banner; showFullScreenBanner records each showing through markShownNow.
            if (AdTimerUtil.shouldShow(requireContext())) {
                val firstAd = imageBanners.first()
                firebaseAnalytics.logEvent("ad_banner_shown", Bundle().apply {
                    putString("banner_id", firstAd.id)
                    putString("title", firstAd.title)
                    putBoolean("is_fallback", false)
                    putString("project_id", currentProjectId)
                })
                showFullScreenBanner(firstAd)
            } else {
                Log.d("AdDebug", "Баннер не показывается: прошло меньше 6 часов с прошлого показа")
                firebaseAnalytics.logEvent("ad_banner_timer_blocked", Bundle().apply {
                    putString("project_id", currentProjectId)
                    putBoolean("is_fallback", false)
                })
            }
        } else {
            // No banner names the project, so the search moves to banners with target 1 and no
            // project list.
            Log.d("AdDebug", "Не найдено fullscreen баннеров с target=1 для проекта $currentProjectId")

            // fallback: баннеры с пустым projects (для всех проектов)
            val fallbackBanners = adBanner.ad.filter { ad ->
                val targetList = ad.target.split("|").filter { it.isNotBlank() }
                // A blank projects field marks a banner as valid for every project.
                targetList.contains("1") && ad.projects.isBlank()
            }

            if (fallbackBanners.isNotEmpty()) {
                // Fallbacks are picked at random, unlike the project match, which always takes the
                // first.
                val chosenBanner = fallbackBanners.random()
                Log.d("AdDebug", "Показываем fallback fullscreen баннер без проекта: id=${chosenBanner.id}, title='${chosenBanner.title}'")

                // логаем fallback с project_id, чтобы видеть контекст
                firebaseAnalytics.logEvent("ad_banner_fallback_found", Bundle().apply {
                    putString("project_id", currentProjectId)
                    putInt("fallback_count", fallbackBanners.size)
                })

                // The same timer gate as above, so a fallback also waits out the interval.
                if (AdTimerUtil.shouldShow(requireContext())) {
                    firebaseAnalytics.logEvent("ad_banner_shown", Bundle().apply {
                        putString("banner_id", chosenBanner.id)
                        putString("title", chosenBanner.title)
                        putBoolean("is_fallback", true)
                        putString("project_id", currentProjectId)
                    })
                    showFullScreenBanner(chosenBanner)
                } else {
                    Log.d("AdDebug", "Fallback баннер не показывается: прошло меньше 6 часов с прошлого показа")
                    firebaseAnalytics.logEvent("ad_banner_timer_blocked", Bundle().apply {
                        putString("project_id", currentProjectId)
                        putBoolean("is_fallback", true)
                    })
                }
            } else {
                Log.d("AdDebug", "Нет даже fallback fullscreen баннеров без привязки к проекту")
                firebaseAnalytics.logEvent("ad_banner_none_available", Bundle().apply {
                    putString("project_id", currentProjectId)
                })
            }
        }
    }

    /**
     * Puts a full-screen banner on the activity's decor view, above all fragment content. The
     * close button stays hidden until a countdown ends, and tapping the image opens the ad URL.
     */
    private fun showFullScreenBanner(ad: Ad) {
        // Inflated without a parent because it is added to the decor view below, not to this
        // fragment's layout.
        val dialogView = layoutInflater.inflate(R.layout.banner_type_1_and_2, null)
        val imageView = dialogView.findViewById<ImageView>(R.id.banner_image)
        val closeButton = dialogView.findViewById<ImageButton>(R.id.close_button)
        val countdownText = dialogView.findViewById<TextView>(R.id.countdown_text)

        // INVISIBLE keeps the button's space in the layout while the countdown text shows.
        closeButton.visibility = View.INVISIBLE
        countdownText.visibility = View.VISIBLE

        // Countdown trace: the text starts at "(5)", and each run one second apart lowers it to 4,
        // 3, 2 and 1. On the fifth run it reaches 0, the text is hidden and the close button
        // appears, about 5 seconds after showing.
        var countdown = 5
        countdownText.text = "Закрыть ($countdown)"

        // A handler made per banner; the runnable reposts itself each second until the count
        // reaches 0.
        val handler = Handler(Looper.getMainLooper())
        val countdownRunnable = object : Runnable {
            override fun run() {
                countdown--
                if (countdown > 0) {
                    countdownText.text = "Закрыть ($countdown)"
                    handler.postDelayed(this, 1000)
                } else {
                    countdownText.visibility = View.GONE
                    closeButton.visibility = View.VISIBLE
                }
            }
        }
        // The first tick comes one second after showing, so "(5)" stays on screen for a full
        // second.
        handler.postDelayed(countdownRunnable, 1000)

        imageView.setOnClickListener {
            firebaseAnalytics.logEvent("ad_banner_clicked", Bundle().apply {
                putString("banner_id", ad.id)
                putString("title", ad.title)
                putString("url", ad.url)
            })
            // Opens the ad URL in whatever app handles ACTION_VIEW for it; the banner stays on
            // screen.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ad.url)))
        }

        closeButton.setOnClickListener {
            firebaseAnalytics.logEvent("ad_banner_closed", Bundle().apply {
                putString("banner_id", ad.id)
                putString("title", ad.title)
            })

            (activity?.window?.decorView as? ViewGroup)?.removeView(dialogView)
        }

        Glide.with(requireContext())
            .load(ad.imgurl)
            .into(imageView)

        // If the activity or its window is gone, the safe calls skip adding the view, yet the
        // event below is still logged and the timer is still marked.
        val decor = activity?.window?.decorView as? ViewGroup
        decor?.addView(
            dialogView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        firebaseAnalytics.logEvent("ad_banner_displayed_fullscreen", Bundle().apply {
            putString("banner_id", ad.id)
            putString("title", ad.title)
            putString("image_url", ad.imgurl)
        })
        // Records the showing time, so AdTimerUtil.shouldShow turns down the next full-screen
        // banner until its interval passes.
        AdTimerUtil.markShownNow(requireContext())

        // The view must take focus for its key listener to receive key events.
        dialogView.isFocusableInTouchMode = true
        dialogView.requestFocus()
        // A back key release is consumed, so back does not close the banner; the close button is
        // the way out. All other keys, including the back key press itself, are passed on.
        dialogView.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                true
            } else {
                false
            }
        }
    }

    /**
     * Fills upperBanner with a target-5 banner. The first banner naming the current project wins;
     * otherwise a random one with a blank projects field is used. Unlike the full-screen search,
     * blank list entries are not filtered out, and a null project id skips straight to the
     * fallback.
     */
    private fun showBannerIfTarget5(adBanner: AdBanner, currentProjectId: String?) {
        // 1. Попытка найти баннер с проектами, совпадающими с текущим
        var banner = adBanner.ad.firstOrNull { ad ->
            val targets = ad.target.split("|")
            val projects = ad.projects.split("|")
            // Example: target "2|5" and projects "7" match project "7"; an empty target string
            // splits to [""] and never matches.
            targets.contains("5") &&
                    currentProjectId != null &&
                    projects.contains(currentProjectId)
        }

        // 2. Если не найден, ищем с target=5 и projects пустым
        if (banner == null) {
            val fallbackBanners = adBanner.ad.filter { ad ->
                val targets = ad.target.split("|")
                targets.contains("5") && ad.projects.isBlank()
            }
            if (fallbackBanners.isNotEmpty()) {
                banner = fallbackBanners.random()
            }
        }

        if (banner != null) {
            // A project match always has a non-blank projects field, so this is true only for
            // banners that came from the fallback branch.
            val isFallback = banner.projects.isBlank()
            Log.d("AdDebug", "Показываем баннер с target=5: ${banner.title} (projects='${banner.projects}')")

            // Лог факта показа
            firebaseAnalytics.logEvent("ad_banner_displayed_target5", Bundle().apply {
                putString("banner_id", banner.id)
                putString("title", banner.title)
                putString("project_id", currentProjectId ?: "none")
                putBoolean("is_fallback", isFallback) // true, если баннер из fallback-ветки
            })

            // Inflated against upperBanner for its layout params but not attached; it is added
            // after the old content is removed.
            val bannerView = layoutInflater.inflate(R.layout.banner_type_5, binding.upperBanner, false)

            val imageView = bannerView.findViewById<ImageView>(R.id.ivBanner)

            Glide.with(this)
                .load(banner.imgurl)
                .into(imageView)

            imageView.setOnClickListener {
                firebaseAnalytics.logEvent("ad_banner_clicked_target5", Bundle().apply {
                    putString("banner_id", banner.id)
                    putString("title", banner.title)
                    putString("url", banner.url)
                    putBoolean("is_fallback", isFallback)
                })
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(banner.url)))
            }

            // Old content is removed before the new banner is added, so the container holds at
            // most one banner.
            binding.upperBanner.removeAllViews()
            binding.upperBanner.addView(bannerView)
            binding.upperBanner.visibility = View.VISIBLE
        } else {
            Log.d("AdDebug", "Нет баннера с target=5")

            // Лог отсутствия баннера
            firebaseAnalytics.logEvent("ad_banner_not_found_target5", Bundle().apply {
                putString("project_id", currentProjectId ?: "none")
            })

            // With no banner the container is cleared and hidden, which also removes a banner an
            // earlier call had placed.
            binding.upperBanner.removeAllViews()
            binding.upperBanner.visibility = View.GONE
        }
    }

    /**
     * Same choice as showBannerIfTarget5, but for target "4", shown in bannerContainer with a
     * close button. The first project match wins; otherwise a random banner with a blank projects
     * field is used.
     */
    private fun showBannerIfTarget4(adBanner: AdBanner, currentProjectId: String?) {
        // 1. Попытка найти баннер с проектами, совпадающими с текущим
        var banner = adBanner.ad.firstOrNull { ad ->
            val targets = ad.target.split("|")
            val projects = ad.projects.split("|")
            targets.contains("4") &&
                    currentProjectId != null &&
                    projects.contains(currentProjectId)
        }

        // 2. Если не найден, ищем с target=4 и projects пустым
        if (banner == null) {
            val fallbackBanners = adBanner.ad.filter { ad ->
                val targets = ad.target.split("|")
                targets.contains("4") && ad.projects.isBlank()
            }
            if (fallbackBanners.isNotEmpty()) {
                banner = fallbackBanners.random()
            }
        }

        if (banner != null) {
            // True only for banners picked in the fallback branch, since a project match has a
            // non-blank projects field.
            val isFallback = banner.projects.isBlank()
            Log.d("AdDebug", "Показываем баннер с target=4: ${banner.title} (projects='${banner.projects}')")

            // Лог факта показа
            firebaseAnalytics.logEvent("ad_banner_displayed_target4", Bundle().apply {
                putString("banner_id", banner.id)
                putString("title", banner.title)
                putString("project_id", currentProjectId ?: "none")
                putBoolean("is_fallback", isFallback)
            })

            // Inflated against bannerContainer for its layout params, then added after the old
            // content is cleared.
            val view = layoutInflater.inflate(R.layout.banner_type_3_and_4, binding.bannerContainer, false)

            val imageView = view.findViewById<ImageView>(R.id.imageBanner)
            val closeButton = view.findViewById<ImageView>(R.id.btnClose)

            Glide.with(this)
                .load(banner.imgurl)
                .into(imageView)

            imageView.setOnClickListener {
                firebaseAnalytics.logEvent("ad_banner_clicked_target4", Bundle().apply {
                    putString("banner_id", banner.id)
                    putString("title", banner.title)
                    putString("url", banner.url)
                    putBoolean("is_fallback", isFallback)
                })
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(banner.url)))
            }

            // Close only hides the container; the next call to this method clears it and can show
            // it again.
            closeButton.setOnClickListener {
                binding.bannerContainer.visibility = View.GONE
                firebaseAnalytics.logEvent("ad_banner_closed_target4", Bundle().apply {
                    putString("banner_id", banner.id)
                    putString("title", banner.title)
                    putBoolean("is_fallback", isFallback)
                })
            }

            binding.bannerContainer.removeAllViews()
            binding.bannerContainer.addView(view)
            binding.bannerContainer.visibility = View.VISIBLE
        } else {
            Log.d("AdDebug", "Нет баннера с target=4")

            // Лог отсутствия баннера
            firebaseAnalytics.logEvent("ad_banner_not_found_target4", Bundle().apply {
                putString("project_id", currentProjectId ?: "none")
            })

            // Clearing here means a later AdBanner group with no target-4 banner also removes one
            // that an earlier group showed.
            binding.bannerContainer.removeAllViews()
            binding.bannerContainer.visibility = View.GONE
        }
    }

    /**
     * Runs banner selection once per view for every AdBanner group in the article details. The
     * project used is the opening argument, not the paging cursor, so appended articles do not
     * change the banners. Each group runs all three selectors, and since the target-4 and target-5
     * selectors clear their containers, the last group decides what those containers show.
     */
    private fun observeBanners() {
        viewModel.newsDetail.observe(viewLifecycleOwner) { details ->
            val banners = details?.adbanner
            val currentProjectId = project

            if (!banners.isNullOrEmpty()) {
                // Later newsDetail emissions, such as a swipe refresh, skip banners until
                // onDestroyView resets the flag.
                if (!isBannersShown) {

                    firebaseAnalytics.logEvent("ad_banners_received", Bundle().apply {
                        putInt("banners_count", banners.size)
                        putString("project_id", currentProjectId ?: "none")
                    })

                    banners.forEach { adBanner ->
                        findAndLogFullScreenBannersWithProject(adBanner, currentProjectId)
                        showBannerIfTarget5(adBanner, currentProjectId)
                        showBannerIfTarget4(adBanner, currentProjectId)
                    }
                    isBannersShown = true
                }
            } else {
                // With no banners both inline containers are emptied and hidden, whatever the flag
                // says.
                Log.d("AdDebug", "Нет баннеров для показа")

                // Лог отсутствия баннеров
                firebaseAnalytics.logEvent("ad_banners_missing", Bundle().apply {
                    putString("project_id", currentProjectId ?: "none")
                })

                binding.upperBanner.removeAllViews()
                binding.upperBanner.visibility = View.GONE
                binding.bannerContainer.removeAllViews()
                binding.bannerContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Binds the link row and share button, in the given root if one is passed and in this
     * fragment's binding otherwise. A null root, or a root without the id, falls back to the
     * binding's view.
     */
    private fun bindShareUrl(details: DetailsNewsInfo, root: View? = null) {
        val context = requireContext()
        // A missing URL becomes "", which hides the link row but still allows sharing the title
        // alone.
        val sharedUrl = details.options?.url ?: ""
        val sharedTitle = details.news?.title.orEmpty()

        val tvLink = root?.findViewById<TextView>(R.id.tvLink) ?: binding.tvLink
        val shareButton = root?.findViewById<View>(R.id.shareButton) ?: binding.shareButton

        // Shows the raw URL as an underlined link that opens inside the app's web view screen.
        if (sharedUrl.isNotBlank()) {
            tvLink.apply {
                visibility = View.VISIBLE
                text = sharedUrl
                setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG

                setOnClickListener {
                    firebaseAnalytics.logEvent("news_link_opened", Bundle().apply {
                        putString("url", sharedUrl)
                        putString("news_id", details.news?.id ?: "unknown")
                    })
                    openUrlInWebView(sharedUrl)
                }
            }
        } else {
            tvLink.visibility = View.GONE
        }

        shareButton.setOnClickListener {
            // Shared text is the title on the first line and the URL on the second; a blank URL
            // leaves that second line empty.
            val shareText = "$sharedTitle\n$sharedUrl"

            firebaseAnalytics.logEvent("news_shared", Bundle().apply {
                putString("news_id", details.news?.id ?: "unknown")
                putString("title", sharedTitle.ifBlank { "no_title" })
                putString("url", sharedUrl.ifBlank { "no_url" })
            })

            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, shareText)
            }
            // The chooser lets the user pick the app that receives the text.
            startActivity(Intent.createChooser(intent, "Поделиться новостью через"))
        }
    }

    /**
     * The osmdroid map must get onResume and onPause from the host to start and stop its tile
     * work.
     */
    override fun onResume() {
        super.onResume()
        binding.mapView.onResume()
        // The saved theme is applied again, then the dynamic text colours are updated to match it.
        ThemeUtils.applySavedTheme(requireActivity() as AppCompatActivity)
        updateUIForCurrentTheme()
    }

    override fun onPause() {
        super.onPause()
        binding.mapView.onPause()
    }

    /**
     * Recolours the body TextViews and the title for the current theme: colorGrey in dark mode,
     * black otherwise.
     */
    private fun updateUIForCurrentTheme() {
        val isDarkMode = ThemeUtils.isDarkModeEnabled(requireContext())
        Log.d("ThemeDebug", "Updating UI for theme: ${if (isDarkMode) "Dark" else "Light"}")


        dynamicTextViews.forEach { textView ->
            textView.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (isDarkMode) R.color.colorGrey else R.color.black
                )
            )
        }

        binding.newsTitle.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isDarkMode) R.color.colorGrey else R.color.black
            )
        )
    }

    private fun refresh() {
        binding.swipeRefreshLayout.setOnRefreshListener {

            if (!initialId.isNullOrBlank() && !initialProject.isNullOrBlank()) {
                viewModel.loadDetails(initialId!!, initialProject!!, 0, tabName)
            }

            binding.swipeRefreshLayout.isRefreshing = false
        }
    }

    fun makeTelegramChannelLink(
        context: Context,
        textView: TextView,
        baseText: String = "За событиями в Кыргызстане следите в Телеграм-канале",
        channelName: String = "@newschannel",
        channelUrl: String = "https://t.me/newschannel",
        linkColorResId: Int = R.color.colorLink
    ) {
        val fullText = "$baseText $channelName"
        // indexOf returns the first occurrence, so if baseText already contains channelName, that
        // earlier copy is the one linked.
        val start = fullText.indexOf(channelName)
        // Since channelName is always appended, -1 cannot occur in practice; the plain text is the
        // fallback.
        if (start == -1) {
            textView.text = fullText
            return
        }
        val end = start + channelName.length

        val spannable = SpannableString(fullText)
        val linkColor = ContextCompat.getColor(context, linkColorResId)

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(channelUrl)))
            }

            // Colours the link and removes the default underline that ClickableSpan would draw.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = linkColor
                ds.isUnderlineText = false
            }
        }
        spannable.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        textView.text = spannable
        // Without LinkMovementMethod the ClickableSpan never gets taps; the transparent highlight
        // hides the press highlight.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
    }

    /**
     * Runs after bindShareUrl in observeDetails and overwrites the same tvLink, so the row ends up
     * as a prompt that opens the article URL in the web view rather than showing the URL itself.
     */
    private fun bindUrl(details: DetailsNewsInfo) {
        val sharedUrl = details.options?.url

        if (!sharedUrl.isNullOrBlank()) {
            binding.tvLink.apply {
                visibility = View.VISIBLE
                text = "Проблема с отображением новости? \nНажмите сюда"
                setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG

                setOnClickListener {
                    firebaseAnalytics.logEvent("news_link_opened", Bundle().apply {
                        putString("url", sharedUrl)
                        putString("news_id", details.news?.id ?: "unknown")
                    })
                    openUrlInWebView(sharedUrl)
                }
            }
        } else {
            binding.tvLink.visibility = View.GONE
        }
    }

    /**
     * Opens the URL in the app's web view destination, passed under the "url" key.
     */
    private fun openUrlInWebView(url: String) {
        val bundle = Bundle().apply {
            putString("url", url)
        }
        findNavController().navigate(R.id.webviewFragment, bundle)
    }

    /**
     * Lists related stories. Picking one opens a new DetailsFragment for its id and project; an
     * empty list hides the row.
     */
    private fun setupStoryList(storynetList: List<Storynet>) {
        if (storynetList.isEmpty()) {
            binding.rvStorynet.visibility = View.GONE
            return
        }

        binding.rvStorynet.apply {
            visibility = View.VISIBLE
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = StorynetAdapter(storynetList) { selectedStory ->
                val bundle = Bundle().apply {
                    putString("id", selectedStory.id)
                    putString("project", selectedStory.project)
                }

                firebaseAnalytics.logEvent("storynet_item_selected", Bundle().apply {
                    putString("selected_id", selectedStory.id)
                    putString("selected_project", selectedStory.project)
                })
                try {

                    // Clears the shared list before navigating, so the new DetailsFragment finds
                    // it empty in onViewCreated and loads the chosen story fresh.
                    ViewModelProvider(requireActivity()).get(DetailsViewModel::class.java).clearNewsList()
                    Log.d("NavigationDebug", "Navigating to DetailsFragment with id: ${selectedStory.id}")

                    // navigate throws IllegalArgumentException when the destination cannot be
                    // reached from the current one; that is caught and logged.
                    findNavController().navigate(R.id.detailsFragment, bundle)

                } catch (e: IllegalArgumentException) {
                    Log.e("Navigation", "Navigation failed: ${e.message}")
                }
            }
        }
    }


    /**
     * Lists the same article in other languages; choosing one opens a new DetailsFragment for that
     * translation's id and project.
     */
    private fun setupLanguagesList(translateList: List<Translate>) {
        if (translateList.isEmpty()) {
            binding.rvLanguages.visibility = View.GONE
            return
        }

        binding.rvLanguages.visibility = View.VISIBLE


        binding.rvLanguages.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

            val adapter = LanguageAdapter(translateList) { selectedTranslate ->

                val bundle = Bundle().apply {
                    putString("id", selectedTranslate.id)
                    putString("project", selectedTranslate.project)
                }

                firebaseAnalytics.logEvent("language_selected", Bundle().apply {
                    putString("selected_id", selectedTranslate.id)
                    putString("selected_project", selectedTranslate.project)
                    putString("selected_lang_text", selectedTranslate.langText)
                    putString("selected_lang", selectedTranslate.lang)
                })

                // Cleared for the same reason as in setupStoryList, so the new fragment starts its
                // own list. This call has no try/catch around it.
                ViewModelProvider(requireActivity()).get(DetailsViewModel::class.java).clearNewsList()

                findNavController().navigate(R.id.detailsFragment, bundle)
            }

            this.adapter = adapter
        }
    }

    /**
     * Opens the text-size sheet. When the user picks new sizes, the fixed views are resized and
     * the appended articles are rebound.
     */
    override fun showTextSizeBottomSheet() {
        val context = requireContext()

        val bottomSheetUtils = TextSizeBottomSheetUtils(
            context,
            preferenceHelper
        ) { newTextSize, newTitleSize, newLowTextSize ->


            applyTextSizeToAllViews(newTextSize, newTitleSize, newLowTextSize)

            // Rebinds every appended article so their views are redrawn after the size change.
            nextNewsAdapter.notifyDataSetChanged()
        }

        bottomSheetUtils.show()
    }

    override fun getDetailsId(): String? = newsId
    override fun getProject(): String? = project
    override fun startRefreshing() {
        binding.swipeRefreshLayout.isRefreshing = true
    }

    /**
     * May run from the delayed refresh runnable; the checks stop it from touching the binding once
     * the view is gone.
     */
    override fun stopRefreshing() {
        if (view == null || !isAdded) return
        binding.swipeRefreshLayout.isRefreshing = false
    }


    /**
     * Reads the three stored sizes and passes them in the order base, title, low.
     */
    private fun applyUserTextSize() {
        val baseTextSize = preferenceHelper.textSize
        val titleTextSize = preferenceHelper.titleTextSize
        val lowTextSize = preferenceHelper.lowTextSize


        applyTextSizeToAllViews(baseTextSize, titleTextSize, lowTextSize)
    }

    /**
     * Sizes the fixed detail views and every tracked body TextView. Views set with the
     * one-argument setTextSize use sp, the same unit the body TextViews get explicitly.
     */
    private fun applyTextSizeToAllViews(
        baseTextSize: Float,
        titleTextSize: Float,
        lowTextSize: Float
    ) {

        // The sheet callback can come after the view is destroyed; the method then does nothing.
        val b = _binding ?: return

        b.tvPrevNext.setTextSize(baseTextSize)
        b.tvPrev.setTextSize(baseTextSize)

        b.newsCategory.setTextSize(lowTextSize)
        b.newsKeyWords.setTextSize(lowTextSize)
        b.newsTime.setTextSize(lowTextSize)
        b.tvLink.setTextSize(lowTextSize)
        b.tvFooter.setTextSize(lowTextSize)
        b.newsTitle.setTextSize(titleTextSize)
        b.tvViews.setTextSize(lowTextSize)


        // Only body TextViews from the latest render are in the list, so earlier renders are not
        // touched.
        dynamicTextViews.forEach { textView ->
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize)
        }
    }


    /**
     * Shows a full-screen swipeable gallery starting at startPosition, with a "n / total" counter
     * and a close button, on the activity's decor view. Example: starting at index 2 of 10 images
     * shows "3 / 10".
     */
    fun showGalleryOverlay(images: List<GalleryImage>, startPosition: Int) {
        val overlay = FrameLayout(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(Color.parseColor("#CC000000"))
        }

        val viewPager = ViewPager2(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            adapter = ImagePagerAdapterFullScreen(images)
            // The adapter is set first, so jumping to startPosition has a page to land on; false
            // skips the animation.
            setCurrentItem(startPosition, false)
        }

        val counterText = TextView(requireContext()).apply {
            textSize = 14f
            setTextColor(Color.WHITE)
            // Padding is given in dp and converted with dpToPx, e.g. 12 dp becomes 33 px at
            // density 2.75.
            setPadding(12.dpToPx(), 6.dpToPx(), 12.dpToPx(), 6.dpToPx())
            setBackgroundColor(Color.parseColor("#66000000")) // полупрозрачный фон
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            )
            text = "${startPosition + 1} / ${images.size}" // начальное значение
        }

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Keeps the counter 1-based while pager positions start at 0.
            override fun onPageSelected(position: Int) {
                counterText.text = "${position + 1} / ${images.size}"


            }
        })

        val closeButton = ImageButton(requireContext()).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            setBackgroundColor(Color.TRANSPARENT)
            // A 64 dp square pinned to the top end with 32 dp margins from the top and the end.
            layoutParams = FrameLayout.LayoutParams(64.dpToPx(), 64.dpToPx()).apply {
                gravity = Gravity.TOP or Gravity.END
                setMargins(0.dpToPx(), 32.dpToPx(), 32.dpToPx(), 0)
            }
            setOnClickListener {
                closeOverlay()
            }
        }

        overlay.addView(viewPager)
        overlay.addView(counterText)
        overlay.addView(closeButton)

        // The overlay goes on the decor view, so it covers the toolbar too and sits outside this
        // fragment's layout.
        val decor = requireActivity().window.decorView as ViewGroup
        decor.addView(overlay)
        // Records the overlay so closeOverlay and the back callback can find it.
        currentOverlay = overlay

        // Each overlay registers another callback tied to viewLifecycleOwner; the dispatcher asks
        // the most recently added enabled one first. With an overlay open, back closes it. Without
        // one, the callback turns itself off and passes the press on.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {

                if (currentOverlay != null) {
                    closeOverlay()
                }

                else {
                    isEnabled = false
                    requireActivity().onBackPressed()
                }
            }
        })
    }

    /**
     * Shows one cast member's photo full-screen with pinch zoom; only the element at startPosition
     * is shown, and there is no pager. The index must be within castList or the lookup throws.
     */
    internal fun showCastOverlay(castList: List<Elem>, startPosition: Int) {
        val overlay = FrameLayout(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(Color.parseColor("#CC000000"))
        }

        val cast = castList[startPosition]
        var imageUrl = cast.imgpath?.trim()

        if (imageUrl?.startsWith("//") == true) {
            imageUrl = "https:$imageUrl"
        } else if (imageUrl != null && !imageUrl.startsWith("http")) {
            imageUrl = "https://" + imageUrl
        }


        val photoView = PhotoView(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ).apply { gravity = Gravity.CENTER }

            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_CENTER

            // With no image path the overlay still appears, empty, and a tap closes it.
            if (imageUrl != null) {
                Glide.with(this)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(this)
            }

            // Tapping the photo anywhere closes the overlay.
            setOnClickListener {
                closeOverlay()
            }
        }

        overlay.addView(photoView)

        val decor = requireActivity().window.decorView as ViewGroup
        decor.addView(overlay)
        currentOverlay = overlay

        // Same back handling as the gallery overlay: close the overlay first, otherwise turn off
        // and pass the press on.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {

                if (currentOverlay != null) {
                    closeOverlay()
                }

                else {
                    isEnabled = false
                    requireActivity().onBackPressed()
                }
            }
        })
    }

    /**
     * Full-screen zoomable image for a URL the caller has already made absolute; a tap or back
     * closes it.
     */
    private fun showZoomedImage(fullImgUrl: String) {
        val overlay = FrameLayout(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(Color.parseColor("#CC000000"))
        }

        val photoView = PhotoView(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ).apply { gravity = Gravity.CENTER }

            adjustViewBounds = true

            // Cached on disk with DiskCacheStrategy.ALL, so reopening the same image can skip the
            // network.
            Glide.with(this)
                .load(fullImgUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(this)

            setOnClickListener {
                closeOverlay()
            }
        }

        overlay.addView(photoView)

        val decor = requireActivity().window.decorView as ViewGroup
        decor.addView(overlay)
        currentOverlay = overlay

        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {

                if (currentOverlay != null) {
                    closeOverlay()
                }

                else {
                    isEnabled = false
                    requireActivity().onBackPressed()
                }
            }
        })
    }

    /**
     * Removes the tracked overlay from whatever parent holds it and clears the field; the back
     * callbacks then pass presses on. Calling it with no overlay does nothing.
     */
    private fun closeOverlay() {
        currentOverlay?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            currentOverlay = null
        }
    }


    /**
     * Subscribes the rendering observers to newsDetail and an error observer that stops the
     * refresh spinner.
     */
    private fun observeDetails() {

        // Map rendering runs in its own observer, once per emission with a non-null article.
        viewModel.newsDetail.observe(viewLifecycleOwner) { details ->
            details?.let {
                displayNewsLocation(it)
            }
        }

        // Main render: rebuilds the header, body, links and toolbar for each emitted article.
        viewModel.newsDetail.observe(viewLifecycleOwner) { details ->

            val icon = details?.options?.icon

            // The options icon "locked" shows the locked layout; any other value, or null, hides
            // it.
            if (icon == "locked")
            {
                binding.isLockedLayout.visibility = View.VISIBLE
            }
            else {
                binding.isLockedLayout.visibility = View.GONE
            }
            // The subscribe button opens a fixed subscription page in an external app.
            binding.subscribeButton.setOnClickListener {
                startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://subscribe.news.example/?from=news-android%27"))
                )
            }


            // Any emission, even a null one, ends the refresh spinner.
            binding.swipeRefreshLayout.isRefreshing = false
            // The share row is bound before the guard below, for any non-null article.
            details?.let { bindShareUrl(it) }
            // Rendering stops here when the article is null or the fragment is detached, because
            // requireContext would throw.
            if (!isAdded || details == null) return@observe

            // The body container and the tracked TextViews are reset, so a repeat emission does
            // not add a second copy of the body. The old body's WebViews, embeds in their frames
            // included, are destroyed once removed, so their pages stop.
            val oldWebViews = (0 until binding.newsContainer.childCount).mapNotNull { i ->
                binding.newsContainer.getChildAt(i).let { (it as? FrameLayout)?.getChildAt(0) ?: it } as? WebView
            }
            binding.newsContainer.removeAllViews()
            oldWebViews.forEach { it.destroy() }
            dynamicTextViews.clear()
            val context = requireContext()

            // The empty callback means the title is not redrawn when the renderer calls back.
            binding.newsTitle.text = HtmlMediaRenderer.fromHtml(
                context,
                details.news?.title ?: ""
            ) {}

            bindUrl(details)

            val translateList = details.translate ?: emptyList()
            setupLanguagesList(translateList)

            val storynetList = details.storynet ?: emptyList()
            setupStoryList(storynetList)

            var imgUrl = details.options?.image?.imgpath?.trim()

            if (!imgUrl.isNullOrBlank()) {
                if (imgUrl.startsWith("//")) {
                    imgUrl = "https:$imgUrl"
                } else if (!imgUrl.startsWith("http")) {
                    imgUrl = "https://$imgUrl"
                }

                binding.ivHeaderImage.visibility = View.VISIBLE
                binding.headerImageContainer.visibility = View.VISIBLE

                Glide.with(requireContext())
                    .load(imgUrl)
                    .fitCenter()
                    .into(binding.ivHeaderImage)



                binding.ivHeaderImage.setOnClickListener {
                    // Tapping the header opens the normalised URL in the zoom overlay.
                    showZoomedImage(imgUrl)
                }


                val title = details.options?.image?.title?.trim() ?: ""
                val author = details.options?.image?.author?.trim() ?: ""
                val views = details.options?.view




                // The eye icon, count and divider show only for a positive view count; null or 0
                // hides all three.
                if (views != null && views > 0) {
                    binding.ivEye.visibility = View.VISIBLE
                    binding.tvViews.visibility = View.VISIBLE
                    binding.divider3.visibility = View.VISIBLE
                    binding.divider3.setBackgroundColor(Color.parseColor("#E0E0E0"))

                    binding.tvViews.text = views.toString()
                    }


                else {
                    binding.ivEye.visibility = View.GONE
                    binding.tvViews.visibility = View.GONE
                    binding.divider3.visibility = View.GONE
                }

                val hasTitle = title.isNotEmpty()
                val hasAuthor = author.isNotEmpty()

                // The caption block shows when there is a title or an author; each line is hidden
                // on its own when blank.
                if (hasTitle || hasAuthor) {
                    binding.imageOverlayText.visibility = View.VISIBLE

                    binding.tvImageTitle.text = title
                    binding.tvImageTitle.visibility = if (hasTitle) View.VISIBLE else View.GONE
                    // The author line always carries the "// " prefix, e.g. author "A. B." shows
                    // as "// A. B.".
                    binding.tvImageAuthor.text = "// $author"
                    binding.tvImageAuthor.visibility = if (hasAuthor) View.VISIBLE else View.GONE
                }
                else {
                    binding.imageOverlayText.visibility = View.GONE
                }
            }
            else {
                // Without a header image the caption and view count are not touched here; only the
                // image, caption block and container are hidden.
                binding.ivHeaderImage.visibility = View.GONE
                binding.imageOverlayText.visibility = View.GONE
                binding.headerImageContainer.visibility = View.GONE
            }

            val rawHtml = details.news?.text ?: ""
            // After processMediaInHtml every embed is a marker comment such as "<!--image:URL-->".
            val cleanHtml = processMediaInHtml(rawHtml, details)

            // split and findAll use the same pattern, so parts has one more entry than matches and
            // parts[i] is the text before matches[i]. Example: "A<!--image:u-->B" gives parts
            // ["A", "B"] and one match; the loop draws A, then the image, then B.
            val parts = cleanHtml.split(Regex("<!--(gallery|iframe|cast|image):([^>]+)-->"))
            val matches = Regex("<!--(gallery|iframe|cast|image):([^>]+)-->").findAll(cleanHtml).toList()

            // Advances once per part while matches remain, pairing each text part with the marker
            // after it.
            var matchIndex = 0

            parts.forEachIndexed { i, htmlPart ->
                Log.d("TRIMED_BEFORE", htmlPart.trim())
                // Strips a leading or trailing run of <br> tags and a dangling opening or closing
                // paragraph tag at the edges. Example: " <br><br>Hello<br> " becomes "Hello".
                val trimmedHtml = htmlPart
                    .trim()
                    .replace(Regex("^\\s*(<br\\s*/?>)+\\s*", RegexOption.IGNORE_CASE), "")
                    .replace(Regex("\\s*(<br\\s*/?>)+\\s*$", RegexOption.IGNORE_CASE), "")
                    .replace(Regex("^\\s*(</p>\\s*<p>|\\s*<p>)\\s*"), "")
                    .replace(Regex("\\s*(</p>\\s*<p>|<p>|</p>)\\s*$"), "")
                    .trim()
                // Only the last part has an outer <p>…</p> wrapper removed, so the body does not
                // end with an extra paragraph gap.
                val finalHtml = if (i == parts.lastIndex && trimmedHtml.matches(Regex("^<p>.*</p>$", RegexOption.IGNORE_CASE))) {
                    trimmedHtml.replace(Regex("^<p>|</p>$", RegexOption.IGNORE_CASE), "")
                } else {
                    trimmedHtml
                }
                Log.d("TRIMED_AFTER", finalHtml)


                // An empty text part draws nothing, but the marker after it is still handled
                // below.
                if (finalHtml.isNotEmpty()) {
                    // Проверка на таблицу
                    if (trimmedHtml.contains("<table")) {
                        val webView = WebView(requireContext()).apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            settings.javaScriptEnabled = false
                            setBackgroundColor(Color.WHITE)
                            // Loaded as inline HTML with no base URL, so relative links in it do
                            // not resolve.
                            loadDataWithBaseURL(null, finalHtml, "text/html", "utf-8", null)
                        }
                        binding.newsContainer.addView(webView)
                    }
                    // Обычный HTML
                    else {
                        val textView = TextView(requireContext()).apply {
                            // Line spacing is set here and set again below; the later call (1 dp
                            // extra, 1.2 multiplier) is the one that takes effect.
                            setLineSpacing(0f, 1f)
                            includeFontPadding = false
                            setPadding(0, 0, 0, 0)
                            // The callback sets the view's text to itself whenever the renderer
                            // invokes it, which makes the TextView lay out again.
                            text = HtmlMediaRenderer.fromHtml(
                                context,
                                finalHtml
                            ) { text = text }
                            // The size comes straight from preferences, so new renders follow the
                            // last chosen size.
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, preferenceHelper.textSize)
                            setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    if (ThemeUtils.isDarkModeEnabled(context)) R.color.white else R.color.black
                                )
                            )
                            // Needed for links in the rendered HTML to respond to taps.
                            movementMethod = LinkMovementMethod.getInstance()
                            val extraSpacingPx =
                                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics)
                            setLineSpacing(extraSpacingPx, 1.2f)
                        }

                        binding.newsContainer.addView(textView)
                        // Tracked so theme and text-size changes can reach this view later.
                        dynamicTextViews.add(textView)
                    }
                }

                if (matchIndex < matches.size) {
                    // Group 1 is the marker type and group 2 its value: a URL for image and
                    // iframe, a map key for gallery and cast.
                    val type = matches[matchIndex].groupValues[1]
                    val id = matches[matchIndex].groupValues[2]

                    when (type) {
                        "image" -> {
                            // A blank URL draws nothing; the marker is still counted.
                            if (id.isNotBlank()) {
                                // Made absolute as the header image is, for the view and the zoom.
                                val inlineUrl = if (id.startsWith("//")) "https:$id" else if (!id.startsWith("http")) "https://$id" else id
                                val imageContainer = FrameLayout(requireContext()).apply {
                                    layoutParams = ViewGroup.MarginLayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                    ).apply {
                                        // Margins are raw pixels (20 px above and below), not dp.
                                        setMargins(0, 20, 0, 20)
                                    }
                                }

                                val imageView = AppCompatImageView(requireContext()).apply {
                                    layoutParams = FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT
                                    ).apply { gravity = Gravity.CENTER }

                                    adjustViewBounds = true
                                    scaleType = ImageView.ScaleType.FIT_CENTER

                                    Glide.with(this)
                                        .load(inlineUrl)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(this)

                                    // Tapping an inline image opens it in the zoom overlay.
                                    setOnClickListener {
                                        showZoomedImage(inlineUrl)
                                    }
                                }

                                imageContainer.addView(imageView)
                                binding.newsContainer.addView(imageContainer)
                            }
                        }

                        "gallery" -> {
                            // The key must exist in details.gallery and the gallery must have images;
                            // otherwise the marker draws nothing.
                            details.gallery?.get(id)?.let { galleryItem ->
                                galleryItem.images?.let { images ->
                                    if (images.isNotEmpty()) {
                                        val galleryContainer = FrameLayout(requireContext()).apply {
                                            // A 16:9 box based on screen width. Example: 1080 px
                                            // wide gives a height of 607 px.
                                            val w = Resources.getSystem().displayMetrics.widthPixels
                                            val h = (w * 9f / 16f).toInt()
                                            layoutParams = ViewGroup.MarginLayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                h
                                            ).apply {
                                                setMargins(0, 20, 0, 20)
                                            }
                                        }

                                        val viewPager = ViewPager2(requireContext()).apply {
                                            layoutParams = FrameLayout.LayoutParams(
                                                FrameLayout.LayoutParams.MATCH_PARENT,
                                                FrameLayout.LayoutParams.MATCH_PARENT
                                            )
                                            // A tap on a page opens the full-screen gallery at
                                            // that page.
                                            adapter = ImagePagerAdapter({ position ->
                                                showGalleryOverlay(images.filterNotNull(), position)
                                            }, images)
                                            orientation = ViewPager2.ORIENTATION_HORIZONTAL
                                            // Keeps one page on each side loaded, so swipes show
                                            // images without a blank frame.
                                            offscreenPageLimit = 1
                                        }

                                        val pageIndicator = TextView(requireContext()).apply {
                                            textSize = 14f
                                            setTextColor(Color.WHITE)
                                            setPadding(12.dpToPx(), 6.dpToPx(), 12.dpToPx(), 6.dpToPx())
                                            setBackgroundColor(Color.parseColor("#66000000")) // полупрозрачный фон
                                            layoutParams = FrameLayout.LayoutParams(
                                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                                Gravity.BOTTOM or Gravity.START
                                            )
                                            // Starts at "1 / n" because a new pager opens on its
                                            // first page.
                                            text = "1 / ${images.size}"
                                        }


                                        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                                            override fun onPageSelected(position: Int) {
                                                pageIndicator.text = "${position + 1} / ${images.size}"

                                            }
                                        })


                                        galleryContainer.addView(viewPager)
                                        galleryContainer.addView(pageIndicator)
                                        binding.newsContainer.addView(galleryContainer)
                                    }
                                }
                            }
                        }

                        "cast" -> {
                            // Drawn only when the key is in details.cast and the entry has elements.
                            details.cast?.get(id)?.let { castItem ->
                                if (castItem.elements.isNotEmpty()) {
                                    val elements = castItem.elements

                                    val castContainer = FrameLayout(requireContext()).apply {
                                        layoutParams = ViewGroup.MarginLayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                        ).apply {
                                            setMargins(0, 20, 0, 20)
                                        }
                                    }

                                    val recyclerView = RecyclerView(requireContext()).apply {
                                        layoutParams = ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                        )
                                        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                                        clipToPadding = false
                                        clipChildren = false
                                        // With nested scrolling off, the list takes its full
                                        // height inside the NestedScrollView and scrolls with the
                                        // page.
                                        isNestedScrollingEnabled = false

                                        // Tapping an element opens its photo full-screen.
                                        adapter = CastPagerAdapter(elements) { position ->
                                            showCastOverlay(elements, position)
                                        }
                                    }

                                    castContainer.addView(recyclerView)
                                    binding.newsContainer.addView(castContainer)

                                    // One more layout pass after attaching, so the list measures
                                    // with its real width.
                                    recyclerView.post {
                                        recyclerView.requestLayout()
                                    }
                                }
                            }
                        }

                        "iframe" -> {
                            Log.d("WebViewDebug", "Loading iframe with URL: $id")

                            // A fixed 400 dp tall, white container for the embed.
                            val iframeContainer = FrameLayout(requireContext()).apply {
                                layoutParams = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    400.dpToPx()
                                )
                                setBackgroundColor(
                                    ContextCompat.getColor(
                                        requireContext(),
                                        R.color.white
                                    )
                                )
                            }

                            val iframe = WebView(requireContext()).apply {
                                layoutParams = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                                // JavaScript, DOM storage and third-party cookies are enabled and
                                // media may autoplay, and a desktop browser user agent is sent.
                                settings.javaScriptEnabled = true
                                settings.domStorageEnabled = true
                                settings.mediaPlaybackRequiresUserGesture = false
                                setBackgroundColor(Color.TRANSPARENT)
                                CookieManager.getInstance().setAcceptCookie(true)
                                CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)

                                settings.userAgentString = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"

                                webViewClient = object : WebViewClient() {
                                    override fun onPageStarted(
                                        view: WebView?,
                                        url: String?,
                                        favicon: Bitmap?
                                    ) {
                                        Log.d("WebViewDebug", "Page started loading: $url")
                                        super.onPageStarted(view, url, favicon)
                                    }

                                    override fun onPageFinished(view: WebView?, url: String?) {
                                        Log.d("WebViewDebug", "Page finished loading: $url")
                                        super.onPageFinished(view, url)
                                    }

                                    override fun onReceivedError(
                                        view: WebView?,
                                        request: WebResourceRequest?,
                                        error: WebResourceError?
                                    ) {
                                        Log.e("WebViewDebug", "Error loading page: ${error?.description}")
                                        super.onReceivedError(view, request, error)
                                    }
                                }

                                webChromeClient = object : WebChromeClient() {
                                    override fun onProgressChanged(view: WebView?, newProgress: Int) {
                                        Log.d("WebViewDebug", "Loading progress: $newProgress%")
                                        super.onProgressChanged(view, newProgress)
                                    }

                                    // Handles pages that open a new window: a fresh WebView is
                                    // shown in a full-screen dialog and handed back through
                                    // WebViewTransport. sendToTarget finishes the handoff, and
                                    // returning true says the window was created.
                                    override fun onCreateWindow(
                                        view: WebView?,
                                        isDialog: Boolean,
                                        isUserGesture: Boolean,
                                        resultMsg: Message?
                                    ): Boolean {
                                        val newWebView = WebView(requireContext()).apply {
                                            webViewClient = WebViewClient()
                                            settings.javaScriptEnabled = true
                                        }

                                        val dialog = AlertDialog.Builder(requireContext())
                                            .setView(newWebView)
                                            .create()
                                            .apply {
                                                window?.setLayout(
                                                    WindowManager.LayoutParams.MATCH_PARENT,
                                                    WindowManager.LayoutParams.MATCH_PARENT
                                                )
                                                setCancelable(true)
                                                setTitle(null)
                                                setMessage(null)
                                            }

                                        dialog.show()

                                        val transport = resultMsg?.obj as? WebView.WebViewTransport
                                        transport?.webView = newWebView
                                        resultMsg?.sendToTarget()
                                        return true
                                    }

                                    // The page's alert, confirm and prompt calls become
                                    // non-cancellable dialogs, so the JsResult is always settled
                                    // through one of the buttons.
                                    override fun onJsAlert(
                                        view: WebView?,
                                        url: String?,
                                        message: String?,
                                        result: JsResult?
                                    ): Boolean {
                                        AlertDialog.Builder(requireContext())
                                            .setTitle("Alert")
                                            .setMessage(message)
                                            .setPositiveButton("OK") { _, _ -> result?.confirm() }
                                            .setCancelable(false)
                                            .create()
                                            .show()
                                        return true
                                    }

                                    override fun onJsConfirm(
                                        view: WebView?,
                                        url: String?,
                                        message: String?,
                                        result: JsResult?
                                    ): Boolean {
                                        AlertDialog.Builder(requireContext())
                                            .setTitle("Confirm")
                                            .setMessage(message)
                                            .setPositiveButton("OK") { _, _ -> result?.confirm() }
                                            .setNegativeButton("Cancel") { _, _ -> result?.cancel() }
                                            .setCancelable(false)
                                            .create()
                                            .show()
                                        return true
                                    }

                                    override fun onJsPrompt(
                                        view: WebView?,
                                        url: String?,
                                        message: String?,
                                        defaultValue: String?,
                                        result: JsPromptResult?
                                    ): Boolean {
                                        // The prompt's input starts with the page's default value,
                                        // and OK returns the edited text.
                                        val input =
                                            EditText(requireContext()).apply { setText(defaultValue) }
                                        AlertDialog.Builder(requireContext())
                                            .setTitle("Prompt")
                                            .setMessage(message)
                                            .setView(input)
                                            .setPositiveButton("OK") { _, _ -> result?.confirm(input.text.toString()) }
                                            .setNegativeButton("Cancel") { _, _ -> result?.cancel() }
                                            .setCancelable(false)
                                            .create()
                                            .show()
                                        return true
                                    }
                                }

                                // Loads the marker's URL directly; the embed tag's other
                                // attributes were dropped by processMediaInHtml.
                                loadUrl(id)
                            }

                            iframeContainer.addView(iframe)
                            binding.newsContainer.addView(iframeContainer)
                        }
                        else -> null
                    }

                    // Moves to the next marker, which belongs after the next text part.
                    matchIndex++
                }
            }

            binding.newsCategory.text =
                HtmlMediaRenderer.fromHtml(
                    context,
                    details.options?.category?.title ?: ""
                ) {}



            // Keywords are joined with single spaces; a missing list gives "".
            val keys = details.options?.keyword
                ?.joinToString(" ") { it }
                ?: ""
            binding.newsKeyWords.text = HtmlMediaRenderer.fromHtml(context, keys) {}

            // The date string is formatted without seconds before rendering; a missing date is
            // passed as "".
            binding.newsTime.text = HtmlMediaRenderer.fromHtml(
                context,
                DateTimeUtils.formatTimestampWithoutSeconds(details.news?.date ?: "")
            ) {}
            binding.tvViews.text = HtmlMediaRenderer.fromHtml(
                context,
                details.options?.view.toString()
            ) {}

            // The toolbar title lives inside this fragment's view and shows the project name, or
            // the app name when there is none.
            view?.findViewById<TextView>(R.id.toolbar_title)?.apply {
                val projectTitle = details.options?.project?.title ?: getString(R.string.app_name)
                text = projectTitle
            }

            view?.findViewById<TextView>(R.id.toolbar_title)?.setOnClickListener {
                // A second tap within 500 ms is ignored, so one quick double tap cannot navigate
                // twice.
                if (isNavigatingProject) return@setOnClickListener
                isNavigatingProject = true

                val projectTitle =
                    details.options?.project?.title ?: getString(R.string.app_name)
                // The project title goes under "project" and the id under "id"; a missing id
                // becomes "1".
                val projectId = details.options?.project?.id ?: "1"

                val bundle = Bundle().apply {
                    putString("project", projectTitle)
                    putString("id", projectId)
                }

                try {
                    // A failed navigation is caught and logged; the flag is still cleared by the
                    // delayed post.
                    findNavController().navigate(R.id.action_detailsFragment_to_projectFragment, bundle)
                } catch (e: IllegalArgumentException) {
                    Log.e("NavigationError", "Cannot navigate: ${e.message}")
                }

                // Сброс состояния через небольшой промежуток времени
                view?.postDelayed({ isNavigatingProject = false }, 500)
            }


            // Logs a view event for every rendered article, with empty strings for missing fields.
            logAnalytics(
                newsId = details.news?.id ?: "",
                project = details.options?.project?.title ?: "",
                title = details.news?.title ?: "",
                date = details.news?.date ?: ""
            )
            // Shown only when the next link has a URL; a blank title falls back to a string
            // resource.
            val next = details.prevnext?.next
            if (next != null && !next.url.isNullOrBlank()) {
                binding.tvPrevNext.visibility = View.VISIBLE

                val titleText = next.title?.takeIf { it.isNotBlank() } ?: getString(R.string.continue_story)
                val prefix = "Продолжение: "

                val fullText = SpannableStringBuilder(prefix + titleText)
                val baseContext = binding.root.context
                val isDarkMode = ThemeUtils.isDarkModeEnabled(baseContext)
                val prefixColor = ContextCompat.getColor(
                    requireContext(),
                    if (isDarkMode) android.R.color.white else android.R.color.black
                )

                // Only the prefix is coloured and bolded; both spans cover indices 0 up to
                // prefix.length.
                fullText.setSpan(
                    ForegroundColorSpan(prefixColor),
                    0, prefix.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                fullText.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0, prefix.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                binding.tvPrevNext.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        if (isDarkMode) R.color.grey_for_background_prev else R.color.prev_next_background
                    )
                )

                binding.tvPrevNext.text = fullText

                // The link opens in the web view destination, not in this fragment.
                binding.tvPrevNext.setOnClickListener {
                    val bundle = Bundle().apply {
                        putString("url", next.url)
                    }
                    findNavController().navigate(R.id.webviewFragment, bundle)
                }

            } else {
                binding.tvPrevNext.visibility = View.GONE
                // Clears the old listener, so a hidden row left from a previous render cannot
                // navigate.
                binding.tvPrevNext.setOnClickListener(null)
            }

            // Same handling as the next link, for the previous story, with its own prefix and
            // fallback title.
            val prev = details.prevnext?.prev
            if (prev != null && !prev.url.isNullOrBlank()) {
                binding.tvPrev.visibility = View.VISIBLE

                val titleText = prev.title?.takeIf { it.isNotBlank() } ?: getString(R.string.prev_story)
                val prefix = "Предыстория: "

                val fullText = SpannableStringBuilder(prefix + titleText)
                val baseContext = binding.root.context
                val isDarkMode = ThemeUtils.isDarkModeEnabled(baseContext)
                val prefixColor = ContextCompat.getColor(
                    requireContext(),
                    if (isDarkMode) android.R.color.white else android.R.color.black
                )

                fullText.setSpan(
                    ForegroundColorSpan(prefixColor),
                    0, prefix.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                fullText.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0, prefix.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )


                binding.tvPrev.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        if (isDarkMode) R.color.grey_for_background_prev else R.color.prev_next_background
                    )
                )

                binding.tvPrev.text = fullText

                binding.tvPrev.setOnClickListener {
                    val bundle = Bundle().apply {
                        putString("url", prev.url)
                    }
                    findNavController().navigate(R.id.webviewFragment, bundle)
                }

            } else {
                // The listener is cleared for the same reason as for the next row.
                binding.tvPrev.visibility = View.GONE
                binding.tvPrev.setOnClickListener(null)
            }

        }


        // Ends the spinner on any error emission; it runs alongside the error observer in
        // onViewCreated, which resets the paging guard.
        viewModel.error.observe(viewLifecycleOwner) {
            binding.swipeRefreshLayout.isRefreshing = false
            if (!it.isNullOrBlank()) {
                Log.e("LoadingError", "Ошибка загрузки: $it")
            }
        }
    }

    /**
     * Turns article HTML into text plus marker comments of the form "<!--type:value-->" for
     * observeDetails to split. Order matters. A lightview link around an image is replaced before
     * bare images, so the link's href wins over the thumbnail, e.g. <a class="lightview"
     * href="big.jpg"><img src="small.jpg"></a> becomes <!--image:big.jpg-->. Alignment styles are
     * removed from paragraphs before the empty-paragraph and paragraph-to-<br> rules, so those
     * rules can match.
     */
    private fun processMediaInHtml(html: String, newsDetail: DetailsNewsInfo): String {
        Log.d("HtmlDebug", "Original HTML: $html")

        return html


            .replace(Regex("""<a[^>]*class=["']lightview["'][^>]*href=["']([^"']+)["'][^>]*>\s*<img[^>]*src=["']([^"']+)["'][^>]*>\s*</a>""", RegexOption.IGNORE_CASE)) { match ->
                "<!--image:${match.groupValues[1]}-->"
            }


            .replace(Regex("""<img[^>]*src=["']([^"']+)["'][^>]*>""", RegexOption.IGNORE_CASE)) { match ->
                "<!--image:${match.groupValues[1]}-->"
            }


            .replace(Regex("""<p\s+style\s*=\s*['"]\s*text-align:\s*(justify|start|end|left|right|center|justify-all|match-parent)\s*;?\s*['"]\s*>""", RegexOption.IGNORE_CASE), "<p>")


            .replace(Regex("""<p>(\s| )*</p>"""), "")


            .replace(
                Regex("""<p>([^<]*?)</p>(\s*)(?=<div class="aki_gallery_insert_place)"""),
                "$1$2"
            )

            .replace(Regex("""\s*<!--(gallery|iframe|cast|image):([^>]+)-->\s*"""), "<!--$1:$2-->")

            .replace(Regex("""</?p>"""), "<br>")
            .replace(Regex("""<p>"""), "<br>")

            .replace(Regex("""<div class="aki_gallery_insert_place aki_gallery_insert_place(\d+)"[^>]*>.*?</div>""")) { match ->
                val galleryId = match.groupValues[1]
                // A div whose class ends in a number becomes "<!--gallery:N-->" only when
                // newsDetail.gallery has key N; otherwise it is removed. The div must sit on one line,
                // because "." does not match line breaks.
                if (newsDetail.gallery?.containsKey(galleryId) == true) "<!--gallery:$galleryId-->" else ""
            }
            .replace(Regex("""<iframe[^>]+src=["']([^"']+)["'][^>]*></iframe>""")) { match ->
                "<!--iframe:${match.groupValues[1]}-->"
            }
            .replace(Regex("""<div class="aki_casts_insert_place aki_casts_insert_place(\d+)"[^>]*>.*?</div>""")) { match ->
                val castId = match.groupValues[1]
                // Cast placeholders follow the same rule: a marker when newsDetail.cast has the key,
                // otherwise removed.
                if (newsDetail.cast?.containsKey(castId) == true) "<!--cast:$castId-->" else ""
            }.also {
                Log.d("HtmlDebug", "Cleaned HTML: $it")
            }
    }


    /**
     * Skips logging when detached, because requireContext would throw.
     */
    private fun logAnalytics(newsId: String, project: String?, title: String?, date: String?) {
        if (!isAdded) return
        val analytics = FirebaseAnalytics.getInstance(requireContext())
        val bundle = Bundle().apply {
            putString("news_id", newsId)
            putString("project", project)
            putString("title", title)
            putString("date", date)
        }
        analytics.logEvent("view_news_detail", bundle)
    }

    /**
     * Uses the system display density, e.g. 16 dp at density 2.75 gives 44 px; the result is
     * truncated toward zero.
     */
    fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

    /**
     * The binding is still used here to release WebViews, so _binding is set to null only at the
     * end.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the saved gallery state in preferences when the view goes away.
        prefs.clearGalleryState()
        // Reset so a recreated view processes banners again.
        isBannersShown = false
        // WebView children of the body container, and the embeds inside their frames, are
        // blanked, stopped and destroyed, releasing their resources with the view.
        for (i in 0 until binding.newsContainer.childCount) {
            val child = binding.newsContainer.getChildAt(i).let { (it as? FrameLayout)?.getChildAt(0) ?: it }
            if (child is WebView) {
                child.apply {
                    loadUrl("about:blank")
                    stopLoading()
                    clearHistory()
                    removeAllViews()
                    destroy()
                }
            }
        }
        // The next articles' rows are cleaned up as well, which destroys their WebViews.
        for (i in 0 until binding.newsRecycler.childCount) {
            (binding.newsRecycler.getChildViewHolder(binding.newsRecycler.getChildAt(i)) as? NextNewsAdapter.NextNewsViewHolder)?.cleanup()
        }
        // Cancels a pending refresh timeout, so it cannot run after the binding is cleared.
        refreshHandler.removeCallbacks(stopRefreshingRunnable)
        _binding = null
    }

}
