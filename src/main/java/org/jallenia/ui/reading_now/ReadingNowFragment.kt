/*
 * Shows the list of news being read now, with pull-to-refresh, ad banners and a people-online
 * count, all fed by ReadingNowViewModel LiveData. onViewCreated creates the view model and adapter
 * before calling the base class, then sets up first-launch and refresh scrolling. observeViewModel
 * binds each LiveData stream to the views, analytics, preferences or a toast. A swipe sets
 * shouldScrollToTop and calls reloadNews; the next newsList emission clears that flag after
 * scrolling to the top.
 */
package org.jallenia.ui.reading_now

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.firebase.analytics.FirebaseAnalytics

import org.jallenia.databinding.FragmentReadingNowBinding
import org.jallenia.ui.adapters.NowReadNewsAdapter
import org.jallenia.ui.base.BaseNewsFragment
import org.jallenia.utils.pref.PreferenceHelper

class ReadingNowFragment : BaseNewsFragment<FragmentReadingNowBinding, NowReadNewsAdapter>() {

    /**
     * The non-null assertion throws if the binding is read before initBinding has set _binding.
     */
    override val binding: FragmentReadingNowBinding get() = _binding!!

    override lateinit var adapter : NowReadNewsAdapter
    private lateinit var viewModel: ReadingNowViewModel
    override val swipeRefreshLayout: SwipeRefreshLayout get() = binding.swipeRefreshLayout
    override val recyclerView: RecyclerView get() = binding.recyclerViewNews
    /**
     * Set only by a swipe refresh and cleared after the next list is shown, so later updates such
     * as paging keep the scroll position.
     */
    private var shouldScrollToTop = false

    override fun initBinding(inflater: LayoutInflater, container: ViewGroup?) {
        _binding = FragmentReadingNowBinding.inflate(inflater, container, false)
    }
    private lateinit var prefHelper: PreferenceHelper

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        prefHelper = PreferenceHelper(requireContext())
        val sessionId = prefHelper.getSessionId()
        // Logs only whether a session id exists, never its value; null and empty both log as
        // "none".
        Log.d("SessionLogger", "\uD83E\uDDE0 Current session_id in prefs: ${if (sessionId.isNullOrEmpty()) "none" else "set"}")
        viewModel = ViewModelProvider(this).get(ReadingNowViewModel::class.java)
        // The click callback turns each null news field into an empty string, so navigateToDetails
        // always gets non-null arguments.
        adapter = NowReadNewsAdapter({ news, position ->
            navigateToDetails(
                id = news.id ?: "",
                project = news.project ?: "",
                title = news.title ?: "",
                catmain = news.catmain ?: "",
                position = position
            )
        }, 0)
        // viewModel and adapter are lateinit and assigned above, so any use of them inside this
        // call finds them set rather than throwing.
        super.onViewCreated(view, savedInstanceState)

        // On the very first launch, start the list at the top
        if (!prefHelper.getBoolean("was_app_opened", false)) {
            // post queues the scroll to run after the current work on the view's queue. The flag
            // is written at once, so every later launch skips this block.
            recyclerView.post { recyclerView.scrollToPosition(0) }
            prefHelper.putBoolean("was_app_opened", true)
        }
        swipeRefreshLayout.setOnRefreshListener {
            shouldScrollToTop = true
            reloadNews()

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned in onCreate, so it is set before observeViewModel logs any page event.
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
    }

    override fun observeViewModel() {
        // Empty lists are not logged; page_number is read from the view model at the moment the
        // list emits.
        viewModel.newsList.observe(viewLifecycleOwner) { news ->
            if (news.isNotEmpty()) {
                firebaseAnalytics.logEvent("page", Bundle().apply {
                    putString("page_name", "reading_now")
                    putInt("page_number", viewModel.currentPage)
                    putInt("items_count", news.size)
                })
            }
        }
        // Each new list stops the refresh spinner and then applies any scroll-to-top left by a
        // swipe.
        viewModel.newsList.observe(viewLifecycleOwner) { news ->
            adapter.setItems(news)
            swipeRefreshLayout.isRefreshing = false

            if (shouldScrollToTop) {
                binding.recyclerViewNews.scrollToPosition(0)
                shouldScrollToTop = false
            }
        }
        viewModel.error.observe(viewLifecycleOwner) {
            swipeRefreshLayout.isRefreshing = false
        }
        // The spinner follows whichever of isLoading, newsList and error emitted last.
        viewModel.isLoading.observe(viewLifecycleOwner) { loading ->
            swipeRefreshLayout.isRefreshing = loading
        }

        // A null banner list is skipped; each banner in a list goes to the same two containers in
        // order.
        viewModel.adBanner.observe(viewLifecycleOwner) { ads ->
            ads?.forEach { ad ->
                processAdBanner(ad, binding.bannerContainer, binding.upperBanner)
            }
        }

        // Null ids are ignored. The id is saved and then read back, so the log shows whether it
        // was stored.
        viewModel.userSessionId.observe(viewLifecycleOwner) { sessionId ->
            sessionId?.let {
                prefHelper.saveSessionId(it)
                Log.d("SessionLogger", "Save id ${if (prefHelper.getSessionId().isNullOrEmpty()) "none" else "set"}")
                logSessionIdReceived(it)
            }
        }

        viewModel.error.observe(viewLifecycleOwner) { error ->
            Log.d("errore", "Error: $error")
            // Only a non-null error gets a toast; every error, null included, is logged.
            error?.let {
                Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
            }
        }

        viewModel.peopleOnline.observe(viewLifecycleOwner) { peopleOnline ->
            adapter.updatePeopleOnline(peopleOnline)
        }
    }



    private fun logSessionIdReceived(sessionId: String) {
        Log.d("SessionLogger", "Session ID received")

    }


    override fun reloadNews() {
        viewModel.fetchNowReadNews(true)
    }

}
