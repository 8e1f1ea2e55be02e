/*
 * Shows a paged news list from OnKyrgizViewModel in a RecyclerView, asks for more items when the
 * user scrolls near the end, and reloads from the start on swipe-to-refresh. The view model's
 * LiveData streams drive the adapter contents, the refresh spinner, the paging footer, ad banners,
 * a "new news" badge and the stored session id. shouldScrollToTop is set by the refresh listener
 * and cleared by the list observer, so only the emission after a refresh jumps to the top. Each
 * non-empty list emission is also logged as a page event to Firebase Analytics.
 */
package org.jallenia.ui.on_kyrgiz

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import org.jallenia.databinding.FragmentOnKyrgizBinding
import org.jallenia.ui.adapters.KyrgizNewsAdapter
import org.jallenia.ui.base.BaseNewsFragment
import org.jallenia.utils.pref.PreferenceHelper

class OnKyrgizFragment : BaseNewsFragment<FragmentOnKyrgizBinding, KyrgizNewsAdapter>() {

    private val viewModel: OnKyrgizViewModel by viewModels()
    override lateinit var adapter: KyrgizNewsAdapter
    private var shouldScrollToTop = false
    private lateinit var prefHelper: PreferenceHelper

    override val recyclerView get() = binding.recyclerViewNews
    override val swipeRefreshLayout get() = binding.swipeRefreshLayout

    override fun initBinding(inflater: LayoutInflater, container: ViewGroup?) {
        _binding = FragmentOnKyrgizBinding.inflate(inflater, container, false)
    }

    override val binding: FragmentOnKyrgizBinding
        get() = _binding!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Both lateinit fields are assigned before super.onViewCreated runs; reading either one
        // before assignment throws UninitializedPropertyAccessException.
        prefHelper = PreferenceHelper(requireContext())
        // Only whether a session id exists is logged, never its value.
        Log.d("SessionLogger", "🧠 Current session_id in prefs: ${if (prefHelper.getSessionId().isNullOrEmpty()) "none" else "set"}")

        // Null fields of the tapped item become empty strings, so navigateToDetails always gets
        // non-null arguments.
        adapter = KyrgizNewsAdapter { newsItem, position ->
            navigateToDetails(
                id = newsItem.id ?: "",
                project = newsItem.project ?: "",
                title = newsItem.title ?: "",
                catmain = newsItem.catmain ?: "",
                position = position,
            )
        }
        super.onViewCreated(view, savedInstanceState)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Paging only works with a LinearLayoutManager; any other layout manager returns
                // here and never loads more.
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val totalItemCount = layoutManager.itemCount
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

                // With 20 items, scrolling until position 15 is the last visible one satisfies 15
                // >= 20 - 5 and requests the next page; this runs on every scroll callback while
                // the list is inside that range.
                if (lastVisibleItemPosition >= totalItemCount - 5) {
                    viewModel.loadKyrgizNews()
                }
            }
        })

        // The flag is saved in preferences, so the jump to the top happens only on the first
        // launch; post defers the scroll until the RecyclerView has been laid out.
        if (!prefHelper.getBoolean("was_app_opened", false)) {
            recyclerView.post { recyclerView.scrollToPosition(0) }
            prefHelper.putBoolean("was_app_opened", true)
        }

        swipeRefreshLayout.setOnRefreshListener {
            shouldScrollToTop = true
            reloadNews()
        }
    }

    /**
     * firebaseAnalytics is set here, before the view exists, so the page-event observer can use
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
    }

    override fun observeViewModel() {
        viewModel.kyrgizNewsList.observe(viewLifecycleOwner) { list ->
            if (list.isNotEmpty()) {
                val bundle = Bundle().apply {
                    putString("page_name", "kyrgiz_news")
                    putInt("page_number", viewModel.currentPage)
                    putInt("items_count", list.size)
                }
                firebaseAnalytics.logEvent("page", bundle)
            }
        }

        viewModel.newNewsArrived.observe(viewLifecycleOwner) { count ->
            if (count != null && count > 0) {
                binding.layoutNewNews.visibility = View.VISIBLE

                binding.textNewsCount.setText(count.toString())
                // The click listener is replaced on each positive count; a tap scrolls to the top,
                // hides the badge and resets the count to zero.
                binding.layoutNewNews.setOnClickListener {
                    binding.recyclerViewNews.smoothScrollToPosition(0)
                    binding.layoutNewNews.visibility = View.GONE
                    viewModel.clearNewNewsCount()
                }
            } else {
                binding.layoutNewNews.visibility = View.GONE
            }
        }

        // This is a second observer on the same list; it updates the adapter, restores the first
        // visible position, and then lets a pending refresh override it with position 0.
        viewModel.kyrgizNewsList.observe(viewLifecycleOwner) { list ->
            adapter.submitList(list)

            val layoutManager = binding.recyclerViewNews.layoutManager as? LinearLayoutManager
            val currentPosition = layoutManager?.findFirstVisibleItemPosition() ?: 0

            if (currentPosition > 0) {
                binding.recyclerViewNews.scrollToPosition(currentPosition)
            }
            if (shouldScrollToTop) {
                binding.recyclerViewNews.scrollToPosition(0)
                shouldScrollToTop = false
            }
        }

        // Errors only stop the refresh spinner and are not shown to the user.
        viewModel.error.observe(viewLifecycleOwner) {
            swipeRefreshLayout?.isRefreshing = false
        }

        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            swipeRefreshLayout?.isRefreshing = isLoading
        }

        viewModel.isPagingLoading.observe(viewLifecycleOwner) { isPagingLoading ->
            if (isPagingLoading) {
                adapter.addLoadingFooter()
            } else {
                adapter.removeLoadingFooter()
            }
        }

        // Every banner in the emitted list goes to processAdBanner with the same two containers.
        viewModel.adBanner.observe(viewLifecycleOwner) { adBanners ->
            adBanners?.forEach { ad ->
                processAdBanner(
                    adBanner = ad,
                    bannerContainer = binding.bannerContainer,
                    upperBannerContainer = binding.upperBanner
                )
            }
        }

        viewModel.userSessionId.observe(viewLifecycleOwner) { sessionId ->
            sessionId?.let {
                // A non-null session id is written to preferences, and the log then reads it back
                // to confirm whether it was stored.
                prefHelper.saveSessionId(it)
                Log.d("SessionLogger", "Save id ${if (prefHelper.getSessionId().isNullOrEmpty()) "none" else "set"}")
                logSessionIdReceived(it)
            }
        }
    }

    private fun logSessionIdReceived(sessionId: String) {

        Log.d("SessionLogger", "Session ID received")

    }

    override fun reloadNews() {
        // reset = true tells the view model to start again from the first page instead of adding
        // the next one.
        viewModel.loadKyrgizNews(reset = true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view model lives longer than the view, so the count is cleared here to keep a
        // recreated view from showing an old badge.
        viewModel.clearNewNewsCount()
    }
}
