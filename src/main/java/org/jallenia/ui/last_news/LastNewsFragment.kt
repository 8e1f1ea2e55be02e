/*
 * Shows the paginated "last news" list and keeps it in sync with LastNewsViewModel through
 * LiveData observers that feed the adapter, the refresh spinner, the paging footer, the new-news
 * badge and the ad banners. The next page is requested from a scroll listener as the user nears
 * the end of the list. Pull-to-refresh and tapping the badge both reload from the first page.
 * Before observers log page events, onCreate must set firebaseAnalytics. Before the base
 * onViewCreated runs, onViewCreated must create the adapter.
 */
package org.jallenia.ui.last_news

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import org.jallenia.databinding.FragmentLastNewsBinding
import org.jallenia.ui.adapters.LastNewsAdapter
import org.jallenia.ui.base.BaseNewsFragment
import org.jallenia.utils.pref.PreferenceHelper

class LastNewsFragment : BaseNewsFragment<FragmentLastNewsBinding, LastNewsAdapter>() {

    private val viewModel: LastNewsViewModel by viewModels()
    private lateinit var prefHelper: PreferenceHelper
    private var shouldScrollToTop = false

    /**
     * Throws if read while _binding is null, for example before initBinding has inflated the
     * layout.
     */
    override val binding get() = _binding!!
    override lateinit var adapter: LastNewsAdapter
    override val swipeRefreshLayout get() = binding.swipeRefreshLayout
    override val recyclerView get() = binding.recyclerViewNews

    override fun initBinding(inflater: LayoutInflater, container: ViewGroup?) {
        _binding = FragmentLastNewsBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = requireContext()
        prefHelper = PreferenceHelper(context)
        // Logs only whether a session id is stored, never its value.
        Log.d("SessionLogger", "\uD83E\uDDE0 Current session_id in prefs: ${if (prefHelper.getSessionId().isNullOrEmpty()) "none" else "set"}")
        // The adapter must be assigned before super.onViewCreated, because reading a lateinit
        // property before assignment throws. Null fields of a tapped item are passed on as empty
        // strings.
        adapter = LastNewsAdapter { news, position ->
            navigateToDetails(
                news.id ?: "",
                news.project ?: "",
                news.title ?: "",
                news.catmain ?: "",
                position
            )
        }
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerViewNews.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val totalItemCount = layoutManager.itemCount
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

                // Load the next page when the end of the list is close
                if (lastVisibleItem >= totalItemCount - 5) {
                    viewModel.loadLastNews()
                }
            }
        })

        // The stored flag makes this scroll-to-top happen only on the first launch with a fresh
        // preference store. Posting it delays the scroll until the list has been laid out.
        val firstLaunchKey = "was_app_opened"
        val wasAppOpened = prefHelper.getBoolean(firstLaunchKey, false)
        if (!wasAppOpened) {
            recyclerView.post {
                recyclerView.scrollToPosition(0)
            }
            prefHelper.putBoolean(firstLaunchKey, true)
        }

        swipeRefreshLayout.setOnRefreshListener {
            // Consumed by the lastNewsList observer below, so the list jumps to the top only after
            // the refreshed data arrives.
            shouldScrollToTop = true
            reloadNews()
        }
    }

    override fun observeViewModel() {
        viewModel.lastNewsList.observe(viewLifecycleOwner) { newsList ->
            if (newsList.isNotEmpty()) {
                val bundle = Bundle()
                bundle.putString("page_name", "last_news")
                bundle.putInt("page_number", viewModel.currentPage)
                bundle.putInt("items_count", newsList.size)

                firebaseAnalytics.logEvent("page", bundle)
            }
        }

        viewModel.newNewsArrived.observe(viewLifecycleOwner) { count ->
            if (count != null && count > 0) {
                binding.layoutNewNews.visibility = View.VISIBLE
                binding.textNewsCount.text = "$count"
                // The click listener is replaced on each positive count. A tap clears the count,
                // hides the badge, scrolls to the top and reloads from page one.
                binding.layoutNewNews.setOnClickListener {
                    viewModel.clearNewNewsCount()
                    binding.layoutNewNews.visibility = View.GONE
                    binding.recyclerViewNews.smoothScrollToPosition(0)
                    reloadNews()
                }
            } else {
                binding.layoutNewNews.visibility = View.GONE
            }
        }

        viewModel.lastNewsList.observe(viewLifecycleOwner) { newsList ->
            adapter.submitList(newsList)

            val layoutManager = binding.recyclerViewNews.layoutManager as? LinearLayoutManager
            val firstVisible = layoutManager?.findFirstVisibleItemPosition() ?: 0

            // Re-applies the current first visible position after submitting, to keep the user's
            // place while pages are appended.
            if (firstVisible > 0) {
                binding.recyclerViewNews.scrollToPosition(firstVisible)
            }

            // Checked after the position restore so that, after a pull-to-refresh, scrolling to
            // the top wins, then the flag is reset for the next refresh.
            if (shouldScrollToTop) {
                binding.recyclerViewNews.scrollToPosition(0)
                shouldScrollToTop = false
            }
        }

        viewModel.adBanner.observe(viewLifecycleOwner) { adBanners ->
            adBanners?.forEach { banner ->
                processAdBanner(banner, binding.bannerContainer, binding.upperBanner)
            }
        }

        viewModel.error.observe(viewLifecycleOwner) {
            // An error ends both kinds of loading: the refresh spinner and the paging footer.
            swipeRefreshLayout.isRefreshing = false
            adapter.removeLoadingFooter()
        }

        viewModel.isRefreshing.observe(viewLifecycleOwner) { isRefreshing ->
            swipeRefreshLayout.isRefreshing = isRefreshing
            // A full refresh replaces the list, so any paging footer is dropped.
            if (isRefreshing)
                adapter.removeLoadingFooter()
        }

        viewModel.isPagingLoading.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading) adapter.addLoadingFooter() else adapter.removeLoadingFooter()
        }
        viewModel.userSessionId.observe(viewLifecycleOwner) { sessionId ->
            if (sessionId != null) {
                // Null ids are ignored, so a stored id is never overwritten with nothing.
                prefHelper.saveSessionId(sessionId)
                Log.d("SessionLogger", "Save id ${if (prefHelper.getSessionId().isNullOrEmpty()) "none" else "set"}")
                logSessionIdReceived(sessionId)
            }
        }
    }

    private fun logSessionIdReceived(sessionId: String) {
        Log.d("SessionLogger", "Session ID received")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
    }

    override fun reloadNews() {
        // reset = true starts loading from the first page instead of appending the next one.
        viewModel.loadLastNews(reset = true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view model outlives this view, so its new-news count is cleared here. A recreated
        // view then does not show a badge for the old count.
        viewModel.clearNewNewsCount()
    }
}
