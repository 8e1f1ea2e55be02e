/*
 * Shows a paged list of PR news from PRViewModel in a RecyclerView, with pull-to-refresh, loading
 * of further pages on scroll, a new-items banner, ad banners and analytics events. onViewCreated
 * assigns prefHelper, viewModel and adapter before calling super.onViewCreated, so these lateinit
 * fields are already set when the base class runs. From then on, data flows one way: the view
 * model's LiveData streams are observed in observeViewModel, which pushes items into the adapter
 * and toggles views. shouldScrollToTop is the only state shared between the refresh listener and
 * the news observer.
 */
package org.jallenia.ui.pr

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.analytics.FirebaseAnalytics
import org.jallenia.databinding.FragmentPrBinding
import org.jallenia.ui.adapters.PrNewsAdapter
import org.jallenia.ui.base.BaseNewsFragment
import org.jallenia.utils.pref.PreferenceHelper

class PRFragment : BaseNewsFragment<FragmentPrBinding, PrNewsAdapter>() {

    /**
     * Set by the refresh listener and cleared by the news observer, so only a pull-to-refresh
     * reload jumps back to the first item.
     */
    private var shouldScrollToTop = false
    public override lateinit var adapter: PrNewsAdapter
    private lateinit var viewModel: PRViewModel
    private lateinit var prefHelper: PreferenceHelper

    override val swipeRefreshLayout: SwipeRefreshLayout
        get() = binding.swipeRefreshLayout

    override val recyclerView: RecyclerView
        get() = binding.recyclerViewNews

    override val binding: FragmentPrBinding
        get() = _binding!!

    override fun initBinding(inflater: LayoutInflater, container: ViewGroup?) {
        _binding = FragmentPrBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        prefHelper = PreferenceHelper(requireContext())
        Log.d("SessionLogger", "🧠 Current session_id in prefs: ${if (prefHelper.getSessionId().isNullOrEmpty()) "none" else "set"}")

        viewModel = ViewModelProvider(this).get(PRViewModel::class.java)

        // Null fields on a clicked item become empty strings, so navigateToDetails always receives
        // non-null values. The logged position adds one because adapter positions start at zero.
        adapter = PrNewsAdapter { news, position ->

            Log.d("PrNewsAdapterClick", "Clicked item at position ${position + 1}:")
            navigateToDetails(
                id = news.id ?: "",
                project = news.project ?: "",
                title = news.title ?: "",
                catmain = news.catmain ?: "",
                position = position
            )

        }

        super.onViewCreated(view, savedInstanceState)

        // Load the next page when the list is scrolled close to its end
        binding.recyclerViewNews.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // With 20 items, reaching position 15 or later calls loadNews. This happens on
                // every scroll callback inside that range, not just once.
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val totalItemCount = layoutManager.itemCount
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

                if (lastVisibleItem >= totalItemCount - 5) {
                    viewModel.loadNews()
                }
            }
        })

        // The preference flag limits this to the first time it is absent. Posting defers the
        // scroll until the list has been laid out.
        if (!prefHelper.getBoolean("was_app_opened", false)) {
            recyclerView.post {
                recyclerView.scrollToPosition(0)
            }
            prefHelper.putBoolean("was_app_opened", true)
        }

        swipeRefreshLayout.setOnRefreshListener {
            shouldScrollToTop = true
            reloadNews()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned here because the observers that log events can only fire once a view exists,
        // which is always after onCreate.
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
    }

    override fun observeViewModel() {
        // Analytics are sent only for non-empty lists, tagged with the view model's current page
        // number and the total item count.
        viewModel.news.observe(viewLifecycleOwner) { news ->
            if (news.isNotEmpty()) {
                val bundle = Bundle().apply {
                    putString("page_name", "pr_news")
                    putInt("page_number", viewModel.currentPage)
                    putInt("items_count", news.size)
                }
                firebaseAnalytics.logEvent("page", bundle)
            }
        }

        // A null or zero count hides the banner. A positive count shows it and rebinds the click
        // listener, which scrolls to the top, hides the banner and resets the count in the view
        // model.
        viewModel.newNewsArrived.observe(viewLifecycleOwner) { count ->
            if (count != null && count > 0) {
                binding.layoutNewNews.visibility = View.VISIBLE
                binding.textNewsCount.text = count.toString()
                binding.layoutNewNews.setOnClickListener {
                    binding.recyclerViewNews.smoothScrollToPosition(0)
                    binding.layoutNewNews.visibility = View.GONE
                    viewModel.clearNewNewsCount()
                }
            } else {
                binding.layoutNewNews.visibility = View.GONE
            }
        }

        // A second observer on the same stream. After replacing the items, it scrolls back to the
        // previous first visible position: if position 7 was first, it calls scrollToPosition(7),
        // and position 0 is skipped. A pending refresh then overrides this with position 0.
        viewModel.news.observe(viewLifecycleOwner) { news ->
            adapter.setItems(news)

            val firstVisibleItem = (binding.recyclerViewNews.layoutManager as? LinearLayoutManager)
                ?.findFirstVisibleItemPosition() ?: 0

            if (firstVisibleItem > 0) {
                binding.recyclerViewNews.scrollToPosition(firstVisibleItem)
            }

            if (shouldScrollToTop) {
                binding.recyclerViewNews.scrollToPosition(0)
                shouldScrollToTop = false
            }
        }

        // An error only stops the refresh spinner.
        viewModel.error.observe(viewLifecycleOwner) { errorMessage ->
            swipeRefreshLayout?.isRefreshing = false
        }

        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            swipeRefreshLayout?.isRefreshing = isLoading
        }

        viewModel.isPagingLoading.observe(viewLifecycleOwner) { isPagingLoading ->
            if (isPagingLoading) {
                // The footer follows the paging flag, so it is shown only while a further page is
                // loading.
                adapter.addLoadingFooter()
            } else {
                adapter.removeLoadingFooter()
            }
        }

        viewModel.adBanner.observe(viewLifecycleOwner) { adBanners ->
            adBanners?.forEach { adBanner ->
                processAdBanner(adBanner, binding.bannerContainer, binding.upperBanner)
            }
        }

        // Save user sessions
        viewModel.userSessionId.observe(viewLifecycleOwner) { userSessionId ->
            userSessionId?.let {
                // The log records only whether an ID is stored, never its value.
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
        // reset = true asks for a fresh first page, unlike the scroll listener's plain loadNews
        // call.
        viewModel.loadNews(reset = true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the view model's new-news count whenever the view is torn down.
        viewModel.clearNewNewsCount()
    }
}
