/*
 * Shows a paged news list for one project picked by the fragment arguments, and colours the
 * activity's shared toolbar by project id. onViewCreated reads the arguments, builds the adapter,
 * passes the project id to ProjectViewModel, calls the base fragment, then adds a scroll listener
 * that asks for more news near the end of the list. observeViewModel connects the view model's
 * LiveData to the adapter, the new-news badge, the refresh spinner, the loading footer, ad
 * banners, analytics and the saved session id.
 */
package org.jallenia.ui.project

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.analytics.FirebaseAnalytics
import org.jallenia.R
import org.jallenia.databinding.FragmentProjectBinding
import org.jallenia.ui.adapters.ProjectAdapter
import org.jallenia.ui.base.BaseNewsFragment
import org.jallenia.utils.pref.PreferenceHelper

class ProjectFragment : BaseNewsFragment<FragmentProjectBinding, ProjectAdapter>() {

    private val viewModel: ProjectViewModel by viewModels()
    override lateinit var adapter: ProjectAdapter
    private lateinit var prefHelper: PreferenceHelper
    /**
     * Belongs to the fragment instance rather than its view, so a view rebuilt for the same
     * fragment and project skips clearing the list.
     */
    private var lastProjectId: Int? = null

    override fun initBinding(inflater: LayoutInflater, container: ViewGroup?) {
        _binding = FragmentProjectBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = requireContext()
        prefHelper = PreferenceHelper(context)
        val toolbar = requireActivity().findViewById<Toolbar>(R.id.toolbar_no_scrol)

        val projectName = arguments?.getString("project") ?: getString(R.string.app_name)
        // A missing or non-numeric "id" becomes 1, so "abc" loads project 1 and also gets the
        // default toolbar colour.
        val projectId = arguments?.getString("id")?.toIntOrNull() ?: 1
        Log.d("ProjectFragment", "Project ID: $projectId")
        view.findViewById<TextView>(R.id.toolbar_title).text = projectName

        // Null news fields go to navigateToDetails as empty strings, together with the adapter
        // position.
        adapter = ProjectAdapter { news, position ->
            navigateToDetails(news.id ?: "", news.project ?: "", news.title ?: "", news.catmain ?: "", position)
        }

        // The list is cleared only on the first view or when the project changes; going from 3 to
        // 5 clears it, but staying on 3 keeps it.
        if (lastProjectId == null || lastProjectId != projectId) {
            lastProjectId = projectId
            viewModel.clearNewsList()
            viewModel.setProjectId(projectId)
        }

        Log.d("ProjectFragment", "Project ID: $projectId")
        // Called again regardless of the check above, so a project change calls setProjectId
        // twice in a row.
        viewModel.setProjectId(projectId)

        view.findViewById<View>(R.id.iv_arrow_back).setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        // By this point the lateinit adapter and the view model's project id are already set.
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerViewNews.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val totalItemCount = layoutManager.itemCount
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

                // Load the next page once the last five items come into view
                if (lastVisibleItem >= totalItemCount - 5) {
                    // This fires on every scroll callback while the condition holds. With an empty
                    // list, position -1 is at least 0 - 5, so it fires then as well.
                    viewModel.loadLastNews()
                }
            }
        })
        setToolbarColor(toolbar, projectId,requireContext())
    }

    fun setToolbarColor(toolbar: Toolbar, projectId: Int, context: Context) {
        // Ids not listed here, such as 4, get the same colour as project 1.
        val backgroundColor = when (projectId) {
            1 -> R.color.JalleNia
            2 -> R.color.Svodka
            3 -> R.color.Tazabek
            5 -> R.color.Sport
            8 -> R.color.Opinion
            9 -> R.color.CentralAsia
            10 -> R.color.Reporter
            12 -> R.color.Zdorovie
            13 -> R.color.Turmush
            14 -> R.color.Culture
            22 -> R.color.AKI_tv
            25 -> R.color.Bilim
            37 -> R.color.Ecology
            56 -> R.color.GoodFood
            else -> R.color.JalleNia
        }

        toolbar.setBackgroundColor(ContextCompat.getColor(context, backgroundColor))
        toolbar.setTitleTextColor(ContextCompat.getColor(context, android.R.color.white))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, so it exists before observeViewModel can log page events.
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
    }

    override fun observeViewModel() {

        // lastNewsList has two observers: this one logs a "page" analytics event for each
        // non-empty emission, and the one below fills the adapter.
        viewModel.lastNewsList.observe(viewLifecycleOwner) { items ->
            if (items.isNotEmpty()) {
                val bundle = Bundle().apply {
                    putString("page_name", "project_news")
                    putInt("page_number", viewModel.getCurrentPage())
                    putInt("items_count", items.size)
                }
                firebaseAnalytics.logEvent("page", bundle)
            }
        }

        viewModel.newNewsArrived.observe(viewLifecycleOwner) { newNewsCount ->
            if (newNewsCount != null && newNewsCount > 0) {
                binding.layoutNewNews.visibility = View.VISIBLE
                binding.textNewsCount.text = newNewsCount.toString()

                // The listener is set again on each positive count. A click scrolls to the top,
                // hides the badge and clears the count.
                binding.layoutNewNews.setOnClickListener {
                    binding.recyclerViewNews.smoothScrollToPosition(0)
                    binding.layoutNewNews.visibility = View.GONE
                    viewModel.clearNewNewsCount()
                }
            } else {
                binding.layoutNewNews.visibility = View.GONE
            }
        }

        viewModel.lastNewsList.observe(viewLifecycleOwner) { list ->
            val layoutManager = binding.recyclerViewNews.layoutManager as? LinearLayoutManager
            // The first visible position is read before the update and restored after it when it
            // is past 0. For example, a user at item 12 stays at 12 when a page is added.
            val currentScrollPosition = layoutManager?.findFirstVisibleItemPosition() ?: 0

            // A fresh copy of the emitted list is what the adapter receives.
            adapter.submitList(list.toList())

            if (currentScrollPosition > 0) {
                binding.recyclerViewNews.scrollToPosition(currentScrollPosition)
            }
        }

        viewModel.adBanner.observe(viewLifecycleOwner) { banners ->
            banners?.forEach { banner ->
                processAdBanner(banner, binding.bannerContainer, binding.upperBanner)
            }
        }

        viewModel.error.observe(viewLifecycleOwner) { errorMessage ->
            swipeRefreshLayout.isRefreshing = false
            adapter.removeLoadingFooter()
        }

        viewModel.isRefreshing.observe(viewLifecycleOwner) { isRefreshing ->
            swipeRefreshLayout.isRefreshing = isRefreshing
            // During a pull-to-refresh the paging footer is removed, so the two indicators never
            // show together.
            if (isRefreshing) adapter.removeLoadingFooter()
        }

        viewModel.isPagingLoading.observe(viewLifecycleOwner) { isPaging ->
            if (isPaging) {
                adapter.addLoadingFooter()
            } else {
                adapter.removeLoadingFooter()
            }
        }

        viewModel.userSessionId.observe(viewLifecycleOwner) { sessionId ->
            if (sessionId != null) {
                // A null id is ignored. The log records only whether the stored value is set,
                // never the id itself.
                prefHelper.saveSessionId(sessionId)
                Log.d("SessionLogger", "Save id ${if (prefHelper.getSessionId().isNullOrEmpty()) "none" else "set"}")
                logSessionIdReceived(sessionId)
            }
        }
    }

    private fun logSessionIdReceived(sessionId: String) {
        Log.d("SessionLogger", "Session ID received")

    }

    override fun reloadNews() {
        // The true argument sets this reload apart from the paging loads started by the scroll
        // listener, which take no argument.
        viewModel.loadLastNews(true)
    }

    override val binding: FragmentProjectBinding
        get() = _binding!!

    override val recyclerView: RecyclerView
        get() = binding.recyclerViewNews

    override val swipeRefreshLayout: SwipeRefreshLayout
        get() = binding.swipeRefreshLayout

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the new-news count whenever the view is destroyed, the same call the badge click
        // makes.
        viewModel.clearNewNewsCount()
    }
}
